// Stand-in for the maker's framework class com.garbenor.core.XApplication, written from the app's calls.
// The application base: the static application, screen metrics and image loading (Universal Image Loader).
package com.garbenor.core;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.fanglijy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.lang.ref.WeakReference;

public class XApplication extends Application {

	private static XApplication sApplication;

	/** Bitmaps fetched by loadBitmap, by URL. */
	private static final LruCache<String, Bitmap> sBitmapCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public static XApplication getApplication() {
		return sApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
		AndroidEventManager.getInstance().reset();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		// Param 0: the URL or local path; return 0: the bitmap, also kept for loadBitmap.
		AndroidEventManager.getInstance().registerEventRunner(EventCode.HTTP_DownloadBitmap,
				new EventManager.OnEventRunner() {
					@Override
					public void onEventRun(Event event) throws Exception {
						String url = (String) event.getParamAtIndex(0);
						Bitmap bmp = ImageLoader.getInstance().loadImageSync(toUri(url),
								new DisplayImageOptions.Builder().cacheOnDisc(true).build());
						if (bmp == null) {
							throw new StringIdException(R.string.core_bitmap_download_fail);
						}
						sBitmapCache.put(url, bmp);
						event.addReturnParam(bmp);
						event.setSuccess(true);
					}
				});
	}

	public static int getScreenWidth() {
		return sApplication.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return sApplication.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenDpi() {
		return sApplication.getResources().getDisplayMetrics().densityDpi;
	}

	/** Loads a URL or local path into an ImageView's image, or into any other view's background; defaultResId shows meanwhile and on failure. */
	public static void setBitmapEx(View v, String url, int defaultResId) {
		display(v, url, defaultResId, false);
	}

	public static void displayImage(ImageView iv, String url, int defaultResId) {
		display(iv, url, defaultResId, false);
	}

	/** Like setBitmapEx, fading the picture in. */
	public static void setBitmapTransition(View v, String url, int defaultResId) {
		display(v, url, defaultResId, true);
	}

	/**
	 * The bitmap already fetched for the URL, or null. When it is not there and cb is given, it is fetched
	 * as event HTTP_DownloadBitmap and cb hears of the success on the main thread.
	 */
	public static Bitmap loadBitmap(final String url, final UrlBitmapDownloadCallback cb) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bmp = sBitmapCache.get(url);
		if (bmp == null && cb != null) {
			AndroidEventManager.getInstance().pushEventEx(EventCode.HTTP_DownloadBitmap,
					new EventManager.OnEventListener() {
						@Override
						public void onEventRunEnd(Event event) {
							if (event.isSuccess()) {
								cb.onBitmapDownloadSuccess(url);
							}
						}
					}, url);
		}
		return bmp;
	}

	private static void display(View v, String url, int defaultResId, boolean bFade) {
		if (v == null) {
			return;
		}
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
				.cacheInMemory(true).cacheOnDisc(true);
		if (bFade) {
			b.displayer(new FadeInBitmapDisplayer(300));
		}
		ImageAware aware = v instanceof ImageView ? new ImageViewAware((ImageView) v) : new BackgroundAware(v);
		ImageLoader.getInstance().displayImage(toUri(url), aware, b.build());
	}

	/** A local path becomes a file:// URI; URLs stay as they are. */
	private static String toUri(String url) {
		return url != null && url.startsWith("/") ? "file://" + url : url;
	}

	/** Shows the loaded picture as a view's background. */
	private static class BackgroundAware implements ImageAware {
		private final WeakReference<View> mView;
		private final int mId;

		BackgroundAware(View v) {
			mView = new WeakReference<View>(v);
			mId = v.hashCode();
		}

		@Override
		public int getWidth() {
			View v = mView.get();
			return v == null ? 0 : v.getWidth();
		}

		@Override
		public int getHeight() {
			View v = mView.get();
			return v == null ? 0 : v.getHeight();
		}

		@Override
		public ViewScaleType getScaleType() {
			return ViewScaleType.CROP;
		}

		@Override
		public View getWrappedView() {
			return mView.get();
		}

		@Override
		public boolean isCollected() {
			return mView.get() == null;
		}

		@Override
		public int getId() {
			return mId;
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean setImageDrawable(Drawable drawable) {
			View v = mView.get();
			if (v == null) {
				return false;
			}
			v.setBackgroundDrawable(drawable);
			return true;
		}

		@Override
		public boolean setImageBitmap(Bitmap bitmap) {
			View v = mView.get();
			return v != null && setImageDrawable(new BitmapDrawable(v.getResources(), bitmap));
		}
	}
}
