/*
 * Serializable record of an id, a name and an image_url string, each stored unchanged by its
 * setter.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class Package implements Serializable {

	public int id;
	public String name;
	public String image_url;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
}
