/*
 * Serializable record of one borrowing: a status, a pickup code, start, end, return, created and
 * updated times, all as strings, and the PackageInfo it belongs to. No field is parsed or checked
 * here, and each setter stores its argument unchanged, so time formats are whatever the filler
 * supplied.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class BorrowLog implements Serializable {

	public String status;
	public String borrow_code;//取书码
	public String borrow_start;
	public String borrow_end;
	public String return_at;
	public String created_at;
	public String updated_at;
	public PackageInfo package_info;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setBorrow_code(String borrow_code) {
		this.borrow_code = borrow_code;
	}

	public void setBorrow_start(String borrow_start) {
		this.borrow_start = borrow_start;
	}

	public void setBorrow_end(String borrow_end) {
		this.borrow_end = borrow_end;
	}

	public void setReturn_at(String return_at) {
		this.return_at = return_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public void setPackage_info(PackageInfo package_info) {
		this.package_info = package_info;
	}
}
