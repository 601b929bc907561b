// Stand-in for xUtils 2.x com.lidroid.xutils.BitmapUtils (not available): hands image loading on to
// Universal Image Loader, initialising it with defaults when the app has not.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BitmapUtils {

	public BitmapUtils(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	/**
	 * Shows the picture at uri in view: the config's loading drawable meanwhile, its failed
	 * drawable when the picture cannot be had.
	 */
	public void display(ImageView view, String uri, BitmapDisplayConfig config) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(config.getLoadingDrawable())
				.showImageForEmptyUri(config.getLoadFailedDrawable())
				.showImageOnFail(config.getLoadFailedDrawable())
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().displayImage(uri, view, options);
	}
}
