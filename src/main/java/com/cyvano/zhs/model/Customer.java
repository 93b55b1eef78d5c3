/*
 * Serializable user profile with identity, contact, school, payment, reward and family fields, all
 * public, with setters that only assign. School and class appear both as ids and as nested
 * ClassInfo and School objects, and nothing here keeps the two in step.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;
import java.util.List;

public class Customer implements Serializable {


	public int id;
	public String name;
	public String gender;
	public String mobile;
	public String telephone;
	public ClassInfo school_class_info;
	public int school_id;
	public School school_info;
	public int school_class_id;
	public String invited_code;
	public String card_id;
	/**
	 * Kept as raw text; no set of allowed values is enforced here.
	 */
	public String payment_status;
	/**
	 * Id only; no address object is held.
	 */
	public int address_id;

	/**
	 * Plain int; setBonus accepts any value, negatives included.
	 */
	public int bonus;//奖励积分
	public Baby baby;//孩子
	/**
	 * Unlike every other field it has no setter, so it can only be assigned directly.
	 */
	public Images avatar;//头像
	public List<Interest> interests;//兴趣
	public String family_role;

	public void setAddress_id(int address_id) {
		this.address_id = address_id;
	}

	public void setBaby(Baby baby) {
		this.baby = baby;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public void setFamily_role(String family_role) {
		this.family_role = family_role;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInterests(List<Interest> interests) {
		this.interests = interests;
	}

	public void setInvited_code(String invited_code) {
		this.invited_code = invited_code;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSchool_class_id(int school_class_id) {
		this.school_class_id = school_class_id;
	}

	public void setSchool_class_info(ClassInfo school_class_info) {
		this.school_class_info = school_class_info;
	}

	public void setPayment_status(String payment_status) {
		this.payment_status = payment_status;
	}

	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}

	public void setSchool_info(School school_info) {
		this.school_info = school_info;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
