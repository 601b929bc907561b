/*
 * Supplies carousel rows from a list of Http_video_list_item, each row showing one item's pic in
 * the ImageView of subjectvideo_cycleslip. The constructor keeps the caller's list reference, so
 * later changes to that list show through. getView maps positions onto the list with a modulo, so
 * positions past the end wrap around.
 */
package com.garbenor.fangli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garbenor.core.XApplication;
import com.garbenor.fangli.modle.Http_video_list_item;
import com.garbenor.fanglijy.R;

import java.util.ArrayList;

/**
 * 轮播的图片显示Adapter
 */
public class ImageAdapter extends BaseAdapter{
	private ArrayList<Http_video_list_item>	http_video_list_items;
	private LayoutInflater	inflater;
	private Context	mContext;

	public ImageAdapter(Context context, ArrayList<Http_video_list_item> http_video_list_items) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.http_video_list_items	= http_video_list_items;
	}
	
	/**
	 * Returns the list size, and a null list throws.
	 */
	public int getCount() {
		int count = http_video_list_items.size();
		if(count > 3){
			count	= http_video_list_items.size();
		}
		return count;
	}

	public Object getItem(int position) {
		return http_video_list_items.size();
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.subjectvideo_cycleslip, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Lists with fewer than two items always use index 0, which needs at least one item. For
		// larger lists the index wraps: with size 3, position 7 gives 7 % 3 = 1.
		if(http_video_list_items.size()<2){
			XApplication.setBitmapEx(holder.iv,http_video_list_items.get(0).pic, R.drawable.default_pic_126);
		}else{
		    XApplication.setBitmapEx(holder.iv,http_video_list_items.get(position % http_video_list_items.size()).pic, R.drawable.default_pic_126);
		}
		
		return convertView;
	}

	private final class ViewHolder {
		ImageView iv;
	}
	
	/**
	 * Returns the real number of list entries.
	 */
	public int getImageCount(){
		return http_video_list_items.size();
	}
	
	/**
	 * Returns the position unchanged.
	 */
	public int getImgIndexForSelection(int position){
		return position;
	}

}
