package com.lanbelia.utils;

public class CalculateDisByLonAndLat {

	/*
	 * 地球半径WGS84坐标系，长半轴:6378137
	 */
	//地球半径(米)
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * 计算两个经纬度点之间的距离
	 * 
	 * @param lat_a
	 *            A地的纬度
	 * @param lng_a
	 *            A地的经度
	 * @param lat_b
	 *            B地的纬度
	 * @param lng_b
	 *            B地的经度
	 * @return 两点间距离, 单位米
	 */
	public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		// Haversine formula: the central angle in radians between the two points on a sphere.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounded to four decimals (0.1 mm). One degree of longitude on the equator gives
		// 111319.4908.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	/**
	 * 计算A点到B点连线的方位角(度)，乘以10000后取整
	 */
	public static double gps2d(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLng1 = (lng_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double radLng2 = (lng_b * Math.PI / 180.0);
		double d = Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1);
		d = Math.sqrt(1 - d * d);
		d = Math.cos(radLat2) * Math.sin(radLng2 - radLng1) / d;
		d = Math.asin(d) * 180 / Math.PI;
		// asin gives -90..90 degrees; when B lies southward of A, mirror the angle past east or west
		if (Math.cos(radLat1) * Math.sin(radLat2) - Math.sin(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1) < 0) {
			d = (d < 0 ? -180 : 180) - d;
		}

		// The angle lies within -180..180 degrees (east positive), so the value lies within ±1800000.
		d = Math.round(d * 10000);
		return d;
	}
}
