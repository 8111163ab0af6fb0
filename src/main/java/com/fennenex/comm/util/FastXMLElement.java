/*
 * Holds one XML element as a name, parallel attribute name and value arrays, a text string and a
 * lazily created child list, and builds such a tree with a recursive-descent parser over a
 * FastStringReader. The constructors and parseFromReader skip leading declarations, processing
 * instructions and comments, then scanElement reads the root, recursing into children. Each
 * scanner reads from the shared reader field and leaves the cursor just past what it consumed,
 * often stepping back one character with skip(-1) so the next scanner sees it. Parse errors carry
 * the reader position and the root's name, and toString writes the tree back out as indented XML.
 */
package com.fennenex.comm.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A lightweight XML element: name, attributes, text content and child
 * elements, with a simple parser that builds the tree from a string.
 */
public final class FastXMLElement {
	/**
	 * Parses a fixed file path as UTF-8, discards the tree and prints any failure.
	 */
	public static void main(String[] args) {
		try {
			new FastXMLElement(new File(
					"C:\\Documents and Settings\\Administrator\\桌面\\server.xml"),
					"utf8");
		} catch (FastXMLParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// <name att="value">contents<child>
	private String[] attributes_name = new String[6];
	/**
	 * Slot k of both arrays holds one attribute; only the first attrCount slots are used, and both
	 * arrays start with room for six.
	 */
	private String[] attributes_value = new String[6];

	private int attrCount;
	private ArrayList<FastXMLElement> children;
	private String contents = "";
	private String name;

	/**
	 * Scans from the last attribute backwards, so when a name was added twice the later value
	 * wins.
	 */
	private int getAttrNameIndex(String name) {
		int k = this.attrCount;
		while (--k >= 0) {
			if (attributes_name[k].equals(name))
				return k;
		}
		return -1;
	}

	private int getAttrNameIndexIgnoreCase(String name) {
		int k = this.attrCount;
		while (--k >= 0) {
			if (attributes_name[k].equalsIgnoreCase(name))
				return k;
		}
		return -1;
	}

	/**
	 * Copies only the used slots, in insertion order, into a new array.
	 */
	public String[] getAttrNames() {
		String[] r = new String[attrCount];
		for (int i = 0; i < attrCount; i++)
			r[i] = attributes_name[i];
		return r;
	}

	public String[] getAttrValues() {
		String[] r = new String[attrCount];
		for (int i = 0; i < attrCount; i++)
			r[i] = attributes_value[i];
		return r;
	}

	/**
	 * Appends without checking for an existing name; when all slots are full both arrays double,
	 * for example from 6 to 12 when the seventh attribute arrives.
	 */
	public void addAttribute(String name, String value) {
		int len = attrCount;
		if (attributes_name.length <= attrCount) {
			String[] oldNames = attributes_name;
			String[] oldValues = attributes_value;
			attributes_name = new String[len * 2];
			attributes_value = new String[len * 2];
			System.arraycopy(oldNames, 0, attributes_name, 0, len);
			System.arraycopy(oldValues, 0, attributes_value, 0, len);
		}
		attributes_name[len] = name;
		attributes_value[len] = value;
		attrCount++;
	}

	/**
	 * Maps the five predefined XML entity names, without '&' and ';', to their characters for
	 * resolveEntity.
	 */
	private static final HashMap<String, char[]> entities = new HashMap<String, char[]>();
	static {
		entities.put("amp", new char[] { '&' });
		entities.put("quot", new char[] { '"' });
		entities.put("apos", new char[] { '\'' });
		entities.put("lt", new char[] { '<' });
		entities.put("gt", new char[] { '>' });
	}
	/**
	 * Set by parseFromReader and read by every scanner and by the error builders; parsed children
	 * are built with the no-argument constructor, so theirs stays null.
	 */
	private FastStringReader reader;

	public FastXMLElement() {
		contents = "";
	}

	public FastXMLElement(String xml) throws FastXMLParseException, IOException {
		contents = "";
		this.parseFromReader(new FastStringReader(xml));
	}

	public FastXMLElement(File f, String codeSet) throws FastXMLParseException,
			IOException {
		byte[] bytes = readFile(f);
		// Empty input returns without parsing, leaving name null and content empty.
		if (bytes == null || bytes.length <= 0)
			return;
		String s = null;
		// A null codeSet decodes with the platform default charset.
		if (codeSet == null)
			s = new String(bytes);
		else
			s = new String(bytes, codeSet);
		this.parseFromReader(new FastStringReader(s));
	}

	public FastXMLElement(InputStream ins, String codeSet)
			throws FastXMLParseException, IOException {
		byte[] bytes = read(ins);
		if (bytes == null || bytes.length <= 0)
			return;
		String s = null;
		if (codeSet == null)
			s = new String(bytes);
		else
			s = new String(bytes, codeSet);
		this.parseFromReader(new FastStringReader(s));
	}

	/**
	 * Returns the number of children contained in the element.
	 */
	public int countChildren() {
		return children == null ? 0 : children.size();
	}

	/**
	 * Returns the child elements; a shared empty list when there are none.
	 */
	public ArrayList<FastXMLElement> getChildren() {
		// The same static list is returned for every childless element, so callers must not add to
		// it.
		return children == null ? EMPTY_CHILDREN : children;
	}

	public String getContent() {
		return contents;
	}

	public String getAttribute(String name) {
		int i = getAttrNameIndex(name);
		return i < 0 ? null : attributes_value[i];
	}

	public String getAttreIgnoreCase(String name) {
		int i = getAttrNameIndexIgnoreCase(name);
		return i < 0 ? null : attributes_value[i];
	}

	/**
	 * Throws a RuntimeException whose message is the first name, in array order, that has no
	 * attribute.
	 */
	public void sureAttr(String[] ar) {
		for (String s : ar) {
			int i = getAttrNameIndex(s);
			if (i < 0)
				throw new RuntimeException("" + s + "");
		}
	}

	public String getAttribute(String name, String defaultValue) {
		int i = getAttrNameIndex(name);
		return i < 0 ? defaultValue : attributes_value[i];
	}

	/**
	 * A missing, null or empty value gives 0; other text that Integer.parseInt rejects becomes a
	 * FastXMLParseException from invalidValue.
	 */
	public int getIntAttribute(String name) {
		int i = getAttrNameIndex(name);
		if (i < 0 || attributes_value[i] == null || attributes_value[i].length() == 0)
			return 0;
		try {
			return i < 0 ? 0 : Integer.parseInt(attributes_value[i]);
		} catch (NumberFormatException ex) {
			throw invalidValue(name, attributes_value[i]);
		}
	}

	public int getIntAttribute(String name, int defaultValue) {
		int i = getAttrNameIndex(name);
		if (i < 0 || attributes_value[i] == null || attributes_value[i].length() == 0)
			return defaultValue;
		try {
			return i < 0 ? defaultValue : Integer.parseInt(attributes_value[i]);
		} catch (NumberFormatException ex) {
			throw invalidValue(name, attributes_value[i]);
		}
	}

	/**
	 * An empty value is not treated as missing here: Long.parseLong rejects it and invalidValue is
	 * thrown.
	 */
	public long getLongAttribute(String name) {
		int i = getAttrNameIndex(name);
		try {
			return i < 0 ? 0 : Long.parseLong(attributes_value[i]);
		} catch (NumberFormatException ex) {
			throw invalidValue(name, attributes_value[i]);
		}
	}

	public long getLongAttribute(String name, long defaultValue) {
		int i = getAttrNameIndex(name);
		try {
			return i < 0 ? defaultValue : Long.parseLong(attributes_value[i]);
		} catch (NumberFormatException ex) {
			throw invalidValue(name, attributes_value[i]);
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Fills this element with data parsed from the given string.
	 * 
	 * @throws FastXMLParseException
	 */
	public void parseFromReader(String xml) throws IOException,
			FastXMLParseException {
		this.parseFromReader(new FastStringReader(xml));
	}

	/**
	 * Expects a reader positioned before the root element and leaves the cursor just past the
	 * root's closing '>', without reading anything after it.
	 */
	public void parseFromReader(FastStringReader reader) throws IOException,
			FastXMLParseException {
		this.reader = reader;
		// skip declarations, processing instructions and comments before the root element
		for (;;) {
			char ch = scanWhitespace();
			if (ch != '<')
				throw expectedInput("<");
			// The character after '<' tells a declaration ('!' or '?') from the root's name;
			// skipSpecialTag then consumes through the matching '>'.
			ch = reader.read();
			if (ch != '!' && ch != '?')
				break;
			skipSpecialTag(0);
		}
		// Steps back onto the name's first character so scanElement's scanIdentifier starts there.
		reader.skip(-1);

		// One buffer serves every attribute value and text block in the tree and is cleared before
		// each use.
		StringBuilder sb = new StringBuilder();
		this.scanElement(this, sb);
	}

	public void setContent(String c) {
		contents = c;
	}

	public void setName(String n) {
		name = n;
	}

	/**
	 * Accepts ASCII letters, digits, '_', '.', ':' and '-' and every character above '~', so
	 * non-ASCII names pass; the first other character is pushed back, giving an empty name if the
	 * cursor is already on one.
	 */
	private final String scanIdentifier() throws IOException {
		reader.mark();
		for (;;) {
			char ch = reader.read();
			if ((ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z')
					&& (ch < '0' || ch > '9') && ch != '_' && ch != '.'
					&& ch != ':' && ch != '-' && ch <= '~') {
				reader.skip(-1);
				break;
			}
		}
		return reader.getMarkString();
	}

	/**
	 * Skips whitespace (and a byte order mark) and returns the first other
	 * character.
	 */
	private final char scanWhitespace() throws IOException {
		for (;;) {
			char ch = reader.read();
			switch (ch) {
			case ' ':
			case '\n':
			case '\t':
			case '\r':
			case '\uFEFF':
				continue;
			default:
				return ch;
			}
		}
	}

	/**
	 * Skips whitespace, appending spaces, tabs and newlines to buf but dropping
	 * carriage returns, and returns the first other character.
	 */
	private final char scanWhitespace(StringBuilder buf) throws IOException {
		for (;;) {
			char ch = reader.read();
			switch (ch) {
			case ' ':
			case '\n':
			case '\t':
				buf.append(ch);
			case '\r':
				continue;
			default:
				return ch;
			}
		}
	}

	/**
	 * Reads a quoted string, translating entity references.
	 */
	private final void scanString(StringBuilder string) throws IOException {
		// The string ends at the same quote that opened it, so the other quote may appear inside;
		// neither delimiter is stored.
		char delimiter = reader.read();
		if (delimiter != '\'' && delimiter != '"')
			throw expectedInput("");
		for (;;) {
			char ch = reader.read();

			if (ch == delimiter)
				break;
			if (ch == '&') {
				resolveEntity(string);
			} else {
				string.append(ch);
			}
		}
	}

	/**
	 * Reads character data up to the next tag, resolving entities and CDATA
	 * sections and skipping other markup that starts with "<!".
	 */
	private final void scanPCData(StringBuilder data) throws IOException {
		// Leaves the cursor just after the '<' of the next tag, since only the character after it
		// is pushed back; callers then read '/' or a child name directly.
		for (;;) {
			char ch = reader.read();
			if (ch == '<') {
				ch = reader.read();
				if (ch == '!') {
					checkCDATA(data);
				} else {
					reader.skip(-1);
					break;
				}
			} else if (ch == '&') {
				resolveEntity(data);
			} else {
				data.append(ch);
			}
		}
	}

	/**
	 * Called after "<!" has been read; returns false after skipping a comment or other
	 * declaration, or true after appending a CDATA section's text to buf without entity handling.
	 */
	private final boolean checkCDATA(StringBuilder buf) throws IOException {
		char ch = reader.read();
		// Pushing back the non-'[' character lets skipSpecialTag(0) recognise "--" or a plain
		// declaration.
		if (ch != '[') {
			reader.skip(-1);
			skipSpecialTag(0);
			return false;
		} else if (!checkLiteral("CDATA[")) {
			// The '[' is already consumed, so the skip starts one bracket deep; checkLiteral has
			// also consumed characters up to the mismatch.
			skipSpecialTag(1);
			return false;
		}
        // Counts up to two pending ']' that might open the closing "]]>"; any other character
        // flushes them as text. For "a]]b]]>" the first pair is written before 'b' and the section
        // ends at the second, giving a]]b; a third ']' in a row is written while the count stays
        // two.
        int delimitersSeen = 0;
        read_cdata: while (true) {
            ch = reader.read();
            switch (ch) {
            default:
                for (int i = 0; i < delimitersSeen; ++i)
                    buf.append(']');
                delimitersSeen = 0;
                buf.append(ch);
                break;
            case ']':
                if (delimitersSeen < 2) {
                    ++delimitersSeen;
                } else {
                    buf.append(']');
                }
                break;
            case '>':
                if (delimitersSeen < 2) {
                    for (int i = 0; i < delimitersSeen; ++i)
                        buf.append(']');
                    delimitersSeen = 0;
                    buf.append('>');
                } else {
                    break read_cdata;
                }
                break;
            }
        }
        return true;
	}

	/**
	 * Skips the rest of a comment up to and including "-->". The opening
	 * "<!--" has already been read.
	 */
	private final void skipComment() throws IOException {
		// Counts dashes still needed and resets on any other character, so only two dashes in a
		// row end the loop, and '>' must follow them.
		int minusCount = 2;
		while (minusCount > 0) {
			char ch = reader.read();
			if (ch == '-') {
				--minusCount;
			} else {
				minusCount = 2;
			}
		}
		if (reader.read() != '>')
			throw expectedInput(">");
	}

	/**
	 * Entered after "<!" or "<?" with curlyDepth 0, or after "<![" with 1, and consumes through
	 * the '>' closing the tag. Quoted text is ignored, and '<' and '>' change the tag depth only
	 * outside square brackets, so '>' inside a bracketed DOCTYPE subset does not end the skip.
	 */
	private final void skipSpecialTag(int curlyDepth) throws IOException {
		int tagDepth = 1;
		char quoteChar = 0;

		if (curlyDepth == 0) {
			char ch = reader.read();
			if (ch == '[') {
				++curlyDepth;
			} else if (ch == '-') {

				// A second '-' means a comment for skipComment; a '[' or ']' instead adjusts the
				// bracket depth before the general loop.
				ch = reader.read();

				if (ch == '[') {
					++curlyDepth;
				} else if (ch == ']') {
					--curlyDepth;
				} else if (ch == '-') {
					skipComment();
					return;
				}
			}
		}

		while (tagDepth > 0) {
			char ch = reader.read();
			if (quoteChar != 0) {
				if (ch == quoteChar)
					quoteChar = 0;
				continue;
			} else if (ch == '\'' || ch == '"') {
				quoteChar = ch;
				continue;
			}
			if (curlyDepth <= 0) {
				if (ch == '<')
					++tagDepth;
				else if (ch == '>')
					--tagDepth;
			}

			if (ch == '[')
				++curlyDepth;
			else if (ch == ']') {
				--curlyDepth;
			}
		}
	}

	/**
	 * Reads all of the following characters. Returns true if the characters are
	 * there; false otherwise.
	 */
	private final boolean checkLiteral(String expected) throws IOException {
		for (int i = 0, len = expected.length(); i < len; i++)
			if (reader.read() != expected.charAt(i)) {
				return false;
			}
		return true;
	}

	private final static ArrayList<FastXMLElement> EMPTY_CHILDREN = new ArrayList<FastXMLElement>();

	public void addChildren(FastXMLElement c) {
		if (children == null) {
			children = new ArrayList<FastXMLElement>();
		}
		children.add(c);
	}

	/**
	 * Parses the element whose name starts at the cursor into elt and leaves the cursor after its
	 * closing '>'. An element gets either text or children: once non-whitespace text is read, it
	 * becomes the content and the closing tag must come next.
	 */
	private void scanElement(FastXMLElement elt, StringBuilder buf)
			throws IOException {
		buf.setLength(0);
		String name = scanIdentifier();
		elt.setName(name);

		// attributes
		char ch = this.scanWhitespace();
		// For each attribute the first character is pushed back for scanIdentifier, '=' is
		// required after optional whitespace, and the quote is pushed back so scanString reads it
		// as the delimiter.
		while (ch != '>' && ch != '/') {
			buf.setLength(0);
			reader.skip(-1);
			String key = this.scanIdentifier();
			ch = this.scanWhitespace();
			if (ch != '=')
				throw expectedInput("=");
			this.scanWhitespace();
			reader.skip(-1);
			buf.setLength(0);
			this.scanString(buf);
			elt.addAttribute(key, buf.toString());
			ch = this.scanWhitespace();
		}
		// A '/' here means a self-closing tag such as <a x="1"/>, which has no closing tag to
		// match.
		if (ch == '/') {
			ch = reader.read();
			if (ch != '>')
				throw expectedInput(">");
			return;
		}

		buf.setLength(0);
		// Leading whitespace is collected so an element holding only whitespace keeps it as
		// content.
		ch = this.scanWhitespace(buf);
		if (ch == '<') {
			for (;;) {
				ch = reader.read();
				if (ch == '!') {
					// A CDATA section makes this a text element, and any text up to the next tag
					// is appended to it.
					if (this.checkCDATA(buf)) {
						this.scanPCData(buf);
						break;
					}
					// After a skipped comment or declaration, loop again if another tag follows,
					// otherwise read the rest as text.
					ch = this.scanWhitespace(buf);
					if (ch == '<')
						continue;
					reader.skip(-1);
					this.scanPCData(buf);
					break;
				} else if (ch != '/') {
					// A child element follows, so the collected whitespace is dropped; ch holds
					// the child's first character.
					buf.setLength(0);
				}
				// An immediate closing tag pushes back its '/' for the read after the content
				// step; for <a></a> buf stays empty and the child loop does not run.
				if (ch == '/')
					reader.skip(-1);
				break;
			}
		} else {
			reader.skip(-1);
			this.scanPCData(buf);
		}

		// Empty buf means no text was seen: children and comments are read, ch each time being the
		// character after '<', until it is '/'.
		if (buf.length() == 0) {
			// element
			boolean sawChild = false;

			while (ch != '/') {
				sawChild = true;
				if (ch == '!') {
					ch = reader.read();
					if (ch != '-')
						throw expectedInput("Comment or Element");
					ch = reader.read();
					if (ch != '-')
						throw expectedInput("Comment or Element");
					this.skipComment();
				} else {
					reader.skip(-1);
					FastXMLElement child = new FastXMLElement();
					this.scanElement(child, buf);
					elt.addChildren(child);
				}
				ch = this.scanWhitespace();
				if (ch != '<')
					throw expectedInput("<");
				ch = reader.read();
			}
			// The loop consumed the '/', so it is pushed back to match the immediate-close case,
			// where it was already pushed back.
			if (sawChild)
				reader.skip(-1);
		} else {
			elt.setContent(buf.toString());
		}

		// The closing tag is '/', optional whitespace, the exact name, optional whitespace and
		// '>'; for name a, "</ a >" passes but "</ab>" fails at the '>' check.
		ch = reader.read();
		if (ch != '/')
			throw expectedInput("/");
		this.scanWhitespace();
		reader.skip(-1);
		if (!this.checkLiteral(name))
			throw expectedInput(name);

		if (this.scanWhitespace() != '>')
			throw expectedInput(">");
	}

	/**
	 * Resolves a numeric or named entity reference; the '&' has already been
	 * read.
	 */
	private void resolveEntity(StringBuilder txt) throws IOException {
		// Marks the position after '&' and reads to the next ';', so the code is the text between
		// them: "&#60;" appends '<', "&#x3C;" does the same in hex, and "&lt;" comes from the
		// entities map. Only a lowercase x selects hex; a parse failure or an invalid code point,
		// both IllegalArgumentException, becomes unknownEntity.
		char ch = 0;
		reader.mark();
		for (;;) {
			ch = reader.read();
			if (ch == ';')
				break;
		}
		String code = reader.getMarkString(-1);
		if (code.charAt(0) == '#') {
			try {
				if (code.charAt(1) == 'x') {
					txt.appendCodePoint(Integer.parseInt(code.substring(2), 16));
				} else {
					txt.appendCodePoint(Integer.parseInt(code.substring(1), 10));
				}
			} catch (IllegalArgumentException e) {
				throw unknownEntity(code);
			}
		} else {
			char[] c = entities.get(code);
			if (c == null) {
				throw unknownEntity(code);
			} else {
				txt.append(c);
			}
		}
	}

	/**
	 * Tolerates a null reader because attribute getters can run on elements that were never
	 * parsed, giving position -1.
	 */
	private FastXMLParseException invalidValue(String attName, String value) {
		String msg = "Attribute \"" + attName + "\" does not contain a valid "
				+ "value (\"" + value + "\")";
		return new FastXMLParseException(getName(), reader == null ? -1 : reader.pos(), msg);
	}

	/**
	 * Calls reader directly, so it may only be used while parsing.
	 */
	private FastXMLParseException expectedInput(String charSet) {
		String msg = "Expected: " + charSet;
		msg += "\"" + reader.near() + "\"";
		return new FastXMLParseException(this.getName(), reader.pos(), msg);
	}

	private FastXMLParseException unknownEntity(String entity) {
		String msg = "Unknown or invalid entity: &" + entity + ";";
		return new FastXMLParseException(this.getName(), reader.pos(), msg);
	}

	/**
	 * Generates an XML representation of this element and its children.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		toString(sb, "");
		return sb.toString();
	}

	/**
	 * Writes this element at indent pre and its children three spaces deeper, each line ending in
	 * CRLF; children take precedence over text, and an element with neither is written
	 * self-closing.
	 */
	public void toString(StringBuilder sb, String pre) {
		sb.append(pre);
		sb.append('<');
		sb.append(name);
		if (attrCount > 0) {
			for (int i = 0; i < attrCount; i++) {
				sb.append(' ');
				sb.append(attributes_name[i]);
				sb.append("=\"");
				sb.append(escape(attributes_value[i]));
				sb.append('"');
			}
		}
		if (children != null && children.size() > 0) {
			sb.append(">\r\n");
			String childPre = pre + "   ";
			for (FastXMLElement f : children) {
				f.toString(sb, childPre);
			}
			sb.append(pre);
			sb.append("</");
			sb.append(name);
			sb.append(">\r\n");
		} else if (contents.length() > 0) {
			sb.append('>');
			sb.append(escape(contents));
			sb.append("</");
			sb.append(name);
			sb.append(">\r\n");
		} else {
			sb.append("/>\r\n");
		}
	}

	/**
	 * Escaping '&' first keeps the ampersands of the later entities from being escaped again;
	 * String.valueOf writes a null string as the text null.
	 */
	private static String escape(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/**
	 * Copies one byte at a time until read returns -1 and closes the stream even on failure,
	 * ignoring errors from close.
	 */
	private static byte[] read(InputStream ins) throws IOException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int n = 0;
			while ((n = ins.read()) >= 0) {
				baos.write(n);
			}
			return baos.toByteArray();
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Sizes the buffer from the file length cast to int and reads until read returns 0 or -1; it
	 * returns 0 once the buffer is full.
	 */
	private static byte[] readFile(File f) throws IOException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			int len = (int) f.length();
			byte[] buf = new byte[len];
			int n = 0;
			int a = 0;
			while ((n = fis.read(buf, a, len - a)) > 0) {
				a += n;
			}
			return buf;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
