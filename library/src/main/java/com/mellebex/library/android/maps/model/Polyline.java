/*
 * Keeps the points of a polyline in the order they are added, together with an id, a one-way
 * remove flag and a hue.
 */
package com.mellebex.library.android.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A model for attributes of a polyline.
 */
public class Polyline {

	// id
	private String id;
	// points
	private List<Position> points = new ArrayList<Position>();
	// remove
	private boolean remove;
	// hue
	private int hue;

	public Polyline(String id) {
		this.id = id;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller change this polyline's
	 * points.
	 */
	public List<Position> getPoints() {
		return points;
	}

	public void addPoint(Position p) {
		points.add(p);
	}

	public String getId() {
		return id;
	}
	
	/**
	 * Returns true whatever the state.
	 */
	public boolean append() {
		return true;
	}

	public void setRemove() {
		this.remove = true;
	}

	public boolean isRemove() {
		return remove;
	}

	public Polyline hue(int hue) {
		this.hue = hue;
		return this;
	}
	
	public int getHue() {
		return hue;
	}

}
