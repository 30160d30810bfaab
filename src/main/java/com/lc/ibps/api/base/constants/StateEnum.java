/*
 * Pairs each API result state with a numeric code and a short English text: 200 is success, 400 a
 * bad request, and the 401x codes refusals.
 */
package com.lc.ibps.api.base.constants;

/**
 * API结果的状态码。
 */
public enum StateEnum {
	SUCCESS(200, "Success"),
	BAD_REQUEST(400, "Bad request"),
	ILLEGAL_PERMISSION(4010, "No permission"),
	ILLEGAL_PERMISSION_LIMIT(4011, "Access limit exceeded"),
	ILLEGAL_PERMISSION_SUBMIT_LIMIT(4012, "Submit limit exceeded");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
