/*
 * Holds the id, name and logo of one school, grade or class as plain settable strings, which its
 * caller fills and reads; nothing here parses JSON.
 */
package com.garbenor.fangli.modle;

/**
 * A school, grade or class: {"id":..,"name":..,"logo":..} of school_items, grade_items and
 * class_items.
 */
public class SchoolItem extends CommonItem {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String logo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
