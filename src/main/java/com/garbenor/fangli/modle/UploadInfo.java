package com.garbenor.fangli.modle;

/**
 * One local file to upload before a post or comment is sent. fileType 1 is a picture, 0 an
 * audio; makethumb 1 asks the server for a thumbnail.
 */
public class UploadInfo {

	private int makethumb;
	private int fileType;
	private String filePath;
	private String fileName;

	public void setMakethumb(int makethumb) {
		this.makethumb = makethumb;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
