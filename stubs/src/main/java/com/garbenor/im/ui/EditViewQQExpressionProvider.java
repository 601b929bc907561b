// Stand-in for the maker's chat framework class com.garbenor.im.ui.EditViewQQExpressionProvider: the emoticon
// grid of the chat edit view.
package com.garbenor.im.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.garbenor.im.ExpressionCoding;

public class EditViewQQExpressionProvider implements IMGlobalSetting.ExpressionProvider {

	@Override
	public View createView(final Context context, final EditText editText) {
		final int[] resIds = ExpressionCoding.getExpressionResIds();
		GridView grid = new GridView(context);
		grid.setNumColumns(8);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return resIds.length;
			}

			@Override
			public Object getItem(int position) {
				return resIds[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = convertView == null ? new ImageView(context) : (ImageView) convertView;
				iv.setImageResource(resIds[position]);
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SpannableStringBuilder ssb = new SpannableStringBuilder(ExpressionCoding.getCodingByResId(resIds[position]));
				Drawable d = context.getResources().getDrawable(resIds[position]);
				d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 0.6), (int) (d.getIntrinsicHeight() * 0.6));
				ssb.setSpan(new ImageSpan(d), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				editText.getEditableText().insert(Math.max(editText.getSelectionStart(), 0), ssb);
			}
		});
		return grid;
	}
}
