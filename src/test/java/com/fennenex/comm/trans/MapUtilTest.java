/*
 * Checks MapUtil's readers of request maps: the uid parsed from the string "sid", plain and
 * defaulted values, and required values that throw naming the key. Also checks page numbers and
 * sizes that fall back to 0 and 20.
 */
package com.fennenex.comm.trans;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

public class MapUtilTest {

	@Test
	public void readsRequestMaps() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("sid", "42");
		map.put("name", "n");
		assertEquals(42L, MapUtil.getUid(map));
		assertEquals("n", MapUtil.getValue(map, "name"));
		assertEquals("d", MapUtil.getValue(map, "none", "d"));
		assertEquals("n", MapUtil.getRequiredValue(map, "name"));
		FennenexException e = assertThrows(FennenexException.class, () -> MapUtil.getRequiredValue(map, "none"));
		assertTrue(e.getMessage().contains("'none'"));
		assertThrows(FennenexException.class, () -> MapUtil.getUid(new HashMap<String, Object>()));
	}

	@Test
	public void pagingFallsBackOutsideItsBounds() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		assertEquals(0, MapUtil.getPageNo(map));
		assertEquals(20, MapUtil.getPageSize(map));
		map.put("pageNo", 3);
		// A Long is accepted for pageSize, and 1000 is still inside the allowed range.
		map.put("pageSize", 1000L);
		assertEquals(3, MapUtil.getPageNo(map));
		assertEquals(1000, MapUtil.getPageSize(map));
		map.put("pageNo", -1);
		// -1 and 1001 are out of range, so both fall back to the defaults.
		map.put("pageSize", 1001);
		assertEquals(0, MapUtil.getPageNo(map));
		assertEquals(20, MapUtil.getPageSize(map));
		map.put("pageSize", -1);
		assertEquals(20, MapUtil.getPageSize(map));
	}
}
