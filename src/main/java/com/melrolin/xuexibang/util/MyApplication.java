/*
 * Application subclass that keeps itself and one shared xUtils BitmapUtils in static fields, so
 * static helpers can load images without a Context. onCreate must run before displayImage, since
 * that method reads both statics to fetch the default icon and to start the load. initImageLoader
 * separately sets up the Universal Image Loader singleton and has to be called before that loader
 * is used.
 */
package com.melrolin.xuexibang.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.garbenor.fanglijy.R;

public class MyApplication extends Application {
	private static MyApplication sInstance;
	public static BitmapUtils bitmapUtils;
	/**
	 * Shared load callback that swaps the view's background resource, using one drawable on
	 * failure and another on success.
	 */
	public static BitmapLoadCallBack<ImageView> callBack = new BitmapLoadCallBack<ImageView>() {
		@Override
		public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {
			arg0.setBackgroundResource(
					R.drawable.img_corner);
		}

		@Override
		public void onLoadCompleted(ImageView arg0, String arg1, Bitmap arg2,
				BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
			arg0.setBackgroundResource(R.drawable.im_special_img);
		}

	};

	public static MyApplication getMyApplication() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		sInstance = MyApplication.this;
		// The null check keeps a single BitmapUtils for the process even if onCreate runs again.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(this);
		}
	}

	/**
	 * 显示图片，加载中和加载失败时显示默认头像
	 * 
	 * @param url
	 *            图片连接
	 * @param imageView
	 *            用于显示图片的ImageView控件
	 * @param viewOffset
	 *            未使用
	 */
	public static void displayImage(String url, ImageView imageView,
			int viewOffset) {
		BitmapDisplayConfig displayconfig = new BitmapDisplayConfig();
		
		displayconfig.setLoadingDrawable(MyApplication.getMyApplication().getResources().getDrawable(R.drawable.default_user_icon));
		
		displayconfig.setLoadFailedDrawable(MyApplication.getMyApplication().getResources().getDrawable(R.drawable.default_user_icon));

		// A new config is built on each call, so the placeholder drawables are looked up every
		// time an image is displayed.
		bitmapUtils.display(imageView, url, displayconfig);
	}

	/**
	 * 初始化ImageLoader
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {

		// One eighth of the maximum heap, in bytes; a 64 MB heap gives 8388608 bytes of bitmap
		// cache.
		final int MEM_CAHCE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 8);// 内存缓存大小
		MemoryCacheAware<String, Bitmap> memoryCache;
		// Gingerbread and later use LruMemoryCache and older releases use LRULimitedMemoryCache,
		// both capped at that size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			memoryCache = new LruMemoryCache(MEM_CAHCE_SIZE);
		} else {
			memoryCache = new LRULimitedMemoryCache(MEM_CAHCE_SIZE);
		}

		// Only one size of each image is held in memory, and LIFO ordering serves the most recent
		// load requests first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(3) // 加载图片的线程优先级
				.memoryCache(memoryCache)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())// 缓存文件名用URI的MD5
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

	}

}
