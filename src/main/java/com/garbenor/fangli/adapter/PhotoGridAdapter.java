package com.garbenor.fangli.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garbenor.fangli.modle.PhotoItem;
import com.garbenor.fanglijy.R;
import com.melrolin.xuexibang.util.UtilMethod;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Image cells of one album. Tapping a cell toggles its selection; the selected image paths are
 * kept in map, in the order they were chosen. Choosing more than maxChooseCount images sends
 * message 0 to the handler instead (a negative count means no limit).
 */
public class PhotoGridAdapter extends BaseAdapter {
	private Context context;
	private List<PhotoItem> dataList;
	private Handler mHandler;
	private int maxChooseCount;
	/**
	 * Selected image path to image path.
	 */
	public Map<String, String> map = new LinkedHashMap<String, String>();

	public PhotoGridAdapter(Context context, List<PhotoItem> list, Handler handler, int maxChooseCount) {
		this.context = context;
		this.dataList = list;
		this.mHandler = handler;
		this.maxChooseCount = maxChooseCount;
		if (list != null) {
			for (PhotoItem item : list) {
				if (item.isSelected) {
					map.put(item.imagePath, item.imagePath);
				}
			}
		}
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_photogrid, null);
			convertView.setOnClickListener(mOnClickListener);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		ImageView selected = (ImageView) convertView.findViewById(R.id.isselected);
		PhotoItem item = dataList.get(position);
		convertView.setTag(item);
		image.setImageBitmap(loadThumbnail(item.thumbnailPath, item.imagePath));
		selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PhotoItem item = (PhotoItem) v.getTag();
			if (item.isSelected) {
				item.isSelected = false;
				map.remove(item.imagePath);
			} else if (maxChooseCount >= 0 && map.size() >= maxChooseCount) {
				mHandler.sendEmptyMessage(0);
				return;
			} else {
				item.isSelected = true;
				map.put(item.imagePath, item.imagePath);
			}
			v.findViewById(R.id.isselected).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		}
	};

	/**
	 * The album's own thumbnail when it still exists, otherwise one scaled from the image.
	 */
	static Bitmap loadThumbnail(String thumbnailPath, String imagePath) {
		String path = thumbnailPath != null && new File(thumbnailPath).exists() ? thumbnailPath : imagePath;
		if (path == null) {
			return null;
		}
		try {
			return UtilMethod.getImageThumbnail(path, 200, 200);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
