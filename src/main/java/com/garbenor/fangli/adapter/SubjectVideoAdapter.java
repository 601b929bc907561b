/*
 * Lists Http_video_grade_list_item names, one per row; tapping a name opens VideoListActicity for
 * that item's id and name. The list is held by reference and may be null, in which case getCount
 * reports 0.
 */
package com.garbenor.fangli.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.fangli.activity.SubjectVideoActivity;
import com.garbenor.fangli.activity.VideoListActicity;
import com.garbenor.fangli.modle.Http_video_grade_list_item;
import com.garbenor.fanglijy.R;

import java.util.ArrayList;

public class SubjectVideoAdapter extends BaseAdapter {

    private ArrayList<Http_video_grade_list_item> http_video_grade_list_items;
    /**
     * The field is typed as SubjectVideoActivity because that activity is what
     * VideoListActicity.launch is given.
     */
    private SubjectVideoActivity mContext;
    private LayoutInflater inflater;

    public SubjectVideoAdapter(SubjectVideoActivity context, ArrayList<Http_video_grade_list_item> http_video_grade_list_items) {
        mContext = context;
       this.http_video_grade_list_items = http_video_grade_list_items;
       inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {

        return http_video_grade_list_items == null ? 0 : http_video_grade_list_items.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the position boxed as an Integer, not the list element, so getItem(2)
        // yields 2.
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
            convertView = inflater.inflate(R.layout.subjectvideo_item, null);
            viewHolder.tvSubjectName = (TextView)convertView.findViewById(R.id.subjectName);
            viewHolder.tvHengXian = (TextView)convertView.findViewById(R.id.tvHengXian);
            viewHolder.tvShuXian = (TextView)convertView.findViewById(R.id.tvShuXian);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.tvSubjectName.setText(http_video_grade_list_items.get(position).name);
        // A new listener is attached on each bind and captures the final position. A recycled row
        // therefore launches the item for its current position, not the one it first showed.
        viewHolder.tvSubjectName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id and name are read from the list when the click happens, using the
                // position captured at bind time.
                VideoListActicity.launch(mContext, http_video_grade_list_items.get(position).id,http_video_grade_list_items.get(position).name,true);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tvHengXian,tvShuXian,tvSubjectName;
    }
}
