/*
 * Serializable wrapper for a money amount kept as text, not as a number.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class Deposit  implements Serializable{


	public String money;

	public void setMoney(String money) {
		this.money = money;
	}
}
