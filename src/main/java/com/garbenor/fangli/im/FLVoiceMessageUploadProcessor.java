package com.garbenor.fangli.im;

import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VoiceMessageUploadProcessor;

/**
 * Uploads a voice message's recording through HTTP_PostFile as file type 0 (audio, no thumbnail).
 */
public class FLVoiceMessageUploadProcessor extends VoiceMessageUploadProcessor {

	@Override
	public void upload(XMessage m) throws Exception {
		m.setVoiceDownloadUrl((String) FLPhotoMessageUploadProcessor.uploadFile("0", m.getVoiceFilePath())
				.getReturnParamAtIndex(0));
	}
}
