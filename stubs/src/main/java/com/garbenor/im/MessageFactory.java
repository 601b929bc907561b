// Stand-in for the maker's chat framework's message factory (IMGlobalSetting.msgFactory): builds every
// message the framework creates, edited or received, so an app can supply its own message class.
package com.garbenor.im;

public class MessageFactory {

	public XMessage createXMessage(String id, int type) {
		return new XMessage(id, type);
	}
}
