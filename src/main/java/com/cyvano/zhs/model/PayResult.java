/*
 * Scans a raw payment reply for key={value} parts and keeps the resultStatus and result values. A
 * missing key leaves its getter returning null, a repeated key keeps its last value, and memo is
 * matched but dropped.
 */
package com.cyvano.zhs.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，如 resultStatus={9000};result={...};memo={...}
 */
public class PayResult {

	/**
	 * A value ends only at a brace followed by the next key or the end of input, so braces inside
	 * a value survive; for example, result={a}b} yields a}b.
	 */
	private static final Pattern ITEM = Pattern.compile(
			"(resultStatus|result|memo)=\\{(.*?)\\}(?=;(?:resultStatus|result|memo)=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		Matcher matcher = ITEM.matcher(rawResult);
		while (matcher.find()) {
			if ("resultStatus".equals(matcher.group(1))) {
				resultStatus = matcher.group(2);
			} else if ("result".equals(matcher.group(1))) {
				result = matcher.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
