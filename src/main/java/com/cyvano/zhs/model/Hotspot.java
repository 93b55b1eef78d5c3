/*
 * Serializable home page hotspot: an int position, a title, an image URL, links and parameters,
 * all plain public fields.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class Hotspot  implements Serializable{


	public int position;
	public String title;
	public String image_url;
	/**
	 * Links and parameters are both raw strings; nothing here parses them.
	 */
	public String links;
	public String parameters;

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setLinks(String links) {
		this.links = links;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}
}
