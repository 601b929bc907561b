// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (a share target such as WeChat or Weibo).
// share() checks what it is given and reports through the listener on the main thread, without
// any network: onComplete with the shared fields, or onError when there is nothing to share or the
// local image is missing.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class Platform {

	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(final ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean hasText = !TextUtils.isEmpty(params.text);
				boolean hasImageUrl = !TextUtils.isEmpty(params.imageUrl);
				boolean hasImagePath = !TextUtils.isEmpty(params.imagePath);
				if (hasImagePath && !new File(params.imagePath).isFile()) {
					l.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("image not found: " + params.imagePath));
				} else if (!hasText && !hasImageUrl && !hasImagePath) {
					l.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
				} else {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("platform", name);
					if (hasText) {
						res.put("text", params.text);
					}
					if (hasImageUrl) {
						res.put("imageUrl", params.imageUrl);
					}
					if (hasImagePath) {
						res.put("imagePath", params.imagePath);
					}
					l.onComplete(Platform.this, ACTION_SHARE, res);
				}
			}
		});
	}

	/**
	 * What to share: a text and an image given by URL or by local path.
	 */
	public static class ShareParams {
		private String text;
		private String imageUrl;
		private String imagePath;

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
