/*
 * True only for a non-null string holding at least one non-whitespace character.
 */
package com.lc.ibps.base.core.util.string;

import org.springframework.util.StringUtils;

public class StringUtil {

	public static boolean isNotBlank(String str) {
		return StringUtils.hasText(str);
	}
}
