// Stand-in for the maker's framework interface com.garbenor.core.UrlBitmapDownloadCallback, written from the app's calls.
// Told on the main thread when XApplication.loadBitmap has downloaded the URL.
package com.garbenor.core;

public interface UrlBitmapDownloadCallback {

	void onBitmapDownloadSuccess(String url);
}
