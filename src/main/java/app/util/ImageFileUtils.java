package app.util;

import java.io.File;

/**
 * Prepares picked images for upload.
 */
public class ImageFileUtils {

	/**
	 * The image at path shrunk to a JPEG named by index in the app's cache folder ("upload_0.jpg",
	 * "upload_1.jpg" ...); the original file when it cannot be shrunk; null when path is null.
	 */
	public static File getImageFile(String path, int index) {
		if (path == null) {
			return null;
		}
		// The same index always writes the same file, so a later call overwrites the earlier image
		// for that index.
		File out = new File(FileUtils.cacheDir(), "upload_" + index + ".jpg");
		if (FileUtils.compressImage(path, out)) {
			return out;
		}
		return new File(path);
	}
}
