/*
 * Adds a Customer to the fields it inherits from Token.
 */
package com.cyvano.zhs.model;

/**
 * 登录或注册返回的令牌和用户
 */
public class User extends Token {

	public Customer customer;

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
