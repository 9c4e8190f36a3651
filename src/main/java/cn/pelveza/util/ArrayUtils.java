package cn.pelveza.util;

public class ArrayUtils {

	/**
	 * True when an element of the array equals the value.
	 */
	public static boolean contains(String[] array, String value) {
		for (String element : array) {
			if (value.equals(element)) {
				return true;
			}
		}
		return false;
	}

}
