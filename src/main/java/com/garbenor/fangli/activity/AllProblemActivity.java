/*
 * Shows a paged list of problems that the user can search by keyword or filter by course and
 * status, using the pull-down and bottom-loading list inherited from BottomLoadActivity. Queries
 * go out as HTTP_GetProblem events whose parameters are search text, course id, status id, offset
 * and page size. Refresh and bottom-load results come back through updateData, which fills the
 * problem adapter and, when present, rebuilds the course (left) and status (right) filter lists.
 * The title toggles the filter panel, and picking a status entry builds a query from the selected
 * course and status. Delete, mark-known and post-complete events patch the shown rows or rerun the
 * current selection.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.adapter.AllProblemAdapter;
import com.garbenor.fangli.httprunner.GetProblemRunner;
import com.garbenor.fangli.modle.CourseItem;
import com.garbenor.fangli.modle.ProblemItem;
import com.garbenor.fanglijy.R;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AllProblemActivity extends BottomLoadActivity implements OnClickListener,OnTouchListener {
	private EditText editSearch;
	private View selectArea;
	private ListView leftlv,rightlv;
	private AllProblemAdapter padapter;
	private Button searchBtn;
	
	private TextView bottomLoadText;
	private LeftAdapter leftAdapter;
	private RightAdapter rightAdapter;
	
	/**
	 * True while a request is in flight; onClick ignores every click while it is set, and
	 * onEventRunEnd and updateData clear it.
	 */
	private boolean isLoading = false; 
	/**
	 * Start of the next page, taken from the last response; onBottomLoad sends it together with
	 * size, which is 5 items per page.
	 */
	private int offset = 0;
	private int size = 5;
	/**
	 * Search text, course id and status id of the last query, in that order; empty strings mean no
	 * filter, as set by the plain pull-down refresh.
	 */
	private Object[] filter = { "", "", "" };
	/**
	 * Indices into clist and rightSub of the current course and status; index 0 of clist is the
	 * default entry added in getCourseItems.
	 */
	private int leftSelected = 0;
	private int rightSelected = 0;
	/**
	 * Set false by the filtered onStartRun so that the next pull-down callback skips its own
	 * unfiltered request; that callback sets it back to true.
	 */
	private boolean refresh = true;
	/**
	 * Whether the filter panel is open; setTitle draws the title arrow from it.
	 */
	private boolean visiable = false;
	private Bitmap mBitmap;
	private View view;
	/**
	 * Status filter entries; null until the first course list arrives in getCourseItems.
	 */
	private List<NameObject> rightSub;
	List<CourseItem> clist = new ArrayList<CourseItem>();
	private String titleres = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		addTextButtonInTitleRight(R.string.upload);
		initControl();
		// Registers the runner for HTTP_GetProblem with the event manager, then listens for its
		// result along with the post-complete, delete and mark-known events handled in
		// onEventRunEnd.
		mEventManager.registerEventRunner(FLEventCode.HTTP_GetProblem, new GetProblemRunner());
		addAndManageEventListener(FLEventCode.HTTP_GetProblem);
		addAndManageEventListener(FLEventCode.PostComplete);
		addAndManageEventListener(FLEventCode.HTTP_ProblemDel);
		addAndManageEventListener(FLEventCode.HTTP_ProblemKnow);
		
	} 
	@Override
	protected void onPause() {
		super.onPause();
		// If the first-run overlay is still showing when the screen pauses, it is dismissed the
		// same way as a tap, so it is shown only once.
		if(view != null){
			view.setVisibility(View.GONE);
			view = null;
			UtilMethod.recycleBitmap(mBitmap);		
			SettingUtil.setSetting_Boo(AllProblemActivity.this, "first_xuexibiji", false);
		}	

	}
	
	@Override 
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = true;
		ba.mActivityLayoutId = R.layout.activity_allproblem;
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.title_allproblem;
	}
	private void initControl(){
		searchBtn = (Button) findViewById(R.id.searchBtn);
		selectArea = findViewById(R.id.problem_select);
		editSearch = (EditText) findViewById(R.id.search_input);
		leftlv = (ListView) findViewById(R.id.leftlv);
		rightlv = (ListView) findViewById(R.id.rightlv);
		selectArea.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		leftlv.setOnItemClickListener(this);
		rightlv.setOnItemClickListener(this);
		leftAdapter = new  LeftAdapter();
		rightAdapter = new RightAdapter();
		padapter = new AllProblemAdapter(this);
		rightlv.setDivider(null);
		leftlv.setDivider(null);
		mListView.setOnTouchListener(this);
		mListView.setIsAutoLoad(false);
		mListView.hasMoreLoad(true);
		mListView.setOnScrollBottomListener(this);
		mListView.setAdapter(padapter);		
		leftlv.setAdapter(leftAdapter);
		rightlv.setAdapter(rightAdapter);	
		setTitle();
		mTextViewTitle.setOnClickListener(this);	
		// Shows the one-time guide overlay while the stored flag is unset (it defaults to true);
		// tapping it hides it, frees its bitmap and stores false.
		if(SettingUtil.getSetting_Boo(this, "first_xuexibiji", true)){
			mBitmap = UtilMethod.readBitMap(this, R.drawable.xuexibiji);
			view = findViewById(R.id.first_dialog_xuexibiji);
			view.setVisibility(View.VISIBLE);
			view.setBackgroundDrawable(new BitmapDrawable(mBitmap));	
		    view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					view.setVisibility(View.GONE);
					view = null;
					UtilMethod.recycleBitmap(mBitmap);
					SettingUtil.setSetting_Boo(AllProblemActivity.this, "first_xuexibiji", false);					
				}
			});
		
		}else 
			if(view != null){
				view.setVisibility(View.GONE);
				view = null;

		    }		
	}
	/**
	 * Points the title arrow up while the panel is open and down while it is closed.
	 */
	private void setTitle(){
		if(visiable){
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_arrow_up, 0);
		}else{
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_arrow_down, 0);
		}
	}
	@Override
	protected android.widget.RelativeLayout.LayoutParams onCreateTitleTextViewLayoutParams() {
		RelativeLayout.LayoutParams rlLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rlLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		return rlLayout;
	}
	/**
	 * Only switches to the no-more text and gray colour; when more pages exist the text is left as
	 * it is.
	 */
	private void setBottomText(boolean hasmore){
		if(bottomLoadText == null){
			bottomLoadText = (TextView)findViewById(R.id.tv);
		}
		if(!hasmore){
			bottomLoadText.setText(R.string.bottom_load_nomore);
			bottomLoadText.setTextColor(getResources().getColor(R.color.normal_gray));
		}
	}
	@Override
	public void onStartRun(PulldownableListView view) {
		if(refresh){
			filter = new Object[] { "", "", "" };
			pushEventRefresh(FLEventCode.HTTP_GetProblem);
		}
		mListView.hideBottomView();
		hideKeyBord(editSearch);
		refresh = true;
		isLoading = true;
	}	
	
	/**
	 * Starts a filtered query: the request is posted 500 ms later through a Handler, while the
	 * filter is stored at once so that bottom loads reuse it. For example, searching abc stores
	 * {abc, "", "", 0, 5}, of which onBottomLoad reads the first three.
	 */
	public void onStartRun(final Object... params) {
		Handler handler = new Handler();
		Runnable run= new Runnable() {
			
			@Override
			public void run() {
				pushEventRefresh(FLEventCode.HTTP_GetProblem,params);			
			}
		};
		handler.postDelayed(run, 500);
		filter = params;
		
		refresh = false;
		isLoading = true;
		mListView.startRun();	
	}
	/**
	 * Hides the keyboard, flips visiable, and shows or hides the panel to match the arrow;
	 * INVISIBLE keeps the panel's layout space.
	 */
	protected void onTitleClick(){
		hideKeyBord(editSearch);
		visiable = !visiable;
		setTitle();
		editSearch.setFocusable(true);
		if(visiable){			
			selectArea.setVisibility(View.VISIBLE);
		}else{
			selectArea.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		isLoading = true;
		// Loads the next page from the offset returned by the last response, with the search,
		// course and status of the last query.
		pushEventLoad(FLEventCode.HTTP_GetProblem, filter[0], filter[1], filter[2], offset, size);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Tapping the course that is already selected does nothing; a new course resets the status
		// highlight to the first entry but sends no query until a status is picked.
		if(parent == leftlv){
			if(leftAdapter.selecte != position){
				leftAdapter.selecte = position;
				rightAdapter.selected = 0;
				onLeftListSelectedChanged(position);
			    leftAdapter.notifyDataSetChanged();
			}
		}else if(parent == rightlv){
			rightAdapter.selected = position;
			onRightListSelectedChanged(parent, position);
			
		}else if(parent == mListView){
			ProblemItem item = (ProblemItem) parent.getItemAtPosition(position);
			// Rows without an item are skipped; otherwise the detail screen gets the item id and
			// the list position.
			if(item != null){
				 ProblemDetailActivity.launch(this, item.getId(),position);
			}
		}else{
			super.onItemClick(parent, view, position, id);
		}
	}
	/**
	 * The right list always holds the same three status entries, so a new course only resets the
	 * status index and reloads them.
	 */
	private void onLeftListSelectedChanged(int position) {
		leftSelected = position;
		rightSelected = 0;
		rightAdapter.replaceAll(rightSub);
	}
	private void onRightListSelectedChanged(AdapterView<?> parent, int position) {
		rightSelected = position;
		rightAdapter.notifyDataSetChanged();
		pushEventSelect();
		hideSelectArea();
	}
	private void hideSelectArea(){
		visiable = false;
		setTitle();
		selectArea.setVisibility(View.INVISIBLE);
	}
	public void hideKeyBord(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}
	/**
	 * Sets the title to the course name, plus a dash and the status name when a status other than
	 * the first is chosen, then queries with no search text, the course id and the status id from
	 * offset 0. For example, a course named Math with status index 1 gives the title Math-
	 * followed by that status's name.
	 */
	private void pushEventSelect(){
		String courseId = clist.get(leftSelected).getId();
		mTextViewTitle.setText(clist.get(leftSelected).getName());
		if(rightSelected > 0){
			mTextViewTitle.append("-" + rightSub.get(rightSelected).getName());
		}
		onStartRun("",courseId, rightSub.get(rightSelected).getId(), 0, size);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		isLoading = false;
		if(event.getEventCode() == FLEventCode.HTTP_GetProblem){
			// A failed problem query only changes the no-result text; the list itself is filled in
			// updateData.
			if(!event.isSuccess()){
				if(mTextViewNoResult != null)
						mTextViewNoResult.setText(getString(R.string.search_no_problem));
			}			
		}else if(event.getEventCode() == FLEventCode.PostComplete){
			// Reruns the current selection after a successful post when the posted course is the
			// one shown (the course id defaults to "1" when missing) or the default first entry is
			// selected, and the status index is not 1.
			boolean res = (Boolean) event.getParamAtIndex(0);
			String mcourseId = "1";
			if(event.getParamAtIndex(1) != null){
				mcourseId = (String) event.getParamAtIndex(1);
			}	
			if(res && clist.size() > leftSelected && (mcourseId.equals(clist.get(leftSelected).getId()) || leftSelected ==0)&&rightSelected!=1){
				pushEventSelect(); 
			}

		}else if(event.getEventCode() == FLEventCode.HTTP_ProblemDel){
			if(event.isSuccess()){
				// The event's position is one above the adapter index, so position 3 removes the
				// item at index 2.
				int pos = (Integer) event.getParamAtIndex(1);
				List<ProblemItem> allItem = padapter.getAllItem();
				allItem.remove(pos - 1);
				padapter.notifyDataSetChanged();
			}
			
		}else if(event.getEventCode() == FLEventCode.HTTP_ProblemKnow){
			if(event.isSuccess()){
				// Uses the same offset as deletion: the known flag from parameter 2 is set on item
				// pos-1, and the rows are redrawn.
				int pos = (Integer) event.getParamAtIndex(1);
				String isKnow = (String) event.getParamAtIndex(2);
				List<ProblemItem> allItem = padapter.getAllItem();
				allItem.get(pos-1).setIs_know(isKnow);
				padapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		updateData(false,event);
	}
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		updateData(true,event);
	}
	
	@Override
	public void onClick(View v) {
		// The search button queries by text alone and clears the course and status filters; an
		// empty trimmed text shows a toast instead.
		if(isLoading)
			return;
		if(v == mTextViewTitle){
			onTitleClick();
		}else if(v == searchBtn){
			String str = editSearch.getText().toString().trim();
			if(str != null && !str.equals(""))
				onStartRun(str, "", "", 0, size);
			else
				mToastManager.show(R.string.input_null);
		
		}else if(v == selectArea){
			onTitleClick();
		}
	}
	@Override
	protected void onTitleRightButtonClicked(View v) { 
		if(selectArea.getVisibility() == View.VISIBLE){
			onTitleClick();
		}
		EditPostActivity1.launch(this, FLEventCode.HTTP_ProblemPost, titleres);
		super.onTitleRightButtonClicked(v);
	}
	
	class LeftAdapter extends SetBaseAdapter<CourseItem> {
		/**
		 * Index of the highlighted row, drawn orange while the other rows are drawn near black.
		 */
		private int selecte = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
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
			if (selecte == position) {
				text.setTextColor(Color.rgb(255, 112, 0));
			} else {
				text.setTextColor(Color.rgb(20, 20, 20));
			}

			return convertView;
		}

	}
	
		

	class RightAdapter extends SetBaseAdapter<NameObject> {
		private int selected = 0;

		@Override
		public int getCount() {
			return (clist.size() > 0) ? rightSub.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
										R.layout.adapter_problem_right_text, null);
				text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(text);
			} else {
				text = (TextView) convertView.getTag();
			}
			NameObject item =  (NameObject) getItem(position);
			text.setText(item.getName());
			if (selected == position) {
				text.setTextColor(Color.rgb(255, 112, 0));
			} else {
				text.setTextColor(Color.rgb(20, 20, 20));
			}

			return convertView;
		}

	}
	 public static void launch(Activity act) {
	    	act.startActivity(new Intent(act, AllProblemActivity.class));
	        // The slide animation is applied through the caller's parent activity.
	        act.getParent().overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
	    }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
	}
	/**
	 * Return parameters are read by index: 0 is whether more pages exist, 1 is the next offset, 2
	 * is the page of problems and 3 is the course list. A refresh clears the list before adding, a
	 * bottom load appends, and a missing page or course list leaves the current one unchanged.
	 */
	private void updateData(boolean isRefresh,Event event){
		isLoading = false;
		boolean hasMore = (Boolean) event.getReturnParamAtIndex(0);
		mListView.hasMoreLoad(hasMore);
		setBottomText(hasMore);
		offset = (Integer) event.getReturnParamAtIndex(1);
		if(event.getReturnParamAtIndex(2) != null){
			List<ProblemItem> l = (List<ProblemItem>)event.getReturnParamAtIndex(2);	
			if(isRefresh){
				padapter.clear();
			}
			padapter.addAll(l);
		}
		if(event.getReturnParamAtIndex(3) != null){
			
			getCourseItems((List<CourseItem>)event.getReturnParamAtIndex(3));
		}
	}

	
	/**
	 * Puts a default CourseItem built from this activity at index 0, ahead of the received
	 * courses, so leftSelected 0 always means that entry; the status list is then reset.
	 */
	private void getCourseItems(List<CourseItem> list){
		clist.clear();
		CourseItem item = new CourseItem(this);
		clist.add(item);
		clist.addAll(list);
		leftAdapter.replaceAll(clist);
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
		// Builds a timestamped .jpg path under the choosepic folder of the external cache and
		// passes it, with the chosen file's path, to FileHelper.copyFile.
		File file = new File(SystemUtils.getExternalCachePath(XApplication.getApplication())
				+ File.separator + "choosepic");					
		File choosefile = new File(file.getAbsolutePath() + File.separator  
				+System.currentTimeMillis()+".jpg");			
		FileHelper.copyFile(choosefile.getAbsolutePath(), filePath);
			
	}

	/**
	 * Status entries in display order, each pairing the id sent as the status filter with its
	 * label; index 0 is the all-problems entry.
	 */
	private List<NameObject> getClassStausArray() {
		List<NameObject> res = new ArrayList<NameObject>();
		res.add(new NameObject("2", getString(R.string.allproblem)));
		res.add(new NameObject("0", getString(R.string.unknowProblem)));
		res.add(new NameObject("1", getString(R.string.knowProblem)));
		return res;

	}
	
	private MSelectPicPopWindow mPopupWindow;
	private void initPopupWindow() {
		// 初始化
		mPopupWindow = new MSelectPicPopWindow(this, itemsOnClick);
		mPopupWindow.showAtLocation(mListView, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * Popup buttons: one launches the camera and the other the picture chooser, and the popup is
	 * dismissed first in both cases.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			mPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_headpic_photo:
				launchCamera(false, true);
				break;

			case R.id.btn_headpic_select:
				launchPictureChoose(true);			
			break;
			}
		}
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideKeyBord(editSearch);
		return false;
	}

}
