/*
 * Serializable record of one image's id and paths, with a selection flag starting false.
 */
package com.garbenor.fangli.modle;

import java.io.Serializable;

public class PhotoItem implements Serializable{
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
