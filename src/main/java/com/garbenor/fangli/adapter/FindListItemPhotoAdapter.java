package com.garbenor.fangli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garbenor.core.XApplication;
import com.garbenor.fangli.modle.HttpUtil_Big_Small_Pic;
import com.garbenor.fanglijy.R;

import java.util.ArrayList;

/**
 * Photo grid inside a find-list row, showing thumbnails. The item id is the picture's index in
 * the list, which the rows' click handlers use to open the full-size picture.
 */
public class FindListItemPhotoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HttpUtil_Big_Small_Pic> pics;

	public FindListItemPhotoAdapter(Context context, ArrayList<HttpUtil_Big_Small_Pic> pics) {
		this.context = context;
		this.pics = pics;
	}

	@Override
	public int getCount() {
		return pics == null ? 0 : pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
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
		XApplication.setBitmapEx(imageView, pics.get(position).thumb_pic, R.drawable.default_pic_126);
		return view;
	}
}
