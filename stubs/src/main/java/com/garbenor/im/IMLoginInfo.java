// Stand-in for the maker's chat framework class com.garbenor.im.IMLoginInfo: the account and the relay address.
package com.garbenor.im;

public class IMLoginInfo {

	private final String mUser;
	private final String mPwd;
	private final String mServer;
	private final String mIP;
	private final int mPort;

	public IMLoginInfo(String user, String pwd, String server, String ip, int port) {
		mUser = user;
		mPwd = pwd;
		mServer = server;
		mIP = ip;
		mPort = port;
	}

	public String getUser() {
		return mUser;
	}

	public String getPwd() {
		return mPwd;
	}

	public String getServer() {
		return mServer;
	}

	public String getIP() {
		return mIP;
	}

	public int getPort() {
		return mPort;
	}
}
