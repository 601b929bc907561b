// Stand-in for the maker's chat framework class com.garbenor.im.IMFilePathManager: per-chat media folders.
package com.garbenor.im;

import com.garbenor.core.XApplication;

import java.io.File;

public class IMFilePathManager {

	private static final IMFilePathManager sInstance = new IMFilePathManager();

	public static IMFilePathManager getInstance() {
		return sInstance;
	}

	/** <app files>/im/<local user>/<chat id>; photos in its "photo", voices in "voice", videos in "video". */
	public String getMessageFolderPath(String otherSideId) {
		File f = new File(XApplication.getApplication().getFilesDir(), "im" + File.separator
				+ IMKernel.getLocalUser() + File.separator + otherSideId);
		f.mkdirs();
		return f.getAbsolutePath();
	}

	/** The file in the chat's sub folder, with the folder made. */
	public String getMessageFilePath(String otherSideId, String sub, String name) {
		File dir = new File(getMessageFolderPath(otherSideId), sub);
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}
}
