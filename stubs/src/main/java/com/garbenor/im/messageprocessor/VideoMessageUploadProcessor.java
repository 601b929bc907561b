// Stand-in for the maker's chat framework class com.garbenor.im.messageprocessor.VideoMessageUploadProcessor:
// uploads a video message's file before it is sent; the app registers its own subclass as the module.
package com.garbenor.im.messageprocessor;

import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;

public abstract class VideoMessageUploadProcessor {

	public static VideoMessageUploadProcessor getInstance() {
		Object o = IMKernel.getInstance().getModule(VideoMessageUploadProcessor.class.getName());
		if (o == null) {
			throw new IllegalStateException("no video upload processor registered");
		}
		return (VideoMessageUploadProcessor) o;
	}

	/** Uploads the message's local video file and sets its download URLs; runs on the sender thread. */
	public abstract void upload(XMessage m) throws Exception;
}
