/*
 * Holds a single int id, which is zero until setId stores one.
 */
package com.cyvano.zhs.model;

public class UploadImg {

	public int id;

	public void setId(int id) {
		this.id = id;
	}
}
