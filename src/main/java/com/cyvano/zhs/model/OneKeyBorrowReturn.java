/*
 * Serializable reply pairing a package record with a can_borrow flag.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class OneKeyBorrowReturn  implements Serializable{

	public PackageInfo package_info;
	/**
	 * Held as a String, so it has to be compared as text.
	 */
	public String can_borrow;//True or False

	public void setPackage_info(PackageInfo package_info) {
		this.package_info = package_info;
	}

	public void setCan_borrow(String can_borrow) {
		this.can_borrow = can_borrow;
	}
}
