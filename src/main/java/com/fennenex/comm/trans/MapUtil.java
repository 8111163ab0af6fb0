/*
 * Typed readers for request parameter maps. Generic results are cast without checking, so a wrong
 * type only fails where the value is used. Required, paging and user-id lookups either apply
 * defaults or throw FennenexException.
 */
package com.fennenex.comm.trans;

import java.util.HashMap;

public class MapUtil {
	public static long getUid(HashMap<String, Object> map) {
		String sid = getRequiredValue(map, "sid");
		
		// The sid value must be a decimal string; otherwise Long.valueOf throws
		// NumberFormatException.
		return Long.valueOf(sid);
	}
	
	public static <T> T getValue(HashMap<String, Object> map, String name) {
		return (T) map.get(name);
	}
	
	public static <T> T getValue(HashMap<String, Object> map, String name, T defaultValue) {
		T obj = (T) map.get(name);
		
		if (obj == null) {
			obj = defaultValue;
		}
		
		return obj;
	}
	
	public static <T> T getRequiredValue(HashMap<String, Object> map, String name) {
		T obj = (T) map.get(name);
		
		if (obj == null) {
			throw new FennenexException(String.format("参数错误：参数'%s'不存在或为空值", name));
		}
		
		return obj;
	}
	
	public static int getPageNo(HashMap<String, Object> map) {
		Number pageNo = (Number) map.get("pageNo");

		// A missing or negative page number becomes 0.
		if (pageNo == null || pageNo.intValue() < 0) {
			pageNo = 0;
		}
		
		return pageNo.intValue();
	}
	
	public static int getPageSize(HashMap<String, Object> map) {
		Number pageSize = (Number) map.get("pageSize");

		// Sizes outside 0..1000 fall back to 20, so 0 is kept and 1001 becomes 20.
		if (pageSize == null || pageSize.intValue() < 0 || pageSize.intValue() > 1000) {
			pageSize = 20;
		}
		
		return pageSize.intValue();
	}
}
