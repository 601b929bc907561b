/*
 * Shows the lecture video page: a gallery of hot videos with dot indicators, a grid of grade
 * entries and a pull-to-refresh list of courseware. onCreate fires two requests, one for the
 * course overview and one for the first courseware list, then init binds the views and listeners.
 * onEventRunEnd turns each response into adapters, and updateUI builds the gallery and its dots. A
 * search through the search button sets searchkey, so later pull-to-refresh calls repeat the
 * search with the typed text instead of the default last argument 0. The inner list adapter
 * renders each courseware row and opens its detail page on tap.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolin.xuexibang.util.UtilMethod;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.adapter.ImageAdapter;
import com.garbenor.fangli.adapter.SubjectVideoAdapter;
import com.garbenor.fangli.modle.Http_VideoCourse;
import com.garbenor.fangli.modle.Http_video_grade_list_item;
import com.garbenor.fangli.modle.Http_video_list_item;
import com.garbenor.fangli.modle.Http_video_list_more;
import com.garbenor.fangli.modle.Http_video_list_more_item;
import com.garbenor.fanglijy.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**讲座页面**/
@SuppressLint("SimpleDateFormat")
public class SubjectVideoActivity extends FLBaseActivity implements
		View.OnClickListener {
	private GridView gridView;
	private ListView list;
	private Gallery gallery;
	private ImageView right;
	private RelativeLayout searchBox;
	private RelativeLayout relativelayoutChilder;
	private Button searchBtn;
	private EditText search_input;
	private SubjectVideoAdapter subjectVideoAdapter;
	private SubjectVideoListviewAdapter subjectVideoListviewAdapter;
	private ArrayList<Http_video_grade_list_item> http_video_grade_list_items;
	private ArrayList<Http_video_list_more_item> http_video_list_more_items;
	private ArrayList<Http_video_list_item> http_video_list_items;
	private Http_VideoCourse http_VideoCourse;
	private Http_video_list_more http_video_list_more;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private TextView tv;
	private TextView tv_playRecord;
	private TextView tv_collection;
	private PopupWindow popupWindow;
	private LinearLayout dotLayout;
	private ImageAdapter mAdapter;
	private int width;
	private ImageView[] dotViews;
	/**
	 * The dot at index 1, not 0, is drawn red when updateUI first builds the dots; with a single
	 * hot item no dot starts red.
	 */
	private int selectedImgIndex = 1;
	private boolean search = false;
	private String searchtype;
	/**
	 * Set to "1" after a successful search; the refresh listener checks it to choose between the
	 * search request and the default request.
	 */
	private String searchkey;
	/**
	 * Shared by every row of the list adapter to format create_time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		context = this;
		setContentView(R.layout.activity_subjectvideo);
		pushEvent(FLEventCode.HTTP_GetVideoCourse, null);
		// The same argument list the refresh listener sends when no search is active.
		pushEvent(FLEventCode.HTTP_GetVideoCoursewareMore, 0, 0, 0, 0, 0, 10,0);
		init();
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == FLEventCode.HTTP_GetVideoCourse) {
			if (event.isSuccess()) {
				http_VideoCourse = (Http_VideoCourse) event
						.getReturnParamAtIndex(0);
				// The hot list is kept for updateUI and for gallery clicks; only the grade list is
				// checked for null before use.
				http_video_list_items = http_VideoCourse.items.hot_list;
				http_video_grade_list_items = http_VideoCourse.items.grade_list;
				if (null != http_video_grade_list_items) {
					subjectVideoAdapter = new SubjectVideoAdapter(this,
							http_video_grade_list_items);
					gridView.setAdapter(subjectVideoAdapter);
					subjectVideoAdapter.notifyDataSetChanged();
					// Runs on each successful course response, and only when the grade list is
					// present.
					updateUI();
					gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The clicked gallery position is used directly as an index into the
							// hot list.
							VideoDetailActivity.launch(SubjectVideoActivity.this, http_video_list_items.get(position).id);
						}
					});
				}
			} else {
				mToastManager.show(R.string.error);
			}
		} else if (code == FLEventCode.HTTP_GetVideoCoursewareMore) {
			// Called before the success check, so the refresh indicator stops on failure too.
			pullToRefreshScrollView.onRefreshComplete();
			if (event.isSuccess()) {
				http_video_list_more = (Http_video_list_more) event.getReturnParamAtIndex(0);
				http_video_list_more_items = http_video_list_more.item_list;
				if (null != http_video_list_more_items) {
					// Each response replaces the adapter, so the list shows only the latest
					// result, not an accumulation of pages.
					subjectVideoListviewAdapter = new SubjectVideoListviewAdapter(
							this, http_video_list_more_items);
					list.setAdapter(subjectVideoListviewAdapter);
					subjectVideoListviewAdapter.notifyDataSetChanged();
				} 
			} else {
				tv.setVisibility(View.GONE);
				mToastManager.show(R.string.error);
			}
		}

	}

	private void init() {
		gridView =  (GridView) findViewById(R.id.gridview);
		right = (ImageView) findViewById(R.id.right);
		list =  (ListView) findViewById(R.id.list);
		gallery = (Gallery) findViewById(R.id.gallery);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		searchBox =  (RelativeLayout) findViewById(R.id.searchBox);
		relativelayoutChilder =  (RelativeLayout) findViewById(R.id.relativelayoutChilder);
		searchBtn =  (Button) findViewById(R.id.searchBtn);
		search_input =  (EditText) findViewById(R.id.search_input);
		pullToRefreshScrollView =  (PullToRefreshScrollView) findViewById(R.id.scrollview);
		width = right.getWidth();
		View  view = LayoutInflater.from(this).inflate(R.layout.collectiontype, null);
		tv_playRecord = (TextView) view.findViewById(R.id.tv_playRecord);
		tv_collection = (TextView) view.findViewById(R.id.tv_collection);
		tv = (TextView) findViewById(R.id.tv);
		// Focusable with a background drawable and outside touch enabled, so a tap outside the
		// popup can dismiss it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		tv_playRecord.setOnClickListener(this);
		tv_collection.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		// Makes this activity the click listener for the title views, which onClick maps to back
		// navigation and the search screen.
		initFLTitleView(R.drawable.nav_image_back, R.drawable.collection,
				R.drawable.search_iction, R.string.study_videoclass_title, this);
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// After a search the refresh repeats it with searchtype as the last
						// argument; otherwise it reloads the default list with 0.
						if ("1".equals(searchkey)) {
							pushEvent(FLEventCode.HTTP_GetVideoCoursewareMore, 0, 0, 0,
									0, 0, 10,searchtype);
							tv.setVisibility(View.GONE);
						} else {
							pushEvent(FLEventCode.HTTP_GetVideoCoursewareMore, 0, 0, 0,
									0, 0, 10,0);
							tv.setVisibility(View.GONE);
						}
					}

				});
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, SubjectVideoActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			VideoCoursewareFavoritesActivity.launch(this);
			break;
		case R.id.searchBtn:
			// Validation runs in two steps. indexOf rejects text with an inner space: "a b" shows
			// Keyword_null. Empty text or text made only of spaces then shows search_null: "   "
			// trims to "" and passes indexOf, but matches " +". Text such as " math " passes both
			// checks and is sent untrimmed.
			searchtype = search_input.getText().toString();
			if (indexOf(searchtype)) {
				if (TextUtils.isEmpty(searchtype) || searchtype.matches(" +")) {
					Toast.makeText(this, R.string.search_null, Toast.LENGTH_SHORT).show();
				} else {
					searchkey = "1";
					pushEvent(FLEventCode.HTTP_GetVideoCoursewareMore, 0, 0, 0, 0, 0,
							10, searchtype);
					// Hides the grade section and grid so the search results in the list fill the
					// page.
					relativelayoutChilder.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.tv_playRecord:
			Toast.makeText(this, "努力开发中，敬请期待!", Toast.LENGTH_LONG).show();
			break;
		case R.id.tv_collection:
			VideoCoursewareFavoritesActivity.launch(this);
			break;
		case R.id.title_left_iv:
			onBackPressed();
			break;
		case R.id.title_right_iv:
			VideoListSearchActivity.launch(this);
			break;
		}
	}

	/**
	 * Returns true only when the trimmed text contains no space; otherwise it shows a toast and
	 * returns false.
	 */
	private boolean indexOf(String phone) {
		boolean flag = false;
		if (phone.trim().indexOf(" ") == -1) {
			flag = true;
		} else {
			Toast.makeText(this, R.string.Keyword_null, Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/**
	 * The gallery adapter is set only for a non-empty hot list; one dot per item is then added to
	 * dotLayout with a 20 px left margin. With 3 items the dots at 0 and 2 are gray and the dot at
	 * 1 is red.
	 */
	private void updateUI() {
		int imageUrl = http_video_list_items.size();
		if (imageUrl != 0) {
			mAdapter = new ImageAdapter(this, http_video_list_items);
			gallery.setAdapter(mAdapter);
			gallery.setCallbackDuringFling(false);
		}
		dotViews = new ImageView[imageUrl];
		for (int i = 0; i < imageUrl; i++) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 20;
			iv.setLayoutParams(lp);

			if (i == selectedImgIndex) {
				iv.setImageResource(R.drawable.select_red);
			} else {
				iv.setImageResource(R.drawable.select_gray);
			}
			dotViews[i] = iv;
			dotLayout.addView(iv);
		}
		// Keeps the dots in step with the gallery selection through changeDotViewBg.
		gallery.setOnItemSelectedListener(onItemSelectedListener);
	}

	/**
	 * Maps the gallery position to an image index through the adapter, then redraws every dot so
	 * only that index is red.
	 */
	private void changeDotViewBg(int position) {
		int count = mAdapter.getImageCount();
		int selectedIndex = mAdapter.getImgIndexForSelection(position);
		for (int i = 0; i < count; i++) {
			if (i == selectedIndex) {
				dotViews[i].setImageResource(R.drawable.select_red);
			} else {
				dotViews[i].setImageResource(R.drawable.select_gray);
			}
		}
	}

	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			changeDotViewBg(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Renders courseware items from the list it is given. Each row shows a thumbnail, title,
	 * subject line, source, hits, likes, duration and update time, with "暂无" for missing values.
	 */
	public class SubjectVideoListviewAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<Http_video_list_more_item> item_list;
		private LayoutInflater inflater;

		public SubjectVideoListviewAdapter(Context context,
				ArrayList<Http_video_list_more_item> item_list) {
			mContext = context;
			this.item_list = item_list;
			inflater = LayoutInflater.from(this.mContext);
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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated only when no recycled view is given, and its child views are
			// cached in a ViewHolder tag. Every field below is set on each call, so recycled rows
			// show no stale text.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_subjectvideo_listitem, null);
				viewHolder.relativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.relativeLayout);
				viewHolder.ivSubject = (ImageView) convertView
						.findViewById(R.id.ivSubject);
				viewHolder.tvcollection = (ImageView) convertView
						.findViewById(R.id.tvcollection);
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				viewHolder.tvTSubject = (TextView) convertView
						.findViewById(R.id.tvTSubject);
				viewHolder.tvSource = (TextView) convertView
						.findViewById(R.id.tvSource);
				viewHolder.tvBroadcastRecord = (TextView) convertView
						.findViewById(R.id.tvBroadcastRecord);
				viewHolder.tvLike = (TextView) convertView
						.findViewById(R.id.tvLike);
				viewHolder.tvBroadcastTime = (TextView) convertView
						.findViewById(R.id.tvBroadcastTime);
				viewHolder.tvUpdate = (TextView) convertView
						.findViewById(R.id.tvUpdate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Loads the thumbnail from its URL, with a default picture as placeholder.
			XApplication.setBitmapEx(viewHolder.ivSubject, item_list.get(position).thumbpic,
					R.drawable.default_pic_126);
			if (!UtilMethod.isNull(item_list.get(position).name)) {
				viewHolder.tvTitle.setText(item_list.get(position).name);
			} else {
				viewHolder.tvTitle.setText("暂无");
			}
			// A row with a grade shows grade, course and class joined as "Grade 7  |  Math | Class
			// 2"; without a grade it shows the course name alone, or "暂无" when that is empty too.
			if (!UtilMethod.isNull(item_list.get(position).school_grade)) {
				viewHolder.tvTSubject.setText(item_list.get(position).school_grade+"  |  "
						+item_list.get(position).course_name+" | "
						+item_list.get(position).class_name);
			}else if (!UtilMethod.isNull(item_list.get(position).school_grade)) {
				viewHolder.tvTSubject.setText(item_list.get(position).school_grade);
			}else if (!UtilMethod.isNull(item_list.get(position).course_name)) {
				viewHolder.tvTSubject.setText(item_list.get(position).course_name);
			}else{
				viewHolder.tvTSubject.setText("暂无");
			}
			
			if (!UtilMethod.isNull(item_list.get(position).video_from)) {
				// The "来源: " prefix is always shown, followed by the source or "暂无".
				viewHolder.tvSource.setText("来源: "+item_list.get(position).video_from);
            } else {
            	viewHolder.tvSource.setText("来源: 暂无");
			}
			if (!UtilMethod.isNull(item_list.get(position).hits)) {
				viewHolder.tvBroadcastRecord.setText(item_list.get(position).hits);
			} else {
				viewHolder.tvBroadcastRecord.setText("暂无");
			}
			if (!UtilMethod.isNull(item_list.get(position).likes)) {
				viewHolder.tvLike.setText(item_list.get(position).likes);
			} else {
				viewHolder.tvLike.setText("暂无");
			}
			if (!UtilMethod.isNull(item_list.get(position).video_duration)) {
				viewHolder.tvBroadcastTime.setText(item_list.get(position).video_duration);
			} else {
				viewHolder.tvBroadcastTime.setText("暂无");
			}
			// create_time is in seconds
			if (item_list.get(position).create_time != 0) {
				// The seconds value is multiplied by 1000L so the product is a long. For example,
				// 1500000000 * 1000 = 1500000000000 ms, far above the int limit of 2147483647. A
				// value of 0 counts as missing and shows "暂无".
				viewHolder.tvUpdate.setText(dateFormat.format(new Date(item_list.get(position).create_time*1000L)));
			} else {
				viewHolder.tvUpdate.setText("暂无");
			}
			// The listener is reattached on every bind, so a recycled row opens the detail page of
			// the item now at its position.
			viewHolder.relativeLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							VideoDetailActivity.launch(SubjectVideoActivity.this, item_list.get(position).id);
						}
					});
			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs only once per inflated row.
		 */
		private class ViewHolder {
			ImageView ivSubject;
			ImageView tvcollection;
			TextView tvTitle;
			TextView tvTSubject;
			TextView tvSource;
			TextView tvBroadcastRecord;
			TextView tvLike;
			TextView tvBroadcastTime;
			TextView tvUpdate;
			RelativeLayout relativeLayout;
		}
	}
}
