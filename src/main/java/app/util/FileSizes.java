package app.util;

/**
 * 文件大小
 */
public class FileSizes {
	/**
	 * 1GB
	 */
    public static final long BYTES_PER_GB = 1024l * 1024l * 1024l;

	/**
	 * 1MB
	 */
    public static final long BYTES_PER_MB = 1024l * 1024l;

	/**
	 * 1KB
	 */
    public static final long BYTES_PER_KB = 1024l;
}
