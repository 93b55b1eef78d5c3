/*
 * Serializable holder of one class level string, carried inside RecommendPackageSeries.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class Parameters implements Serializable{


	public String class_level;

	public void setClass_level(String class_level) {
		this.class_level = class_level;
	}
}
