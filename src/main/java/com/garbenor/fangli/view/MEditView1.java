/*
 * A panel that sits under a text field and shows one of three lazily inflated sub-panels: a photo
 * strip with camera and album buttons, a paged emoticon grid, or an audio recorder. Each addView
 * method first calls removeLastView, which hides the keyboard and clears all children, so only one
 * panel is attached at a time, and each panel is inflated once and reused. Photo paths are kept in
 * plist, mirrored by path-tagged child views in photolv, and every add or delete reports the list
 * through PhotoChangedListener. MAudioView callbacks drive the recorder's labels and buttons, and
 * ReCordChangeListener hears whether a usable recording exists. Emoticon clicks insert an
 * ImageSpan into mEdit or act as backspace, so setEditText must be called before a panel is opened
 * or a grid item is clicked.
 */
package com.garbenor.fangli.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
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
 * Suppresses API-level lint checks for the class, which calls View.setBackground in several
 * places.
 */
@SuppressLint("NewApi")
public class MEditView1 extends BaseEditView implements View.OnClickListener, MAudioView.RecordListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
	private Context context;
	private View emotionArea;
	private View photoArea, audioArea;
	private View audioBg;
	private ImageView record_delete;
	private MAudioView audioView;
	private TextView audioText;
	private ImageView reRecord;
	private ChoosePhotoListener mLis;
	private LinearLayout photolv;
	/**
	 * Counts photos ever added and sets the upper bound of the slot search in chooseIndexNo; it is
	 * not lowered by delete, stop or reSet.
	 */
	private int num = 0;
	/**
	 * Paths of the shown photos in insertion order, kept in step with the path-tagged children of
	 * photolv.
	 */
	private ArrayList<String> plist;
	private ViewPager viewPager = null;
	private PageIndicator indicator = null;
	/**
	 * When this is the same object as mEdit, opening the emoticon panel and clicking an emoticon
	 * only show a toast.
	 */
	private EditText notAddExpressionEditText;
	/**
	 * Photo cap checked before launching the camera or album; 0 turns the check off.
	 */
	private int max = 9;
	protected SparseIntArray mMapSendPluginViewIds = new SparseIntArray();
	private EditText mEdit;

	private PhotoChangedListener plis;// 图片改变回调
	private ReCordChangeListener rlis;
	protected boolean mIsInitRecordView;
	protected RecordViewHelper mRecordViewHelper;
	protected XChatEditView.OnEditListener mOnEditListner;
	public MEditView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MEditView1(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		plist = new ArrayList<String>();
	}

	/**
	 * 显示 图片 选择面板 并 强制 添加 一张 图片
	 */
	public void addViewPhoto(String path) {
		removeLastView();
		if (photoArea == null) {
			photoArea = LayoutInflater.from(context).inflate(R.layout.edit_photos, null);
			TextView t = (TextView) photoArea.findViewById(R.id.photomax);
			photoArea.findViewById(R.id.camera).setOnClickListener(this);
			photoArea.findViewById(R.id.album).setOnClickListener(this);
			photolv = (LinearLayout) photoArea.findViewById(R.id.photolv);
			// Fills the parent so the panel takes the whole area of this view.
			photoArea.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (plist.size() == 0) {
				addPhoto(path);
			}
			t.setText(context.getString(R.string.photoMax,max));
		}
		this.setVisibility(View.VISIBLE);
		// Safe to add again because removeLastView has just detached every child, including this
		// same panel.
		this.addView(photoArea);
	}

	/**
	 * 显示 图片 选择面板
	 */
	public void addViewPhoto() {
		removeLastView();
		if (photoArea == null) {
			photoArea = LayoutInflater.from(context).inflate(R.layout.edit_photos, null);
			TextView t = (TextView) photoArea.findViewById(R.id.photomax);
			photoArea.findViewById(R.id.camera).setOnClickListener(this);
			photoArea.findViewById(R.id.album).setOnClickListener(this);
			photolv = (LinearLayout) photoArea.findViewById(R.id.photolv);
			photoArea.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			t.setText(context.getString(R.string.photoMax,max));
		}
		this.setVisibility(View.VISIBLE);
		this.addView(photoArea);
	}

	/**
	 * 添加图片显示
	 * 
	 * @param filePath
	 */
	public void addPhoto(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			View v = LayoutInflater.from(context).inflate(R.layout.adapter_photochoose, null);
			SquareImageView img = (SquareImageView) v.findViewById(R.id.img);
			ImageView del = (ImageView) v.findViewById(R.id.del);
			// With three thumbnails shown and num at 3, the search finds no child at index 3 and
			// returns 3, so the photo is appended; num then becomes 4.
			int index = chooseIndexNo(0, num++);
			plist.add(filePath);
			del.setTag(filePath);
			v.setTag(filePath);
			del.setOnClickListener(this);
			XApplication.setBitmapEx(img, filePath, R.drawable.default_pic_126);
			photolv.addView(v, index);
			if (plis != null) {
				plis.photoSumChange(getPhotoList());
			}
		}
	}

	/**
	 * Returns the first index from minNum to maxNum at which photolv has no child; since
	 * LinearLayout children fill 0 to count-1 this is the current child count. If every index in
	 * range is taken, it searches maxNum+1 to 2*maxNum.
	 */
	private int chooseIndexNo(int minNum, int maxNum) {
		int i = minNum;
		for (; i <= maxNum; i++) {
			// Inflates the photo panel here so addPhoto works before the panel is shown;
			// addViewPhoto later sees photoArea set and skips its own inflation.
			if(photoArea == null){
				photoArea = LayoutInflater.from(context).inflate(R.layout.edit_photos, null);
				photoArea.findViewById(R.id.camera).setOnClickListener(this);
				photoArea.findViewById(R.id.album).setOnClickListener(this);
				photoArea.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				((TextView) photoArea.findViewById(R.id.photomax)).setText(context.getString(R.string.photoMax,max));
			}
			if(photolv == null){
				photolv = (LinearLayout) photoArea.findViewById(R.id.photolv);
			}
			View v = photolv.getChildAt(i);
			if (v == null) {
				return i;
			}
		}
		i = chooseIndexNo(maxNum + 1, maxNum * 2);
		return i;
	}

	/**
	 * The panel holds 23 emoticons per page plus a delete key, and the pager and indicator are
	 * built only on first use.
	 */
	public void addViewEmotion() {
		//如果设置了输入表情的文本框，则在操作中判断是否可以添加表情
		if(notAddExpressionEditText != null && notAddExpressionEditText == mEdit){
			ToastManager.getInstance(context).show(R.string.cannotAddExpression);
		}else{
			removeLastView();
			if (emotionArea == null) {
				emotionArea = LayoutInflater.from(context).inflate(R.layout.edit_expression, null);
				viewPager = (ViewPager) emotionArea.findViewById(R.id.vpExpression);
				indicator = (PageIndicator) emotionArea.findViewById(R.id.pageIndicator);
				viewPager.setOnPageChangeListener(this);
				final int[] nResIds = ExpressionCoding.getExpressionResIds();
				// Page count is the ceiling of ids/23; for example 50 ids give 50/23 = 2 with
				// remainder 4, so 3 pages.
				int nPageCount = nResIds.length / 23;
				if (nResIds.length % 23 > 0) {
					nPageCount++;
				}

				CommonPagerAdapter pagerAdapter = new ExpressionPagerAdapter(context);
				pagerAdapter.setPageCount(nPageCount);
				// ARGB colours for the current and other page dots.
				indicator.setSelectColor(0xff6f8536);
				indicator.setNormalColor(0xffafafaf);
				indicator.setPageCount(nPageCount);
				indicator.setPageCurrent(0);
				viewPager.setAdapter(pagerAdapter);
			}
			this.addView(emotionArea);
			this.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Re-record and delete buttons start hidden and only appear once a recording has finished.
	 */
	public void addViewAudio() {
		removeLastView();
		if (audioArea == null) {
			audioArea = LayoutInflater.from(context).inflate(R.layout.edit_audio1, null);
			audioText = (TextView) audioArea.findViewById(R.id.text);
			record_delete = (ImageView) audioArea.findViewById(R.id.record_delete);
			reRecord = (ImageView) audioArea.findViewById(R.id.reRecord);
			audioBg = audioArea.findViewById(R.id.audioBg);
			audioView = (MAudioView) audioArea.findViewById(R.id.audioView);
			audioView.setRecordListener(this);
			record_delete.setOnClickListener(this);
			record_delete.setVisibility(View.INVISIBLE);
			reRecord.setOnClickListener(this);
			reRecord.setVisibility(View.INVISIBLE);
			// Idle prompt; beginRecord, finishRecord and the play callbacks replace it as the
			// state changes.
			audioText.setText(context.getString(R.string.press_record));
			audioArea.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		this.addView(audioArea);
		this.setVisibility(View.VISIBLE);
	}
	
	public void setNotAddExpressionText(EditText editText){
		notAddExpressionEditText = editText;
	}
	
	/**
	 * A null argument is ignored, so the previous target field stays in use.
	 */
	public void setEditText(EditText edit){
		if(edit != null){
			mEdit = edit;
		}
	}

	/**
	 * Clears the current panel and hides the keyboard; visibility is set first so the panel area
	 * stays shown while the new panel is added.
	 */
	private void removeLastView() {
		this.setVisibility(View.VISIBLE);
		hideInput();
		this.removeAllViews();
	}

	public void hideInput() {
		// Only asks to hide when the input method manager is active, and then reads the window
		// token from mEdit.
		if (mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
		}
	}

	/**
	 * 设置最大图片数
	 * 
	 * @param p
	 */
	public void setMaxPhoto(int p) {
		max = p;
	}

	/**
	 * Tells the listener no recording is ready, resets the recorder, and restores the idle prompt,
	 * hidden buttons and first level background.
	 */
	private void reRecordAudio() {
		if (rlis != null) {
			rlis.recordChange(false);
		}
		audioView.reCordAudio();
		reRecord.setVisibility(View.INVISIBLE);
		record_delete.setVisibility(View.INVISIBLE);
		audioText.setText(getString(R.string.press_record));
		audioBg.setBackground(context.getResources().getDrawable(R.drawable.study_record_1));
	}

	/**
	 * The re-record button asks for confirmation through this dialog; the delete button in onClick
	 * resets right away.
	 */
	private void showRecordDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.sureToRecord));
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
		          reRecordAudio();
		     }
		});
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.create().show();
	}
	private String getString(int res){
		return context.getString(res);
	}
	
	/**
	 * Audio buttons are matched by identity, photo panel views by id; every thumbnail delete
	 * button shares R.id.del and carries its photo path as a tag.
	 */
	@Override
	public void onClick(View v) {
		if(v == reRecord){
			showRecordDialog();
		}else if (v.getId() == R.id.album) {
			// With max at 9 and 9 photos held, the toast is shown and no picker is launched; with
			// max 0 the picker always opens.
			if (plist.size() >= max && max != 0) {
				ToastManager.getInstance(context).show(getString(R.string.picSumToMax));
				return;
			}
			if (mLis != null) {
				mLis.mlaunchPicChoose();
			}
		} else if (v.getId() == R.id.camera) {
			if (plist.size() >= max && max != 0) {
				ToastManager.getInstance(context).show(getString(R.string.picSumToMax));
				return;
			}
			if (mLis != null) {
				mLis.mlaunchCamera(false);
			}
		} else if (v.getId() == R.id.del) {
			String path = (String) v.getTag();
			// Finds the strip if it has not been looked up yet.
			if(photolv == null){
				photolv = (LinearLayout) photoArea.findViewById(R.id.photolv);
			}
			// The listener is called only when a matching thumbnail was really removed.
			if (deletePath(path) && plis != null) {
				plis.photoSumChange(getPhotoList());
			}
		} else if (v == record_delete) {
			reRecordAudio();
		}
	}

	/**
	 * Removes the first child whose tag equals the path, and that path from plist, and returns
	 * true; returns false when no child matches, leaving both unchanged.
	 */
	private boolean deletePath(String path) {
		int count = photolv.getChildCount();
		for (int i = 0; i < count && photolv != null; i++) {
			View v = photolv.getChildAt(i);
			if (v != null && ((String) v.getTag()).equals(path)) {
				photolv.removeViewAt(i);
				plist.remove(path);
				return true;
			}
		}
		return false;
	}

	public void setChoosePhotoListener(ChoosePhotoListener l) {
		mLis = l;
	}

	public void removeChoosePhotoListener() {
		mLis = null;
	}
	/**
	 * List adapter for course names that paints the row at index selecte orange and every other
	 * row near-black; selecte starts at 0.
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
				// The TextView is kept in the row's tag so recycled rows skip findViewById.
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

	public interface ChoosePhotoListener {
		public void mlaunchPicChoose();

		/**
		 * The panel's camera button always passes false.
		 */
		public void mlaunchCamera(boolean isCancel);
	}

	/**
	 * Hides both buttons with GONE while recording and shows the release-to-stop prompt.
	 */
	@Override
	public void beginRecord() {
		Log.i("record1", "beginRecord");
		audioBg.setBackground(context.getResources().getDrawable(R.drawable.study_record_1));
		audioText.setText(getString(R.string.unpress_stoprecord));
		reRecord.setVisibility(View.GONE);
		record_delete.setVisibility(View.GONE);
	}

	/**
	 * Reports a finished recording and shows the play prompt with re-record and delete buttons.
	 */
	@Override
	public void finishRecord() {
		Log.i("record1", "finishRecord");
		if (rlis != null) {
			rlis.recordChange(true);
		}
		audioBg.setBackground(null);
		audioText.setText(getString(R.string.click_play));
		reRecord.setVisibility(View.VISIBLE);
		record_delete.setVisibility(View.VISIBLE);
	}

	@Override
	public void playAudio() {
		Log.i("record1", "playAudio");
		audioText.setText(getString(R.string.click_stop));
	}

	/**
	 * After playback the prompt returns to play and the buttons are shown again.
	 */
	@Override
	public void stopAudioPlay() {
		Log.i("record1", "stopAudioPlay");
		reRecord.setVisibility(View.VISIBLE);
		record_delete.setVisibility(View.VISIBLE);
		audioText.setText(getString(R.string.click_play));
	}
	
	/**
	 * Does nothing if the audio panel was never opened.
	 */
	public void stopPlayAudio(){
		if(audioView != null){
			audioView.stopPlay(false);
		}
	}

	/**
	 * Maps the level to one of four images in steps of 10: for example 27 falls in the 25 branch
	 * and shows study_record_3, and anything below 10 leaves the background as it is.
	 */
	private void recordDecChange(double dec,View audioView) {
		if (dec >= 40) {
			audioView.setBackgroundResource(R.drawable.study_record_4);
		} else if (dec >= 35) {
			audioView.setBackgroundResource(R.drawable.study_record_4);
		} else if (dec >= 30) {
			audioView.setBackgroundResource(R.drawable.study_record_3);
		} else if (dec >= 25) {
			audioView.setBackgroundResource(R.drawable.study_record_3);
		} else if (dec >= 20) {
			audioView.setBackgroundResource(R.drawable.study_record_2);
		} else if (dec >= 15) {
			audioView.setBackgroundResource(R.drawable.study_record_2);
		} else if (dec >= 10) {
			audioView.setBackgroundResource(R.drawable.study_record_1);
		}
	}

	@Override
	public void DecChange(double dec) {
		Log.i("record1", "DecChange");
		recordDecChange(dec,audioBg);
	}

	/**
	 * Null before the audio panel has been opened.
	 */
	public String getAudioPath() {
		return audioView == null ? null : audioView.getAudioPath();
	}

	/**
	 * Zero before the audio panel has been opened.
	 */
	public long getAudioTime() {
		return audioView == null ? 0 : audioView.getAudioTime();
	}

	/**
	 * Returns the internal list itself, so callers see later adds and deletes.
	 */
	public ArrayList<String> getPhotoList() {
		return plist;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Same blocked-field check as addViewEmotion, since grid clicks can come while that field
		// is the target.
		if(notAddExpressionEditText != null && notAddExpressionEditText == mEdit){
			ToastManager.getInstance(context).show(R.string.cannotAddExpression);
		}else{
			Integer resid = (Integer) parent.getItemAtPosition(position);
			// Id 0 is the delete key that ExpressionPagerAdapter appends to each page.
			if (resid == 0) {
				final int nIndex = mEdit.getSelectionStart();
				if (nIndex > 0) {
					Editable editable = mEdit.getEditableText();
					// If an emoticon span ends right at the cursor the whole span is deleted; with
					// a span over 2 to 5 and the cursor at 5, characters 2 to 5 go. Otherwise one
					// character before the cursor is deleted, and nothing happens at position 0.
					ImageSpan[] spans = editable.getSpans(0, mEdit.length(), ImageSpan.class);
					int length = spans.length;
					boolean bDelete = false;
					for (int i = 0; i <length; i++) {
						int s = editable.getSpanStart(spans[i]);
						int e = editable.getSpanEnd(spans[i]);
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
			} else {
				try {
					// The span's text is the emoticon's coding string, so the field's plain text
					// holds the code while the image is drawn; the image is scaled to 60 percent
					// of its own size.
					SpannableStringBuilder ssb = new SpannableStringBuilder(ExpressionCoding.getCodingByResId(resid));
					Drawable d = parent.getContext().getResources().getDrawable(resid);
					d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 0.6), (int) (d.getIntrinsicHeight() * 0.6));
					ssb.setSpan(new ImageSpan(d), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mEdit.append(ssb);
				} catch (Exception e) {
					e.printStackTrace();
				}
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
		// Keeps the page dots in step with swipes.
		indicator.setPageCurrent(arg0);
	}

	/**
	 * Drops the photo listener before clearing, so no change is reported, and stops the recorder.
	 */
	public void stop() {
		plis = null;
		if (plist != null) {
			plist.clear();
		}
		if (audioView != null) {
			audioView.stop();
		}
		if (photolv != null) {
			photolv.removeAllViews();
		}
	}

	/**
	 * Unlike stop, keeps the photo listener and reports the empty list, then resets the recorder.
	 */
	public void reSet() {
		plist.clear();
		if (plis != null) {
			plis.photoSumChange(plist);
		}
		if (audioView != null) {
			audioView.reset();
		}
		if (photolv != null) {
			photolv.removeAllViews();
		}
	}

	@Override
	public void failedRecord() {
		if (rlis != null) {
			rlis.recordChange(false);
		}
		audioBg.setBackground(context.getResources().getDrawable(R.drawable.study_record_1));
		audioText.setText(getString(R.string.press_record));
		reRecord.setVisibility(View.GONE);
		record_delete.setVisibility(View.GONE);
	}

	@Override
	public void reRecord() {
		Log.i("record1", "reRecord");
		reRecordAudio();
	}

	public interface PhotoChangedListener {
		public void photoSumChange(ArrayList<String> list);
	}

	public void setPhotoChangedListener(PhotoChangedListener l) {
		plis = l;
	}

	public interface ReCordChangeListener {
		/**
		 * 是否录好
		 * 
		 * @param b
		 */
		public void recordChange(boolean b);
	}

	public void setReCordChangeListenerListener(ReCordChangeListener l) {
		rlis = l;
	}
	

	/**
	 * Fills an emoticon grid page with square image cells, 32dp by default; id 0 shows the delete
	 * icon instead of an emoticon.
	 */
	protected static class ExpressionImageAdapter extends SetBaseAdapter<Integer> {

		private Context mContext;
		private int mSize;

		public ExpressionImageAdapter(Context context) {
			this.mContext = context;
			this.mSize = SystemUtils.dipToPixel(context, 32);
		}

		public void setImageSize(int nSize) {
			this.mSize = nSize;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new ImageView(mContext);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						mSize, mSize));
			}

			Integer nId = (Integer) getItem(position);
			ImageView imgView = (ImageView) convertView;
			
			if (nId == 0) {
				imgView.setImageResource(R.drawable.emotion_del);
			}else{
				imgView.setImageResource(nId);
			}
			
			return imgView;
		}
	}

	/**
	 * Builds one emoticon page as an 8-column GridView; a recycled grid keeps its adapter in its
	 * tag and is refilled. A page holds ids from nPos*23 up to the end of the array, at most 23,
	 * plus a trailing delete key; with 50 ids page 2 shows ids 46 to 49 and the delete key.
	 */
	protected class ExpressionPagerAdapter extends CommonPagerAdapter {
		public Context mContext;

		public ExpressionPagerAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		protected View getView(View v, int nPos) {
			GridView gridView = null;
			ExpressionImageAdapter adapter = null;
			if (v == null) {
				Context context = this.mContext;
				gridView = new GridView(context);
				gridView.setColumnWidth(SystemUtils.dipToPixel(context, 32));
				gridView.setNumColumns(8);
				gridView.setVerticalSpacing(SystemUtils.dipToPixel(context, 10));
				gridView.setCacheColorHint(0);
				gridView.setSelector(new ColorDrawable(0));
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				int nPaddingHorizontal = SystemUtils.dipToPixel(context, 10);
				gridView.setPadding(nPaddingHorizontal, nPaddingHorizontal,
						nPaddingHorizontal, 0);

				adapter = new ExpressionImageAdapter(context);
				gridView.setAdapter(adapter);
				// Item clicks go to the outer view's onItemClick, which is why this class is not
				// static.
				gridView.setOnItemClickListener(MEditView1.this);
				gridView.setTag(adapter);
				v = gridView;
			} else {
				adapter = (ExpressionImageAdapter) v.getTag();
			}

			final int[] nResIds = ExpressionCoding.getExpressionResIds();
			final int nCount = 23;
			int nStart = nPos * nCount;
			int nEnd = nStart + nCount;
			if (nEnd > nResIds.length) {
				nEnd = nResIds.length;
			}

			adapter.clear();

			for (int nIndex = nStart; nIndex < nEnd; nIndex++) {
				adapter.addItem(nResIds[nIndex]);
			}
			adapter.addItem(0);

			return v;
		}
	}
}
