/*
 * Holds one list entry's label and icon, both fixed at construction, plus a tick flag that the
 * adapter reads and writes.
 */
package com.norravio.appshare;

import android.graphics.drawable.Drawable;

/** One installed app in the list: its label, its icon and whether the user ticked it. */
public class Planet {

	private String name;
	private Drawable icon;
	/**
	 * Starts false, so every entry begins unticked.
	 */
	private boolean checked;

	public Planet(String name, Drawable icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	// ArrayAdapter's filter matches on toString(), so the search box matches the label.
	@Override
	public String toString() {
		return name;
	}
}
