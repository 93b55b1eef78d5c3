/*
 * Serializable holder of one title string, set by its only setter.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class Tag implements Serializable {

	public String title;

	public void setTitle(String title) {
		this.title = title;
	}
}
