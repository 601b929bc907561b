/*
 * Binds a list of albums to inflated cells showing name, count and cover. The cover is built by
 * PhotoGridAdapter.loadThumbnail from the album's first image, synchronously inside getView. It
 * uses the stored thumbnail file when that file exists, otherwise it scales the image itself.
 */
package com.garbenor.fangli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.fangli.modle.PhotoBucket;
import com.garbenor.fangli.modle.PhotoItem;
import com.garbenor.fanglijy.R;

import java.util.List;

/**
 * Album cells: the first image as cover, the album name and its image count.
 */
public class PhotoBucketAdapter extends BaseAdapter {
	private Context context;
	private List<PhotoBucket> dataList;

	public PhotoBucketAdapter(Context context, List<PhotoBucket> list) {
		this.context = context;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		// A null list shows no cells, so getItem and getView are never reached for it.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_photobucket, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView count = (TextView) convertView.findViewById(R.id.count);
		PhotoBucket bucket = dataList.get(position);
		name.setText(bucket.bucketName);
		// The count is shown as the bucket stores it. It is not worked out from imageList's size.
		count.setText(String.valueOf(bucket.count));
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			PhotoItem cover = bucket.imageList.get(0);
			image.setImageBitmap(PhotoGridAdapter.loadThumbnail(cover.thumbnailPath, cover.imagePath));
		} else {
			// Clearing the image matters for recycled cells: without it, an album with no images
			// would keep the cover of whatever album last used the cell. loadThumbnail can also
			// return null, for a null path or when memory runs out.
			image.setImageBitmap(null);
		}
		return convertView;
	}
}
