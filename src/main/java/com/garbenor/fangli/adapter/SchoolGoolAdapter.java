/*
 * Lists SchoolItem entries as a name with a logo. Logos load through Universal Image Loader, which
 * uses school_logo while loading, for an empty URI and on failure, and caches them in memory and
 * on disk. A null list is replaced by an empty one, so getCount returns 0 instead of failing.
 */
package com.garbenor.fangli.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garbenor.fangli.modle.SchoolItem;
import com.garbenor.fanglijy.R;

import java.util.ArrayList;
import java.util.List;

public class SchoolGoolAdapter extends BaseAdapter {
    private List<SchoolItem> list;
    private Context context;
    private DisplayImageOptions options;
    public SchoolGoolAdapter(Context context, List<SchoolItem> list) {
        super();
        if (list == null) {
            this.list = new ArrayList<SchoolItem>();
        } else {
            // The caller's list is kept, not copied, so later changes to it show up after
            // notifyDataSetChanged.
            this.list = list;
        }
        this.context = context;
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.school_logo) // 设置图片在下载期间显示的图片
        .showImageForEmptyUri(R.drawable.school_logo) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.school_logo) // 设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
            .build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it does not identify a school once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder;
        if (convertView == null) {
            viewHoder = new ViewHoder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_schoolgolo, null);
            viewHoder.school_gool = (ImageView) convertView.findViewById(R.id.school_golo);
            viewHoder.school_name = (TextView) convertView.findViewById(R.id.school_name);
            // The text size is set only when the row is first inflated; recycled rows keep it.
            // setTextSize(float) uses sp units.
            viewHoder.school_name.setTextSize(20);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        viewHoder.school_name.setText(list.get(position).getName());
        // TextUtils.isEmpty covers both null and "". In that case any pending load on the recycled
        // ImageView is cancelled, so an earlier row's logo cannot arrive late, and the default
        // image is set.
        if (!TextUtils.isEmpty(list.get(position).getLogo())) {
        	ImageLoader.getInstance().displayImage(list.get(position).getLogo(),viewHoder.school_gool, options);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(viewHoder.school_gool);
            viewHoder.school_gool.setImageResource(R.drawable.school_logo);
        }
        return convertView;
    }

    class ViewHoder {
        private ImageView school_gool;
        private TextView school_name;
    }
}
