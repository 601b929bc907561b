/*
 * Shows a list of image file paths as square thumbnails, each with a delete button. Pressing
 * delete removes that path from the adapter's list and refreshes the view, so the list shrinks in
 * place.
 */
package com.garbenor.fangli.adapter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.fanglijy.R;
import com.garbenor.view.SquareImageView;

public class PhotoChooseAdapter extends SetBaseAdapter<String> implements View.OnClickListener{

	 Context context;
	public PhotoChooseAdapter(Context c) {
		super();
		context = c;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if(v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.adapter_photochoose, null);
			holder.img = (SquareImageView) v.findViewById(R.id.img);
			holder.del = (ImageView) v.findViewById(R.id.del);

			v.setTag(holder);
		}else {
			holder = (ViewHolder) v.getTag();
		}
		String filePath = (String) getItem(position);
		// decodeFile returns null for a path it cannot decode, and setImageBitmap(null) then
		// leaves the cell empty.
		Bitmap bit = BitmapFactory.decodeFile(filePath);
		holder.img.setImageBitmap(bit);
		holder.del.setOnClickListener(this);
		// The position tag is reset on every bind because views are recycled; onClick relies on it
		// to know which row was pressed.
		holder.del.setTag(position);
		ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(param);
		return v;
	}

	class ViewHolder {
		SquareImageView img;
		ImageView del;

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.del) {
			int position = (Integer)v.getTag();
			// The tag is unboxed to an int, so remove(int) deletes by index rather than searching
			// for an equal object; tag 2 removes the third path.
			mListObject.remove(position);
			notifyDataSetChanged();
		}

	}
}
