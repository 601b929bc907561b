/*
 * Shows one input area at a time beneath an edit field: a strip of photo thumbnails with camera
 * and album buttons, a paged grid of expression icons, or an audio recorder. Each add* method
 * first clears the panel and hides the soft keyboard, inflates its area only on first use, caches
 * it, and adds it back as the panel's sole child. Photo paths in plist mirror the thumbnail views
 * in photolv, and each thumbnail is tagged with its path so a delete click can find both.
 * MAudioView callbacks drive the audio prompt text, background and re-record button. setEditText
 * must supply a field before any area is shown, because hiding the keyboard reads that field's
 * window token.
 */
package com.garbenor.fangli.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.RecordViewHelper;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.modle.CourseItem;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.BaseEditView;
import com.garbenor.view.PageIndicator;
import com.garbenor.view.SquareImageView;
import com.garbenor.view.XChatEditView;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the listener for its own buttons, for the audio view's record events, for expression
 * grid clicks and for pager page changes, so all of these land on the methods below.
 */
public class MEditView extends BaseEditView implements View.OnClickListener,
		MAudioView.RecordListener,AdapterView.OnItemClickListener,ViewPager.OnPageChangeListener {

	/** 已添加图片计数,用于确定插入位置 */
	private int num = 0;
	/**
	 * Kept in step with photolv's children: addPhoto adds to both and deletePath removes from
	 * both. getPhotoList hands out this same list, not a copy.
	 */
	private ArrayList<String> plist;// 图片列表
	public MEditView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		
	}

	/**
	 * Only the photo list is created up front; every area and its child views are created lazily
	 * by the add* methods.
	 */
	private void init(){	
		plist = new ArrayList<String>();
	}
	
	
	/** 照相或者相册通过listener接口回调, */
	public interface ChoosePhotoListener {

		void mlaunchPicChoose();

		void mlaunchCamera(boolean front );

	}

	/** 选择图片的监听接口 */
	private ChoosePhotoListener mLis;

	/** 照片修改监听器 */
	private PhotoChangedListener plis;

	/** 录音结束监听 */
	private ReCordChangeListener rlis;

	/**
	 * Each of the three area fields is inflated once and then reused, so state such as added
	 * thumbnails survives switching between areas.
	 */
	private View photoArea;

	private View emotionArea;

	private View audioArea;

	private Context context;

	private TextView audioText;

	private LinearLayout photolv;
	private ImageView reCordBtn;

	private View audioBg;
	
	private ViewPager viewPager = null;
	private PageIndicator indicator = null;
	private MAudioView audioView;

	/** 照片数目最大值 */
	private int max = 9;

	/* 输入法编辑,目前情况为全局编辑 */
	private EditText mEdit;
	/** 某个空间下不想拥有表情输入方式(例为犯难) */
	private EditText notAddExpressionEditText;

	protected RecordViewHelper mRecordViewHelper;
	protected XChatEditView.OnEditListener mOnEditListner;
	protected SparseIntArray mMapSendPluginViewIds = new SparseIntArray();

	protected boolean mIsInitRecordView;

	/**
	 * Works like addViewPhoto(), but seeds the strip with path only when this call inflates the
	 * area and no photo has been added yet. Once the area exists, path is ignored. For example, a
	 * first call with a.jpg adds it, and a later call with b.jpg only re-shows the strip.
	 */
	public  void addViewPhoto(String path) {

		removeLastView();

		if (photoArea == null) {

			photoArea = (View) LayoutInflater.from(context).inflate(
					R.layout.edit_photos, null);
			TextView photoTextView = (TextView) photoArea.findViewById(R.id.photomax);
			photoArea.findViewById(R.id.camera).setOnClickListener(this);
			photoArea.findViewById(R.id.album).setOnClickListener(this);
			
			photolv=(LinearLayout)photoArea.findViewById(R.id.photolv);

			photoArea.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			
			if(plist.size()==0){
				addPhoto(path);
			}
			
			photoTextView.setText(context.getString(R.string.photoMax, max));
		}

		this.setVisibility(View.VISIBLE);
		// removeLastView has just removed all children, so the photo area becomes the only child.
		this.addView(photoArea);
		

	}
	
	public  void addViewPhoto() {

		removeLastView();

		if (photoArea == null) {

			photoArea = (View) LayoutInflater.from(context).inflate(
					R.layout.edit_photos, null);
			TextView photoTextView = (TextView) photoArea.findViewById(R.id.photomax);
			photoArea.findViewById(R.id.camera).setOnClickListener(this);
			photoArea.findViewById(R.id.album).setOnClickListener(this);
			photolv=(LinearLayout)photoArea.findViewById(R.id.photolv);

			photoArea.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
				
			photoTextView.setText(context.getString(R.string.photoMax, max));
		}

		this.setVisibility(View.VISIBLE);
		this.addView(photoArea);
		

	}

	/**
	 * Does nothing if the file does not exist, so neither the list nor the listener changes. The
	 * camera and album listeners are attached only when addViewPhoto inflates the area, not when
	 * chooseIndexNo inflates it here.
	 */
	public void addPhoto(String filePath) {
		File file=new File(filePath);
		if(file.exists()){
			SquareImageView img;
			ImageView del;
			View v=(View)LayoutInflater.from(context).inflate(
					R.layout.adapter_photochoose, null);
			img=(SquareImageView)v.findViewById(R.id.img);
			del=(ImageView)v.findViewById(R.id.del);
			// num only grows and is never reset by deletes, stop or reSet, so the search range is
			// always at least as wide as the number of thumbnails. With 3 thumbnails and num 3,
			// the search covers 0..3, finds child 3 empty and appends at index 3.
			int nindex=chooseIndexNo(0, num++);
			plist.add(filePath);
			del.setTag(filePath);
			v.setTag(filePath);
			del.setOnClickListener(this);
			XApplication.setBitmapEx(img, filePath, R.drawable.default_pic_126);
			photolv.addView(v, nindex);
			// The listener receives the live list after each successful add.
			if (null!=plis) {
				plis.photoSumChange(getPhotoList());
			}
		}
	}
	
	/** 查找photolv中第一个空位的下标 */
	private int chooseIndexNo(int minnum,int maxnum){
		int i=0;
		for(i=minnum;i<=maxnum;i++){
			if (null==photoArea) {
				photoArea = (View) LayoutInflater.from(context).inflate(
						R.layout.edit_photos, null);
			}
			if (null==photolv) {
				photolv=(LinearLayout)photoArea.findViewById(R.id.photolv);
			}
			View v=	photolv.getChildAt(i);
			if(v==null){
				return i;
			}	
		}
		i=chooseIndexNo(maxnum+1, maxnum*2);
		return i;
	}
	
	/**
	 * The block applies when the current field is the very object passed to
	 * setNotAddExpressionText. It is checked before removeLastView, so the current area stays
	 * shown.
	 */
	public void addViewEmotion() {
		if (notAddExpressionEditText != null && notAddExpressionEditText == mEdit) {
			// 某些地方禁止添加表情
			ToastManager.getInstance(context).show(R.string.cannotAddExpression);
			return;
		}
		removeLastView();

		if (emotionArea == null) {
			emotionArea = (View) LayoutInflater.from(context).inflate(
					R.layout.edit_expression, null);
			viewPager = (ViewPager) emotionArea.findViewById(R.id.vpExpression);
			indicator = (PageIndicator) emotionArea.findViewById(R.id.pageIndicator);
			viewPager.setOnPageChangeListener(this);
			int[] nResids = ExpressionCoding.getExpressionResIds();
			// Rounds up to whole pages of 23 icons. With 50 ids that is 50/23 = 2, plus 1 for the
			// remainder of 4, giving 3 pages; it must match the 23 used in ExpressionPagerAdapter.
			int nPageCount = nResids.length/23;
			if(nResids.length%23 > 0){
				++nPageCount;
			}
			CommonPagerAdapter pagerAdapter = new ExpressionPagerAdapter(context);
			pagerAdapter.setPageCount(nPageCount);
			indicator.setSelectColor(0xff6f8536);
			indicator.setNormalColor(0xffafafaf);
			indicator.setPageCount(nPageCount);
			indicator.setPageCurrent(0);
			viewPager.setAdapter(pagerAdapter);
			
		}
		this.addView(emotionArea);
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * The re-record button starts hidden and appears only after finishRecord or stopAudioPlay.
	 */
	public void addViewAudio() {
		removeLastView();

		if (audioArea == null) {
			audioArea = (View) LayoutInflater.from(context).inflate(
					R.layout.edit_audio, null);
			audioText = (TextView) audioArea.findViewById(R.id.text);
			reCordBtn = (ImageView) audioArea.findViewById(R.id.reRecord);
			audioBg = audioArea.findViewById(R.id.audioBg);
			audioView = (MAudioView) audioArea.findViewById(R.id.audioView);
			audioView.setRecordListener(this);
			reCordBtn.setOnClickListener(this);
			reCordBtn.setVisibility(INVISIBLE);
			audioText.setText(context.getString(R.string.press_record));

			audioArea.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		this.addView(audioArea);

		this.setVisibility(View.VISIBLE);
	}

	/**
	 * Compared by reference identity with mEdit, not by content.
	 */
	public void setNotAddExpressionText(EditText editText){
		this.notAddExpressionEditText = editText;
	}
	
	/**
	 * A null argument is ignored and the previous field is kept.
	 */
	public void setEditText(EditText edit) {
		if (edit != null) {
			mEdit = edit;
		}

	}

	/**
	 * Callers add exactly one area right after this, so the panel never shows two areas at once.
	 */
	private void removeLastView() {

		this.setVisibility(View.VISIBLE);
		hideInput();
		this.removeAllViews();

	}

	/**
	 * Dereferences mEdit whenever the inherited input method manager reports active, so an edit
	 * field must already be set.
	 */
	public void hideInput() {
		if (mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(
					mEdit.getWindowToken(), 0);
		}
	}

	public void setMaxPhoto(int photoNo) {
		this.max = photoNo;
	}

	/**
	 * Tells the listener that no usable recording exists, resets the audio view, hides the button
	 * and restores the initial prompt and background.
	 */
	private void reRecordAudio() {
		if (rlis != null) {
			rlis.recordChange(false);
		}
		audioView.reCordAudio();
		reCordBtn.setVisibility(INVISIBLE);
		audioText.setText(getString(R.string.press_record));
		audioBg.setBackground(context.getResources().getDrawable(
				R.drawable.study_record_1));
	}

	/**
	 * Asks for confirmation before discarding the recording; Cancel just closes the dialog.
	 */
	private void showRecordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.sureToRecord));
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						reRecordAudio();
					}
				});
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.create().show();

	}

	@Override
	public void onClick(View v) {

		// The record button is matched by identity, and the others by view id. For album and
		// camera with max 9, the ninth photo still allows launching, but at 9 photos a toast is
		// shown instead; with max 0 the chooser always launches.
		if (v == reCordBtn) {
			showRecordDialog();
		} else if (v.getId() == R.id.album) {
			if(plist.size() >= max&&max!=0){
				ToastManager.getInstance(context).show(getString(R.string.picSumToMax));
			}else
				if (null != mLis) {
					mLis.mlaunchPicChoose();
				}
			
		} else if (v.getId() == R.id.camera) {
			
			if(plist.size() >= max&&max!=0){
				ToastManager.getInstance(context).show(getString(R.string.picSumToMax));
			}
			else
				if (null != mLis) {
					mLis.mlaunchCamera(false);
				}
			
		}else if (v.getId() == R.id.del) {
			// The tag is the file path that addPhoto stored on the delete icon.
			String path;
			View view=v;
			path=(String)view.getTag();
			if (null==photolv) {
				photolv=(LinearLayout)photoArea.findViewById(R.id.photolv);
			}
			// The listener is notified only when a thumbnail was actually found and removed.
			if (deletePath(path)&&null!=plis) {
				plis.photoSumChange(getPhotoList());
			}
		}

	}

	/**
	 * Removes the first thumbnail whose tag equals path and one matching list entry. If the same
	 * path was added twice, each delete removes one copy. Returns false when no thumbnail matches.
	 */
	private boolean deletePath(String path) {
		int i;
		for (i = 0; i < photolv.getChildCount(); i++) {
			if(photolv!=null){
				View v=photolv.getChildAt(i);
				if(v!=null&&((String)v.getTag()).equals(path)){
					photolv.removeViewAt(i);
					plist.remove(path);
					return true;
				}
			}
		}
		return false;
		
	}

	public void setChoosePhotoListener(ChoosePhotoListener listener) {
		mLis = listener;
	}

	public void removeChoosePhotoListener() {
		mLis = null;
	}

	/**
	 * Recording in progress: the re-record button is GONE so it takes no space.
	 */
	@Override
	public void beginRecord() {
		audioBg.setBackground(context.getResources().getDrawable(
				R.drawable.study_record_1));
		audioText.setText(getString(R.string.unpress_stoprecord));
		reCordBtn.setVisibility(GONE);
	}

	/**
	 * A recording exists: the listener gets true, the level background is cleared and the user is
	 * prompted to tap to play.
	 */
	@Override
	public void finishRecord() {
		if (rlis != null) {
			rlis.recordChange(true);
		}
		audioBg.setBackground(null);
		audioText.setText(getString(R.string.click_play));
		reCordBtn.setVisibility(VISIBLE);
	}

	@Override
	public void playAudio() {
		audioText.setText(getString(R.string.click_stop));
	}

	@Override
	public void stopAudioPlay() {
		reCordBtn.setVisibility(VISIBLE);
		audioText.setText(getString(R.string.click_play));
	}

	/**
	 * Does nothing if the audio area was never shown.
	 */
	public void stopPlayAudio() {
		if (audioView != null) {
			audioView.stopPlay(false);
		}
	}

	/**
	 * Maps the level into four backgrounds: 35 and above, 25–35, 15–25 and 10–15. Below 10 the
	 * background is left unchanged. For example, 27 selects study_record_3.
	 */
	private void recordDecChange(double dec, View v) {

		if (dec >= 40) {
			v.setBackgroundResource(R.drawable.study_record_4);
		} else if (dec >= 35) {
			v.setBackgroundResource(R.drawable.study_record_4);
		} else if (dec >= 30) {
			v.setBackgroundResource(R.drawable.study_record_3);
		} else if (dec >= 25) {
			v.setBackgroundResource(R.drawable.study_record_3);
		} else if (dec >= 20) {
			v.setBackgroundResource(R.drawable.study_record_2);
		} else if (dec >= 15) {
			v.setBackgroundResource(R.drawable.study_record_2);
		} else if (dec >= 10) {
			v.setBackgroundResource(R.drawable.study_record_1);
		}

	}

	@Override
	public void DecChange(double dec) {
		recordDecChange(dec, audioBg);
	}

	/**
	 * Both getters return null or 0 until the audio area has been created.
	 */
	public String getAudioPath() {
		return audioView == null ? null : audioView.getAudioPath();
	}

	public long getAudioTime() {
		return audioView == null ? 0 : audioView.getAudioTime();
	}

	public ArrayList<String> getPhotoList() {
		return plist;
	}

	public interface PhotoChangedListener {
		void photoSumChange(ArrayList<String> plist);
	}

	public interface ReCordChangeListener {
		void recordChange(boolean change);
	}

	private String getString(int resId) {
		return context.getString(resId);
	}

	/**
	 * Resource id 0 is the delete cell that ExpressionPagerAdapter appends to every page.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			if (notAddExpressionEditText != null && notAddExpressionEditText == mEdit) {
				// 某些地方禁止添加表情
				ToastManager.getInstance(context).show(R.string.cannotAddExpression);
				return;
			}
			
			Integer resid = (Integer)parent.getItemAtPosition(position);
			if(resid.intValue() == 0){
				//点击的是删除小图标
				int nIndex = mEdit.getSelectionStart();
				if(nIndex > 0){
					Editable editable = mEdit.getEditableText();
					ImageSpan[] spans = editable.getSpans(0, mEdit.length(), ImageSpan.class);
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
						editable.delete(nIndex - 1, nIndex);
					}
				}
			}else{
				try {
					// The text is the expression's coding, so the field holds the code text with
					// an icon drawn over it. It is appended at the end of the text, not at the
					// caret. Any failure is printed and ignored.
					SpannableStringBuilder ssb = new SpannableStringBuilder( ExpressionCoding.getCodingByResId(resid));
					Drawable d = parent.getContext().getResources().getDrawable(resid);
					// Scales the icon to 60 percent, so a 50 px drawable gets 30 x 30 bounds. 0x21
					// is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed next to it is not
					// absorbed into the span.
					d.setBounds(0, 0, (int)(d.getIntrinsicWidth()*0.6), (int)(d.getIntrinsicHeight()*0.6));
					ssb.setSpan(new ImageSpan(d), 0, ssb.length(), 0x21);
					mEdit.append(ssb);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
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
		// Keeps the dot indicator on the page the pager shows.
		indicator.setPageCurrent(arg0);
	}
	
	
	/**
	 * Draws square cells of mSize, 32dp by default. Id 0 draws the delete icon, and any other id
	 * is used directly as a drawable. A recycled cell keeps the size it was created with, even
	 * after setImageSize.
	 */
	protected static class ExpressionImageAdapter extends SetBaseAdapter<Integer>{
		private Context mContext;
		private int mSize ;
		
		public ExpressionImageAdapter(Context context){
			super();
			mContext = context;
			mSize = SystemUtils.dipToPixel(context, 32);
		}
		
		public void setImageSize(int size) {
			mSize = size;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = new ImageView(mContext);
				convertView.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
			}
			Integer id = (Integer) getItem(position);
			ImageView imageView = (ImageView) convertView;
			if(id.intValue() == 0){
				imageView.setImageResource(R.drawable.emotion_del);
			}else{
				imageView.setImageResource(id);
			}
			return imageView;
		}
		
	}
	
	/**
	 * Drops the photo listener first, so clearing the list notifies no one. It then empties the
	 * list and thumbnails and stops the audio view. num is left as it was.
	 */
	public void stop(){
		plis = null;
	   if (null!=plist) {
		   plist.clear();
	   }
	   if (null!=audioView) {
		   audioView.stop();
		   }
	   if(null!=photolv){
		   photolv.removeAllViews();
	   }
	}
	
	/**
	 * Unlike stop, keeps the listener and passes it the emptied list, then resets the audio view
	 * and removes the thumbnails.
	 */
	public void reSet(){
		plist.clear();
		if (null!=plis){
		plis.photoSumChange(plist);
		}
		if(null!=audioView){
			audioView.reset();
		}
		if(null!=photolv){
			photolv.removeAllViews();
		}
	}

	/**
	 * Back to the initial state: the listener gets false, the prompt is restored and the re-record
	 * button is hidden.
	 */
	@Override
	public void failedRecord() {
		if (rlis != null) {
			rlis.recordChange(false);
		}
		audioBg.setBackground(context.getResources().getDrawable(
				R.drawable.study_record_1));
		audioText.setText(getString(R.string.press_record));
		reCordBtn.setVisibility(GONE);
	}

	/**
	 * Comes from the audio view and resets at once, without the confirmation dialog used by the
	 * re-record button.
	 */
	@Override
	public void reRecord() {
		reRecordAudio();
	}

	public void setPhotoChangedListener(PhotoChangedListener l) {
		plis = l;
	}

	public void setReCordChangeListenerListener(ReCordChangeListener l) {
		rlis = l;
	}
	
	/**
	 * Colours the row at index selecte orange and every other row near-black. The row's TextView
	 * is cached in the convert view's tag.
	 */
	class SubAdapter extends SetBaseAdapter<CourseItem> {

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

			final CourseItem item = (CourseItem) getItem(position);
			text.setText(item.getName());
			if (selecte == position) {
				text.setTextColor(Color.rgb(255, 112, 0));
			} else {
				text.setTextColor(Color.rgb(20, 20, 20));
			}
			return convertView;
		}

	}
	/**
	 * Builds one GridView per page with 8 columns and reuses a recycled grid through the adapter
	 * stored in its tag. Page nPos shows ids from 23*nPos up to the end of the array, capped at 23
	 * icons, followed by the delete cell. With 50 ids, page 2 shows ids 46..49 and then the delete
	 * cell.
	 */
	protected class ExpressionPagerAdapter extends CommonPagerAdapter{
		
		public Context mContext;
		
		public ExpressionPagerAdapter(Context context){
			super();
			this.mContext = context;
		}

		@Override
		protected View getView(View v, int nPos) {
			ExpressionImageAdapter adapter;
			if(v == null){
				Context context = (Context) mContext;
				GridView gridView = new GridView(context);
				//规定每个item大小
				gridView.setColumnWidth(SystemUtils.dipToPixel(context, 32));
				gridView.setNumColumns(8);//每个表页8列
				gridView.setVerticalSpacing(SystemUtils.dipToPixel(context, 10));
				gridView.setCacheColorHint(0);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gridView.setStretchMode(GridView.STRETCH_SPACING);
				int nPaddingHorizontal = SystemUtils.dipToPixel(context, 10);
				gridView.setPadding(nPaddingHorizontal, nPaddingHorizontal, nPaddingHorizontal, 0);
				adapter = new ExpressionImageAdapter(context);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(MEditView.this);
				gridView.setTag(adapter);
				v = gridView;
			}else{
				adapter = (ExpressionImageAdapter) v.getTag();
			}
			//每页23个表情
			int[] nResIds = ExpressionCoding.getExpressionResIds();
			int nStart = 23*nPos;
			int nEnd = nStart + 23;
			if(nEnd > nResIds.length){
				nEnd = nResIds.length;
			}
			adapter.clear();
			for(int nIndex = nStart;nIndex<nEnd;++nIndex){
				adapter.addItem(nResIds[nIndex]);
			}
			adapter.addItem(0);//表情删除图标
			return v;
		}
		
	}

}
