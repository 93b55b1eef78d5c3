/*
 * Holds a server reply's int status and message beside data. Nothing here parses data or
 * interprets the status values.
 */
package com.cyvano.zhs.model;

/**
 * 服务器返回的统一格式，data 为其中的 JSON 文本
 */
public class ReturnData {

	public int status;
	public String message;
	public String data;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setData(String data) {
		this.data = data;
	}
}
