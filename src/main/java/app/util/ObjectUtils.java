/*
 * Offers null-safe equality and boxing copies of primitive arrays.
 */
package app.util;

/**
 * Object helpers for ArrayUtils.
 */
public class ObjectUtils {

	/**
	 * Null-safe equality: two nulls are equal.
	 */
	public static boolean isEquals(Object actual, Object expected) {
		// The identity check covers two nulls and the same object; otherwise the equals method of
		// actual decides.
		return actual == expected || (actual != null && actual.equals(expected));
	}

	/**
	 * Each element is boxed in order, so the result has the same length as the source.
	 */
	public static Integer[] transformIntArray(int[] source) {
		Integer[] destin = new Integer[source.length];
		for (int i = 0; i < source.length; i++) {
			destin[i] = source[i];
		}
		return destin;
	}

	public static Long[] transformLongArray(long[] source) {
		Long[] destin = new Long[source.length];
		for (int i = 0; i < source.length; i++) {
			destin[i] = source[i];
		}
		return destin;
	}
}
