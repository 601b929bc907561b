/*
 * Lets the user compose a post with a title, body text, photos and an optional audio clip, pick a
 * course, and hand it all to UploadManager. The static course list and event code must be set
 * through getSubjectArray and launch before the screen opens, and launch also passes the title
 * resource and a file name through the intent. MEditView1 hosts the photo, audio and emoji panels,
 * keeps the attached files, and is pointed at whichever text field has focus. Submitting checks
 * the input, builds UploadInfo entries and a WorkItemDetail, and sets isLoading. PostComplete and
 * PostPerChange events then update the progress text and either finish the screen or offer a
 * retry.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.UploadManager;
import com.garbenor.fangli.modle.CourseItem;
import com.garbenor.fangli.modle.UploadInfo;
import com.garbenor.fangli.modle.WorkItemDetail;
import com.garbenor.fangli.view.MEditView1;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditPostActivity extends XBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,MEditView1.ChoosePhotoListener, MEditView1.PhotoChangedListener, View.OnFocusChangeListener, MEditView1.ReCordChangeListener{
	
	private EditText		  editTitle;
	private EditText          editContent;
	/**
	 * Static, so every instance shares the list that getSubjectArray stored last; the subject list
	 * and courseId read from it.
	 */
	private static List<CourseItem> clist = new ArrayList<CourseItem>();
	private TextView          subject;
	private TextView		  photoSum;
	private TextView          audioSum;
	private TextView 		  titleTextLength;
	private ImageView		  emotionBtn;
	private InputMethodManager imm;
	private ListView          subjectLv;
	private MEditView1        moreArea;
	private ImageView         audioBtn;
	private ImageView         photoBtn;	
	private SubAdapter 		  sAdapter;
	private TextView          mRightText;
	private View			  pbArea;
	private TextView		  pbPerText;
	/**
	 * True from postMsg until PostComplete arrives; it blocks a second submit and changes the exit
	 * dialog's wording.
	 */
	private boolean           isLoading = false;
	
	/**
	 * Adapter row of the chosen course; -1 means nothing chosen yet, which checkMsgIsOk rejects
	 * even though init already fills courseId from the first course.
	 */
	private int    selectedSub = -1;
	private String courseId = null;
	/**
	 * Static value set by launch and passed unchanged to UploadManager.RequestUploadWork.
	 */
	private static int eventCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY",getClass().getName());
		
		mRightText = (TextView)addTextButtonInTitleRight(R.string.response_submit);
		
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		init();
		// Both codes registered here are the ones handled in onEventRunEnd.
		addAndManageEventListener(FLEventCode.PostComplete);
		addAndManageEventListener(FLEventCode.PostPerChange);
		
		
	}
	
	private void init(){
		 editTitle = (EditText)findViewById(R.id.editTitle);
	     editContent = (EditText)findViewById(R.id.editcontent);
	     subject = (TextView)findViewById(R.id.subject);
	     photoSum = (TextView)findViewById(R.id.photoSum);
	     audioSum = (TextView)findViewById(R.id.audioSum);
	     titleTextLength = (TextView)findViewById(R.id.titleTextlength);
	     emotionBtn = (ImageView)findViewById(R.id.editExprss);
	     audioBtn = (ImageView)findViewById(R.id.editAudio);
	     photoBtn = (ImageView)findViewById(R.id.editPhoto);
	     
	     // Title counter shows text such as "5/18".
	     editListener(editTitle,titleTextLength ,18, this);
	     
	     editListener(editContent,null, 1000, this);
	     
	     emotionBtn.setOnClickListener(this);
	     audioBtn.setOnClickListener(this);
	     photoBtn.setOnClickListener(this);
	     
	     subject.setOnClickListener(this);
	     mButtonBack.setOnClickListener(this);
	    
	     moreArea = (MEditView1) findViewById(R.id.meditview);
	     editTitle.setOnFocusChangeListener(this);
	     editContent.setOnFocusChangeListener(this);
	     moreArea.setEditText(editTitle);
	     editTitle.setOnClickListener(this);
	     editContent.setOnClickListener(this);
	     
	     subjectLv = (ListView)findViewById(R.id.subjectlv);
	     sAdapter = new SubAdapter();
	     
	     subjectLv.setAdapter(sAdapter);
	     subjectLv.setOnItemClickListener(this);
	     // clist must already be filled by getSubjectArray, or the list starts empty.
	     sAdapter.addAllItem(clist);
	     
	     subjectLv.setDivider(getResources().getDrawable(R.drawable.course_list_line));
	     subjectLv.setVisibility(View.GONE);
	     
	     if(clist != null && clist.size() > 0){
	     	courseId = clist.get(0).getId();
	     }
	     pbArea = findViewById(R.id.pb_area);
	     pbPerText = (TextView) findViewById(R.id.pb_progress);
	     pbArea.setVisibility(View.GONE);
	     
	     // With no course chosen, updateSub returns early and the subject label keeps its layout
	     // text.
	     updateSub();
	     
	     // Opens the photo panel at start, preloaded with the intent's "filename" extra.
	     addViewPhoto();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		moreArea.stopPlayAudio();	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeEventListener(FLEventCode.PostComplete);
		if(moreArea != null){
			moreArea.stop();
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attributes) {
		super.onInitAttribute(attributes);
		attributes.mActivityLayoutId = R.layout.activity_editpost;
		attributes.mAddBackButton = true;
		// Falls back to title_allproblem when the intent carries no "titleres" extra.
		attributes.mTitleTextStringId = getIntent().getIntExtra("titleres", R.string.title_allproblem);
		
	}
	
    /**
     * Only counts and warns; it does not cut the text. The toast fires on every change while the
     * length is at or above MAXLENGTH, so typing a 19th title character shows it again.
     */
    public void editListener(final EditText edit, final TextView mcountTextView, final int MAXLENGTH, final Context context) {
		
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = edit.getText().toString();			
				// A null counter view, as for the content field, skips the counter and keeps only
				// the length warning.
				if(mcountTextView != null) mcountTextView.setText(""+content.length()+"/"+MAXLENGTH);
				
				if (content.length() >= MAXLENGTH) {
					ToastManager.getInstance(context).show(R.string.infoMaxLength);
				}	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {

		// Any click other than the subject label closes the course list first.
		if(v != subject){
			subjectLv.setVisibility(View.GONE);
		}
		
		if(v == subject ){
			// Toggles the list: a shown list becomes INVISIBLE, a hidden one becomes VISIBLE.
			if(subjectLv != null && subjectLv.getVisibility() == View.VISIBLE ){
				subjectLv.setVisibility(View.INVISIBLE);
			}else if(subjectLv != null && subjectLv.getVisibility() != View.VISIBLE){
				subjectLv.setVisibility(View.VISIBLE);
			}
			else{
				subjectAreaShow();
			}
		
		}else if(v == editTitle){
			moreArea.setVisibility(View.GONE);
			moreArea.setEditText(editTitle);
		}else if(v == editContent){
			moreArea.setEditText(editContent);
			moreArea.setVisibility(View.GONE);
		}else if(v == photoBtn){
			addViewPhoto();
		}else if(v == audioBtn){
			addViewAudio();
		}else if(v == emotionBtn){
			addViewEmotion();
		}else if(v == mButtonBack){
			showExitDialog();
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The keyboard is hidden before the busy check, so it closes even when the submit is
		// refused.
		moreArea.hideInput();
		if(isLoading){
			mToastManager.show(R.string.posting);
			return;
		}
		if(checkMsgIsOk()){
			showPostDialog();
		}	
	}
	
	private boolean checkMsgIsOk(){
		String textTitle = editTitle.getText().toString().trim();
		String textContent = editContent.getText().toString().trim();
		// The title is required; after trim, a title of only spaces counts as empty.
		if(textTitle == null || textTitle.equals("")){
			mToastManager.show(R.string.null_title);
			return false;
		}
		// At least one of audio, a photo or body text must be present; getPicList returns an empty
		// list when moreArea is null, so size() is safe here.
		if(getAudioPath() == null  && getPicList().size() == 0  &&
			(textContent == null || textContent.equals(""))){	
			mToastManager.show(R.string.notnullPicOraudio);
			return false;
		}
		if(courseId == null || selectedSub == -1){
			mToastManager.show(R.string.pleaseChooseCourse);
			return false;
		}
		return true;
	}
	
	private void postMsg(){
		String textTitle = editTitle.getText().toString().trim();
		String textContent = editContent.getText().toString().trim();
		List<UploadInfo> list = new ArrayList<UploadInfo>();
		List<String> filelist = getPicList();
		// Photos go first, each with file type 1 and a thumbnail requested; the full path is used
		// as both path and name.
		for(String filePath : filelist){
			UploadInfo info = new UploadInfo();
			info.setMakethumb(1);
			info.setFileType(1);
			info.setFilePath(filePath);
			info.setFileName(filePath);
			list.add(info);
		}
		String audioPath = getAudioPath();
		// At most one audio entry, added after the photos, with file type 0 and no thumbnail.
		if(audioPath != null){
			UploadInfo info = new UploadInfo();
			info.setMakethumb(0);
			info.setFileType(0);
			info.setFilePath(audioPath);
			info.setFileName(audioPath);
			list.add(info);
		}
		WorkItemDetail detail = new WorkItemDetail();
		detail.setCourseId(courseId);
		detail.setTitle(textTitle);
		detail.setContent(textContent);
		detail.setIs_know("1");
		// Seconds from getAudioTime, sent as a string.
		detail.setAudioTime(String.valueOf(getAudioTime()));

		UploadManager upManager = UploadManager.getInstance();
		upManager.RequestUploadWork(list, detail, eventCode);
		
		// Set only after the request is handed off; onEventRunEnd clears it when PostComplete
		// arrives.
		isLoading = true;
		mRightText.setText(R.string.posting);
		
	}
	
	// audio length in milliseconds, rounded to whole seconds
	private int getAudioTime(){
		int sec = 0;
		if(moreArea != null){
			long timeLong = moreArea.getAudioTime();
			// Integer division keeps whole seconds and the remainder rounds: 2600 ms gives 2 plus
			// 1 for 600 > 500, so 3; 2500 ms stays 2 because the remainder must exceed 500.
			sec = (int)timeLong/1000;
			if(timeLong%1000>500){
				sec+=1;
			}
		}
		return sec;
	}
	
	private void updateSub(){
		
		int sub = -1;
		
		if(sAdapter != null){
			sub = selectedSub;
		}
		
		if(sAdapter != null){
			// courseId is only replaced when a valid row is selected; otherwise the method returns
			// before touching the label.
			if(clist != null && clist.size() > 0 && sub >= 0){
				courseId = clist.get(sub).getId();
			}else{
				return;
			}
		}
		
		if(sAdapter != null && sub >= 0){
			subject.setText(clist.get(sub).getName());
		}else{
			subject.setText(getResources().getString(R.string.course));
		}
	}
	
	private void subjectAreaShow(){
		// Builds the list and adapter lazily when init did not, and toasts when there are no
		// courses.
		if( subjectLv == null ){
			
			subjectLv = (ListView)findViewById(R.id.subjectlv);
		    sAdapter = new SubAdapter();
		
		    subjectLv.setAdapter(sAdapter);
		    subjectLv.setOnItemClickListener(this);
		    
		    if(clist != null && clist.size() > 0){
		    	sAdapter.addAllItem(clist);
		    }else{
		    	mToastManager.show("科目为空");
		    }
		    
		    subjectLv.setVisibility(View.INVISIBLE);
		}else{
			subjectLv.setVisibility(View.VISIBLE);
		}
		
	}
	
    /**
     * Must be called before launch; it stores the caller's list itself, so later changes to that
     * list show up here.
     */
    public static void getSubjectArray(final List<CourseItem> list){
    	clist = list;
    }
	
	@SuppressLint("InlinedApi")
	private void addViewPhoto(){
		 moreArea.setChoosePhotoListener(this);
		 moreArea.setVisibility(View.VISIBLE);
		 moreArea.addViewPhoto(getIntent().getStringExtra("filename"));
		 moreArea.setPhotoChangedListener(this);
	}
	
	private void addViewEmotion(){
		moreArea.addViewEmotion();
		moreArea.setNotAddExpressionText(editTitle);
	}
	
	private void addViewAudio(){
		moreArea.addViewAudio();
		moreArea.setReCordChangeListenerListener(this);
	}

	@Override
	protected void onPictureChoosed(String filePath, String displayName){
		
		super.onPictureChoosed(filePath, displayName);
		
		File file = new File(SystemUtils.getExternalCachePath(XApplication.getApplication()) + File.separator +
				"choosepic");
		// The current time in milliseconds names each copy, so repeated picks get separate files
		// under the external cache "choosepic" folder.
		File chooseFile = new File(file.getAbsolutePath() + File.separator + System.currentTimeMillis() +".jpg");
		
		FileHelper.copyFile(chooseFile.getAbsolutePath(), filePath);
		
		// moreArea gets the cache path, so the uploaded file is the copy made just above.
		moreArea.addPhoto(chooseFile.getAbsolutePath());
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		// Writes the adapter's selected row directly so getView can recolour it after
		// notifyDataSetChanged.
		sAdapter.selecte = position;
		selectedSub = position;
		sAdapter.notifyDataSetChanged();
		
		updateSub();
		
		subjectLv.setVisibility(View.GONE);
		
	}	
	
	public void hideKeyBord(EditText edit){
		imm.hideSoftInputFromWindow(edit.getWindowToken(),0);
	}
	
	public static void launch(Activity act,int titlrResId,String filename, int eventcode){
		
		// An empty course list only shows a toast; the screen still opens, and submitting will
		// then fail the course check.
		if(clist.size() == 0){
			ToastManager.getInstance(act).show(R.string.loadingfailed);
		}
		
		Intent intent = new Intent(act,EditPostActivity.class);
		// Stored statically before start, so a later launch overwrites the code for any open
		// instance.
		eventCode = eventcode;
		
		intent.putExtra("titleres", titlrResId);
		intent.putExtra("filename", filename);
		act.startActivity(intent);
	}

	@Override
	public void mlaunchPicChoose() {
		launchPictureChoose();
	}

	@Override
	public void mlaunchCamera(boolean bVideo) {
		launchCamera(bVideo);
	}

	class SubAdapter extends SetBaseAdapter<CourseItem>{
		
		private int selecte = -1;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: a fresh row is inflated and tagged once, and recycled rows
			// fetch their TextView from the tag.
			viewHodle hodle;
            if (convertView == null) {
                hodle = new viewHodle();  
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_problem_left_text, null);
                hodle.text = (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(hodle);
            } else {
                hodle = (viewHodle) convertView.getTag();
            }
            final CourseItem item = (CourseItem) getItem(position);
            if (item != null && !item.equals("")) {
                hodle.text.setText(item.getName());
            }
            
            // The selected course shows in orange and all other rows in near-black; both branches
            // must set a colour because rows are recycled.
            if( selecte == position ){
            	hodle.text.setTextColor(Color.rgb(255, 112, 0));
            }else{
            	hodle.text.setTextColor(Color.rgb(20, 20, 20));
            }
              
			return convertView;
		}
		
		class viewHodle {
            TextView text;
        }
	}

	private String getAudioPath(){
		return (moreArea==null)?(null):(moreArea.getAudioPath());
	}
	
	private ArrayList<String> getPicList(){
		return (moreArea==null)?(new ArrayList<String>()):(moreArea.getPhotoList());
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Any focus change closes the panel; the field that gains focus becomes the panel's target
		// for inserted text.
		moreArea.setVisibility(View.GONE);
		if(v == editTitle && moreArea!= null && hasFocus == true){
			moreArea.setEditText(editTitle);
		}else if(v == editContent && moreArea!= null && hasFocus == true){
			moreArea.setEditText(editContent);
		}		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consume = true;
		// Only the back key's release opens the exit dialog and is consumed here; the press and
		// all other keys go to the default dispatch.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() ==  KeyEvent.ACTION_UP){
			showExitDialog();
		}else{
			consume = super.dispatchKeyEvent(event);
		}
		return consume;
	}
	
	private void showExitDialog(){
		moreArea.hideInput();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming stops any running upload before closing, even when nothing is being
				// posted.
				if(which == DialogInterface.BUTTON_POSITIVE){					
					UploadManager.getInstance().stopUpload();
					finish();
				}
			}
		};

		// While posting, the dialog warns that leaving stops the upload; otherwise it asks to
		// discard the draft.
		showYesNoDialog(isLoading?R.string.toast_exit : R.string.pwd_ok,
						isLoading?R.string.PostingBack : R.string.backDecale,
						listener);
	}	
	
	private void showPostDialog(){
		// Posts straight away and shows the progress bar; no confirmation dialog is involved.
		postMsg();
		
		pbArea.setVisibility(View.VISIBLE);
		
	}
	
	private void showCompleteDialog(final boolean success){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==DialogInterface.BUTTON_POSITIVE){
					// On failure the positive button retries by posting the same content again; on
					// success the negative button closes the screen.
					if(success==false){
						showPostDialog();
					}
				}else if(which==DialogInterface.BUTTON_NEGATIVE){
					if(success==true){
						finish();
					}
				}
			}
		};

		showYesNoDialog(success?R.string.postSuccessYes : R.string.postFailedYes,
						success?R.string.postSuccessCancle : R.string.cancel,
						success?R.string.postSuccess : R.string.postFailed,
						listener);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if( event.getEventCode() == FLEventCode.PostComplete ){
			pbArea.setVisibility(View.GONE);
			isLoading = false;
			mRightText.setText(R.string.upload);
			// Parameter 0 is a Boolean success flag; success closes the screen, failure opens the
			// retry dialog.
			boolean res = (Boolean) event.getParamAtIndex(0);
			mToastManager.show(res?R.string.postSuccess : R.string.postFailed);
			if(!res){
				showCompleteDialog(res);
			}else{
				finish();
			}
		}else if( event.getEventCode() == FLEventCode.PostPerChange ){
			// Shows parameters 0 and 2 as a fraction, for example "3/5".
			pbPerText.setText(event.getParamAtIndex(0)+"/"+event.getParamAtIndex(2));
		}
	}

	@Override
	public void photoSumChange(ArrayList<String> picList) {
		changePhotoSum(picList);
		
	}

	private void changePhotoSum(ArrayList<String> picList){
		// A null or empty list hides the badge; otherwise it shows the photo count.
		if( picList == null || picList.size() == 0 ){
			photoSum.setVisibility(View.GONE);
		}else{
		photoSum.setVisibility(View.VISIBLE);
		photoSum.setText(String.valueOf(picList.size()));
		}
	}

	@Override
	public void recordChange(boolean hasAudio) {
		// INVISIBLE keeps the badge's space in the layout, unlike the GONE used for the photo
		// badge.
		audioSum.setVisibility(hasAudio ? View.VISIBLE : View.INVISIBLE);
	}
}
