/*
 * Computes the great-circle distance in kilometres between two points with the haversine formula
 * on a sphere of radius 6371 km.
 */
package com.evritec.mall.util;

import com.amap.api.services.core.LatLonPoint;

/**
 * 两点间的直线 (大圆) 距离, 单位千米.
 */
public class Distance {
	private static final double EARTH_RADIUS_KM = 6371.0;

	public static double getDistance(LatLonPoint start, LatLonPoint end) {
		double lat1 = Math.toRadians(start.getLatitude());
		double lat2 = Math.toRadians(end.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(end.getLongitude() - start.getLongitude());
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// min(1.0, …) stops rounding from pushing the argument of asin above 1, which would give
		// NaN for nearly antipodal points.
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}
}
