/*
 * Builds rows with an image and two text views. Each of the three gets a click listener that shows
 * a toast naming the 1-based row number. No field of Http_video_list_more_item is displayed; the
 * list only sets how many rows exist through its size.
 */
package com.garbenor.fangli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.fangli.modle.Http_video_list_more_item;
import com.garbenor.fanglijy.R;

import java.util.ArrayList;

public class SubjectVideoListviewAdapter extends BaseAdapter {

    private ArrayList<Http_video_list_more_item> item_list;
    private Context mContext;
    private LayoutInflater inflater;

    public SubjectVideoListviewAdapter(Context context, ArrayList<Http_video_list_more_item> item_list) {
        mContext = context;
        this.item_list = item_list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The count comes straight from item_list.size(), with no null check unlike the other
        // adapters, so the list passed in must not be null.
        return item_list.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the position itself rather than the item, so getItem(0) is 0.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_subjectvideo_listitem, null);
            viewHolder.ivSubject = (ImageView)convertView.findViewById(R.id.ivSubject);
            viewHolder.tvBroadcastRecord = (TextView)convertView.findViewById(R.id.tvBroadcastRecord);
            viewHolder.tvLike = (TextView)convertView.findViewById(R.id.tvLike);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Listeners are replaced on every bind and each captures the final position. This keeps
        // the toasts matching the row a recycled view currently shows.
        viewHolder.ivSubject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The text is "第" + (position + 1) + "照片", so position 0 shows "你点击的是第1照片" and
                // position 3 shows "第4照片".
                Toast.makeText(mContext, "你点击的是第" + (position + 1) + "照片", Toast.LENGTH_SHORT).show();
            }
        });
        viewHolder.tvBroadcastRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This uses the same 1-based numbering as the image toast, so position 0 reports
                // row 1 followed by the "播发记录" suffix.
                Toast.makeText(mContext, "你点击的是第" + (position + 1) + "播发记录", Toast.LENGTH_SHORT).show();
            }
        });
        viewHolder.tvLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern again with the "喜欢" suffix; only the suffix differs among the three
                // listeners.
                Toast.makeText(mContext, "你点击的是第" + (position + 1) + "喜欢", Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView ivSubject;
        TextView tvBroadcastRecord,tvLike;
    }
}
