/*
 * Sizes a thread pool as twice the processor count plus one, capped at a maximum. With 4
 * processors that is 9, so the default cap of 8 is used.
 */
package app.util;

/**
 * 线程池大小
 */
public class ThreadPoolSizes {
	public static final int	DEFAULT_POOL_SIZE	= getDefaultPoolSize();
	public static int getDefaultPoolSize() {
		return calculatePoolSize(8);
	}
	public static int calculatePoolSize(int maxsize) {
		int poolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
		if (poolSize <= maxsize) {
			return poolSize;
		} else {
			return maxsize;
		}
	}
}
