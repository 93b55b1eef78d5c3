/*
 * Serializable record of a child's name, birthday and gender, all kept as strings, and each setter
 * stores its argument unchanged.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class Baby implements Serializable {

	public String name;
	public String birthday;
	public String gender;//male 或 female

	public void setName(String name) {
		this.name = name;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
