/*
 * Checks GLatLng's fixed-point form, where degrees are scaled by 1,000,000 (30.5 becomes
 * 30500000), and its six-decimal text form. Also checks GDistanceUtil's metre distances and its
 * metre-to-offset conversions.
 */
package com.fennenex.comm.trans;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class GLatLngTest {

	@Test
	public void positionsAndDistances() {
		GLatLng p = new GLatLng("30.5,120.25");
		assertEquals(30500000L, p.getLocLatFix());
		assertEquals(120250000L, p.getLocLngFix());
		assertEquals("30.500000,120.250000", new GLatLng(30500000L, 120250000L).getLocLatLng());
		assertEquals("0.000000,-0.012345", new GLatLng(0L, -12345L).getLocLatLng());
		assertEquals(256229L, new GLatLng("0.256229,0").getLocLatFix());

		// 0.01 degree of latitude gives 1111 m, and 0.01 degree of longitude at the equator gives
		// 1114 m.
		assertEquals(1111L, GDistanceUtil.getDistance(new GLatLng(30000000L, 120000000L), new GLatLng(30010000L, 120000000L)));
		assertEquals(1114L, GDistanceUtil.getDistance(new GLatLng("0,0"), new GLatLng("0,0.01")));
		assertEquals(1573L, GDistanceUtil.getDistance(new GLatLng("0,0"), new GLatLng("0.01,0.01")));
		assertEquals(9997L, GDistanceUtil.getOffsetOfLatitute(1111L));
		// At latitude 60, 1000 m east is 17951 fixed units of longitude.
		assertEquals(17951L, GDistanceUtil.getOffsetLongitute(new GLatLng(60000000L, 120000000L), 1000L));
	}

	@Test
	public void badTextThrows() {
		assertThrows(FennenexException.class, () -> new GLatLng("30.5"));
		assertThrows(FennenexException.class, () -> new GLatLng("a,b"));
	}
}
