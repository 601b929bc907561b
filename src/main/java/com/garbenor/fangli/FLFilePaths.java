package com.garbenor.fangli;

import com.garbenor.core.XApplication;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;

import java.io.File;

/**
 * Local file paths of the app. Every method returns a file path whose parent folder exists.
 */
public class FLFilePaths {

	private static String getFilePath(String folder, String name) {
		File dir = new File(SystemUtils.getExternalCachePath(XApplication.getApplication())
				+ File.separator + folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator + name;
	}

	/**
	 * The recording file (wav) with the given name, e.g. "result" or "tem0".
	 */
	public static String getListenWorkRecordAudioFolderPath(String name) {
		return getFilePath("record", name + ".wav");
	}

	/**
	 * The local copy of a remote audio file; the same url always gives the same path.
	 */
	public static String getAudioFolderPath(String url) {
		return getFilePath("audio", Encrypter.encryptBySHA1(url));
	}

	/**
	 * The local clip of one line of a downloaded level.
	 */
	public static String getMyCourseLevleAudioSavePath(String courseid, String levelid, String radioUrl) {
		return getFilePath("course" + File.separator + courseid + File.separator + levelid,
				Encrypter.encryptBySHA1(radioUrl));
	}
}
