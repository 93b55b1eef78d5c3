/*
 * Named city with a list of area name strings, stored as given.
 */
package com.cyvano.zhs.model.address;

import java.util.List;

public class City {

	public String name;
	public List<String> area;

	public void setName(String name) {
		this.name = name;
	}

	public void setArea(List<String> area) {
		this.area = area;
	}
}
