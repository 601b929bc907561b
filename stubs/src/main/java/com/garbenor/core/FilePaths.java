// Stand-in for the maker's framework class com.garbenor.core.FilePaths, written from the app's calls.
package com.garbenor.core;

import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;

import java.io.File;

public class FilePaths {

	/** The cache file for a URL: <cache>/urlcache/<sha1 of url><extension of url>. The file may not exist yet. */
	public static String getUrlFileCachePath(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		int dot = name.lastIndexOf('.');
		String ext = dot >= 0 ? name.substring(dot) : "";
		return SystemUtils.getExternalCachePath(XApplication.getApplication()) + File.separator + "urlcache"
				+ File.separator + Encrypter.encryptBySHA1(url) + ext;
	}
}
