package com.garbenor.fangli.im;

import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VideoMessageUploadProcessor;

import java.io.File;

/**
 * Uploads a video message through HTTP_PostFile: the video as file type 0, then its thumbnail, when one was
 * made, as a picture (type 1).
 */
public class FLVideoMessageUploadProcessor extends VideoMessageUploadProcessor {

	@Override
	public void upload(XMessage m) throws Exception {
		m.setVideoDownloadUrl((String) FLPhotoMessageUploadProcessor.uploadFile("0", m.getVideoFilePath())
				.getReturnParamAtIndex(0));
		if (new File(m.getVideoThumbFilePath()).exists()) {
			m.setVideoThumbDownloadUrl((String) FLPhotoMessageUploadProcessor.uploadFile("1", m.getVideoThumbFilePath())
					.getReturnParamAtIndex(0));
		}
	}
}
