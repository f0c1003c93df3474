/*
 * Holds a map marker's attributes and is built by chaining calls: createMarker fixes the id, each
 * setter stores one value and returns the same instance, and the getters read the values back. A
 * new marker starts visible, with the other flags false, no position and hue 0, which equals
 * HUE_RED.
 */
package com.mellebex.library.android.maps.model;

/**
 * A model for attributes of a marker.
 */
public class Marker {

	/**
	 * Hue angles in degrees around the colour wheel, from 0 to 330.
	 */
	public final static int HUE_RED = 0;
	public final static int HUE_ROSE = 330;
	public final static int HUE_ORANGE = 30;
	public final static int HUE_YELLOW = 60;
	public final static int HUE_GREEN = 120;
	public final static int HUE_CYAN = 180;
	public final static int HUE_AZURE = 210;
	public final static int HUE_BLUE = 240;
	public final static int HUE_VIOLET = 270;
	public final static int HUE_MAGENTA = 300;

	// id
	private String id;
	// description
	private String description;
	// title
	private String title;
	// visible
	private boolean visible = true;
	// show info window
	private boolean showWindow;
	// dragable
	private boolean dragable;
	// position
	private Position position;
	// remove
	private boolean remove;
	// hue
	private int hue;
	
	/**
	 * Private, so instances come only from createMarker.
	 */
	private Marker(String id) {
		this.id = id;
	}
	
	public static Marker createMarker(String id) {
		return new Marker(id);
	}

	public Marker title(String title) {
		this.title = title;
		return this;
	}

	public Marker description(String description) {
		this.description = description;
		return this;
	}

	public Marker visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public Marker showWindow(boolean showWindow) {
		this.showWindow = showWindow;
		return this;
	}
	
	public Marker dragable(boolean dragable) {
		this.dragable = dragable;
		return this;
	}

	public Marker position(Position position) {
		this.position = position;
		return this;
	}

	/**
	 * Only raises a flag for whatever reads isRemove; once set, nothing here clears it.
	 */
	public Marker remove() {
		this.remove = true;
		return this;
	}
	
	public String getId() {
		return id;
	}

	public boolean isRemove() {
		return remove;
	}
	
	public String getTitle() {
		return title;
	}


	public String getDescription() {
		return description;
	}


	public boolean isVisible() {
		return visible;
	}


	public boolean isShowWindow() {
		return showWindow;
	}


	public Position getPosition() {
		return position;
	}

	public int getHue() {
		return hue;
	}

	/**
	 * Stores the value as given, without checking it against the HUE constants or any range.
	 */
	public Marker hue(int hue) {
		this.hue = hue;
		return this;
	}
	
	
}
