/*
 * Named province holding its list of City entries, stored as given.
 */
package com.cyvano.zhs.model.address;

import java.util.List;

public class Province {

	public String name;
	public List<City> city;

	public void setName(String name) {
		this.name = name;
	}

	public void setCity(List<City> city) {
		this.city = city;
	}
}
