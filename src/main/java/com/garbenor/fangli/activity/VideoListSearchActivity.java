/*
 * Shows a pull-to-refresh list of video courses that can be filtered by one keyword typed into a
 * search box. Every load goes out through pushEvent with the event code
 * HTTP_GetVideoCoursewareMore, and onEventRunEnd handles the result: it updates the paging flag,
 * then replaces or appends rows in the adapter. Refresh, load-more and the search button differ
 * only in the offset and keyword they send. Refresh and search send offset 0, and load-more sends
 * the offset of the last response. The keyword slot carries searchtype, or 0 when
 * UtilMethod.isNull is true for it. Tapping a row opens VideoDetailActivity with that item's id.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.Http_video_list_more;
import com.garbenor.fangli.modle.Http_video_list_more_item;
import com.garbenor.fangli.view.PullDownListView;
import com.garbenor.fanglijy.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 视频课程列表 点击搜索
 */
@SuppressLint("SimpleDateFormat")
public class VideoListSearchActivity extends FLBaseActivity implements View.OnClickListener,PullDownListView.OnRefreshListioner{

	/**
	 * Last successful response; onLoadMore sends its offset to ask for the next page.
	 */
	private Http_video_list_more http_video_list_more;
	private ArrayList<Http_video_list_more_item> http_video_list_more_items;
	private PullDownListView pullDownListView;
	private ListView findListView;
	private SubjectVideoListviewAdapter subjectVideoListviewAdapter;
	/**
	 * Formats each row's create_time as year-month-day.
	 */
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Mirrors the hasmore flag of the last successful response.
	 */
	private boolean isHasMore=false;
	private Button searchBtn;
	private String searchtype;
	private EditText search_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		context=this;
		setContentView(R.layout.activity_videolistsearch);
		// Requests the first, unfiltered page at offset 0 as soon as the layout is set;
		// onEventRunEnd fills in the rows.
		pushEvent(FLEventCode.HTTP_GetVideoCoursewareMore, 0,0,0,0,0,10,0);
		pullDownListView=(PullDownListView)findViewById(R.id.find_list);
		pullDownListView.setRefreshListioner(this);
		// Load-more stays off until a response reports hasmore.
		pullDownListView.setMore(false);
		isHasMore=false;
		findListView=pullDownListView.mListView;
		// The adapter gets its own empty list, which replaceData and addData fill with the
		// response items, so clearing it never touches a response's list.
		subjectVideoListviewAdapter=new SubjectVideoListviewAdapter(context,new ArrayList<Http_video_list_more_item>());
		findListView.setAdapter(subjectVideoListviewAdapter);
		
		searchBtn=(Button)findViewById(R.id.searchBtn);
		search_input=(EditText)findViewById(R.id.search_input);
		searchBtn.setOnClickListener(this);
		
		//左侧返回
		initFLTitleView(R.drawable.nav_image_back, -1,-1,R.string.study_videoclass_title, this);
	}
	public static void launch(Activity activity){
		Intent intent=new Intent(activity,VideoListSearchActivity.class);
		activity.startActivity(intent);
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Both spinners are stopped for every finished event, whatever its code, so whichever of
		// refresh or load-more was showing ends.
		pullDownListView.onRefreshComplete();
		pullDownListView.onLoadMoreComplete();
		int eventCode=event.getEventCode();
		if (eventCode==FLEventCode.HTTP_GetVideoCoursewareMore) {
			if (event.isSuccess()) {
				
				http_video_list_more=(Http_video_list_more)event.getReturnParamAtIndex(0);
				http_video_list_more_items=http_video_list_more.item_list;
				
				if(http_video_list_more.hasmore){
					pullDownListView.setMore(true);
					isHasMore=true;
				}else{
					pullDownListView.setMore(false);
					isHasMore=false;
				}
				
				// A response offset of 1 replaces every row; any other value, such as 2, appends
				// the new items below the rows already shown.
				if(http_video_list_more.offset==1){
					subjectVideoListviewAdapter.replaceData(http_video_list_more_items);
				}
				else{
					subjectVideoListviewAdapter.addData(http_video_list_more_items);
				}
				subjectVideoListviewAdapter.notifyDataSetChanged();
			} else {
				// On failure only a toast is shown and the rows already listed stay as they are.
				mToastManager.show(R.string.error);
			}
		}
		
	}

	@Override
	public void onRefresh() {
		if(!UtilMethod.isNull(searchtype)){
			pushEvent(FLEventCode.HTTP_GetVideoCoursewareMore, 0,0,0,0,0,10,searchtype);
		}else{
			pushEvent(FLEventCode.HTTP_GetVideoCoursewareMore, 0,0,0,0,0,10,0);
		}
		
	}

	@Override
	public void onLoadMore() {
		if(!UtilMethod.isNull(searchtype)){
			// Continues from the offset of the last successful response and keeps the current
			// keyword, so the next page belongs to the same search.
			pushEvent(FLEventCode.HTTP_GetVideoCoursewareMore, 0,0,0,0,http_video_list_more.offset,10,searchtype);
		}else{
			pushEvent(FLEventCode.HTTP_GetVideoCoursewareMore, 0,0,0,0,http_video_list_more.offset,10,0);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.searchBtn:
			// The text is stored in searchtype before it is checked, so later refreshes and
			// load-mores send it even when this search is rejected.
			searchtype=search_input.getText().toString();
			// Two checks run in order. indexOf rejects text with an inner space, such as "math
			// class". The second check rejects empty or all-space text: "   " passes indexOf
			// because trimming leaves "", and is caught here.
			if(indexOf(searchtype)){
				if(TextUtils.isEmpty(searchtype) || searchtype.matches(" +")){
				     Toast.makeText(this, R.string.search_null, Toast.LENGTH_SHORT).show();
						}else{
							// A new search starts again from offset 0 with the keyword.
							pushEvent(FLEventCode.HTTP_GetVideoCoursewareMore, 0,0,0,0,0,10,searchtype);
						}	
			}
			break;
		// The title bar's back icon reaches this listener because the activity is passed to
		// initFLTitleView.
		case R.id.title_left_iv:
			finish();
			break;
		}	
	}
	/**
	 * Returns true only when the trimmed text contains no space: " math " passes, while "math
	 * class" fails. On failure it shows the Keyword_null toast itself, so the caller only branches
	 * on the result.
	 */
	private boolean indexOf(String phone){
		boolean b=false;
		if(phone.trim().indexOf(" ")==-1){
			b=true;
		}else{
			Toast.makeText(this, R.string.Keyword_null, Toast.LENGTH_SHORT).show();
		}
		return b;
	}
	public class SubjectVideoListviewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private   ArrayList<Http_video_list_more_item> item_list;
		private Context mContext;

		public SubjectVideoListviewAdapter(Context context,ArrayList<Http_video_list_more_item> http_video_list_more_items) {
			mContext = context;
			this.item_list =http_video_list_more_items;
			this.inflater = LayoutInflater.from(mContext);
		}
		/**
		 * Clears and refills in place, so the list object passed in by onCreate stays the one the
		 * adapter reads.
		 */
		void replaceData(ArrayList<Http_video_list_more_item> http_video_list_more_items){
			item_list.clear();
			item_list.addAll(http_video_list_more_items);
		}
		void addData(ArrayList<Http_video_list_more_item> list_more_items){
			item_list.addAll(list_more_items);
		}

		@Override
		public int getCount() {
			return item_list.size();
		}

		@Override
		public Object getItem(int position) {
			return item_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled. A view is inflated only when convertView is null, and its child
			// views are looked up once and kept in a ViewHolder tag.
			ViewHolder viewHolder;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_subjectvideo_listitem, null);

			
				viewHolder.relativeLayout=(RelativeLayout)convertView.findViewById(R.id.relativeLayout);
				viewHolder.ivSubject=(ImageView)convertView.findViewById(R.id.ivSubject);
				viewHolder.tvTitle=(TextView)convertView.findViewById(R.id.tvTitle);
				viewHolder.tvTSubject=(TextView)convertView.findViewById(R.id.tvTSubject);
				viewHolder.tvSource=(TextView)convertView.findViewById(R.id.tvSource);
				viewHolder.tvBroadcastRecord=(TextView)convertView.findViewById(R.id.tvBroadcastRecord);
				viewHolder.tvLike=(TextView)convertView.findViewById(R.id.tvLike);
				viewHolder.tvBroadcastTime=(TextView)convertView.findViewById(R.id.tvBroadcastTime);
				viewHolder.tvUpdate=(TextView)convertView.findViewById(R.id.tvUpdate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			XApplication.setBitmapEx(viewHolder.ivSubject,  item_list.get(position).thumbpic, R.drawable.default_user_icon);
			
			// Each text field is set to "" when empty, so a recycled row never keeps the previous
			// item's text.
			if(!UtilMethod.isNull( item_list.get(position).name)){
				viewHolder.tvTitle.setText( item_list.get(position).name);
			}else{
				viewHolder.tvTitle.setText("");
			}

			if(!UtilMethod.isNull( item_list.get(position).school_grade)){
				// Only school_grade is tested; course_name is appended as it is.
				viewHolder.tvTSubject.setText( item_list.get(position).school_grade+"  |  "+ item_list.get(position).course_name);
			}else{
				viewHolder.tvTSubject.setText("");
			}

			if(!UtilMethod.isNull( item_list.get(position).video_from)){
				viewHolder.tvSource.setText( item_list.get(position).video_from);
			}else{
				viewHolder.tvSource.setText("");
			}

			if(!UtilMethod.isNull( item_list.get(position).hits)){
				viewHolder.tvBroadcastRecord.setText( item_list.get(position).hits);
			}else{
				viewHolder.tvBroadcastRecord.setText("");
			}

			if(!UtilMethod.isNull( item_list.get(position).likes)){
				viewHolder.tvLike.setText( item_list.get(position).likes);
			}else{
				viewHolder.tvLike.setText("");
			}

			if(!UtilMethod.isNull( item_list.get(position).video_duration)){
				viewHolder.tvBroadcastTime.setText( item_list.get(position).video_duration);
			}else{
				viewHolder.tvBroadcastTime.setText("");
			}

			// create_time is in seconds, and multiplying by the long 1000L gives milliseconds
			// without int overflow; for example, 86400 becomes 86400000 ms, one day after the
			// epoch. A value of 0 means no date and clears the field.
			if(item_list.get(position).create_time!=0){
				viewHolder.tvUpdate.setText(dateFormat.format(new Date(item_list.get(position).create_time*1000L)));
			}else{
				viewHolder.tvUpdate.setText("");
			}
			
			// A new listener is set on every bind and captures this position, so a recycled row
			// opens the item it now shows.
			viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					VideoDetailActivity.launch(VideoListSearchActivity.this, item_list.get(position).id);
				}
			});
		
			
			return convertView;
		}
		private class ViewHolder {
			private RelativeLayout relativeLayout;
			private ImageView ivSubject;
			private TextView tvTitle;
			private TextView tvTSubject;
			private TextView tvSource;
			private TextView tvBroadcastRecord;
			private TextView tvLike;
			private TextView tvBroadcastTime;
			private TextView tvUpdate;
		}

	}
}
