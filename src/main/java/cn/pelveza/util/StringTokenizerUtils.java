package cn.pelveza.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringTokenizerUtils {

	/**
	 * Splits the string on any of the delimiter characters; each token is trimmed.
	 */
	public static String[] tokenizeToArray(String str, String delimiters) {
		List<String> tokens = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(str, delimiters);
		while (tokenizer.hasMoreTokens()) {
			tokens.add(tokenizer.nextToken().trim());
		}
		return tokens.toArray(new String[tokens.size()]);
	}

}
