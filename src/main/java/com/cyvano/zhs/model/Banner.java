/*
 * Serializable holder of two strings, image_url and links, each stored unchanged by its setter.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class Banner implements Serializable {

	public String image_url;
	public String links;

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setLinks(String links) {
		this.links = links;
	}
}
