package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beldevo.client.LinkApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File helpers: copying, deleting, measuring and shrinking images for upload.
 */
public class FileUtils {
	/** Longest side, in pixels, of an image shrunk for upload. */
	private static final int MAX_IMAGE_SIDE = 1280;
	/**
	 * JPEG quality on the 0 to 100 scale of Bitmap.compress.
	 */
	private static final int JPEG_QUALITY = 80;

	/**
	 * Writes everything the stream holds into file, creating its folders. The stream is left open.
	 */
	public static void writeFile(File file, InputStream is) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// If the folders cannot be made, opening the file below throws IOException.
			parent.mkdirs();
		}
		OutputStream os = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
		} finally {
			os.close();
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			// File.delete removes only an empty folder, so its contents go first.
			deleteFiles(file);
		}
		return file.delete();
	}

	/**
	 * Deletes a folder with everything in it.
	 */
	public static boolean deleteDir(File dir) {
		return deleteFile(dir);
	}

	/**
	 * Deletes everything inside the folder and keeps the folder itself.
	 */
	public static void deleteFiles(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// Nested folders are emptied before they are removed. The result of each single
			// deletion is not collected.
			deleteFile(child);
		}
	}

	/**
	 * Bytes held by the file, or by a folder and everything in it; 0 when it does not exist.
	 */
	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0L;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0L;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	public static long getDirSize(File dir) {
		return getFolderSize(dir);
	}

	/**
	 * Length of the file at path in bytes; 0 when there is none.
	 */
	public static long getFileSize(String path) {
		if (path == null) {
			return 0L;
		}
		File file = new File(path);
		return file.isFile() ? file.length() : 0L;
	}

	/**
	 * A size for display: "0B", "512B", "1.50KB", "2.30MB", "1.00GB".
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Zero and negative sizes both show as "0B". Each larger unit is used only from the next
		// FileSizes threshold up.
		if (size <= 0) {
			return "0B";
		} else if (size < FileSizes.BYTES_PER_KB) {
			return size + "B";
		} else if (size < FileSizes.BYTES_PER_MB) {
			return df.format((double) size / FileSizes.BYTES_PER_KB) + "KB";
		} else if (size < FileSizes.BYTES_PER_GB) {
			return df.format((double) size / FileSizes.BYTES_PER_MB) + "MB";
		} else {
			return df.format((double) size / FileSizes.BYTES_PER_GB) + "GB";
		}
	}

	public static String formatSize(long size) {
		return formatFileSize(size);
	}

	/**
	 * Shrinks the image at path to at most 1280 pixels on its longest side as a JPEG in the app's
	 * cache folder and returns the new path; returns path itself when the image cannot be read or
	 * written.
	 */
	public static String compressImage(String path) {
		// A timestamped name keeps later calls from overwriting earlier output. Two calls in the
		// same millisecond share a name.
		File out = new File(cacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
		return compressImage(path, out) ? out.getAbsolutePath() : path;
	}

	/**
	 * Writes the image at path, shrunk to at most 1280 pixels on its longest side, to out as a
	 * JPEG. False when it cannot be read or written.
	 */
	static boolean compressImage(String path, File out) {
		if (path == null) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Decoding only the bounds reads the size without allocating pixels. An unreadable file
		// leaves no positive side, so the method returns false.
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		if (side <= 0) {
			return false;
		}
		int sample = 1;
		// This finds the largest power-of-two sample that keeps the longest side at least 1280.
		// For 5000 px: 5000/2 = 2500 passes and 5000/4 = 1250 stops, so the sample is 2.
		while (side / (sample * 2) >= MAX_IMAGE_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return false;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longest = Math.max(width, height);
		if (longest > MAX_IMAGE_SIDE) {
			// Exact scaling after sampling. For example, 2500x1875 scales by 0.512 to 1280x960.
			float scale = (float) MAX_IMAGE_SIDE / longest;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale),
					Math.round(height * scale), true);
			// createScaledBitmap can return the same bitmap, and recycling that one would free the
			// bitmap still in use.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		File parent = out.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(out);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The bitmap is recycled on every path once compress has been tried, failure included.
			bitmap.recycle();
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The app's cache folder, or the system temp folder before the application exists.
	 */
	static File cacheDir() {
		Context context = LinkApplication.getApp();
		if (context != null && context.getCacheDir() != null) {
			return context.getCacheDir();
		}
		return new File(System.getProperty("java.io.tmpdir"));
	}
}
