/*
 * Serializable pair of checkout strings, one per payment route; orderObj is also held as a String.
 */
package com.cyvano.zhs.model;

import java.io.Serializable;

public class OrderStr implements Serializable{
	
	public String orderStr;// string 支付宝网页结账时需要的字符串
	public String orderObj;//微信网页结账时需要的对象

	public void setOrderStr(String orderStr) {
		this.orderStr = orderStr;
	}

	public void setOrderObj(String orderObj) {
		this.orderObj = orderObj;
	}
}
