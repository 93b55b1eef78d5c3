/*
 * Serializable reply to a pre-borrow request: a yes/no flag, a code, a free date, related bags to
 * suggest and a reason text.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;
import java.util.List;

public class PreBorrowReturn  implements Serializable{

	public int pre_borrow;//是否可以预约 1:可以 0:不可以
	public int borrow_code;//二维码
	/**
	 * Kept as a raw string; nothing here parses it.
	 */
	public String free_date;//free_date,可预定日期
	public List<BookBag> related_packages;//可推荐包
	public String reason;//错误原因


	public void setPre_borrow(int pre_borrow) {
		this.pre_borrow = pre_borrow;
	}

	public void setBorrow_code(int borrow_code) {
		this.borrow_code = borrow_code;
	}

	public void setRelated_packages(List<BookBag> related_packages) {
		this.related_packages = related_packages;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setFree_date(String free_date) {
		this.free_date = free_date;
	}


	
}
