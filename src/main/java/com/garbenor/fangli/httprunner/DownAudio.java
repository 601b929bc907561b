package com.garbenor.fangli.httprunner;

import android.os.Handler;

import com.garbenor.core.Event;
import com.garbenor.utils.HttpUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Params 0: audio url, 1: local file, 2: progress runnable, 3: handler, 4: cancel flag (2-4 may
 * be null), 5: the caller's tag (not read here). Succeeds when the file was written.
 */
public class DownAudio extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String url = (String) event.getParamAtIndex(0);
		String filePath = (String) event.getParamAtIndex(1);
		HttpUtils.ProgressRunnable pr = (HttpUtils.ProgressRunnable) event.getParamAtIndex(2);
		Handler handler = (Handler) event.getParamAtIndex(3);
		AtomicBoolean cancel = (AtomicBoolean) event.getParamAtIndex(4);
		event.setSuccess(HttpUtils.doDownload(url, filePath, pr, handler, cancel));
	}

}
