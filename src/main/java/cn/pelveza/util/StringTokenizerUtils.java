package cn.pelveza.util;

import org.springframework.util.StringUtils;

public class StringTokenizerUtils {

	/**
	 * Splits the string on any of the delimiter characters; each token is trimmed.
	 */
	public static String[] tokenizeToArray(String str, String delimiters) {
		return StringUtils.tokenizeToStringArray(str, delimiters);
	}

}
