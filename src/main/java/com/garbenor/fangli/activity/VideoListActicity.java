/*
 * Shows a paged, pull-to-refresh list of videos for one grade, loaded through
 * HTTP_GetVideoCoursewareMore events, with three filter tabs (course, courseware type, sort) that
 * share one dropdown list, a title dropdown that switches grade, and a keyword search box. Every
 * request goes through pushEventRefresh, and the reply arrives in onEventRunEnd, which caches the
 * dropdown lists and the paging offset and refills all three adapters. The fields flush and
 * flushDate record which kind of request was made last, so that onRefresh and onLoadMore repeat it
 * with the current filter ids, keyword or grade. The paging offset that onLoadMore sends is
 * whatever the last reply carried.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.modle.HttpUtil_id_name;
import com.garbenor.fangli.modle.Http_video_list_more;
import com.garbenor.fangli.modle.Http_video_list_more_item;
import com.garbenor.fangli.view.PullDownListView;
import com.garbenor.fanglijy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视屏列表
 * 
 */
@SuppressLint("ResourceAsColor")
public class VideoListActicity extends FLBaseActivity implements
		View.OnClickListener, PullDownListView.OnRefreshListioner,
		AdapterView.OnItemClickListener {

	private PullDownListView video_list;
	private TextView course, courseware_type, default_sort;
	private EditText search_input;
	private Button searchBtn;
	private int size = 20;// 每页显示多少数据

	private LinearLayout coursegone;
	private RelativeLayout searchBox;// 搜索框布局
	private ListView type, title;// 弹出的的全部分类、标题列表
	private ListView video_list_View;// 视屏列表

	private List<Event> mCurrentRefreshEvents = new ArrayList<Event>();// 已发出的刷新请求

	private AllTypelistAdapter adapter;// 全部分类适配器
	private VideocoursewareListViewAdapter vadAdapter;// 视屏列表适配器
	private TitleViewAdapter titleAdapter;// 标题适配器

	/**
	 * Filter ids picked in each dropdown, sent as the first, second and fourth request parameters;
	 * they start as "0", and each one keeps its value when another filter changes, so filters
	 * combine.
	 */
	private String course_date = "0", courseware_date = "0",
			defaults_date = "0"; // 课程、课件、默认
	/**
	 * typeDate holds "1", "2" or "3" for the tab whose list the shared dropdown shows; flushDate
	 * holds "1" to "5" for the request kind that onRefresh and onLoadMore repeat when flush is
	 * false; searchtype holds the last keyword.
	 */
	private String grade_id, typeDate, flushDate, searchtype, name;
	private boolean flush, search = false;// flush:是否刷新区分
	/**
	 * Toggle flags: true means the next tap on that tab or on the title opens its dropdown, false
	 * means it closes it.
	 */
	private boolean titleType = true, courses = true, courseware = true,
			defaults = true;

	/**
	 * Lists cached from the last successful reply, so reopening a dropdown needs no new request
	 * while the cache is non-null.
	 */
	private ArrayList<HttpUtil_id_name> class_list, course_list, sort_list,
			grade_list;// 课件、课程、默认、标题列表
	private View layout_type;// 全部分类
	private RelativeLayout title_layout;// 全部标题
	/**
	 * Paging offset from the last reply, passed back unchanged as the fifth parameter of the next
	 * load-more request.
	 */
	private int offset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videolist);
		Log.i("ACTIVITY", getClass().getName());

		grade_id = getIntent().getStringExtra("grade_id");
		name = getIntent().getStringExtra("name");
		// With no extra, flush defaults to true, so the first load is the unfiltered request for
		// grade_id.
		flush = getIntent().getBooleanExtra("flush", true);

		init();
		// The first page is loaded through the same path as pull-to-refresh, so it honours the
		// flush value taken from the intent.
		onRefresh();

	}

	/**
	 * 各种点击效果
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course:// 课程
			course();
			break;
		case R.id.courseware_type:// 课件类型
			coursewareType();
			break;
		case R.id.default_sort:// 默认排序
			defaultSort();
			break;
		case R.id.searchBtn:// 搜索
			UtilMethod.hiddenSoftKeyboard(v);
			// Marking the request kind as search makes later refreshes and load-mores resend the
			// keyword instead of the filter ids.
			flushDate = "4";
			flush = false;
			searchtype = search_input.getText().toString();

			// Two checks run in order: indexOf rejects a keyword with an inner space, then empty
			// or all-space input gets its own toast. For "a b" the first check fails; for "   "
			// trim gives "", so the first check passes and the second shows search_null.
			if (indexOf(searchtype)) {

				if (TextUtils.isEmpty(searchtype) || searchtype.matches(" +")) {
					Toast.makeText(VideoListActicity.this, R.string.search_null,
							Toast.LENGTH_SHORT).show();
				} else {
					pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore,
							0, 0, grade_id, 0, 0, size, searchtype);
				}
			}

			break;
		case R.id.right:// 搜索打开与隐藏
			// Flips the flag, then search() shows or hides the search box to match it.
			search = (search == false) ? true : false;
			search();
			break;
		case R.id.title_left_iv:// 关掉筛选页面或开掉页面
			// Back first closes an open filter dropdown, and only leaves the screen when none is
			// open.
			if (layout_type.getVisibility() == View.VISIBLE) {
				setVisibilityGone(layout_type);

			} else {
				finish();
			}
			break;
		case R.id.title_tv:// 标题
			titleType();
			break;
		case R.id.title_layout:// 标题背景消失
			setVisibilityGone(title_layout);
			setinitFLTitleView("", R.drawable.nav_arrow_down);
			titleType = true;
			// typeDate stays null until a filter tab has been opened, so closing the overlay
			// before any tab use brings refresh back to the unfiltered request.
			if (TextUtils.isEmpty(typeDate)) {
				flush = true;
			}

			break;
		case R.id.layout_type:// 课程、课件、默认排序背景消失
			setVisibilityGone(layout_type);
			setReboundImage(course, courseware_type, default_sort, courses,
					courseware, defaults);
			if (TextUtils.isEmpty(typeDate)) {
				flush = true;
			}

			break;
		}

	}

	@Override
	public void onEventRunEnd(Event event) {
		// Both spinners are stopped for every finished event, whatever its code or result, so a
		// failed request does not leave the list stuck refreshing.
		video_list.onRefreshComplete();// 刷新
		video_list.onLoadMoreComplete();// 加载更多

		int code = event.getEventCode();

		if (code == FLEventCode.HTTP_GetVideoCoursewareMore) {
			if (event.isSuccess()) {

				Http_video_list_more httpitme = (Http_video_list_more) event
						.getReturnParamAtIndex(0);

				class_list = httpitme.class_list;
				course_list = httpitme.course_list;
				sort_list = httpitme.sort_list;
				grade_list = httpitme.grade_list;
				offset = httpitme.offset;
				// The footer loader is offered only while the server reports more pages.
				if (httpitme.hasmore) {
					video_list.setMore(true);
				} else {
					video_list.setMore(false);
				}

				// The dropdown is refilled only for the tab currently in use, so an open dropdown
				// that was waiting on an empty cache shows its list once the reply arrives.
				if ("1".equals(typeDate)) {
					adapter.replaceAll(httpitme.course_list);
				} else if ("2".equals(typeDate)) {
					adapter.replaceAll(httpitme.class_list);
				} else if ("3".equals(typeDate)) {
					adapter.replaceAll(httpitme.sort_list);
				}
				// 判断刷新还是加载更多，offet:判断是否是第一页
				if (httpitme.offset == 1) {
					vadAdapter.replaceAll(httpitme.item_list);
				} else if (!httpitme.hasmore) {// 判断是否是最后一页
					vadAdapter.addAll(httpitme.item_list);
				} else {
					vadAdapter.addAll(httpitme.item_list);
				}
				titleAdapter.replaceAll(httpitme.grade_list);
				vadAdapter.notifyDataSetChanged();

			}

		} else if (code == FLEventCode.HTTP_VideoLike) {
			if (event.isSuccess()) {
			}
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// flush true sends zero filter ids with offset 0; otherwise flushDate picks the last
		// request kind. Kinds 1 to 3 send the same call because each filter pick has already
		// stored its id in its own field. When flush is false and flushDate matches none of these,
		// no request is sent.
		if (flush) {
			pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore, 0, 0,
					grade_id, 0, 0, size, 0);
		} else if ("1".equals(flushDate)) {
			pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore,
					courseware_date, course_date, grade_id, defaults_date, 0,
					size, 0);

		} else if ("2".equals(flushDate)) {
			pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore,
					courseware_date, course_date, grade_id, defaults_date, 0,
					size, 0);
		} else if ("3".equals(flushDate)) {
			pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore,
					courseware_date, course_date, grade_id, defaults_date, 0,
					size, 0);
		} else if ("4".equals(flushDate)) {
			pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore, 0, 0, grade_id,
					0, 0, size, searchtype);

		} else if ("5".equals(flushDate)) {
			pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore, 0, 0,
					grade_id, 0, 0, size, 0);
		}

	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// Mirrors onRefresh case by case, but passes the stored offset in fifth place instead of
		// 0, so the next page uses the same filters, keyword or grade.
		if (flush) {

			pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore, 0, 0,
					grade_id, 0, offset, size, 0);
		} else if ("1".equals(flushDate)) {
			pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore,
					courseware_date, course_date, grade_id, defaults_date,
					offset, size, 0);
		} else if ("2".equals(flushDate)) {
			pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore,
					courseware_date, course_date, grade_id, defaults_date,
					offset, size, 0);
		} else if ("3".equals(flushDate)) {
			pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore,
					courseware_date, course_date, grade_id, defaults_date,
					offset, size, 0);
		} else if ("4".equals(flushDate)) {
			pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore, 0, 0,
					grade_id, 0, offset, size, searchtype);
		} else if ("5".equals(flushDate)) {
			pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore, 0, 0,
					grade_id, 0, offset, size, 0);
		}
	}

	/**
	 * Every list request goes through here, and the event returned by pushEventEx is appended to
	 * mCurrentRefreshEvents.
	 */
	protected void pushEventRefresh(int eventCode, Object... params) {
		Event e = pushEventEx(eventCode, false, false, null, params);
		mCurrentRefreshEvents.add(e);
	}

	/**
	 * Builds the intent whose three extras onCreate reads back; flush false with no later filter
	 * choice leaves onRefresh with no request to send.
	 */
	public static void launch(Activity activity, String id_name,
			String newsname, boolean flush) {
		Intent intent = new Intent(activity, VideoListActicity.class);
		intent.putExtra("grade_id", id_name);
		intent.putExtra("name", newsname);
		intent.putExtra("flush", flush);
		activity.startActivity(intent);
	}

	/** 点击 视屏列表条目、分类条目、年级标题条目 **/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object itme = parent.getItemAtPosition(position);

		// The type dropdown is matched by reference and does not match either switch case; the
		// video and title lists are told apart by view id.
		if (parent == type) {// 点击 课程、课件、默认排序
			setVisibilityGone(layout_type);
			typeItemDate(itme);
		}
		switch (parent.getId()) {
		case R.id.lsit_tv:// 点击视屏列表条目
			// Opening a video keeps refresh unfiltered only when no filter, search or grade change
			// has set flushDate.
			flush = TextUtils.isEmpty(flushDate);
			Http_video_list_more_item classItem = (Http_video_list_more_item) itme;

			VideoDetailActivity.launch(VideoListActicity.this, classItem.id);
			break;
		case R.id.title:// 点击标题条目
			HttpUtil_id_name titeName = (HttpUtil_id_name) itme;
			flush = false;
			grade_id = titeName.id;
			name = titeName.name;
			// Switching grade sets flushDate to "5", so later refreshes and load-mores keep the
			// new grade_id with zero filter ids.
			flushDate = "5";

			setVisibilityGone(title_layout);
			setinitFLTitleView(name, R.drawable.nav_arrow_down);

			// Offset 0 requests the first page of the newly chosen grade.
			pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore, 0, 0,
					titeName.id, 0, 0, size, 0);
			break;
		}

	}

	/**************
	 * 各种设置
	 *********************/

	private void setText(TextView tv, String text) {
		tv.setText(text);
	}

	/** 初始化页面 **/
	private void init() {
		// The title bar starts with the grade name passed in the intent.
		initFLTitleView(R.drawable.nav_image_back, R.drawable.search_iction, 0,
				name, 0, this);

		course = (TextView) findViewById(R.id.course);
		courseware_type = (TextView) findViewById(R.id.courseware_type);
		default_sort = (TextView) findViewById(R.id.default_sort);
		search_input = (EditText) findViewById(R.id.search_input);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		type = (ListView) findViewById(R.id.type);
		title = (ListView) findViewById(R.id.title);
		layout_type = (RelativeLayout) findViewById(R.id.layout_type);
		// Alpha 150 out of 255 makes the overlay background see-through, so the list behind stays
		// partly visible.
		layout_type.getBackground().setAlpha(150);// 透明
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		title_layout.getBackground().setAlpha(150);// 透明
		coursegone = (LinearLayout) findViewById(R.id.coursegone);
		searchBox = (RelativeLayout) findViewById(R.id.searchBox);

		video_list = (PullDownListView) findViewById(R.id.video_list);
		video_list_View = (ListView) findViewById(R.id.lsit_tv);
		video_list.setRefreshListioner(this);
		// The footer loader stays off until the first reply reports hasmore.
		video_list.setMore(false);

		// Listener and adapter are attached to the list inside the PullDownListView, replacing the
		// view found by id.
		video_list_View = video_list.mListView;

		course.setOnClickListener(this);
		courseware_type.setOnClickListener(this);
		default_sort.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		type.setOnItemClickListener(this);
		title.setOnItemClickListener(this);
		layout_type.setOnClickListener(this);
		title_layout.setOnClickListener(this);

		// One listener serves the video list, the type list and the title list; onItemClick tells
		// them apart.
		video_list_View.setOnItemClickListener(this);
		titleAdapter = new TitleViewAdapter();
		title.setAdapter(titleAdapter);
		adapter = new AllTypelistAdapter();
		type.setAdapter(adapter);

		vadAdapter = new VideocoursewareListViewAdapter();
		video_list_View.setAdapter(vadAdapter);

	}

	/** 控件的隐藏显示 **/
	public void setVisibilityGone(View v) {// 隐藏
		v.setVisibility(View.GONE);
	}

	public void setVisibilityVisible(View v) {// 显示
		v.setVisibility(View.VISIBLE);
	}

	public void setVisibilityInvisible(View v) {// 不可见
		v.setVisibility(View.INVISIBLE);
	}

	/** 设置图标 **/
	private void setDrawaableColor(TextView text1, TextView text2,
			TextView text3) {
		// Opening a tab shows the shared overlay, highlights the first tab with an up arrow and
		// greys the other two.
		setVisibilityVisible(layout_type);
		text1.setTextColor(0xFF00BD95);
		text1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.acvion_arrow_up, 0);
		text2.setTextColor(getResources().getColor(R.color.gray));
		text2.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.acvion_arrow_down, 0);
		text3.setTextColor(getResources().getColor(R.color.gray));
		text3.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.acvion_arrow_down, 0);

	}

	public void setDrawableImage(TextView text) {
		// Closes the overlay and returns one tab to grey with a down arrow.
		setVisibilityGone(layout_type);
		text.setTextColor(getResources().getColor(R.color.gray));
		text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.acvion_arrow_down, 0);
	}

	public void setReboundImage(TextView text1, TextView text2, TextView text3,
			boolean b1, boolean b2, boolean b3) {
		// Closes the overlay and greys all three tabs.
		setVisibilityGone(layout_type);
		text1.setTextColor(getResources().getColor(R.color.gray));
		text1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.acvion_arrow_down, 0);
		text2.setTextColor(getResources().getColor(R.color.gray));
		text2.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.acvion_arrow_down, 0);
		text3.setTextColor(getResources().getColor(R.color.gray));
		text3.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.acvion_arrow_down, 0);

	}
	
	private void setinitFLTitleView( String title, int img){
		// An empty title keeps the current grade name and changes only the arrow image.
		if(TextUtils.isEmpty(title)){
			
		initFLTitleView(R.drawable.nav_image_back, R.drawable.search_iction, -1,
				name, img, this);
		}else{
			initFLTitleView(R.drawable.nav_image_back, R.drawable.search_iction, -1,
					title, img, this);
		}
		
	}
	// 搜索隐藏显示
	private void search() {
		// Opening search hides the filter bar and closes any open dropdown, resetting the title
		// toggle so the next title tap opens it again. Closing search brings the filter bar back.
		if (search) {
			setVisibilityVisible(searchBox);
			if (coursegone.getVisibility() == View.VISIBLE) {
				setVisibilityGone(coursegone);
			}
			if (layout_type.getVisibility() == View.VISIBLE) {
				setVisibilityGone(layout_type);
				setReboundImage(course, courseware_type, default_sort, courses,
						courseware, defaults);
			}
			if (title_layout.getVisibility() == View.VISIBLE) {
				setVisibilityGone(title_layout);
				titleType = true;
			}
		} else {
			setVisibilityVisible(coursegone);
			setVisibilityGone(searchBox);
		}

	}

	/** 标题 **/
	private void titleType() {
		// The cached grade list is shown at once; without a cache an unfiltered request is sent,
		// and onEventRunEnd fills titleAdapter when it answers.
		if (grade_list != null) {
			titleAdapter.replaceAll(grade_list);
		} else {

			pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore, 0, 0,
					grade_id, 0, 0, size, 0);
		}
		if (titleType) {
			// Only one overlay is open at a time: opening the title list hides the filter overlay
			// and greys the tabs.
			if (layout_type.getVisibility() == View.VISIBLE) {
				setVisibilityGone(layout_type);
			}
			setVisibilityVisible(title_layout);
			setinitFLTitleView("", R.drawable.nav_arrow_up);
			
			setReboundImage(course, courseware_type, default_sort, courses,
					courseware, defaults);
			titleType = false;
		} else {
			setinitFLTitleView("", 0);

			setVisibilityGone(title_layout);

			titleType = true;
		}
	}

	/** 判断空格 **/
	private boolean indexOf(String text) {
		boolean is = false;
		// Returns true only when the trimmed text contains no space. For " math " trim gives
		// "math" and indexOf returns -1, so it passes; for "a b" it returns 1, so a Keyword_null
		// toast is shown and it returns false.
		int index = text.trim().indexOf(" ");

		if ((index) == -1) {
			is = true;
		} else {
			Toast.makeText(VideoListActicity.this, R.string.Keyword_null,
					Toast.LENGTH_SHORT).show();
		}
		return is;

	}

	// 课程
	private void course() {
		// First tap opens the dropdown with the course list and marks the other two tabs as
		// closed, so a single tap on either of them opens it next. A second tap on this tab only
		// closes it.
		if (courses) {
			setDrawaableColor(course, default_sort, courseware_type);
			typeDate = "1";
			if (course_list != null) {
				adapter.replaceAll(course_list);
			} else {
				// With no cached list, an unfiltered request is sent; since typeDate is already
				// "1", onEventRunEnd puts course_list into the dropdown when the reply arrives.
				pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore, 0, 0,
						grade_id, 0, 0, size, 0);
			}

			courses = false;
			courseware = true;
			defaults = true;
		} else {
			setDrawableImage(course);
			courses = true;
		}
	}

	// 课件
	private void coursewareType() {
		// Same toggle as course(), using the class_list cache and typeDate "2".
		if (courseware) {
			setDrawaableColor(courseware_type, course, default_sort);
			typeDate = "2";
			if (class_list != null) {
				adapter.replaceAll(class_list);
			} else {
				pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore, 0, 0,
						grade_id, 0, 0, size, 0);
			}
			courseware = false;
			courses = true;
			defaults = true;
		} else {
			setDrawableImage(courseware_type);
			courseware = true;
		}
	}

	// 默认排序
	private void defaultSort() {
		// Same toggle as course(), using the sort_list cache and typeDate "3".
		if (defaults) {
			setDrawaableColor(default_sort, course, courseware_type);
			typeDate = "3";
			if (sort_list != null) {
				adapter.replaceAll(sort_list);
			} else {
				pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore, 0, 0,
						grade_id, 0, 0, size, 0);
			}

			defaults = false;
			courses = true;
			courseware = true;
		} else {
			setDrawableImage(default_sort);
			defaults = true;
		}

	}

	// 点击年级、课程名、课件类型排序下列表条目时，做不同的判断
	private void typeItemDate(Object itme) {
		// The picked id is stored in the field of the active tab, and the request combines it with
		// the other two stored ids. For example, picking course id 7 while courseware_date is "3"
		// sends ("3", 7, grade_id, defaults_date, 0, size, 0).
		HttpUtil_id_name ID_name = (HttpUtil_id_name) itme;

		if (itme != null) {
			flush = false;

			if ("1".equals(typeDate)) {
				course_date = ID_name.id;
				setDrawableImage(course);
				pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore, courseware_date,
						ID_name.id, grade_id, defaults_date, 0, size, 0);
				courses = true;
				// flushDate records the filter, so later refreshes and load-mores send the same
				// three ids.
				flushDate = "1";

				setText(course, ID_name.name);
			} else if ("2".equals(typeDate)) {
				courseware_date = ID_name.id;
				setDrawableImage(courseware_type);
				pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore,
						ID_name.id, course_date, grade_id, defaults_date, 0, size, 0);
				courseware = true;
				flushDate = "2";

				setText(courseware_type, ID_name.name);
			} else {
				setDrawableImage(default_sort);
				defaults_date = ID_name.id;
				pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareMore,
						courseware_date, course_date, grade_id, ID_name.id, 0,
						size, 0);
				// Resetting the flag lets the next tap on this tab reopen the dropdown.
				defaults = true;
				flushDate = "3";

				setText(default_sort, ID_name.name);
			}

			// Redraws the dropdown rows so the check mark moves to the newly picked id.
			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();

		}

	}

	private class AllTypelistAdapter extends
			SetBaseAdapter<HttpUtil_id_name> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the holder stored in the tag of a recycled row instead of looking its views
			// up again.
			HoderView h = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(VideoListActicity.this)
						.inflate(R.layout.adapter_alltypelist, null);
				h = new HoderView(convertView);
				convertView.setTag(h);
			} else {
				h = (HoderView) convertView.getTag();
			}
			HttpUtil_id_name courseware = (HttpUtil_id_name) getItem(position);

			h.setCourseware(courseware);
			return convertView;
		}

	}

	class HoderView {
		private TextView type_name;
		private ImageView checked;

		public HoderView(View convertView) {
			type_name = (TextView) convertView.findViewById(R.id.type_name);
			checked = (ImageView) convertView.findViewById(R.id.checked);
		}

		public void setCourseware(HttpUtil_id_name courseware) {
			// The check mark shows on the row whose id equals the stored id for the active tab;
			// the ids start as "0", so a row is marked only when its id equals the current value.
			if ("1".equals(typeDate)) {

				checked.setVisibility(course_date.equals(courseware.id) ? View.VISIBLE
						: View.GONE);
			} else if ("2".equals(typeDate)) {
				checked.setVisibility(courseware_date.equals(courseware.id) ? View.VISIBLE
						: View.GONE);
			} else if ("3".equals(typeDate)) {
				checked.setVisibility(defaults_date.equals(courseware.id) ? View.VISIBLE
						: View.GONE);
			}
			if (courseware != null) {

				type_name.setText(courseware.name);

				type_name.setTag(courseware);
			}

		}
	}

	class TiteHoderView {
		TextView title_name;

		public TiteHoderView(View convertView) {
			title_name = (TextView) convertView.findViewById(R.id.title_tv);
		}

		public void setView(HttpUtil_id_name Idname) {
			title_name.setText(Idname.name);
			title_name.setTag(Idname);
			title_name
					.setTextColor(name.equals(Idname.name) ? 0xFFFF6666
							: Color.BLACK);
		}

	}

	private class TitleViewAdapter extends
			SetBaseAdapter<HttpUtil_id_name> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Holder reuse works as in AllTypelistAdapter.
			TiteHoderView title_name = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(VideoListActicity.this)
						.inflate(R.layout.adapter_videsltitle, null);

				title_name = new TiteHoderView(convertView);
				convertView.setTag(title_name);
			} else {
				title_name = (TiteHoderView) convertView.getTag();
			}

			HttpUtil_id_name name = (HttpUtil_id_name) getItem(position);

			title_name.setView(name);

			return convertView;
		}

	}

	/*** 
	 * ListView 列表填充数据
	 *****/

	private class VideocoursewareListViewAdapter extends
			SetBaseAdapter<Http_video_list_more_item> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Holder reuse works as in AllTypelistAdapter, so setValue must reset every field on
			// each bind.
			ViewHolder viewHodle = null;
			if (convertView == null) {

				convertView = LayoutInflater.from(VideoListActicity.this)
						.inflate(R.layout.adapter_videocoursewarelistview, null);
				viewHodle = new ViewHolder(convertView);
				convertView.setTag(viewHodle);
			} else {
				viewHodle = (ViewHolder) convertView.getTag();
			}
			Http_video_list_more_item itme = (Http_video_list_more_item) getItem(position);
			viewHodle.setValue(itme);
			return convertView;
		}

	}

	protected class ViewHolder implements View.OnClickListener {
		TextView subjects, title, grade, time, source, update_time, number,
				like;
		View view1;
		ImageView video_image;

		public ViewHolder(View view) {
			video_image = (ImageView) view.findViewById(R.id.video_image);
			title = (TextView) view.findViewById(R.id.title);
			grade = (TextView) view.findViewById(R.id.grade);
			subjects = (TextView) view.findViewById(R.id.subjects);
			source = (TextView) view.findViewById(R.id.source);
			number = (TextView) view.findViewById(R.id.number);

			like = (TextView) view.findViewById(R.id.like);
			view1 = (View) view.findViewById(R.id.view1);
			time = (TextView) view.findViewById(R.id.time);

			update_time = (TextView) view.findViewById(R.id.update_time);
		}

		@Override
		public void onClick(View v) {
			// Expects the like view's tag to hold the row's item, whose id is sent with the like
			// event.
			if (v == like) {
				Http_video_list_more_item item = (Http_video_list_more_item) v.getTag();
				Toast.makeText(VideoListActicity.this, "点击了喜欢", Toast.LENGTH_SHORT)
						.show();
				pushEvent(FLEventCode.HTTP_VideoLike, item.id);
			}
		}

		private void setValue(Http_video_list_more_item itme) {
			boolean bo = false;

			// Loads the thumbnail into the image view, with default_pic_126 as the placeholder.
			XApplication.setBitmapEx(video_image, itme.thumbpic,
					R.drawable.default_pic_126);
			title.setText(itme.name);
			String video_from = itme.video_from;
			source.setText("来源: " + video_from);
			String updat_time = FLUtils.getCommentFormat(String.valueOf(itme.create_time));

			update_time.setText(updat_time);
			String text = "";
			// The class name is appended only when it is neither empty nor the literal text
			// "null". For course "Math" and class "Unit 1" the line reads "Math | Unit 1".
			if (!"null".equals(itme.class_name)
					&& !TextUtils.isEmpty(itme.class_name)) {
				text = " | " + itme.class_name;
			}

			subjects.setText(itme.course_name
					+ text);

			grade.setText(itme.school_grade);
			grade.setVisibility(TextUtils.isEmpty(itme.school_grade) ? View.GONE
					: View.VISIBLE);
			// A missing grade or course name replaces the whole subject line with courseware_null
			// and hides the divider next to it.
			if (TextUtils.isEmpty(itme.school_grade)
					|| TextUtils.isEmpty(itme.course_name)) {
				bo = true;
				subjects.setText(R.string.courseware_null);
			}
			view1.setVisibility(bo ? View.GONE : View.VISIBLE);
			number.setText(itme.hits);
			time.setText(itme.video_duration.toString());
			time.setVisibility(TextUtils.isEmpty(itme.video_duration
					.toString()) ? View.GONE : View.VISIBLE);
			time.setVisibility(View.GONE);
			like.setText(itme.likes);
		}
	}

}
