/*
 * Serializable record of one package: ids that link it to a package setting, partner, school, shop
 * and user, plus its code, status, description, proposal and time strings. Every field has a
 * setter that only assigns, with no checks.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class PackageInfo implements Serializable{

	public int id;
	/**
	 * package_setting_id and package_setting are set separately, so nothing keeps them in step.
	 */
	public int package_setting_id;
	public BookBag package_setting;//根据package_setting_id取到具体的书包
	public String code;
	/**
	 * Kept as text; no allowed values are enforced here.
	 */
	public String status;
	public int partner_id;
	public int school_id;
	public String description;
	public String proposal;
	public int shop_id;
	public int used_by;
	/**
	 * Both time fields stay as raw strings; nothing here parses or compares them.
	 */
	public String created_at;
	public String updated_at;

	public void setId(int id) {
		this.id = id;
	}

	public void setPackage_setting_id(int package_setting_id) {
		this.package_setting_id = package_setting_id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setPartner_id(int partner_id) {
		this.partner_id = partner_id;
	}

	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setProposal(String proposal) {
		this.proposal = proposal;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public void setUsed_by(int used_by) {
		this.used_by = used_by;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public void setPackage_setting(BookBag package_setting) {
		this.package_setting = package_setting;
	}
}
