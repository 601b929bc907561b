/*
 * Shows one mood post and its paged reviews in a single list, and lets the user praise it, copy or
 * collect its content, and post a review made of text and an optional picture. A SectionAdapter
 * stacks a one-row header adapter for the mood above the review adapter, and HTTP_GetMoodDetails
 * results fill both: an offset of 0 replaces everything, while a nonzero offset appends a further
 * page. The input bar combines an EditText, a paged expression grid shown once the soft keyboard
 * is hidden, and a picture button. Sending with a picture first pushes HTTP_PostFile, and only
 * that upload's completion, matched by file path, pushes HTTP_MoodReview. The static boll flag,
 * set by the three-argument launch, chooses between the picture button and the expression button
 * and changes how the header lays out grade and course.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.adapter.CircleMoodDetailsAdapter;
import com.garbenor.fangli.adapter.CircleReviewAdapter;
import com.garbenor.fangli.adapter.MoodDetailsMenuItemAdapter;
import com.garbenor.fangli.modle.AddCollection;
import com.garbenor.fangli.modle.CircleMood;
import com.garbenor.fangli.modle.CircleReview;
import com.garbenor.fangli.modle.User;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PageIndicator;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable is used to show the expression panel after a delay, and OnChildViewClickListener
 * receives taps on pictures and avatars inside review rows.
 */
public class CircleMoodDetailsActivity extends BottomLoadActivity implements View.OnClickListener
	,ViewPager.OnPageChangeListener,Runnable,CircleReviewAdapter.OnChildViewClickListener{
	
	private SectionAdapter mSectionAdapter;
	/**
	 * Offset of the next review page, taken from the server's reply to each HTTP_GetMoodDetails
	 * and sent again by onBottomLoad.
	 */
	private int last = 0;
	/**
	 * Page size sent with every HTTP_GetMoodDetails request.
	 */
	private int size = 20;
	/**
	 * Set only when a page with offset 0 arrives, so it stays null until the first load succeeds.
	 */
	protected CircleMood mCircleMood;

	
	/**
	 * Read from the launch intent and sent with every request about this mood.
	 */
	private String moment_id;
	private MoodTitleAdapter mMoodTitleAdapter;
	private CircleReviewAdapter mCircleReviewAdapter;
	
	/**
	 * Built by the header's long-click handlers and sent by the collect option of showDialog.
	 */
	private AddCollection mAddCollection;
	/**
	 * Raw mood content, with expression codes rather than image spans, copied to the clipboard by
	 * showDialog.
	 */
	private String CopyContent;
	
	//表情
	private FrameLayout express = null;
	private ImageView pic = null;
	private EditText edit = null;
	private Button send = null;
	private ViewPager viewPager = null;
	private PageIndicator indicator = null;
	private InputMethodManager mInputMethodManager = null;
	/**
	 * True only after run() has shown the expression panel; the code paths that hide the panel
	 * through the edit box or a reply choice reset it.
	 */
	private Boolean expressvisible = false;
	
	/**
	 * When true, the next send replies to mCircleReview. Tapping a review row sets it, and tapping
	 * the header's comment label clears it.
	 */
	private boolean isReviewOther = false;
	/**
	 * Trimmed text captured at send time and kept so the upload completion handler can post it
	 * with the picture.
	 */
	private String content;
	private ImageView edit_photo;
	/**
	 * Local path of the chosen picture. Null or empty means a text-only review. It is also
	 * compared with the path of each finished HTTP_PostFile event.
	 */
	private String filePat;
	private MSelectPicPopWindow mPopupWindow;
	private ArrayList<String> paths;
	/**
	 * Decides what a tap on the picture button does: true opens the picture chooser, and false
	 * with a chosen picture opens a preview of it.
	 */
	private boolean  photo =  true;
	
	/**
	 * Directory named choosepic under the application's external cache path.
	 */
	private File file = new File( SystemUtils.getExternalCachePath(XApplication.getApplication()) + File.separator+"choosepic");
	
	/**
	 * Each page appended later has any review whose common id matches an entry here removed, and
	 * the list is then cleared.
	 */
	private List<CircleReview> mReviewLst = new ArrayList<CircleReview>();
	private CircleReview mCircleReview;
	
	private User mUser;
	
	/**
	 * Static, so it keeps its value across instances. Only the three-argument launch writes it,
	 * and the two-argument launch reuses whatever value was set before.
	 */
	private static Boolean boll = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		
		// Missing extra leaves moment_id null, and that null is then sent with every request.
		moment_id = getIntent().getStringExtra("moment_id");
		
		// Header section is added first so the mood row always sits above the reviews in the
		// shared list.
		mSectionAdapter = new SectionAdapter();
		mMoodTitleAdapter = new MoodTitleAdapter();
		mSectionAdapter.addSection(mMoodTitleAdapter);
		mCircleReviewAdapter = new CircleReviewAdapter(this,this);
		mSectionAdapter.addSection(mCircleReviewAdapter);
		mListView.setAdapter(mSectionAdapter);
		
		getLocalUser();
		
		
		express = (FrameLayout) findViewById(R.id.express); //表情layout
		express.setVisibility(View.GONE);
		pic = (ImageView)findViewById(R.id.pic);//表情按钮加号
		pic.setOnClickListener(this);
		edit = (EditText) findViewById(R.id.edit);//输入文本
		edit.setOnClickListener(this);
		send = (Button) findViewById(R.id.send);
		edit_photo = (ImageView)findViewById(R.id.edit_photo);
		edit_photo.setOnClickListener(this);
		send.setOnClickListener(this);
		
		//表情
		viewPager = (ViewPager) findViewById(R.id.vpExpression);
		indicator = (PageIndicator) findViewById(R.id.pageIndicator);
		viewPager.setOnPageChangeListener(this);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// With boll set, the picture button replaces the expression button in the input bar.
		if(boll){
		   edit_photo.setVisibility(View.VISIBLE);	
		   pic.setVisibility(View.GONE);
		}else{
		   edit_photo.setVisibility(View.GONE);	
		   pic.setVisibility(View.VISIBLE);
		}
		// Page count is a ceiling division over the expression ids, e.g. 50 ids with 23 per page
		// gives 50/23 = 2 with a remainder of 4, so 3 pages.
		final int[] nResIds = ExpressionCoding.getExpressionResIds();
		int nPageCount = nResIds.length / ExpressionPagerAdapter.PAGE_ITEM_COUNT;
		if (nResIds.length % ExpressionPagerAdapter.PAGE_ITEM_COUNT > 0) {
			nPageCount++;
		}
		CommonPagerAdapter pagerAdapter = new ExpressionPagerAdapter(this);
		pagerAdapter.setPageCount(nPageCount);
		indicator.setSelectColor(0xFF6F8536);
		indicator.setNormalColor(0xFFAFAFAF);
		indicator.setPageCount(nPageCount);
		indicator.setPageCurrent(0);
		viewPager.setAdapter(pagerAdapter);
		
		
		// Registers the events whose results are handled in onEventRunEnd.
		addAndManageEventListener(EventCode.HTTP_PostFile);
		
		addAndManageEventListener(FLEventCode.HTTP_GetMoodDetails);
		
		addAndManageEventListener(FLEventCode.HTTP_DeleteMood);
		
		addAndManageEventListener(FLEventCode.HTTP_MoodReview);
		
		addAndManageEventListener(FLEventCode.HTTP_PraiseMoments);
	}
	
	
	
	
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Adds the back button and the mood-details title through the base activity's attributes.
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.mood_details;
	}
	
	/**
	 * Hides the keyboard first, then posts run() 200 ms later so the panel appears after the
	 * keyboard has left rather than alongside it.
	 */
	private void showExpress(){
		if(mInputMethodManager.isActive()){
			mInputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
		express.postDelayed(this,200);
	}
	
	/**
	 * Grid cell adapter whose items are drawable ids; the id 0 draws the delete icon instead of an
	 * expression.
	 */
	protected static class ExpressionImageAdapter extends SetBaseAdapter<Integer>{

		private int mSize;
		private Context mContext;
		
		public ExpressionImageAdapter(Context context){
			mContext = context;
			// Default cell size is 32 dp in pixels. setImageSize affects only cells created
			// afterwards, because recycled cells keep the layout params they were created with.
			mSize = SystemUtils.dipToPixel(context, 32);
		}
		
		public void setImageSize(int size){
			mSize = size;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = new ImageView(mContext);
				convertView.setLayoutParams(new AbsListView.LayoutParams(mSize,mSize));
			}
			Integer id = (Integer) getItem(position);
			ImageView imageView = (ImageView) convertView;
			if(id == 0){
				imageView.setImageResource(R.drawable.emotion_del);
			}else{
				imageView.setImageResource(id);
			}
			return imageView;
		}
		
	}
	
	/**
	 * Each page is an 8-column grid holding 23 expressions plus one delete cell, i.e. three full
	 * rows of 8.
	 */
	protected class ExpressionPagerAdapter extends CommonPagerAdapter{
		
		public static final int SIZE = 32;
		/**
		 * 24 cells per page minus the one reserved for the delete cell.
		 */
		public static final int PAGE_ITEM_COUNT = (12 * 2) - 1;
		
		public Context mContext;
		public ExpressionPagerAdapter(Context context) {
			mContext = context;
		}

		@Override
		protected View getView(View v, int nPos) {
			ExpressionImageAdapter adapter;
			if(v == null){
				Context context = mContext;
				GridView gridView = new GridView(context);
				gridView.setColumnWidth(SystemUtils.dipToPixel(context, SIZE));
				gridView.setNumColumns(8);
				gridView.setVerticalSpacing(SystemUtils.dipToPixel(context, 10));
				gridView.setCacheColorHint(0);
				gridView.setSelector(new ColorDrawable(0));
				gridView.setStretchMode(GridView.STRETCH_SPACING);
				int nPaddingHorizontal = SystemUtils.dipToPixel(context, 10);
				gridView.setPadding(nPaddingHorizontal, nPaddingHorizontal, nPaddingHorizontal, 0);
				adapter = new ExpressionImageAdapter(context);
				gridView.setAdapter(adapter);
				// Grid taps go to the activity's onItemClick, which tells expressions apart from
				// list rows by their Integer item type.
				gridView.setOnItemClickListener(CircleMoodDetailsActivity.this);
				gridView.setTag(adapter);
				
				v = gridView;
			}else{
				adapter = (ExpressionImageAdapter) v.getTag();
			}
			
			int[] nResIds = ExpressionCoding.getExpressionResIds();
			// Page nPos covers ids from nPos*23 onward, e.g. page 1 covers indices 23 to 45, and
			// the last page is cut short at the array length.
			int nStart = nPos * PAGE_ITEM_COUNT;
			int nEnd = nStart + PAGE_ITEM_COUNT;
			if(nEnd > nResIds.length){
				nEnd = nResIds.length;
			}
			
			// Cleared first because a recycled grid still holds the previous page's ids.
			adapter.clear();
			
			for(int nIndex=nStart;nIndex<nEnd;nIndex++){
				adapter.addItem(nResIds[nIndex]);
			}
			// the last cell of each page is the delete button
			adapter.addItem(0);
			
			return v;
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the dot indicator in step with the expression page the user swiped to.
		indicator.setPageCurrent(arg0);
	}

	@Override
	public void run() {
		// Runs from the 200 ms delayed post in showExpress.
		expressvisible = true;
		express.setVisibility(View.VISIBLE);
	}
	
	/**
	 * One-row header adapter that owns a single pre-inflated view. getView always returns that
	 * view, and its visibility hides the row until setValue receives a loaded mood.
	 */
	protected class MoodTitleAdapter extends SetBaseAdapter<CircleMood>
	implements View.OnClickListener,AdapterView.OnItemLongClickListener,View.OnLongClickListener{
		protected View mConvertView;
		protected CircleImageView mImageViewAvatar;
		protected ImageView mImageViewRole;
		protected TextView mTextViewName;
		protected TextView p_grade;
		protected TextView mTextViewContent;
		protected GridView gvimage;
		protected TextView mTextViewPraise;
		protected TextView mTextViewComment;
		protected TextView course;// 陪读课程
		protected LinearLayout mLayoutPraise;
		protected TextView tex_prices;//全部点赞
		protected boolean isContain = false;
		private CircleImageView praise_iv1;
		private CircleImageView praise_iv2;
		private CircleImageView praise_iv3;
		private CircleImageView praise_iv4;
		private CircleImageView praise_iv5;
		private CircleImageView praise_iv6;
		
		
		@SuppressWarnings("deprecation")
		public MoodTitleAdapter(){
			// Inflated with no parent and reused for every call to getView.
			mConvertView = LayoutInflater.from(CircleMoodDetailsActivity.this).inflate(R.layout.adapter_circlemoodtitle, null);
			mImageViewAvatar = (CircleImageView) mConvertView.findViewById(R.id.ivAvatar);
			mImageViewRole = (ImageView) mConvertView.findViewById(R.id.ivRole);
			mTextViewName = (TextView) mConvertView.findViewById(R.id.tvName);
			p_grade = (TextView) mConvertView.findViewById(R.id.p_grade);
			mTextViewContent = (TextView) mConvertView.findViewById(R.id.tvContent);
			gvimage = (GridView) mConvertView.findViewById(R.id.gvimage);
			mTextViewPraise = (TextView) mConvertView.findViewById(R.id.tvPraise);
			mTextViewComment = (TextView) mConvertView.findViewById(R.id.tvComment);
			course = (TextView) mConvertView.findViewById(R.id.course);
			mLayoutPraise = (LinearLayout) mConvertView.findViewById(R.id.layoutPraise);
			tex_prices = (TextView) mConvertView.findViewById(R.id.tex_prices);
			
			this.praise_iv1 = (CircleImageView) mConvertView
					.findViewById(R.id.img_praise_1);
			this.praise_iv2 = (CircleImageView) mConvertView
					.findViewById(R.id.img_praise_2);
			this.praise_iv3 = (CircleImageView) mConvertView
					.findViewById(R.id.img_praise_3);
			this.praise_iv4 = (CircleImageView) mConvertView
					.findViewById(R.id.img_praise_4);
			this.praise_iv5 = (CircleImageView) mConvertView
					.findViewById(R.id.img_praise_5);
			this.praise_iv6 = (CircleImageView) mConvertView
					.findViewById(R.id.img_praise_6);
			
			// Praise avatars, the praise button, the author avatar and the praise count all go to
			// this adapter's onClick, while the comment label goes to the activity's onClick.
			praise_iv1.setOnClickListener(this);
			praise_iv2.setOnClickListener(this);
			praise_iv3.setOnClickListener(this);
			praise_iv4.setOnClickListener(this);
			praise_iv5.setOnClickListener(this);
			praise_iv6.setOnClickListener(this);
			
			mTextViewPraise.setOnClickListener(this);
			mImageViewAvatar.setOnClickListener(this);
			tex_prices.setOnClickListener(this);
			
			mTextViewContent.setOnLongClickListener(this);
			mTextViewComment.setOnClickListener(CircleMoodDetailsActivity.this);
			
			// Hidden until the first successful details load calls setValue, so an empty header
			// never shows.
			mConvertView.setVisibility(View.GONE);
		}
		
		@SuppressWarnings("deprecation")
		public void setValue(CircleMood circleMood){
			mConvertView.setVisibility(View.VISIBLE);
			
			XApplication.setBitmapEx(mImageViewAvatar,circleMood.getUpic(),R.drawable.default_user_icon);
			mImageViewAvatar.setTag(circleMood);
			mTextViewPraise.setTag(circleMood);
			mTextViewComment.setTag(circleMood);
			tex_prices.setTag(circleMood);
			
			mImageViewRole.setVisibility(View.GONE);
			mTextViewName.setText(circleMood.getUnickname());
			
			// Gender "2" shows the woman icon and any other non-null value shows the man icon. A
			// null gender leaves the name's icon as it was.
			if(circleMood.getGender() != null){
				if("2".equals(circleMood.getGender())){
					mTextViewName.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.woman), null);
				}else{
					mTextViewName.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.man), null);
				}
			}
			// With boll, a separate course line is shown only when both province and grade are
			// present; otherwise p_grade and the course line keep their earlier state. Without
			// boll, the course line is hidden and grade, time and province share one line.
			if(boll){
				if(circleMood.getProvince_abbr() != null && circleMood.getSchool_grade() != null){
					course.setVisibility(View.VISIBLE);
					p_grade.setText(FLUtils.getTimeShow(circleMood.getTime(),false)+"  来自  "+circleMood.getProvince_abbr());
					course.setText(circleMood.getSchool_grade()+"  "+circleMood.getCourse_name());
				}
			}else{
				course.setVisibility(View.GONE);
				if(circleMood.getProvince_abbr() != null && circleMood.getSchool_grade() != null){
				   p_grade.setText(circleMood.getSchool_grade()+" "+FLUtils.getTimeShow(circleMood.getTime(),false)+" 来自  "+circleMood.getProvince_abbr());
				}
			}
			// Expression codes in the content are turned into image spans at 0.6 scale.
			mTextViewContent.setText(ExpressionCoding.spanMessage(CircleMoodDetailsActivity.this, circleMood.getContent(),0.6f,0));
			mTextViewContent.setTag(circleMood);
			
			
			if(!UtilMethod.isNull(String.valueOf(circleMood.getPraise_num()))){
				tex_prices.setText(String.valueOf(circleMood.getPraise_num()));
			}
			
			//是否赞过
			if(circleMood.isIspraise()){
				mTextViewPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.praise_ed), null, null,null);
				mTextViewPraise.setText("赞了");
			}else{
				mTextViewPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.praise), null, null,null);
				mTextViewPraise.setText("赞");
			}
			mTextViewPraise.invalidate();
			
			// A count of 0 or less shows the word for comment instead of a number.
			if(circleMood.getComm_num() > 0){
				mTextViewComment.setText(String.valueOf(circleMood.getComm_num()));
			}else{
				mTextViewComment.setText("评论");
			}
			
			
			setCirclePhotoAdapter(circleMood);
			setCommentIcon(circleMood);
		}
		
		/**
		 * 多张图片
		 * 
		 * @param circleMood
		 */
		private void setCirclePhotoAdapter(final CircleMood circleMood) {
			if (circleMood.getPhotos() != null
					&& circleMood.getPhotos().size() > 0) {
				gvimage.setVisibility(View.VISIBLE);
				CircleMoodDetailsAdapter photoAdapter = new CircleMoodDetailsAdapter(
						CircleMoodDetailsActivity.this, circleMood.getPhotos());
				gvimage.setAdapter(photoAdapter);
				gvimage.setTag(circleMood.getPhotos());
				gvimage
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								ArrayList<CircleMood.Photo> pic_items = (ArrayList<CircleMood.Photo>) circleMood
										.getPhotos();
								ArrayList<String> pics = new ArrayList<String>();
								for (CircleMood.Photo pic : pic_items) {
									pics.add(pic.getPicUrl());
								}
								FullViewPictureActivity
										.launch(
												CircleMoodDetailsActivity.this,
												pics.get((int) id),
												pics,true);
							}
						});
			}
		}
		
		/**
		 * Hides all six praise avatars, then reveals them in list order for the first six praises
		 * and tags each with its Praise, e.g. three praises show avatars 1 to 3. With no praises,
		 * the count label is hidden too.
		 */
		private void setCommentIcon(CircleMood circleMood){
			if(circleMood.getPraises()!= null && circleMood.getPraises().size() > 0){
				tex_prices.setVisibility(View.VISIBLE);
				praise_iv1.setVisibility(View.GONE);
				praise_iv2.setVisibility(View.GONE);
				praise_iv3.setVisibility(View.GONE);
				praise_iv4.setVisibility(View.GONE);
				praise_iv5.setVisibility(View.GONE);
				praise_iv6.setVisibility(View.GONE);
				int i = 0;
				for(CircleMood.Praise praise_item : circleMood.getPraises()){
					if (i == 0) {
						praise_iv1.setVisibility(View.VISIBLE);
						praise_iv1.setTag(praise_item);
						FLApplication.setBitmapEx(praise_iv1, praise_item.getAvatar_thumb(),
								R.drawable.default_user_icon);
					}
					if (i == 1) {
						praise_iv2.setVisibility(View.VISIBLE);
						praise_iv2.setTag(praise_item);
						FLApplication.setBitmapEx(praise_iv2, praise_item.getAvatar_thumb(),
								R.drawable.default_user_icon);
					}
					if (i == 2) {
						praise_iv3.setVisibility(View.VISIBLE);
						praise_iv3.setTag(praise_item);
						FLApplication.setBitmapEx(praise_iv3, praise_item.getAvatar_thumb(),
								R.drawable.default_user_icon);
					}
					if (i == 3) {
						praise_iv4.setVisibility(View.VISIBLE);
						praise_iv4.setTag(praise_item);
						FLApplication.setBitmapEx(praise_iv4, praise_item.getAvatar_thumb(),
								R.drawable.default_user_icon);
					}
					if (i == 4) {
						praise_iv5.setVisibility(View.VISIBLE);
						praise_iv5.setTag(praise_item);
						FLApplication.setBitmapEx(praise_iv5, praise_item.getAvatar_thumb(),
								R.drawable.default_user_icon);
					}
					if (i == 5) {
						praise_iv6.setVisibility(View.VISIBLE);
						praise_iv6.setTag(praise_item);
						FLApplication.setBitmapEx(praise_iv6, praise_item.getAvatar_thumb(),
								R.drawable.default_user_icon);
					}
					if (i > 5) {
						break;
					}
				    i++;
				}
			}else{
				tex_prices.setVisibility(View.GONE);
				praise_iv1.setVisibility(View.GONE);
				praise_iv2.setVisibility(View.GONE);
				praise_iv3.setVisibility(View.GONE);
				praise_iv4.setVisibility(View.GONE);
				praise_iv5.setVisibility(View.GONE);
				praise_iv6.setVisibility(View.GONE);
			}
			
		}

		@Override
		public int getCount() {
			// Always one row, so the header section keeps its place in the list even before data
			// arrives.
			return 1;
		}

		@Override
		public CircleMood getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}

		@Override
		public void onClick(View v) {
			if(v == mTextViewPraise){//赞
				pushEvent(FLEventCode.HTTP_PraiseMoments,moment_id);
			}  else if(v == mImageViewAvatar){
				if(mCircleMood != null){
					CircleHomePageActivity.launch(CircleMoodDetailsActivity.this,mCircleMood.getUser_id());
				}
			}else if(v == tex_prices){
				CommendlistActivity.launch(CircleMoodDetailsActivity.this, moment_id);
			}else if(v==this.praise_iv1){
				CircleMood.Praise circleMood = (CircleMood.Praise)v.getTag();
				CircleHomePageActivity.launch(CircleMoodDetailsActivity.this, circleMood.getId());
				CircleMoodDetailsActivity.this.finish();
			}else if(v==this.praise_iv2){
				CircleMood.Praise circleMood = (CircleMood.Praise)v.getTag();
				CircleHomePageActivity.launch(CircleMoodDetailsActivity.this, circleMood.getId());
			}else if(v==this.praise_iv3){
				CircleMood.Praise circleMood = (CircleMood.Praise)v.getTag();
				CircleHomePageActivity.launch(CircleMoodDetailsActivity.this, circleMood.getId());
				CircleMoodDetailsActivity.this.finish();
			}else if(v==this.praise_iv4){
				CircleMood.Praise circleMood = (CircleMood.Praise)v.getTag();
				CircleHomePageActivity.launch(CircleMoodDetailsActivity.this, circleMood.getId());
				CircleMoodDetailsActivity.this.finish();
			}else if(v==this.praise_iv5){
				CircleMood.Praise circleMood = (CircleMood.Praise)v.getTag();
				CircleHomePageActivity.launch(CircleMoodDetailsActivity.this, circleMood.getId());
				CircleMoodDetailsActivity.this.finish();
			}else if(v==this.praise_iv6){
				CircleMood.Praise circleMood = (CircleMood.Praise)v.getTag();
				CircleHomePageActivity.launch(CircleMoodDetailsActivity.this, circleMood.getId());
				CircleMoodDetailsActivity.this.finish();
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if(v == mTextViewContent){
				CircleMood circleMood = (CircleMood) v.getTag();
				mAddCollection = new AddCollection(1);
				mAddCollection.setChatText(mTextViewContent.getText().toString(), circleMood.getUser_id());
				CopyContent = circleMood.getContent();
				showDialog();
			}
			return false;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			Object item = parent.getItemAtPosition(position);
			if(item != null){
				if(item instanceof CircleMood.Photo){
					CircleMood.Photo photo = (CircleMood.Photo) item;
					CircleMood circleMood = (CircleMood) parent.getTag();
					mAddCollection = new AddCollection(2);
					mAddCollection.setPicture(photo.getPicUrl(), photo.getThumb_pic(), circleMood.getUser_id());
					showDialog();
				}
			}
			return false;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		if(mInputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(),0)){
			mInputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(),0);
			express.setVisibility(View.GONE);
		}else{
			Object item = parent.getItemAtPosition(position);
			if(item != null){
				if(item instanceof CircleMood.Photo){
					CircleMood.Photo photo = (CircleMood.Photo) item;
					
					CircleMood circleMood = (CircleMood) parent.getTag();
					List<CircleMood.Photo> photos = circleMood.getPhotos();
					ArrayList<String> paths = new ArrayList<String>();
					for(CircleMood.Photo p : photos){
						paths.add(p.getPicUrl());
					}
					FullViewPictureActivity.launch(CircleMoodDetailsActivity.this, photo.getPicUrl(),paths,true);
				}else if (item instanceof Integer) {
					Integer resid = (Integer) item;
					if(resid == 0){
						// The delete cell removes a whole image span when it ends right at the
						// cursor, so an expression's code goes in one step; otherwise it removes
						// the one character before the cursor. At position 0 it does nothing.
						int nIndex = edit.getSelectionStart();
						if(nIndex > 0){
							Editable editable = edit.getEditableText();
							ImageSpan[] spans = editable.getSpans(0, edit.length(), ImageSpan.class);
							boolean bDelete = false;
							for(ImageSpan span : spans){
								int s = editable.getSpanStart(span);
								int e = editable.getSpanEnd(span);
								if(e == nIndex){
									editable.delete(s, e);
									bDelete = true;
									break;
								}
							}
							if(!bDelete){
								editable.delete(nIndex-1, nIndex);
							}
						}
					}else{
						try{
							// The span covers the expression's coding text, so getText() later
							// sends the code while the box shows the picture, scaled to 0.6, e.g.
							// a 40 px icon drawn at 24 px. The expression is appended at the end
							// of the text, not at the cursor.
							SpannableStringBuilder ssb = new SpannableStringBuilder(ExpressionCoding.getCodingByResId(resid));
							Drawable d = parent.getContext().getResources().getDrawable(resid);
							d.setBounds(0, 0, (int)(d.getIntrinsicWidth() * 0.6),(int)(d.getIntrinsicHeight() * 0.6));
							ssb.setSpan(new ImageSpan(d), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							edit.append(ssb);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else if(item instanceof CircleReview){
					mCircleReview = (CircleReview) item;
					isReviewOther = true;
					// Unsent text triggers a confirmation menu whose first item discards that text
					// and switches to replying. With an empty box, the reply starts at once.
					if(!TextUtils.isEmpty(edit.getText())){
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						MoodDetailsMenuItemAdapter adapter = new MoodDetailsMenuItemAdapter(this);
						adapter.addItem(new MoodDetailsMenuItemAdapter.MenuItem(0, 0,String.format(getString(R.string.review_text), mCircleReview.getUname())));
						adapter.addItem(new MoodDetailsMenuItemAdapter.MenuItem(1, R.string.cancle, null));
			
						builder.setAdapter(
								adapter,new DialogInterface.OnClickListener(){

									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(which == 0){
											edit.setText(null);
											edit.setHint(String.format(getString(R.string.review_hint), mCircleReview.getNicname()));
											edit.requestFocus();
											mInputMethodManager.showSoftInput(edit,0);
											if(expressvisible == true){
												expressvisible = false;
												express.setVisibility(View.GONE);
											}
											// Scrolls the list to the tapped review so it stays in
											// view above the keyboard.
											mListView.setSelection(position);
											mListView.invalidate();
										}
									}
									
								}
						);
						builder.create().show();
					}else{
						edit.setHint(String.format(getString(R.string.review_hint), mCircleReview.getNicname()));
						edit.requestFocus();
						mInputMethodManager.showSoftInput(edit,0);
						if(expressvisible == true){
							expressvisible = false;
							express.setVisibility(View.GONE);
						}
						mListView.setSelection(position);
						mListView.invalidate();
					}
					
				}
			}
		}
	
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// A successful delete closes the screen.
		if(code == FLEventCode.HTTP_DeleteMood){
			if(event.isSuccess()){
				finish();
			}
		}else if(code == FLEventCode.HTTP_PraiseMoments){
			if(event.isSuccess()){
				// Return values are a status (1 after praising, 2 after unpraising, as the code's
				// own comments mark) and the server's praise count.
				int status = (Integer) event.getReturnParamAtIndex(0);
				int praiseNum = (Integer)event.getReturnParamAtIndex(1);
		
				User user = FLApplication.getLocalUser();
				if(status == 1){//赞了
					mCircleMood.setIspraise(true);
					CircleMood.Praise praise = new CircleMood.Praise(IMKernel
							.getLocalUser());
					praise.setAvatar_thumb(user.getAvatar_thumb());
					praise.setNickName(user.getNickName());
					// The local user's praise is inserted at index 0 so their avatar appears first
					// in the praise row.
					mCircleMood.getPraises().add(0,
							praise);
					mToastManager.show(R.string.good_ok);
				}else if(status == 2){//取消赞
					mCircleMood.setIspraise(false);
					List<CircleMood.Praise> list = mCircleMood.getPraises();
					for(CircleMood.Praise praise : list){
						// Removes the first praise whose id equals the IM local user id.
						if(praise.getId().equals(IMKernel.getLocalUser())){
							list.remove(praise);
							break;
						}
					}
					mToastManager.show(R.string.no_good_ok);
				}
				
				// Sets the static isPostFind flag on three list screens after the mood changes.
				TopicListActivity.isPostFind = true;
				FindListActivity.isPostFind = true;
				FindTheGradeListActivity.isPostFind = true;
				// The count comes from the server rather than being adjusted locally, and the
				// header is rebuilt from the updated mood.
				mCircleMood.setPraise_num(praiseNum);
				mMoodTitleAdapter.setValue(mCircleMood);
				
				mSectionAdapter.notifyDataSetChanged();
			}
		} else if(code == FLEventCode.HTTP_GetMoodDetails){
			if(event.isSuccess()){
				// Return values are hasMore, the next offset, the mood and the review page;
				// request parameter 1 is the offset that was sent. An offset of 0 means a refresh,
				// so the header and the whole review list are replaced; any other offset appends,
				// e.g. a first load returns last = 20 and the bottom load then asks from 20.
				boolean hasmore = (Boolean)event.getReturnParamAtIndex(0);
				last = (Integer)event.getReturnParamAtIndex(1);
				int lastbefore = (Integer)event.getParamAtIndex(1);
				List<CircleReview> circleReviews = (List<CircleReview>) event.getReturnParamAtIndex(3);
				if(lastbefore == 0){
					CircleMood circleMood =(CircleMood)event.getReturnParamAtIndex(2);
					mCircleMood = circleMood;
					mMoodTitleAdapter.setValue(circleMood);
					
					
					mCircleReviewAdapter.replaceAll(circleReviews);
				}else{
					if(mReviewLst.size() > 0){
						for(CircleReview circleReview : mReviewLst){
							for (CircleReview cr : circleReviews) {
								if (cr.getCommon_id().equals(circleReview.getCommon_id())) {
									circleReviews.remove(cr);
									break;

								}
							}
						}
						mReviewLst.clear();
					}
					mCircleReviewAdapter.addAll(circleReviews);
				}
				mSectionAdapter.notifyDataSetChanged();
				// Lets the list know whether it may request another page at the bottom.
				mListView.hasMoreLoad(hasmore);
			}
		}else if(code == FLEventCode.HTTP_AddCollect){
			if(event.isSuccess()){
				mToastManager.show(R.string.tab_chat_collectionsuccess);
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}else if(code == FLEventCode.HTTP_MoodReview){
			// After a review posts, the list reloads from offset 0 and the picture button and path
			// are reset.
			if(event.isSuccess()){
				mToastManager.show(R.string.review_success);
				onStartRun(mListView);
				TopicListActivity.isPostFind = true;
				FindListActivity.isPostFind = true;
				FindTheGradeListActivity.isPostFind = true;
				
				edit_photo.setImageResource(R.drawable.study_question_btn_photo);
				filePat = "";
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}else if(code == EventCode.HTTP_PostFile && event.getParamAtIndex(1).equals(filePat)){
			if(event.isSuccess()){
				String pic = (String)event.getReturnParamAtIndex(0);
				String thumbPic = (String)event.getReturnParamAtIndex(1);
				// The uploaded picture and thumbnail URLs travel as a one-element JSON array of
				// {"pic","thumbpic"} in the review's picture argument. A reply is sent only when a
				// review is selected.
				JSONArray array = new JSONArray();
				JSONObject object = new JSONObject();
				try{
					object.put("pic",pic);
					object.put("thumbpic",thumbPic);
					array.put(object);
					if(isReviewOther){
						if (mCircleReview != null) {
							pushEvent(FLEventCode.HTTP_MoodReview,moment_id, mCircleReview.getCommon_id(),content,array.toString());
						}
					}else{
						pushEvent(FLEventCode.HTTP_MoodReview,moment_id,null, content,array.toString());
					}
				}catch (Exception e) {}
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}
	}
	
	/**
	 * Uses the cached local user if present; otherwise it loads that user's card and re-reads the
	 * cache in the callback, so mUser stays null until the callback runs.
	 */
	private void getLocalUser(){
		mUser = FLApplication.getLocalUser();
		if(mUser == null){
			FLVCardProvider.getInstance_2().loadUserInfo(IMKernel.getLocalUser(), false, new FLVCardProvider.OnLoadUserInfoOverLinstener() {
				
				@Override
				public void LoadUserInfoOverCallBack(String userid) {
					mUser = FLApplication.getLocalUser();
				}
			});
		}
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Asks for the next page from the offset the previous reply returned.
		pushEventLoad(FLEventCode.HTTP_GetMoodDetails, moment_id,last,size);
	}

	@Override
	public void onStartRun(PulldownableListView listView) {
		// Offset 0 makes onEventRunEnd take the replace path.
		pushEventRefresh(FLEventCode.HTTP_GetMoodDetails, moment_id,0,size);
	}

	// 照片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Request code 20 comes from the picture preview launched in onClick. A true "delete"
			// extra drops the chosen picture and restores the button; any other result is ignored.
			if (resultCode == RESULT_OK) {
				switch(requestCode){
				case 20:
					if(data.getBooleanExtra("delete", false)){
						photo = true;
						filePat = "";
						edit_photo.setImageResource(R.drawable.study_question_btn_photo);
					}
					break;
				}
			}
		
	}
	
	@Override
	protected void onPictureChoosed(String filePath,String displayName) {
		super.onPictureChoosed(filePath, displayName);
		if(!UtilMethod.isNull(filePath)){
			filePat = filePath;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap bp = BitmapFactory.decodeFile(filePath, options);
			edit_photo.setImageBitmap(bp);
		}
	}
	
	/**
	 * Shows the first path in the picture button with the default button icon as placeholder; a
	 * null list does nothing.
	 */
	private void setImage(ArrayList<String> paths){
		if(paths!= null){
			XApplication.setBitmapEx(edit_photo,paths.get(0),R.drawable.study_question_btn_photo);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the path after destruction means a late HTTP_PostFile result no longer matches
		// the current filePat.
		filePat = "";
	}
	
	//选择图片
	@Override
	protected void choosePhoto(boolean bCrop,String title) {
		// The crop choice is stored in the inherited field so the dialog callback can read it
		// later.
		mIsChoosePhotoCrop = bCrop;
		Context context = getDialogContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		MenuItemAdapter adapter = new MenuItemAdapter(context);
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.photograph));
		adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.choose_from_albums));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the menu position: 0 opens the camera and 1 opens the album.
				if(which == 0){
					launchCamera(false, mIsChoosePhotoCrop);
				}else if(which == 1){
					launchPictureChoose(mIsChoosePhotoCrop);
				}
			}
		});
		
		if(title != null){
			builder.setTitle(title);
		}
		builder.create().show();
	}

	
	@Override
	public void onClick(View v) {
		
		// Expression button: hides the keyboard and shows the panel after a delay.
		if(v == pic){
			showExpress();
		}else if(v == edit_photo){//添加图片
			// First tap opens the chooser. Once a picture is chosen, the next tap previews it
			// under request code 20 and re-arms the chooser. With no picture and the chooser
			// already used, it opens the chooser again.
			if(photo){
				  photo = false;
				  choosePhoto(true,getString(R.string.photo));
			 }else if(!TextUtils.isEmpty(filePat)){
				  ArrayList<String> paths = new ArrayList<String>();
				  paths.add(filePat);
				  photo = true;
				  FullViewPictureActivity.launchForResult(this, paths, 0,20);
			 }else{
				  choosePhoto(true,getString(R.string.photo));
			 }
		}else if(v == send){//评论
			content = edit.getText().toString().trim();
			// Sending needs text, a picture, or both.
			if(!UtilMethod.isNull(content) || !UtilMethod.isNull(filePat)){
				// Text only goes out as a review at once with the empty path. A reply with no
				// selected review returns without clearing anything.
				if(UtilMethod.isNull(filePat)){
					if(isReviewOther){
						if (mCircleReview != null) {
							pushEvent(FLEventCode.HTTP_MoodReview, moment_id,mCircleReview.getCommon_id(),content,filePat);
						}else{
							return;
						}
					}else{ 
						pushEvent(FLEventCode.HTTP_MoodReview, moment_id,null,content,filePat);
					}
				}else{//先上传图片再发表
					// With a picture, only the upload is started here; the review itself is pushed
					// when the HTTP_PostFile result arrives, using the saved content.
					pushEvent(EventCode.HTTP_PostFile,"4",filePat);
				}
				edit.setText(null);
				if(mInputMethodManager.isActive()){
					// The text field gives up focus once a review is sent.
					edit.clearFocus();
					mInputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(),0);
				}
				express.setVisibility(View.GONE);
			}else{
				mToastManager.show(R.string.empty_review);
			}
		}else if(v == edit){//输入文本
			// Tapping the text box hides the expression panel so it does not sit under the
			// keyboard.
			if(expressvisible == true){
				expressvisible = false;
				express.setVisibility(View.GONE);
			}
		}else if(v == mMoodTitleAdapter.mTextViewComment){//评论
			// Same keyboard check as onItemClick. Otherwise reply mode is cleared so the next send
			// comments on the mood itself, with the same discard-text menu when text is pending.
			if(mInputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(),0)){
				mInputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(),0);
				express.setVisibility(View.GONE);
			}else{
				isReviewOther = false;
				if(!TextUtils.isEmpty(edit.getText())){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					MoodDetailsMenuItemAdapter adapter = new MoodDetailsMenuItemAdapter(this);
					adapter.addItem(new MoodDetailsMenuItemAdapter.MenuItem(0, R.string.pinglun, null));
					adapter.addItem(new MoodDetailsMenuItemAdapter.MenuItem(1, R.string.cancle, null));
		
					builder.setAdapter(
							adapter,new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(which == 0){
										edit.setText(null);
										edit.setHint(R.string.titile_addcomments);
										edit.requestFocus();
										mInputMethodManager.showSoftInput(edit,0);
										if(expressvisible == true){
											expressvisible = false;
											express.setVisibility(View.GONE);
										}
									}
								}
								
							}
							
					);
					builder.create().show();
				}else{
					edit.setHint(R.string.titile_addcomments);
					edit.requestFocus();
					mInputMethodManager.showSoftInput(edit,0);
					if(expressvisible == true){
						expressvisible = false;
						express.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int id,View v) {
		if(id == R.id.image){
			CircleReview circleMood = (CircleReview) v.getTag();
			List<CircleReview.Photo> photos = circleMood.getPic_items();
			ArrayList<String> paths = new ArrayList<String>();
			for(CircleReview.Photo p : photos){
				paths.add(p.getPicUrl());
			}
			FullViewPictureActivity.launch(CircleMoodDetailsActivity.this, photos.get(0).getPicUrl(),paths,true);
		}else{
			CircleReview circleReview = (CircleReview) v.getTag();
			CircleHomePageActivity.launch(this,circleReview.getUser_id());
		}
	}
	
	public static void launch(Activity activity, String moment_id,Boolean bool) {
		// Sets the static flag before starting, so it applies to the new screen's onCreate and
		// header.
		boll = bool;
		Intent intent = new Intent(activity, CircleMoodDetailsActivity.class);
		intent.putExtra("moment_id", moment_id);
		activity.startActivity(intent);
	}
	
	/**
	 * Leaves boll at whatever value an earlier three-argument launch set.
	 */
	public static void launch(Activity activity, String moment_id) {
		Intent intent = new Intent(activity, CircleMoodDetailsActivity.class);
		intent.putExtra("moment_id", moment_id);
		activity.startActivity(intent);
	}

	/**
	 * Position 0 copies CopyContent, which only the content long-click sets. Position 1 pushes
	 * HTTP_AddCollect with the prepared collection, and its result is shown as a toast in
	 * onEventRunEnd.
	 */
	private void showDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		MenuItemAdapter adapter = new MenuItemAdapter(this);
		adapter.addItem(new MenuItemAdapter.MenuItem(0, R.string.copy));
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.collection));
		adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.cancle));
		dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					SystemUtils.copyToClipBoard(
							CircleMoodDetailsActivity.this, CopyContent);
				} else if (which == 1) {
					pushEvent(FLEventCode.HTTP_AddCollect,
							mAddCollection);
				}
			}
		});
		dialog.create().show();
	}
}
