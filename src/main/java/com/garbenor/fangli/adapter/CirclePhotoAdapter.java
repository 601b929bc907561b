/*
 * Shows each CircleMood.Photo as a thumbnail in an adapter_circlephoto row, reusing the given row
 * view and loading thumb_pic with default_pic_126 as the placeholder.
 */
package com.garbenor.fangli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.modle.CircleMood;
import com.garbenor.fanglijy.R;

public class CirclePhotoAdapter extends SetBaseAdapter<CircleMood.Photo>{
	Context context;
	public CirclePhotoAdapter(Context c){
		this.context = c;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.adapter_circlephoto, null);
		}
		// No holder is kept, so the ImageView is looked up again on every bind, including for
		// recycled rows.
		ImageView imageView = (ImageView)view.findViewById(R.id.img_find);
		CircleMood.Photo photo = (CircleMood.Photo)getItem(position);
		XApplication.setBitmapEx(imageView, photo.getThumb_pic(), R.drawable.default_pic_126);
		return view;
	}
	
}
