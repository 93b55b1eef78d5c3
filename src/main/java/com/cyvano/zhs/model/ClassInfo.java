/*
 * Serializable record of one school class: its ids, name, description and registration counts, all
 * public fields with plain setters and no checks.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class ClassInfo  implements Serializable{


	public int id;//class_id
	public String name;//班级名
	public String description;
	public int grade_id;//年级id
	/**
	 * Plain id only; no School object is kept here.
	 */
	public int school_id;
	public int qty_of_register;//注册总人数
	public int qty_of_children;//家长孩子的总数
	/**
	 * The teacher is kept as a plain int id, with no object attached.
	 */
	public int teacher_id;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGrade_id(int grade_id) {
		this.grade_id = grade_id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQty_of_children(int qty_of_children) {
		this.qty_of_children = qty_of_children;
	}

	public void setQty_of_register(int qty_of_register) {
		this.qty_of_register = qty_of_register;
	}

	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}

	public void setTeacher_id(int teacher_id) {
		this.teacher_id = teacher_id;
	}
	
	
}
