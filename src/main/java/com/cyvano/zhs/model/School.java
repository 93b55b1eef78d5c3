/*
 * Serializable school record with name, borrowing mode and deposit, all strings. Mode and deposit
 * are neither checked nor parsed here.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class School implements Serializable {

	public String name;
	public String mode;//借阅模式 package 或 book
	public String deposit;//押金

	public void setName(String name) {
		this.name = name;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}
}
