/*
 * Holds the int field android and the string android_link; unlike most models here it is not
 * Serializable.
 */
package com.cyvano.zhs.model;

public class Version {

	public int android;
	public String android_link;

	public void setAndroid(int android) {
		this.android = android;
	}

	public void setAndroid_link(String android_link) {
		this.android_link = android_link;
	}
}
