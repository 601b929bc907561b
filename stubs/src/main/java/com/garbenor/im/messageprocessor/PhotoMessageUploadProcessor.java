// Stand-in for the maker's chat framework class com.garbenor.im.messageprocessor.PhotoMessageUploadProcessor:
// uploads a photo message's file before it is sent; the app registers its own subclass as the module.
package com.garbenor.im.messageprocessor;

import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;

public abstract class PhotoMessageUploadProcessor {

	public static PhotoMessageUploadProcessor getInstance() {
		Object o = IMKernel.getInstance().getModule(PhotoMessageUploadProcessor.class.getName());
		if (o == null) {
			throw new IllegalStateException("no photo upload processor registered");
		}
		return (PhotoMessageUploadProcessor) o;
	}

	/** Uploads the message's local photo file and sets its download URLs; runs on the sender thread. */
	public abstract void upload(XMessage m) throws Exception;
}
