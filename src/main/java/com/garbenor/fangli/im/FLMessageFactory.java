package com.garbenor.fangli.im;

import com.garbenor.im.MessageFactory;
import com.garbenor.im.XMessage;

/**
 * Makes every chat message an FLIMMessage, whether edited here, received or read back from the store.
 */
public class FLMessageFactory extends MessageFactory {

	@Override
	public XMessage createXMessage(String id, int type) {
		return new FLIMMessage(id, type);
	}
}
