/*
 * Serializable pair of strings, name and cate, each stored unchanged by its setter.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class CategoryItem implements Serializable {

	public String name;
	public String cate;

	public void setName(String name) {
		this.name = name;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}
}
