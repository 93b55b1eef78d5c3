/*
 * Serializable pair of category lists, one of themes and one of class levels, each made of
 * CategoryItem entries.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {

	public List<CategoryItem> theme;//主题
	public List<CategoryItem> class_level;//适合班级

	public void setTheme(List<CategoryItem> theme) {
		this.theme = theme;
	}

	public void setClass_level(List<CategoryItem> class_level) {
		this.class_level = class_level;
	}
}
