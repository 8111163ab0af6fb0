/*
 * Checks FastXMLElement end to end, starting with parsing a document that has a prolog, doctype,
 * comments and CDATA, plus typed attribute reads. It builds and prints elements in a fixed format
 * that parses back to the same text. It also reads from files and streams in a given charset,
 * rejects malformed input and numbers, and resolves entities.
 */
package com.fennenex.comm.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FastXMLElementTest {

	@Test
	public void parsesDocument() throws Exception {
		// The prolog, doctype and both comments are skipped, and single-quoted values are read
		// like double-quoted ones.
		FastXMLElement r = new FastXMLElement("<?xml version=\"1.0\"?>\n<!DOCTYPE r>\n<!-- top -->\n"
				+ "<r Id=\"7\" big=\"12345678901\" s='x'>\n <!-- c -->\n <a> text </a>\n"
				+ " <b><![CDATA[<raw> ]] & ]]></b>\n <c/>\n</r>");
		assertEquals("r", r.getName());
		assertEquals("7", r.getAttribute("Id"));
		assertNull(r.getAttribute("id"));
		// getAttribute matches names exactly, while getAttreIgnoreCase ignores case.
		assertEquals("7", r.getAttreIgnoreCase("id"));
		assertEquals("d", r.getAttribute("none", "d"));
		assertEquals(7, r.getIntAttribute("Id"));
		// A missing attribute reads as 0 unless a default is given.
		assertEquals(0, r.getIntAttribute("none"));
		assertEquals(5, r.getIntAttribute("none", 5));
		assertEquals(12345678901L, r.getLongAttribute("big"));
		assertEquals(9L, r.getLongAttribute("none", 9L));
		assertArrayEquals(new String[] { "Id", "big", "s" }, r.getAttrNames());
		assertArrayEquals(new String[] { "7", "12345678901", "x" }, r.getAttrValues());
		r.sureAttr(new String[] { "Id", "s" });
		assertThrows(RuntimeException.class, () -> r.sureAttr(new String[] { "missing" }));

		// The comment inside r is not a child, so only a, b and c count.
		assertEquals(3, r.countChildren());
		assertEquals(" text ", r.getChildren().get(0).getContent());
		assertEquals("<raw> ]] & ", r.getChildren().get(1).getContent());
		FastXMLElement c = r.getChildren().get(2);
		assertEquals("c", c.getName());
		assertEquals("", c.getContent());
		assertEquals(0, c.countChildren());
		assertTrue(c.getChildren().isEmpty());
		// The CDATA section ends at the first "]]>", which in "x]]]>" starts one character after
		// x, leaving "x]".
		assertEquals("x]", new FastXMLElement("<d><![CDATA[x]]]></d>").getContent());
	}

	@Test
	public void buildsAndPrints() throws Exception {
		FastXMLElement e = new FastXMLElement();
		e.setName("e");
		for (int i = 0; i < 7; i++) {
			e.addAttribute("a" + i, "" + i);
		}
		FastXMLElement k = new FastXMLElement();
		k.setName("k");
		k.setContent("v");
		e.addChildren(k);
		FastXMLElement empty = new FastXMLElement();
		empty.setName("n");
		e.addChildren(empty);
		String xml = e.toString();
		// Attributes stay on one line in insertion order and children are indented three spaces.
		// Lines end in CRLF, and an element with no content or children prints as a self-closing
		// tag.
		assertEquals("<e a0=\"0\" a1=\"1\" a2=\"2\" a3=\"3\" a4=\"4\" a5=\"5\" a6=\"6\">\r\n   <k>v</k>\r\n   <n/>\r\n</e>\r\n", xml);

		FastXMLElement back = new FastXMLElement();
		back.parseFromReader(xml);
		assertEquals(xml, back.toString());
		assertEquals(6, back.getIntAttribute("a6"));

		String escaped = "<q a=\"&quot;&lt;&amp;\">&lt;b&gt; &amp;</q>\r\n";
		// Entities are resolved on parse and escaped again on print, so the text comes back
		// unchanged.
		assertEquals(escaped, new FastXMLElement(escaped).toString());
	}

	@Test
	public void readsFilesAndStreams(@TempDir File dir) throws Exception {
		File f = new File(dir, "a.xml");
		// The file is written in GBK and must be read with the same charset to get the character
		// back.
		Util.saveToFile("<a x=\"中\"/>", "GBK", f);
		FastXMLElement a = new FastXMLElement(f, "GBK");
		assertEquals("中", a.getAttribute("x"));
		assertEquals("<a x=\"中\"/>\r\n", a.toString());

		FastXMLElement b = new FastXMLElement(new ByteArrayInputStream("<b>文</b>".getBytes("UTF-8")), "UTF-8");
		assertEquals("文", b.getContent());
		assertThrows(IOException.class, () -> new FastXMLElement(new File(dir, "missing.xml"), "UTF-8"));
	}

	@Test
	public void malformedInputAndBadNumbersThrow() throws Exception {
		assertThrows(FastXMLParseException.class, () -> new FastXMLElement("<a></b>"));
		assertThrows(FastXMLParseException.class, () -> new FastXMLElement("<a b></a>"));
		assertThrows(FastXMLParseException.class, () -> new FastXMLElement("text"));
		// Text mixed with a child element is rejected.
		assertThrows(FastXMLParseException.class, () -> new FastXMLElement("<a>x<b/></a>"));

		FastXMLElement r = new FastXMLElement("<r n=\"1x\"><c n=\"zz\" m=\"\"/></r>");
		// Bad numbers only throw when the attribute is read, and a default doesn't stop that; an
		// empty value, like a missing one, falls back to the default.
		assertThrows(FastXMLParseException.class, () -> r.getIntAttribute("n"));
		assertThrows(FastXMLParseException.class, () -> r.getLongAttribute("n", 1L));
		FastXMLElement c = r.getChildren().get(0);
		assertThrows(FastXMLParseException.class, () -> c.getIntAttribute("n", 1));
		assertEquals(4, c.getIntAttribute("m", 4));
	}

	@Test
	public void resolvesEntities() throws Exception {
		FastXMLElement e = new FastXMLElement("<e t=\"&quot;&apos;&amp;&lt;&gt;&#65;&#x42;\">&quot;&apos;&amp;&lt;&gt;&#65;&#x42;</e>");
		assertEquals("\"'&<>AB", e.getAttribute("t"));
		assertEquals("\"'&<>AB", e.getContent());
		assertThrows(FastXMLParseException.class, () -> new FastXMLElement("<e>&nbsp;</e>"));
		assertThrows(FastXMLParseException.class, () -> new FastXMLElement("<e t=\"&#xZZ;\"/>"));
	}

	@Test
	public void mainRunsWithoutTheAuthorsFile() {
		assertDoesNotThrow(() -> FastXMLElement.main(new String[0]));
	}
}
