/*
 * Holds the user token string; unlike most models here it is not Serializable.
 */
package com.cyvano.zhs.model;

/**
 * 用户令牌
 */
public class Token {

	public String token;


	public void setToken(String token) {
		this.token = token;
	}
}
