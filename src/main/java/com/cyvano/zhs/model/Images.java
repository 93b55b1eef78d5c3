/*
 * Serializable holder of one string, large, which ImageLodaUtils appends to URL.PHOTO.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class Images implements Serializable {

	public String large;

	public void setLarge(String large) {
		this.large = large;
	}
}
