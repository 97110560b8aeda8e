/*
 * Holds a named region with a child list; provinces fill cities, while city entries keep an empty
 * list.
 */
package com.torretro.boss.area;

import java.util.ArrayList;

/**
 * 地区：省(带下属城市)或城市。
 */
public class Area {

	private String name;
	private ArrayList<Area> cities = new ArrayList<Area>();

	public Area(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Area> getCities() {
		return cities;
	}
}
