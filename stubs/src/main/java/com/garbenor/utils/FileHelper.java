// Stand-in for the maker's framework class com.garbenor.utils.FileHelper, written from the app's calls.
package com.garbenor.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

	/** Copies srcPath to dstPath (destination first), creating the destination's folders. */
	public static boolean copyFile(String dstPath, String srcPath) {
		InputStream is = null;
		OutputStream os = null;
		try {
			File dst = new File(dstPath);
			checkOrCreateDirectory(dst.getParent());
			is = new FileInputStream(srcPath);
			os = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(is);
			close(os);
		}
	}

	/** Deletes a file, or a folder with everything in it. */
	public static boolean deleteFile(String path) {
		return path != null && delete(new File(path));
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		return f.delete();
	}

	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	/** Writes the bitmap as a JPEG, creating the folders. */
	public static boolean saveBitmapToFile(String path, Bitmap bmp) {
		OutputStream os = null;
		try {
			File f = new File(path);
			checkOrCreateDirectory(f.getParent());
			os = new FileOutputStream(f);
			return bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(os);
		}
	}

	public static boolean checkOrCreateDirectory(String dir) {
		if (dir == null) {
			return false;
		}
		File f = new File(dir);
		return f.isDirectory() || f.mkdirs();
	}

	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
