/*
 * Hosts a tabbed pager of video courseware categories inside an ActivityGroup. onCreate builds the
 * title bar, links the ViewPager to a TabPageIndicator, requests the courseware list through the
 * event manager and shows a counted loading overlay, which onEventRunEnd dismisses when the result
 * arrives. Each page is the decor view of a SingleCoursewareDetailActivity started by the local
 * activity manager, with its position string as the id. A search bar swaps places with the
 * indicator through the static currentIsSearch flag. A search click stores the key in the static
 * current_searchKey and sends an "ACTION_SEARCH_VIDEO" broadcast. A first-run guide image is shown
 * until it is clicked or the activity pauses.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolin.xuexibang.util.SettingUtil;
import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.VideoCourseware;
import com.garbenor.fangli.view.FLBaseUIFactory;
import com.garbenor.fangli.view.viewpagerindicator.TabPageIndicator;
import com.garbenor.fanglijy.R;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoCoursewareActivity extends ActivityGroup implements OnClickListener,EventManager.OnEventListener{

	protected AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	protected FrameLayout mViewXProgressDialog;
	protected boolean mIsXProgressDialogShowing = false;
	/**
	 * Counts showXProgressDialog calls not yet matched by a dismiss; the overlay is removed only
	 * when dismissXProgressDialog brings this back to zero.
	 */
	protected int mXProgressDialogShowCount = 0;
	private ViewPager mViewPager;
	private GroupPagerAdapter mGroupPagerAdapter;
	private TabPageIndicator mTabPageIndicator;
	protected ImageView mViewBack;
	protected ImageView mViewSearch;
	protected TextView mTextViewTitle;
	protected ImageView mTextViewRight;
	private RelativeLayout searchRL;
	public static String currentClass_id = "0";
	/**
	 * Static, so the search or tab mode outlives the activity: onCreate reads it through
	 * changeView, and a reopened screen starts in the mode last chosen.
	 */
	public static boolean currentIsSearch = false;
	private Bitmap mBitmap;
	private TextView searchTV;
	private EditText searchET;
	private List<VideoCourseware> searchCoursewares = new ArrayList<VideoCourseware>();
	/**
	 * The search broadcast carries no extras, so this static field is the only place the shown
	 * code publishes the entered key.
	 */
	public static String current_searchKey;
	/**
	 * First-run guide overlay. It is set to null once dismissed, so onPause does not repeat the
	 * bitmap recycling and setting update.
	 */
	private View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY",this.getClass().getName());
		setContentView(R.layout.activity_videocourseware);
		
		searchRL = (RelativeLayout) findViewById(R.id.search_video_rl);
			
		RelativeLayout rightTitle = (RelativeLayout) findViewById(R.id.viewTitle);

		FLBaseUIFactory f = new FLBaseUIFactory(this);
		// title
		{
			mTextViewTitle = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_title, null);
			mTextViewTitle.setText(R.string.study_videoclass_title);
			rightTitle.addView(mTextViewTitle,new RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.leftMargin=f.getTitleBackButtonLeftMargin();
			lp.topMargin=f.getTitleBackButtonTopMargin();
			ImageView back = (ImageView) f.createTitleBackButton();
			rightTitle.addView(back, lp);	
			mViewBack = back;
			mViewBack.setOnClickListener(this);
		
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl.rightMargin=f.getTitleRightTextButtonRightMargint();
			rl.topMargin=f.getTitleRightTextButtonTopMargine();
			ImageView iv = new ImageView(this);                                         
			iv.setImageResource(R.drawable.search_iction);
			iv.setPadding(20, 20, 20, 20);
			rightTitle.addView(iv, rl);	
			mViewSearch = iv;
			mViewSearch.setOnClickListener(this);
					
			// Aligns to the same right edge as the search icon but uses a separate right-margin
			// value from the factory, so the two icons sit at different offsets.
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rp.rightMargin=f.getTitleRightTextButtonRightMargine();
			rp.topMargin=f.getTitleRightTextButtonTopMargine();
			ImageView mImageView = new ImageView(this);
			mImageView.setImageResource(R.drawable.videocourseware);
			mImageView.setPadding(20, 20, 20, 20);
			rightTitle.addView(mImageView, rp);	
			mTextViewRight = mImageView;
			mTextViewRight.setOnClickListener(this);
		}
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mGroupPagerAdapter = new GroupPagerAdapter();
		mViewPager.setAdapter(mGroupPagerAdapter);
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mTabPageIndicator.setViewPager(mViewPager);
		
		searchTV = (TextView) findViewById(R.id.search_tv);
		searchTV.setOnClickListener(this);
		
		searchET = (EditText) findViewById(R.id.search_et);
		
		// Applies the static search flag before any data loads, so a restored search mode shows
		// the search bar straight away.
		changeView();

		// The result comes back in onEventRunEnd, which makes the one dismiss call that balances
		// the show on the next line.
		mEventManager.pushEventEx(FLEventCode.HTTP_GetVideoCourseware, this);
		showXProgressDialog();
		
		view = findViewById(R.id.first_dialog_shipinkejian);
		// The setting defaults to true, so the guide appears on first launch until a click or
		// onPause stores false.
		if(SettingUtil.getSetting_Boo(this, "first_shipinkecheng", true)){
			mBitmap = UtilMethod.readBitMap(this, R.drawable.shipinkejian);
			view.setVisibility(View.VISIBLE);
			view.setBackgroundDrawable(new BitmapDrawable(mBitmap));
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					view.setVisibility(View.GONE);
					// Nulling the view marks the guide as handled, so onPause skips its cleanup.
					view=null;
					UtilMethod.recycleBitmap(mBitmap);
					SettingUtil.setSetting_Boo(VideoCoursewareActivity.this, "first_shipinkecheng", false);
					Toast.makeText(VideoCoursewareActivity.this, getString(R.string.dialog_wifi), Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			if(view!=null){
				view.setVisibility(View.GONE);
				view=null;			
			}
			Toast.makeText(this, getString(R.string.dialog_wifi), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// If the user leaves while the guide is still visible, it is hidden, its bitmap is
		// recycled and the flag is cleared, so it never shows again.
		if(view!=null){
			view.setVisibility(View.GONE);
			view=null;
			UtilMethod.recycleBitmap(mBitmap);
			SettingUtil.setSetting_Boo(VideoCoursewareActivity.this, "first_shipinkecheng", false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls dismiss once for each outstanding show, so the overlay added to the window manager
		// is removed before the activity goes away.
		while (mXProgressDialogShowCount > 0) {
			dismissXProgressDialog();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == mViewBack){
			searchRL.setVisibility(View.GONE);
			mTabPageIndicator.setVisibility(View.VISIBLE);
			finish();
		} else if(v == mTextViewRight){
			VideoCoursewareFavoritesActivity.launch(this);
		}else if(v == mViewSearch){
			// Flips the shared flag, and changeView then swaps the search bar and the tab
			// indicator.
			currentIsSearch = !currentIsSearch;
			changeView();
		} else if(v == searchTV){//搜索
			current_searchKey = searchET.getText().toString();
			// Keys are checked twice. For "a b", trim gives "a b" with a space at index 1, so
			// indexOf rejects it. For "   ", trim gives "", which passes indexOf but then matches
			// " +" and gets the empty-key toast. For " ab ", trim gives "ab", which passes both
			// checks.
			if (indexOf(current_searchKey)){
				if (!TextUtils.isEmpty(current_searchKey) && !current_searchKey.matches(" +")){
					Intent intent = new Intent("ACTION_SEARCH_VIDEO");
					sendBroadcast(intent);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					Log.i("info", "发送成功");
				}else{
					Toast.makeText(VideoCoursewareActivity.this,"不能为空.请输入要搜索的关键字",Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Returns true when the trimmed key contains no space character, and shows a toast otherwise.
	 * Only ' ' is tested, so tabs and other whitespace pass.
	 */
	private boolean indexOf(String key) {
		boolean flag = true;
		int j = key.trim().indexOf(" ");
		if (j != -1) {
			flag = false;
			Toast.makeText(VideoCoursewareActivity.this,"搜索关键字,不能有空格",Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		int ncode = event.getEventCode();
		// Other event codes are ignored. The dismiss here balances the single show made in
		// onCreate.
		if(ncode == FLEventCode.HTTP_GetVideoCourseware){
			dismissXProgressDialog();
			if(event.isSuccess()){
				List<VideoCourseware> mVideoCoursewares = (List<VideoCourseware>)event.getReturnParamAtIndex(0);
				// Both the adapter and the indicator must be notified: the pager rebuilds pages
				// and the indicator rebuilds its tabs from getPageTitle.
				mGroupPagerAdapter.setList(mVideoCoursewares);
				mGroupPagerAdapter.notifyDataSetChanged();
				mTabPageIndicator.notifyDataSetChanged();
			}else{
				ToastManager.getInstance(this).show(R.string.toast_disconnect);
			}
		}
	}
	
	protected void showXProgressDialog(){
		// The counter rises on every call, but the view is built and added only on the first call
		// while no overlay is showing.
		++mXProgressDialogShowCount;
		if(!mIsXProgressDialogShowing){
			// When the activity is embedded in a parent, the parent's context and window manager
			// are used, so the overlay attaches to the parent's window.
			Context context = getParent()==null?this:getParent();
			FrameLayout layout = new FrameLayout(context);
			layout.setBackgroundColor(0x90000000);
			layout.setBackgroundResource(R.drawable.loading_bg);
			ProgressBar pb = onCreateXProgressBar();
			// Subclasses may override onCreateXProgressBar and return null, so a default
			// indeterminate bar is created here.
			if(pb == null){
				pb = new ProgressBar(context);
				pb.setIndeterminate(true);
			}
			int pbSize = LayoutParams.WRAP_CONTENT;
			FrameLayout.LayoutParams lpPb = new FrameLayout.LayoutParams(pbSize, pbSize);
			lpPb.gravity	= Gravity.CENTER;
			layout.addView(pb,lpPb);
			
			// A 70 dp square centered on screen. FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let
			// key focus and touches outside the square still reach the activity.
			int size = SystemUtils.dipToPixel(this, 70);
			WindowManager manager = getParent()==null?getWindowManager():getParent().getWindowManager();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size,WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
					PixelFormat.RGBA_8888);
			lp.gravity = Gravity.CENTER;
			manager.addView(layout, lp);
			
			mViewXProgressDialog = layout;
			mIsXProgressDialogShowing = true;
		}
	}
	
	protected void dismissXProgressDialog(){
		if(mIsXProgressDialogShowing){
			// Decrements only while the overlay is showing. With two shows the count is 2; the
			// first dismiss leaves 1 and the overlay stays, and the second reaches 0 and removes
			// it.
			if(--mXProgressDialogShowCount == 0){
				WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
				windowManager.removeView(mViewXProgressDialog);
				mViewXProgressDialog = null;
				mIsXProgressDialogShowing = false;
			}
		}
	}
	
	protected ProgressBar onCreateXProgressBar(){
		ProgressBar pb = new ProgressBar(this);
		pb.setIndeterminate(true);
		return pb;
	}
	
	/**
	 * One page per VideoCourseware, each backed by an embedded activity whose window decor view is
	 * the page view.
	 */
	protected class GroupPagerAdapter extends PagerAdapter
	{
		private List<VideoCourseware> mVideoCoursewares;
		
		/**
		 * Caches page views by position. instantiateItem reuses a cached view, and destroyItem
		 * drops it so the next visit starts a new embedded activity.
		 */
		public SparseArray<View> mMapPosToView = new SparseArray<View>();
		
		public void setList(List<VideoCourseware> videoCoursewares){
			mVideoCoursewares = videoCoursewares;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView((View) object);
			mMapPosToView.remove(position);
			// Passes the same position string that getView used as the local activity id.
			FLApplication.destroy(VideoCoursewareActivity.this, String.valueOf(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mMapPosToView.get(position);
			if(v == null){
				v = getView(position);
				mMapPosToView.put(position, v);
			}
			((ViewPager)container).addView(v);
			return v;
		}
		
		protected View getView(int nPos){
			Intent i = new Intent(VideoCoursewareActivity.this,SingleCoursewareDetailActivity.class);
			i.putExtra("VideoCourseware", mVideoCoursewares.get(nPos));
			// The position string is the local activity id, and the VideoCourseware is passed to
			// the embedded activity as the "VideoCourseware" extra.
			return getLocalActivityManager().startActivity(String.valueOf(nPos), i).getDecorView();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page,
			// so a new list never shows stale views.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// Before the list arrives, or when it is null, the pager has no pages.
			return mVideoCoursewares == null?0:mVideoCoursewares.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return mVideoCoursewares.get(position % mVideoCoursewares.size()).getClass_name();
		}
	}
	
	public static void launch(Activity activity){
		Intent intent = new Intent(activity,VideoCoursewareActivity.class);
		activity.startActivity(intent);
	}
	
	private void changeView() {
		// Exactly one of the search bar and the tab indicator is visible at any time.
		if (currentIsSearch) {
			searchRL.setVisibility(View.VISIBLE);
			mTabPageIndicator.setVisibility(View.GONE);
		} else {
			searchRL.setVisibility(View.GONE);
			mTabPageIndicator.setVisibility(View.VISIBLE);
		}
	}
 
}
