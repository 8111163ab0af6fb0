/*
 * Holds one position in two forms: a "lat,lng" text and two longs scaled by 1,000,000. Each
 * constructor derives one form from the other, and bad text is rejected with FennenexException.
 */
package com.fennenex.comm.trans;

import java.math.BigDecimal;

public class GLatLng {
	private String locLatLng;
	private Long locLatFix;
	private Long locLngFix;

	public GLatLng(String locLatLng) {
		this.locLatLng = locLatLng;

		// split drops trailing empty pieces, so "30," yields one element and fails the length
		// check.
		String[] arr = locLatLng.split(",");

		if (arr == null || arr.length != 2) {
			throw new FennenexException(String.format("'%s'不是合法的纬经度位置", locLatLng));
		}

		try {
			double lat = Double.valueOf(arr[0]);
			double lng = Double.valueOf(arr[1]);
			// Rounding keeps six decimals, so 31.2304567 becomes 31230457.
			locLatFix = Math.round(lat * 1000000);
			locLngFix = Math.round(lng * 1000000);
		} catch (Exception e) {
			throw new FennenexException(String.format("'%s'不是合法的纬经度位置，只能用数字表述", locLatLng));
		}
	}

	public GLatLng(Long locLatFix, Long locLngFix) {
		this.locLatFix = locLatFix;
		this.locLngFix = locLngFix;

		// A scale of 6 puts the decimal point back, so 31230457 prints as 31.230457.
		this.locLatLng = BigDecimal.valueOf(locLatFix, 6).toPlainString() + ","
				+ BigDecimal.valueOf(locLngFix, 6).toPlainString();
	}

	public String getLocLatLng() {
		return locLatLng;
	}

	public Long getLocLatFix() {
		return locLatFix;
	}

	public Long getLocLngFix() {
		return locLngFix;
	}
}
