// Stand-in for the maker's framework class com.garbenor.utils.AlbumHelper, written from the app's calls.
package com.garbenor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.garbenor.fangli.modle.PhotoBucket;
import com.garbenor.fangli.modle.PhotoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/** Reads the device's pictures from MediaStore, grouped by folder (bucket). */
public class AlbumHelper {

	private static AlbumHelper sInstance;

	private ContentResolver mResolver;
	private List<PhotoBucket> mBuckets;

	public static synchronized AlbumHelper getHelper() {
		if (sInstance == null) {
			sInstance = new AlbumHelper();
		}
		return sInstance;
	}

	public void init(Context context) {
		mResolver = context.getContentResolver();
	}

	/** The buckets in MediaStore order; read again when refresh is true or nothing was read yet. */
	public List<PhotoBucket> getImagesBucketList(boolean refresh) {
		if (refresh || mBuckets == null) {
			mBuckets = readBuckets();
		}
		return mBuckets;
	}

	private List<PhotoBucket> readBuckets() {
		HashMap<String, String> thumbs = new HashMap<String, String>();
		Cursor c = mResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
				null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				thumbs.put(c.getString(0), c.getString(1));
			}
			c.close();
		}
		LinkedHashMap<String, PhotoBucket> buckets = new LinkedHashMap<String, PhotoBucket>();
		c = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				PhotoItem item = new PhotoItem();
				item.imageId = c.getString(0);
				item.imagePath = c.getString(1);
				item.thumbnailPath = thumbs.containsKey(item.imageId) ? thumbs.get(item.imageId) : item.imagePath;
				PhotoBucket bucket = buckets.get(c.getString(2));
				if (bucket == null) {
					bucket = new PhotoBucket();
					bucket.bucketName = c.getString(3);
					bucket.imageList = new ArrayList<PhotoItem>();
					buckets.put(c.getString(2), bucket);
				}
				bucket.imageList.add(item);
				bucket.count = bucket.imageList.size();
			}
			c.close();
		}
		return new ArrayList<PhotoBucket>(buckets.values());
	}
}
