/*
 * Keeps one account entry as description and money strings, plus a nested When object whose date
 * text is stored as given and never parsed here.
 */
package com.cyvano.zhs.model;

/**
 * 账户的一条收支记录
 */
public class WhyPay {

	public String description;
	public String money;
	public When when;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setWhen(When when) {
		this.when = when;
	}

	public static class When {

		public String date;//如 "2017-03-01 12:30:05.000000"

		public void setDate(String date) {
			this.date = date;
		}
	}
}
