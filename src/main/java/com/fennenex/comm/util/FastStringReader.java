/*
 * Scans an in-memory string with a forward cursor, next, that callers advance by reading, peeking
 * or skipping, plus one saved mark for cutting out the text scanned since it. Apart from near, no
 * method checks bounds, so scanning past the end makes String.charAt throw
 * StringIndexOutOfBoundsException.
 */
package com.fennenex.comm.util;

/**
 * A replacement for StringReader that isn't synchronized and provides methods
 * to access the underlying string directly.
 */
final class FastStringReader {
	private final String str;
	private int next;
	/**
	 * Only one mark exists, so a later mark() replaces the earlier start.
	 */
	private int mark;

	FastStringReader(String s) {
		this.str = s;
	}

	void mark() {
		mark = next;
	}

	/**
	 * 返回由开始标志到现在,扫描的字符串
	 */
	String getMarkString() {
		return str.substring(mark, next);
	}

	/**
	 * 返回由开始标志到往后偏移sub的位置,扫描的字符串
	 *
	 * @param sub
	 *            增加的偏移量
	 */
	String getMarkString(int sub) {
		return str.substring(mark, next + sub);
	}

	/**
	 * 取一个字符
	 */
	char read() {
		return str.charAt(next++);
	}

	/**
	 * 获取当前指针指向的字符
	 */
	char curChar() {
		return str.charAt(next);
	}

	/**
	 * 获取将要读取的下一个字符所在位置
	 */
	int pos() {
		return next;
	}

	/**
	 * Builds error context of up to 20 characters on each side of the cursor, clamped to the
	 * string, with '|' marking the cursor.
	 */
	public String near() {
		int start = next - 20;
		if (start < 0)
			start = 0;
		int end = next + 20;
		if (end > str.length())
			end = str.length();
		return str.substring(start, next) + "|" + str.substring(next, end);
	}

	/**
	 * 跳过几个字符
	 *
	 * @param dif
	 *            跳过的字符数,当数字为负时为回退几个字符
	 */
	void skip(int dif) {
		this.next += dif;
	}

	/**
	 * 跳过下一个连续的空白字符组,直到遇到第一个非空白字符为止
	 */
	void skipSpace() {
		for (;;) {
			char c = str.charAt(next);
			if (c != ' ' && c != '\r' && c != '\n' && c != '\t')
				return;
			++next;
		}
	}

	/**
	 * 取下一个字符串,如果字符串用'或"括起来就分别找对应的匹配符(不允许嵌套),否则以空白字符,及尖括号为结束字符
	 */
	String skipString() {
		skipSpace();
		char end = str.charAt(next);
		int start = next;
		// A quoted token's result starts with the opening quote and stops before the closing one,
		// which is consumed; an unquoted token stops before whitespace or '>', which stays unread.
		if (end == '\'' || end == '"') {
			++next;
			for (;;) {
				char c = str.charAt(next);
				if (c == end) {
					String ret = str.substring(start, next);
					++next;
					return ret;
				}
				++next;
			}
		} else {
			for (;;) {
				char c = str.charAt(next);
				if (c == ' ' || c == '\r' || c == '\n' || c == '\t' || c == '>')
					return str.substring(start, next);
				++next;
			}
		}
	}

	String skipContents() {
		int start = next;
		String str = this.str;
		for (;;) {
			char c = str.charAt(next);
			if (c == '<')
				return str.substring(start, next);
			++next;
		}
	}

}
