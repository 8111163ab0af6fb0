/*
 * Canonicalises strings: get returns the first instance stored for each distinct content, so
 * strings obtained through it can be compared with ==, while null passes through unstored. The
 * constructors pre-load an array or list.
 */
package com.fennenex.comm.util;

import java.util.HashMap;
import java.util.List;

/**
 * string相等的类,此类是用来保证,当两个string的内容一样时,也保证地址是一样的,这样的话,直接就可以用==比较
 *
 */
public class SameStringMaker {
	HashMap<String, String> map = new HashMap<String, String>();

	public SameStringMaker() {

	}

	public SameStringMaker(String[] ss) {
		for (String s : ss) {
			get(s);
		}
	}

	public SameStringMaker(List<String> ss) {
		for (String s : ss) {
			get(s);
		}
	}

	public String get(String s) {
		if (s == null)
			return null;
		String t = map.get(s);
		if (t == null) {
			map.put(s, s);
			return s;
		} else {
			return t;
		}
	}

}
