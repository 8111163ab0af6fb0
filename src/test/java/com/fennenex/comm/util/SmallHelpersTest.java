/*
 * Checks three helpers. StrListMap is an ordered string map. SameStringMaker hands back one shared
 * instance for equal strings. FileSelFilter filters files and directories by extension.
 */
package com.fennenex.comm.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fennenex.comm.util.io.FileSelFilter;

public class SmallHelpersTest {

	@Test
	public void strListMapKeepsOrder() {
		StrListMap m = new StrListMap();
		m.put("b", "1");
		m.put("a", "2");
		// Putting an existing key replaces its value but keeps its first position, so the keys
		// stay b, a.
		m.put("b", "3");
		assertEquals("3", m.get("b"));
		assertNull(m.get("c"));
		assertArrayEquals(new String[] { "b", "a" }, m.keys());
		assertArrayEquals(new String[] { "3", "2" }, m.values());

		// The clone is independent: changing it leaves m's value for a at 2.
		StrListMap c = m.clone();
		c.put("a", "x");
		c.put("c", "y");
		assertEquals("2", m.get("a"));
		// putAll updates a in place and appends the new key c at the end.
		m.putAll(c);
		assertArrayEquals(new String[] { "b", "a", "c" }, m.keys());
		assertArrayEquals(new String[] { "3", "x", "y" }, m.values());
	}

	@Test
	public void sameStringMakerGivesOneInstance() {
		String first = new String("abc");
		SameStringMaker maker = new SameStringMaker(new String[] { first });
		assertSame(first, maker.get(new String("abc")));
		String other = new String("def");
		assertSame(other, maker.get(other));
		assertSame(other, new SameStringMaker(Arrays.asList(other)).get(new String("def")));
		assertNull(maker.get(null));
	}

	@Test
	public void fileSelFilter(@TempDir File dir) throws Exception {
		new File(dir, "sub").mkdir();
		new File(dir, "A.TXT").createNewFile();
		new File(dir, "b.xml").createNewFile();
		String[] exs = { ".Txt" };
		FileSelFilter filter = new FileSelFilter(exs, "Text files");
		// The constructor lowercases the caller's array in place, and matching ignores case, so
		// A.TXT passes.
		assertEquals(".txt", exs[0]);
		assertEquals("Text files", filter.getDescription());

		File[] files = dir.listFiles((java.io.FileFilter) filter);
		// listFiles gives no set order, so the result is sorted before comparing.
		Arrays.sort(files);
		assertArrayEquals(new File[] { new File(dir, "A.TXT"), new File(dir, "sub") }, files);
		// As a FilenameFilter it passes only A.TXT, while as a FileFilter and through accept it
		// also passes the directory sub.
		assertArrayEquals(new File[] { new File(dir, "A.TXT") }, dir.listFiles((java.io.FilenameFilter) filter));
		assertTrue(filter.accept(new File(dir, "sub")));
		assertFalse(filter.accept(new File(dir, "b.xml")));
	}
}
