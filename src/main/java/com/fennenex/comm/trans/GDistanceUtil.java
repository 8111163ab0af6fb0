/*
 * Converts metre distances to coordinate offsets, and measures the distance between two points,
 * for coordinates stored as degrees times 1,000,000, using a flat approximation with fixed
 * metres-per-degree factors.
 */
package com.fennenex.comm.trans;

public class GDistanceUtil {
	/**
	 * For example, 1000 m gives 1000 * 1000000 / 111133 = 8998 scaled units of latitude.
	 */
	public static Long getOffsetOfLatitute(Long distance) {
		// 每一米纬度正负差distance * 1000000 / 111133
		return distance * 1000000 / 111133;
	}

	public static Long getOffsetLongitute(GLatLng gLatLng, Long distance) {
		// 每一米经度正负差distance * 1000000 / (111413 * cos(纬度))
		long lat = gLatLng.getLocLatFix() / 1000000;
		return (long) (distance * 1000000 / (111413.0 * Math.cos(Math.toRadians(lat))));
	}

	public static Long getDistance(GLatLng g1, GLatLng g2) {
		long latD = 111133 * Math.abs(g1.getLocLatFix() - g2.getLocLatFix()) / 1000000;
		long lat = g1.getLocLatFix() / 1000000;
		// The cosine-scaled factor is truncated to a long before the multiplication, and the
		// result is the hypotenuse in metres.
		long lngD = (long) (111413.0 * Math.cos(Math.toRadians(lat)))
				* Math.abs(g1.getLocLngFix() - g2.getLocLngFix()) / 1000000;
		return (long) Math.sqrt(latD * latD + lngD * lngD);
	}
}
