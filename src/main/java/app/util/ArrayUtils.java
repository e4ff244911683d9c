/*
 * Finds the element just before or after the first match of a target in an array, and can wrap
 * around at either end. The generic findPrevious and findNext do the search with
 * ObjectUtils.isEquals. The int and long variants reject empty arrays, box the values through
 * ObjectUtils and delegate. The generic forms without a default pass null in its place.
 */
package app.util;

/**
 * 数组工具类
 */
public class ArrayUtils {
	public static int findPreviousInt(int[] source, int target,
			int defaultVal, boolean isCycle) {
		// Checked here because the generic method would quietly return defaultVal for an empty
		// array instead of failing.
		if (source.length == 0)
			throw new IllegalArgumentException(
					"The length of source array must be greater than 0.");
		return findPrevious(ObjectUtils.transformIntArray(source),
				target, defaultVal, isCycle);
	}
	public static long findPreviousLong(long[] source, long target,
			long defaultVal, boolean isCycle) {
		if (source.length == 0)
			throw new IllegalArgumentException(
					"The length of source array must be greater than 0.");
		return findPrevious(ObjectUtils.transformLongArray(source),
				target, defaultVal, isCycle).longValue();
	}
	/**
	 * 找到指定元素的前一个元素,如果不存在则为默认值
	 * 
	 * @param source
	 * @param target
	 * @param defaultVal
	 * @param isCycle
	 *            是否循环(将当前元素在首位的情况定义为循环)
	 * @return 如果 isCycle == true,则找到尾部，否则，返回 defaultVal
	 */
	public static <V> V findPrevious(V[] source, V target,
			V defaultVal, boolean isCycle) {
		if (isEmpty(source))
			return defaultVal;
		// Only the first match counts: with {1, 2, 1} and target 1, ret is 0, so a cyclic search
		// returns the last element 1 and a non-cyclic one returns defaultVal.
		int ret = -1;
		for (int i = 0; i < source.length; i++) {
			if (ObjectUtils.isEquals(target, source[i])) {
				ret = i;
				break;
			}
		}
		if (ret == -1)
			return defaultVal;
		if (ret == 0) {
			if (isCycle) {
				return source[source.length - 1];
			} else {
				return defaultVal;
			}
		}
		// Example: source {5, 7, 9} with target 9 gives ret 2, so 7 is returned.
		return source[ret - 1];
	}
	/**
	 * 找到指定元素的前一个元素,如果不存在则为默认值
	 * 
	 * @param source
	 * @param target
	 * @param isCycle
	 *            是否循环(将当前元素在首位的情况定义为循环)
	 * @return 如果 isCycle == true,则找到尾部，否则，返回 null
	 */
	public static <V> V findPrevious(V[] source, V target,
			boolean isCycle) {
		return findPrevious(source, target, null, isCycle);
	}
	
	public static int findNextInt(int[] source, int target,
			int defaultVal, boolean isCycle) {
		if (source.length == 0)
			throw new IllegalArgumentException(
					"The length of source array must be greater than 0.");
		return findNext(ObjectUtils.transformIntArray(source),
				target, defaultVal, isCycle);
	}
	public static long findNextLong(long[] source, long target,
			long defaultVal, boolean isCycle) {
		if (source.length == 0)
			throw new IllegalArgumentException(
					"The length of source array must be greater than 0.");
		return findNext(ObjectUtils.transformLongArray(source),
				target, defaultVal, isCycle).longValue();
	}
	/**
	 * 找到指定元素的后一个元素,如果不存在则为默认值
	 * 
	 * @param source
	 * @param target
	 * @param defaultVal
	 * @param isCycle
	 *            是否循环(将当前元素在末位的情况定义为循环)
	 * @return 如果 isCycle == true,则找到首部，否则，返回 defaultVal
	 */
	public static <V> V findNext(V[] source, V target,
			V defaultVal, boolean isCycle) {
		// A null or empty array returns defaultVal before any search.
		if (isEmpty(source))
			return defaultVal;
		int ret = -1;
		for (int i = 0; i < source.length; i++) {
			if (ObjectUtils.isEquals(target, source[i])) {
				ret = i;
				break;
			}
		}
		if (ret == -1)
			return defaultVal;
		// For {5, 7, 9} and target 9, ret is 2, which equals length - 1, so a cyclic search
		// returns 5 and a non-cyclic one returns defaultVal. Target 5 returns 7 through the last
		// line.
		if (ret == source.length - 1) {
			if (isCycle) {
				return source[0];
			} else {
				return defaultVal;
			}
		}
		return source[ret + 1];
	}
	public static <V> V findNext(V[] source, V target,
			boolean isCycle) {
		return findNext(source, target, null, isCycle);
	}

	/**
	 * True for a null reference as well as for a zero-length array.
	 */
	public static <V> boolean isEmpty(V[] source) {
		return source == null || source.length == 0;
	}
}
