/*
 * Keeps string pairs in two parallel lists in insertion order and finds keys by a linear indexOf
 * search. put on an existing key replaces the value in place, keeping its position; putAll applies
 * put to each source pair in order, and clone copies both lists into a new map.
 */
package com.fennenex.comm.util;

import java.util.ArrayList;

public class StrListMap {
	private ArrayList<String> nameList = new ArrayList<String>();
	private ArrayList<String> valueList = new ArrayList<String>();

	public void put(String name, String value) {
		int i = nameList.indexOf(name);
		if (i >= 0) {
			valueList.set(i, value);
		} else {
			nameList.add(name);
			valueList.add(value);
		}
	}

	public String get(String name) {
		int i = nameList.indexOf(name);
		return i >= 0 ? valueList.get(i) : null;
	}

	@Override
	public StrListMap clone() {
		StrListMap r = new StrListMap();
		r.nameList.addAll(this.nameList);
		r.valueList.addAll(this.valueList);
		return r;
	}

	public String[] keys() {
		return this.nameList.toArray(new String[this.nameList.size()]);
	}

	public String[] values() {
		return this.valueList.toArray(new String[this.valueList.size()]);
	}

	public void putAll(StrListMap map) {
		int len = map.nameList.size();
		for (int i = 0; i < len; i++) {
			this.put(map.nameList.get(i), map.valueList.get(i));
		}
	}

}
