/*
 * Serializable holder for one author name, joined with the others for display.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class Author implements Serializable{

	public String name;

	public void setName(String name) {
		this.name = name;
	}
	
	
}
