package cn.pelveza.util;

import org.springframework.util.ObjectUtils;

public class ArrayUtils {

	/**
	 * True when an element of the array equals the value.
	 */
	public static boolean contains(String[] array, String value) {
		return ObjectUtils.containsElement(array, value);
	}

}
