package com.garbenor.fangli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garbenor.core.XApplication;
import com.garbenor.fangli.modle.CircleMood;
import com.garbenor.fanglijy.R;

import java.util.List;

/**
 * Photo grid of the mood on the detail screen, showing thumbnails. The item id is the photo's
 * index, which the screen's click handler uses to pick the full-size picture.
 */
public class CircleMoodDetailsAdapter extends BaseAdapter {
	private Context context;
	private List<CircleMood.Photo> photos;

	public CircleMoodDetailsAdapter(Context context, List<CircleMood.Photo> photos) {
		this.context = context;
		this.photos = photos;
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_circlephoto, null);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.img_find);
		XApplication.setBitmapEx(imageView, photos.get(position).getThumb_pic(), R.drawable.default_pic_126);
		return view;
	}
}
