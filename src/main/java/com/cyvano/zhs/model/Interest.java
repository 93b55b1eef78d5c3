/*
 * Serializable interest entry with an id and a name, plus a checked flag that stays false until
 * setChecked changes it.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class Interest implements Serializable {

	public int id;
	public String name;
	public boolean checked;//选兴趣时是否选中

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
