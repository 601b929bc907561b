// Stand-in for the maker's chat framework class com.garbenor.im.messageprocessor.VoiceMessageUploadProcessor:
// uploads a voice message's file before it is sent; the app registers its own subclass as the module.
package com.garbenor.im.messageprocessor;

import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;

public abstract class VoiceMessageUploadProcessor {

	public static VoiceMessageUploadProcessor getInstance() {
		Object o = IMKernel.getInstance().getModule(VoiceMessageUploadProcessor.class.getName());
		if (o == null) {
			throw new IllegalStateException("no voice upload processor registered");
		}
		return (VoiceMessageUploadProcessor) o;
	}

	/** Uploads the message's local voice file and sets its download URLs; runs on the sender thread. */
	public abstract void upload(XMessage m) throws Exception;
}
