package com.fennenex.comm.trans;

public class GLatLng {
	private String locLatLng;
	private Long locLatFix;
	private Long locLngFix;

	public GLatLng(String locLatLng) {
		this.locLatLng = locLatLng;

		String[] arr = locLatLng.split(",");

		if (arr == null || arr.length != 2) {
			throw new FennenexException(String.format("'%s'不是合法的纬经度位置", locLatLng));
		}

		try {
			double lat = Double.valueOf(arr[0]);
			double lng = Double.valueOf(arr[1]);
			locLatFix = (long) (lat * 1000000);
			locLngFix = (long) (lng * 1000000);
		} catch (Exception e) {
			throw new FennenexException(String.format("'%s'不是合法的纬经度位置，只能用数字表述", locLatLng));
		}
	}

	public GLatLng(Long locLatFix, Long locLngFix) {
		this.locLatFix = locLatFix;
		this.locLngFix = locLngFix;

		StringBuilder latSb = new StringBuilder(String.valueOf(locLatFix));
		StringBuilder lngSb = new StringBuilder(String.valueOf(locLngFix));

		latSb.insert(latSb.length() - 6, '.');
		lngSb.insert(lngSb.length() - 6, '.');

		this.locLatLng = new StringBuilder(String.valueOf(latSb.toString())).append(",").append(lngSb.toString())
				.toString();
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
