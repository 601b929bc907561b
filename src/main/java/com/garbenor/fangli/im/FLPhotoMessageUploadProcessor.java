package com.garbenor.fangli.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.PhotoMessageUploadProcessor;

/**
 * Uploads a chat photo through HTTP_PostFile as file type 1, which also makes the server's thumbnail.
 */
public class FLPhotoMessageUploadProcessor extends PhotoMessageUploadProcessor {

	@Override
	public void upload(XMessage m) throws Exception {
		Event event = uploadFile("1", m.getPhotoFilePath());
		m.setPhotoDownloadUrl((String) event.getReturnParamAtIndex(0));
		m.setThumbPhotoDownloadUrl((String) event.getReturnParamAtIndex(1));
	}

	/** Runs HTTP_PostFile on this (the sender's) thread; [0] is the file's URL, [1] its thumbnail's. */
	static Event uploadFile(String type, String path) throws Exception {
		Event event = AndroidEventManager.getInstance().runEvent(EventCode.HTTP_PostFile, type, path);
		if (!event.isSuccess() || event.getReturnParamAtIndex(0) == null) {
			throw event.getFailException() != null ? event.getFailException() : new Exception("upload failed: " + path);
		}
		return event;
	}
}
