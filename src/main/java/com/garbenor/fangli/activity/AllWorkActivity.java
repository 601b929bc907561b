/*
 * Shows a paged list of work items with pull-to-refresh, bottom loading, keyword search and a
 * two-column course/status filter panel that the title toggles. Every query goes out as an
 * HTTP_WorkList event run by GetWorkRunner. A refresh result replaces the list and a bottom-load
 * result is appended; each response also carries the hasMore flag, the next offset and, when
 * present, the course list that fills the left column. The current keyword, course id and status
 * live in filter and are reused for bottom loads. Delete, known-state and post-complete events
 * patch the shown list or re-run the selected filter.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolin.xuexibang.util.SettingUtil;
import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.adapter.AllWorkAdapter;
import com.garbenor.fangli.httprunner.GetWorkRunner;
import com.garbenor.fangli.modle.CourseItem;
import com.garbenor.fangli.modle.WorkItem;
import com.garbenor.fanglijy.R;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AllWorkActivity extends BottomLoadActivity implements OnClickListener,OnTouchListener {
	/**
	 * Set true when a request starts and false when any event run ends; while true, onClick
	 * ignores every click.
	 */
	private boolean isLoading = false;
	/**
	 * When true, the pull-down callback sends an unfiltered refresh; onStartRun(Object...) clears
	 * it so its own scheduled filtered request is not joined by an unfiltered one.
	 */
	private boolean refresh = true;
	private boolean visiable = false;
	/**
	 * Offset of the next page, taken from return param 1 of the last list response; size is the
	 * page length sent with every request.
	 */
	private int offset = 0;
	private int size = 5;
	/**
	 * Indexes into clist and rightSub, mirrored in the adapters' own selection fields; 0 is the
	 * "all" entry in both columns.
	 */
	private int leftSelected = 0;
	private int rightSelected = 0;
	/**
	 * Index 0 holds a placeholder CourseItem for all courses, followed by the server's courses;
	 * empty until a response brings a course list.
	 */
	List<CourseItem> clist = new ArrayList<CourseItem>();
	private String titleres = "2";
	private TextView bottomLoadTextView;
	
	private Button searchBtn;
	private EditText editSearch;
	private ListView leftlv,rightlv;
	private AllWorkAdapter wAdapter;
	private LeftAdapter leftAdapter;
	private RightAdapter rightAdapter;
	private View selectArea;
	/**
	 * Stays null until getCourseItems runs, which is why RightAdapter.getCount returns 0 while
	 * clist is empty.
	 */
	private List<NameObject> rightSub;//子项目
	private MSelectPicPopWindow mPopupWindow;
	/**
	 * The first three slots are keyword, course id and status; onStartRun(Object...) stores all
	 * five request arguments, but onBottomLoad reads only those three.
	 */
	private Object[] filter = { "", "", "" };
	/**
	 * The first-use overlay; it is set to null once dismissed, and onPause uses that to tell
	 * whether dismissal is still pending.
	 */
	private View view;
	private Bitmap mBitmap;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    Log.i("ACTIVITY",this.getClass().getName());
		addTextButtonInTitleRight(R.string.askhomework);
		
		initControl();
		
		// 注册Event
		mEventManager.registerEventRunner(FLEventCode.HTTP_WorkList, new GetWorkRunner());
		addAndManageEventListener(FLEventCode.HTTP_WorkList);
		addAndManageEventListener(FLEventCode.PostComplete);
		addAndManageEventListener(FLEventCode.HTTP_WorkDel);
		addAndManageEventListener(FLEventCode.HTTP_WorkKnow);
	
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		addAndManageEventListener(FLEventCode.HTTP_WorkList);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_allwork;
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.allwork;
	}
	
	
	private void initControl(){
		searchBtn = (Button) findViewById(R.id.searchBtn);
		selectArea = (View) findViewById(R.id.problem_select);
		editSearch = (EditText) findViewById(R.id.search_input);
		leftlv = (ListView) findViewById(R.id.leftlv);
		rightlv = (ListView) findViewById(R.id.rightlv);
		
		selectArea.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		
		leftlv.setOnItemClickListener(this);
		rightlv.setOnItemClickListener(this);
		
		leftAdapter=new LeftAdapter();
		rightAdapter=new RightAdapter();
		wAdapter = new AllWorkAdapter(this);
		
		leftlv.setDivider(null);
		rightlv.setDivider(null);
		mListView.setOnTouchListener(this);
		mListView.setIsAutoLoad(false);
		mListView.hasMoreLoad(true);
		mListView.setOnScrollBottomListener(this);
		mListView.setAdapter(wAdapter);
		leftlv.setAdapter(leftAdapter);
		rightlv.setAdapter(rightAdapter);
		
		setTitle();
		mTextViewTitle.setOnClickListener(this);
		
		
		view = findViewById(R.id.first_dialog_zuoyewenda);
		// The overlay appears only while the stored flag is true, and it defaults to true when
		// nothing is stored yet.
		if (SettingUtil.getSetting_Boo(this, "first_zuoyewenda", true)) {
			mBitmap = UtilMethod.readBitMap(this, R.drawable.xuexibiji);
			view.setVisibility(View.VISIBLE);
			view.setBackgroundDrawable(new BitmapDrawable(mBitmap));
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					view.setVisibility(View.GONE);
					view = null;
					UtilMethod.recycleBitmap(mBitmap);
					SettingUtil.setSetting_Boo(AllWorkActivity.this, "first_zuoyewenda", false);
				}
			});

		} else {
			if (view != null) {
				view.setVisibility(View.GONE);
				view = null;
			}
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen while the overlay still shows counts as dismissing it: the bitmap is
		// recycled and the flag is stored false, so it never shows again.
		if (view != null) {
			view.setVisibility(View.GONE);
			view = null;
			UtilMethod.recycleBitmap(mBitmap);
			SettingUtil.setSetting_Boo(AllWorkActivity.this, "first_zuoyewenda", false);
		}
	}
	
	private void setTitle(){
		if (visiable) {
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.nav_arrow_up,0);
			
		}else{
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.nav_arrow_down,0);
		}
	}
	
	@Override
    protected RelativeLayout.LayoutParams onCreateTitleTextViewLayoutParams() {
        RelativeLayout.LayoutParams rlLayout = new RelativeLayout.LayoutParams(
                                                 RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                 RelativeLayout.LayoutParams.MATCH_PARENT);
        rlLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        return rlLayout;
    }
	 
	/**
	 * Only the no-more case changes the footer; when hasmore is true the footer keeps whatever
	 * text and color it already had.
	 */
	private void setBottomText(boolean hasmore) {
		if (bottomLoadTextView == null) {
			bottomLoadTextView = (TextView) findViewById(R.id.tv);
		}
		if (!hasmore) {
			bottomLoadTextView.setText(R.string.bottom_load_nomore);
			bottomLoadTextView
					.setTextColor(getResources().getColor(R.color.normal_gray));
		}
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		// A plain pull-down drops any search or course filter, so later bottom loads page the
		// unfiltered list.
		if (refresh) {
			filter = new Object[] { "", "", "" };
			pushEventRefresh(FLEventCode.HTTP_WorkList);
		}
		hideKeyBord(editSearch);
		mListView.hideBottomView();
		refresh = true;
		isLoading = true;
	}
	
		/**
		 * Takes keyword, course id, status, offset and size; the request is posted 500 ms later on
		 * the calling thread's looper, while the filter is stored at once.
		 */
		public void onStartRun(final Object... params) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					pushEventRefresh(FLEventCode.HTTP_WorkList, params);
				}
			}, 500);
			filter = params;
			isLoading = true;
			refresh = false;
			// Because refresh is false here, a pull-down callback that runs next skips its
			// unfiltered request, keeps this filter and then sets refresh back to true.
			mListView.startRun();
	}
	
	protected void onTitleClick() {
		hideKeyBord(editSearch);
		visiable = !visiable;
		setTitle();
		if (visiable) {
			selectArea.setVisibility(View.VISIBLE);
		} else {
			selectArea.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
        // Each bottom load asks for the next size items from the offset returned by the last
        // response, with the keyword, course and status of the last query.
        pushEventLoad(FLEventCode.HTTP_WorkList, filter[0], filter[1], filter[2],
				offset, size);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A left click only moves the selection and resets the status column to "all"; it sends no
		// query, and clicking the already selected course does nothing.
		if (parent == leftlv) {
			if (leftAdapter.selecte != position) {
				leftAdapter.selecte = position;
				rightAdapter.selected = 0;
				onLeftListSelectedChanged(position);
				leftAdapter.notifyDataSetChanged();
			}
		} else if (parent == rightlv) {
			// A right click always queries, even when the same status is clicked again.
			rightAdapter.selected = position;
			onRightListSelectedChanged(parent, position);		
		}else if (parent == mListView) {
			WorkItem item = (WorkItem) parent.getItemAtPosition(position);
			if (item != null) {
				// The position passed here is the one later returned in param 1 of HTTP_WorkDel
				// and HTTP_WorkKnow results.
				WorkDetailActivity.launch(this, item.getId(),position);
			}
		}else {
			super.onItemClick(parent, view, position, id);
		}
	}
	
	private void onLeftListSelectedChanged(int position) {
		leftSelected = position;
		rightSelected = 0;
		// 修改右边Item的内容
		rightAdapter.replaceAll(rightSub);
	}

	private void onRightListSelectedChanged(AdapterView<?> parent, int position) {
		rightSelected = position;
		rightAdapter.notifyDataSetChanged();
		pushEventSelect();
		hideSelectArea();
	}
	
	private void hideSelectArea() {
		visiable = false;
		setTitle();
		selectArea.setVisibility(View.INVISIBLE);
	}
	

	public void hideKeyBord(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}
	
	private void pushEventSelect(){
        // Needs a non-empty clist and a set rightSub, which getCourseItems fills together. For
        // example, with rightSelected 2 the title becomes the course name, "-" and the knowedwork
        // text, and the request asks for status "1" from offset 0.
        String courseId = clist.get(leftSelected).getId();
        mTextViewTitle.setText(clist.get(leftSelected).getName());
		if (rightSelected >0) {
			mTextViewTitle.append("-"+rightSub.get(rightSelected).getName());
		}
	     onStartRun("", courseId, rightSub.get(rightSelected).getId(),0,size);	
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		isLoading = false;
		if(event.getEventCode() == FLEventCode.HTTP_WorkList){
			if(event.isSuccess()){
				// After a successful list load, HTTP_GETNEW is pushed with "0".
				AndroidEventManager.getInstance().pushEvent(FLEventCode.HTTP_GETNEW, "0");
			}else{
				if (mTextViewNoResult != null) {
					mTextViewNoResult.setText(getString(R.string.search_no_problem));
				}
			}
		}else if (event.getEventCode() == FLEventCode.PostComplete) {

			// Param 0 is the post's success flag and param 1 its course id, which defaults to "1"
			// when absent.
			boolean res = (Boolean) event.getParamAtIndex(0);
			String mcourseId = "1";
			if (event.getParamAtIndex(1)!=null) {
				mcourseId = (String) event.getParamAtIndex(1);
			}
			// After a successful post, the list is re-queried only if the post's course is the one
			// shown or "all" is selected, and the status filter is not index 1 (unknown): posts are
			// sent with is_know "1".
			if (res && !clist.isEmpty()) {
				if (mcourseId.equals(clist.get(leftSelected).getId())
						//用户选择全部
						|| leftSelected == 0) {
					if (rightSelected != 1) {
						pushEventSelect();
					}
				}

		
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_WorkDel){
			if (event.isSuccess()) {
				// The event position is one greater than the adapter index: position 1 removes the
				// first item.
				int pos = (int) event.getParamAtIndex(1);
				List<WorkItem> allItem = wAdapter.getAllItem();
				allItem.remove(pos-1);
				wAdapter.notifyDataSetChanged();
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_WorkKnow){
			if (event.isSuccess()) {
				int pos = (int) event.getParamAtIndex(1);
				String isKnow = (String) event.getParamAtIndex(2);
				List<WorkItem> allItem = wAdapter.getAllItem();
				// The same position rule as for deletion applies; only the item's is_know value
				// changes, with no new request.
				allItem.get(pos-1).setIs_know(isKnow);
				wAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		updateData(false, event);
	}
	
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		updateData(true, event);
	}
	
	@Override
	public void onClick(View v) {
		if (!isLoading) {
			if (v == mTextViewTitle) {
				onTitleClick();
			} else if (v == searchBtn) {
				String str = editSearch.getText().toString().trim();
				if (str == null || str.equals("")) {
					mToastManager.show(R.string.input_null);
				} else {
		                // A search clears the course and status slots, so later bottom loads page
		                // the keyword-only results.
		                onStartRun(str, "", "", 0,size);
				}
			} else if (v == selectArea) {
				onTitleClick();
			} 
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		// An open filter panel is closed first so it is not left open behind the editor.
		if (selectArea.getVisibility() == View.VISIBLE) {
			onTitleClick();
		}
		EditPostActivity1.launch(this, FLEventCode.HTTP_WorkPost, titleres);
		super.onTitleRightButtonClicked(v);
	}
	
	public static void launch(Activity act) {
		act.startActivity(new Intent(act, AllWorkActivity.class));
		// The transition is applied through act.getParent(), so act must be hosted in a parent
		// activity.
		act.getParent().overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
	}
	

	   @Override
	    public void onBackPressed() {
		   super.onBackPressed();
			overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
	   }
	   
	private void updateData(boolean isRefresh, Event event) {
		isLoading = false;
		// Return params: 0 is hasMore, 1 is the next offset, 2 is the page of WorkItem (may be
		// null) and 3 is the course list (may be null).
		boolean hasMore = (Boolean) event.getReturnParamAtIndex(0);
		mListView.hasMoreLoad(hasMore);
		setBottomText(hasMore);
		offset = (Integer) event.getReturnParamAtIndex(1);
		if (event.getReturnParamAtIndex(2)!=null) {
			List<WorkItem> l = (List<WorkItem>) event.getReturnParamAtIndex(2);
			if (isRefresh) {
				// The list is cleared only when a page arrived, so a refresh that returns no page
				// keeps the old items on screen.
				wAdapter.clear();
			}
			wAdapter.addAll(l);
		}
		if (event.getReturnParamAtIndex(3)!=null) {
			getCourseItems((List<CourseItem>) event.getReturnParamAtIndex(3));
		}
	}
	
	
	private void getCourseItems(List<CourseItem> clist) {
		// The left adapter's selection index is not reset here, so after a reload the highlighted
		// row keeps its old position in the new list.
		this.clist.clear();
		
		CourseItem item=new CourseItem(this);
		this.clist.add(item);
		this.clist.addAll(clist);
		 leftAdapter.replaceAll(this.clist);
		 
		 // A fresh status list replaces rightSub on every course reload.
		 rightSub = getClassStausArray();
		 rightAdapter.replaceAll(rightSub);
		 
	}
	
	@Override
	protected void onShowNoResultView() {
		super.onShowNoResultView();
		mTextViewNoResult.setText(getString(R.string.search_no_problem));
	}
	
	
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		// Passes a new timestamped .jpg path under the external cache "choosepic" folder, together
		// with the chosen file's path, to FileHelper.copyFile.
		File file = new File(SystemUtils.getExternalCachePath(
				XApplication.getApplication()) + File.separator + "choosepic");
		File chooseFile = new File(file.getAbsolutePath() + File.separator
				+ System.currentTimeMillis() + ".jpg");
		FileHelper.copyFile(chooseFile.getAbsolutePath(), filePath);
	}
	
	private List<NameObject> getClassStausArray() {
		List<NameObject> res = new ArrayList<NameObject>();
		// Status ids sent to the server: "2" for all, "0" for unknown and "1" for known; their
		// order sets the meaning of rightSelected.
		res.add(new NameObject("2", getString(R.string.allwork)));
		res.add(new NameObject("0", getString(R.string.unknowwork)));
		res.add(new NameObject("1", getString(R.string.knowedwork)));
		return res;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideKeyBord(editSearch);
		// Returning false lets the list still handle the touch and scroll after the keyboard is
		// hidden.
		return false;
	}
	
	class LeftAdapter extends SetBaseAdapter<CourseItem> {

		private int selecte=0;
		/**
		 * 根据selecte改变字体颜色 学科
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_problem_left_text, null);
				text = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(text);
			} else {
				text = (TextView) convertView.getTag();
			}
			CourseItem item = (CourseItem) getItem(position);
			text.setText(item.getName());

			// Both colors are set every time because convertView is recycled and may still carry
			// the previous row's highlight.
			if (selecte == position) {
				text.setTextColor(Color.rgb(255, 112, 0));
			} else {
				text.setTextColor(Color.rgb(20, 20, 20));
			}
			return convertView;
		}

	}

	class RightAdapter extends SetBaseAdapter<NameObject> {

		private int selected=0;

		@Override
		public int getCount() {
			// Shows no rows until a course list has arrived, which also keeps getView from reading
			// the still-null rightSub.
			return clist.size() > 0 ? rightSub.size() : 0;
		}

		/**
		 * 作业子文件夹
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_problem_right_text, null);
				text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(text);
			} else {
				text = (TextView) convertView.getTag();
			}
			NameObject item = (NameObject) getItem(position);
			text.setText(item.getName());
			if (selected == position) {
				text.setTextColor(Color.rgb(255, 112, 0));
			} else {
				text.setTextColor(Color.rgb(20, 20, 20));
			}
			return convertView;
		}
	}
	
	private OnClickListener itemsOnClick = new OnClickListener(){
		public void onClick(View v) {
			// The popup is dismissed first; then the clicked id chooses between the camera and the
			// picture picker, and any other id only closes the popup.
			mPopupWindow.dismiss();
			switch(v.getId()){
			case R.id.btn_headpic_photo:
				launchCamera(false,true);
				break;
			case R.id.btn_headpic_select:
				launchPictureChoose(true);
				break;
			}
		}
	};
}
