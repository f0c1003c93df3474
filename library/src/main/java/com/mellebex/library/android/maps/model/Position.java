/*
 * A map coordinate that cannot change, passed to markers and polylines; both fields are fixed when
 * it is built.
 */
package com.mellebex.library.android.maps.model;

/**
 * A point on the map: latitude and longitude in degrees.
 */
public class Position {

	public final double latitude;
	public final double longitude;

	public Position(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
