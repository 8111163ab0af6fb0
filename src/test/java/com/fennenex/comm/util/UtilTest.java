/*
 * Checks Util's file, property, string, URL, classpath and zip helpers. Most of them report
 * failure by returning false, null, an empty result or zero instead of throwing.
 */
package com.fennenex.comm.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

public class UtilTest {

	@Test
	public void filesAndProperties(@TempDir File dir) {
		File bin = new File(dir, "a.bin");
		assertTrue(Util.saveToFile(new byte[] { 1, 2, 3 }, bin));
		// A missing parent directory makes saveToFile return false rather than throw.
		assertFalse(Util.saveToFile(new byte[] { 1 }, new File(dir, "none/a.bin")));
		assertFalse(Util.saveToFile("x", "UTF-8", new File(dir, "none/a.txt")));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Util.loadFromFile(bin));

		File txt = new File(dir, "a.txt");
		Util.saveToFile("中文", "GBK", txt);
		// Each of the two characters takes two bytes in GBK, hence 4.
		assertEquals(4, Util.loadFromFile(txt).length);
		assertEquals("中文", Util.loadFromFile("GBK", txt));
		Util.saveToFile("k=v\n", null, txt);
		assertEquals("k=v\n", Util.loadFromFile(null, txt));
		assertEquals("v", Util.getPropertiesByFile(txt).getProperty("k"));

		File missing = new File(dir, "missing");
		assertNull(Util.loadFromFile(missing));
		assertNull(Util.loadFromFile("UTF-8", missing));
		assertTrue(Util.getPropertiesByFile(missing).isEmpty());
	}

	@Test
	public void stringHelpers() {
		// With a count, only that many parts are returned and missing ones are filled with empty
		// strings, so "a,,b" with 4 gives a, "", b, "".
		assertArrayEquals(new String[] { "a", "b" }, Util.splitString("a,b,c", ',', 2));
		assertArrayEquals(new String[] { "a", "", "b", "" }, Util.splitString("a,,b", ',', 4));
		// Without a count, a leading empty part is kept and trailing ones are dropped; in
		// "a::::b::" the two separators between a and b yield one empty part.
		assertArrayEquals(new String[] { "", "a", "b" }, Util.splitString(",a,b,", ','));
		assertArrayEquals(new String[] { "a", "", "b" }, Util.splitString("a::::b::", "::"));
		assertEquals(0, Util.splitString("", ',', 3).length);
		assertEquals(0, Util.splitString(null, "::").length);

		// Leading characters that aren't part of a number are skipped, and parsing stops at the
		// first non-digit, giving -42.
		assertEquals(-42, Util.getInt("  -42px", 0));
		assertEquals(0, Util.getInt(null, 0));
		assertEquals(12345678901L, Util.getLong("x 12345678901;", 1));
		// The second argument is not a fallback value: "12" with 2 gives 0, not 2.
		assertEquals(0L, Util.getLong("12", 2));

		// Tags are removed and whitespace runs collapse to one space, while an unclosed tag drops
		// the rest of the text.
		assertEquals("a b c", Util.html2Str("<p>a  <b>b</b>\n c</p>"));
		assertEquals("a ", Util.html2Str("a <b unclosed"));
	}

	@Test
	public void textOverUrls() throws Exception {
		StandInServer server = new StandInServer(0);
		try {
			String url = server.getBase() + "files/note.txt";
			assertEquals("ok", Util.getStringByURLPost(url, "文本".getBytes("UTF-8"), "UTF-8"));
			assertEquals("文本", Util.getStringByURL(url, "UTF-8"));
			assertEquals("ok", Util.getStringByURLPost(url, "plain".getBytes()));
			assertEquals("plain", Util.getStringByURL(url));
			// A malformed URL gives null, while a refused connection on port 1 gives an empty
			// string.
			assertNull(Util.getStringByURL("http:/"));
			assertNull(Util.getStringByURLPost("http:/", new byte[0]));
			assertEquals("", Util.getStringByURL("http://127.0.0.1:1/"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void classpathResources() {
		assertEquals("资源 text\n", Util.getString(UtilTest.class, "res.txt"));
		// The 12 bytes are 6 for the two characters in UTF-8 plus 6 for " text\n".
		assertEquals(12, Util.getData(Util.class, "/com/fennenex/comm/util/res.txt").length);
		assertNull(Util.getData(UtilTest.class, "missing.txt"));
		assertNull(Util.getString(UtilTest.class, "missing.txt"));
	}

	@Test
	public void zip() {
		HashMap<String, byte[]> files = new HashMap<String, byte[]>();
		files.put("b/2.txt", "two".getBytes());
		files.put("a.txt", new byte[0]);
		byte[] zip = Util.writeZip(files);

		HashMap<String, byte[]> back = Util.readZip(zip);
		assertEquals(files.keySet(), back.keySet());
		assertArrayEquals("two".getBytes(), back.get("b/2.txt"));
		assertEquals(0, back.get("a.txt").length);

		assertNull(Util.readZip("junk".getBytes()));
		assertNull(Util.readZip(null));
		// A zip with no entries reads back as null, not as an empty map.
		assertNull(Util.readZip(Util.writeZip(new HashMap<String, byte[]>())));
	}
}
