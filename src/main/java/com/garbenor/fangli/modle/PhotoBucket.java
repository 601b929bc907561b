/*
 * Named group of PhotoItem entries whose count imageList never updates.
 */
package com.garbenor.fangli.modle;

import java.util.List;

public class PhotoBucket {
	public int count = 0;
	public String bucketName;
	public List<PhotoItem> imageList;
}
