/*
 * Reads both secrets from JVM system properties on each call, so later setProperty calls take
 * effect.
 */
package com.lc.ibps.cloud.utils;

/**
 * 匿名和内部调用的密钥，来自系统属性；未设置时为空字符串。
 */
public class SecrectUtil {

	public static String getAnonymousSecretValue() {
		return System.getProperty("authorization.secret.anonymous", "");
	}

	public static String getInnerSecretValue() {
		return System.getProperty("authorization.secret.inner", "");
	}
}
