/*
 * Runs the screen for writing and submitting a post that must name a grade, subject and type and
 * carry at least one of text, photos or an audio recording. The course choice sits in static
 * fields filled through the static setters. Photos and audio are held by the MEditView1 panel,
 * which reports changes back through its listener callbacks. Submitting checks the input, builds
 * upload entries plus a WorkItemDetail and passes them to UploadManager with the static eventCode.
 * Progress and completion then arrive as events in onEventRunEnd, which clears the loading state
 * and either finishes or offers a retry.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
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

@SuppressWarnings("deprecation")
public class EditPostActivity1 extends XBaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener,MEditView1.ChoosePhotoListener,MEditView1.PhotoChangedListener,View.OnFocusChangeListener,MEditView1.ReCordChangeListener{

	private TextView mRightText;
	/**
	 * Becomes true when postMsg hands work to UploadManager and false again on the PostComplete
	 * event. It blocks a second submit and picks the wording of the exit dialog.
	 */
	private boolean isLoading = false;
	
	private InputMethodManager imm;
	
	private TextView pbPerText;
	private View pbArea;
	
	private LinearLayout linearLayout_choose;
	private RelativeLayout linearlayout_content;
	
	private ImageView imageView_camare,imageView_editcontent,imageView_record,imageView_show;
	private EditText editText_content;
	
	private TextView textView_num,contentSum,audioSum,photoSum,chooseImg_title,textView3,textView4,textview_choose_title;
	
	/**
	 * Track which panel is open. Each toggle method clears the other flag when it opens its own
	 * panel, so the text panel and the recording panel are never both shown by these methods.
	 */
	private boolean isEditContentShow = false,isEditRecordShow = false;
	
	private MEditView1 moreArea;
	private RelativeLayout relativelayout_show;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY" ,this.getClass().getName());
		
		mRightText = (TextView) addTextButtonInTitleRight(R.string.response_submit);
		
		
		
		initView();
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		addAndManageEventListener(FLEventCode.PostComplete);
		addAndManageEventListener(FLEventCode.PostPerChange);
	}
	
	private void initView(){
		linearLayout_choose = (LinearLayout)findViewById(R.id.linearlayout_choose);
		linearlayout_content = (RelativeLayout)findViewById(R.id.linearlayout_content);
		
		imageView_camare = (ImageView) findViewById(R.id.imageView_camare);
		imageView_editcontent = (ImageView) findViewById(R.id.imageView_editcontent);
		imageView_record = (ImageView) findViewById(R.id.imageView_record);
		
		imageView_show = (ImageView) findViewById(R.id.imageView_show);
		
		textview_choose_title = (TextView)findViewById(R.id.textview_choose_title);
		
		textView_num = (TextView)findViewById(R.id.textView_num);
		
		textView3 = (TextView)findViewById(R.id.textView3);
		textView4 = (TextView)findViewById(R.id.textView4);
		
		moreArea = (MEditView1)findViewById(R.id.meditview);
		// moreArea is given a new EditText made here, not the layout's editText_content, so its
		// input and the post text stay separate.
		moreArea.setEditText(new EditText(this));
		
		
		audioSum = (TextView)findViewById(R.id.audioSum);
		contentSum = (TextView)findViewById(R.id.contentSum);
		editText_content = (EditText)findViewById(R.id.editText_content);
		// watcher is a field initializer, so it already exists when onCreate calls initView.
		editText_content.addTextChangedListener(watcher);
		
		
		linearLayout_choose.setOnClickListener(this);
		imageView_camare.setOnClickListener(this);
		imageView_editcontent.setOnClickListener(this);
		imageView_record.setOnClickListener(this);
		
		relativelayout_show = (RelativeLayout)findViewById(R.id.relativelayout_show);
		// The preview area stays hidden until onPictureChoosed shows it. A tap on it reopens the
		// picture popup, the same as the camera button.
		relativelayout_show.setVisibility(View.GONE);
		relativelayout_show.setOnClickListener(this);
		
		chooseImg_title = (TextView)findViewById(R.id.chooseImg_title);
		
		pbArea = findViewById(R.id.pb_area);
		pbPerText = (TextView)findViewById(R.id.pb_progress);
		pbArea.setVisibility(View.GONE);
	}
	
	/**
	 * Static, so the value that launch stores is shared by every instance. postMsg passes it to
	 * UploadManager.
	 */
	private static int eventCode;
	private final int REQUESTCODE_CHOOSE_TYPE = 1;
	/**
	 * Static course choice. It outlives the activity instance and is cleared only after a
	 * successful post, so a failed post can be retried with the same choice.
	 */
	private static CourseItem gradeBean,sujectBean,typeBean;
	private Bitmap bitmap;
	private MSelectPicPopWindow mPopupWindow;
	

	public static void setGradeBean(CourseItem gradeBean) {
		EditPostActivity1.gradeBean = gradeBean;
	}

	public static void setSujectBean(CourseItem sujectBean) {
		EditPostActivity1.sujectBean = sujectBean;
	}

	public static void setTypeBean(CourseItem typeBean) {
		EditPostActivity1.typeBean = typeBean;
	}


	/**
	 * Toggles the text panel. Starting from false, the first tap shows it and closes the recording
	 * panel. The next tap hides the keyboard and the panel.
	 */
	private void updateEditContent(){
		isEditContentShow = !isEditContentShow;
		
		if(isEditContentShow){
			linearlayout_content.setVisibility(View.VISIBLE);
			imageView_editcontent.setImageResource(R.drawable.edit_post_txt_click);
			
			moreArea.setVisibility(View.GONE);
			imageView_record.setImageResource(R.drawable.record);
			isEditRecordShow = false;
		
		}else{
			imm.hideSoftInputFromWindow(editText_content.getWindowToken(), 0);//隐藏键盘
			
			linearlayout_content.setVisibility(View.GONE);
			imageView_editcontent.setImageResource(R.drawable.edit_post_txt);
		}
	}
	
	/**
	 * Toggles the recording panel the same way, closing the text panel when it opens. Closing it
	 * leaves the text panel as it is.
	 */
	private void updateEditRecord(){
		isEditRecordShow = !isEditRecordShow;
		
		if(isEditRecordShow){
			moreArea.setVisibility(View.VISIBLE);
			imageView_record.setImageResource(R.drawable.record_click);
			
			linearlayout_content.setVisibility(View.GONE);
			imageView_editcontent.setImageResource(R.drawable.edit_post_txt);
			isEditContentShow = false;
			
		}else{
			moreArea.setVisibility(View.GONE);
			imageView_record.setImageResource(R.drawable.record);
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. Codes 15000 to 15004 go to the camera, video, file and
		// picture result handlers.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 15000:
				onCameraResult(data, 0);
				break;
			case 15001:
				onCameraResult(data, 1);
				break;
			case 15002:
				onVideoChooseResult(data);
				break;
			case 15003:
				onFileChooseResult(data);
				break;
			case 15004:
				onPictureChooseResult(data);
				break;
				
			case REQUESTCODE_CHOOSE_TYPE:
				// Needs all three static beans to be non-null. For example, grade "A", subject "B"
				// and type "C" display as "A-B-C".
				textview_choose_title.setText(gradeBean.getName()+"-"+sujectBean.getName()+"-"+ typeBean.getName());
				break;
			}	
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any audio playing in moreArea once the screen is no longer in the foreground.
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
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mActivityLayoutId = R.layout.activity_editpost1;
		attribute.mAddBackButton = true;
		attribute.mTitleTextStringId = R.string.notes_editwork;
	}
	
	private void tapHideKeyboard(View v){
		InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
	}

	@Override
	public void onClick(View v) {
		// The back button opens the confirmation dialog instead of closing the screen directly.
		if(v == mButtonBack){
			showExitDialog();
			
		}else if(v == linearLayout_choose){
			EditPostChooseActivity.launch(this, REQUESTCODE_CHOOSE_TYPE);
			
		}else if(v == imageView_camare){
			initPopupWindow();
			
		}else if(v == imageView_editcontent){
			updateEditContent();
			
		}else if(v == imageView_record){
			if(imm.isActive()){
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			// Adds the audio view and registers this activity for record changes before the panel
			// is shown. The keyboard is then hidden.
			addViewAudio();
			updateEditRecord();
			tapHideKeyboard(v); //关闭软键盘
			
		}else if(v == relativelayout_show){
			initPopupWindow();
		}
	}
	
	
	/**
	 * 监听提交按钮
	 */
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		moreArea.hideInput();
		// While an upload is running, tapping submit only shows a toast.
		if(isLoading){
			mToastManager.show(R.string.posting);
		}else{
			if(checkMsgIsOk()){
				showPostDialog();
			}			
		}
	}
	
	/**
	 * The grade, subject and type must all be set. After that, at least one of audio, a photo or
	 * non-blank text is needed. For example, text "   " trims to empty, so with no photo and no
	 * audio this shows a toast and returns false.
	 */
	private boolean checkMsgIsOk(){
		boolean result = false;
		String work_content = editText_content.getText().toString().trim();
		if(gradeBean != null && sujectBean != null && typeBean != null){
			if(getAudioPath() == null && getPicList().size() == 0 && TextUtils.isEmpty(work_content)){
				mToastManager.show(R.string.notnullPicOraudio);
			}else{
				result = true;
			}
		}else{
			mToastManager.show(R.string.pleaseChooseCourse);
		}

		return result;
	}
	
	/*
	 * 提交列表
	 */
	private void postMsg(){
		
		// Each photo becomes an entry with file type 1 and thumbnail flag 1. The audio, if there
		// is one, is added last with type 0 and no thumbnail. Both use the full path as the file
		// name.
		List<UploadInfo> list = new ArrayList<UploadInfo>();
		List<String> filelist = getPicList();
		for(String picPath : filelist){
			UploadInfo info = new UploadInfo();
			info.setMakethumb(1);
			info.setFileType(1);
			info.setFilePath(picPath);
			info.setFileName(picPath);
			list.add(info);
		}
		
		String audioPath = getAudioPath();
		if(audioPath != null){
	        UploadInfo info = new UploadInfo();
	        info.setMakethumb(0);
			info.setFileType(0);
			info.setFilePath(audioPath);
			info.setFileName(audioPath);
	        list.add(info);
		}

		// The content is sent untrimmed, although checkMsgIsOk trims the text before testing it.
		WorkItemDetail detail = new WorkItemDetail();
		detail.setCourseId(sujectBean.getId());
		detail.setIs_know("1");
		detail.setAudioTime(getAudioTime()+"");
		detail.setGrade_id(gradeBean.getId());
		detail.setType_id(typeBean.getId());
		detail.setContent(editText_content.getText().toString());
		
		UploadManager upManager = UploadManager.getInstance();
		upManager.RequestUploadWork(list, detail, eventCode);
		// Set only after the request has been handed to UploadManager.
		isLoading = true;
		mRightText.setText(R.string.posting);
	}
	
	/**
	 * Converts milliseconds to seconds, rounding up only when the remainder is above 500. For
	 * example, 2600 ms becomes 3 and 2500 ms becomes 2. Without moreArea the result is 0.
	 */
	private int getAudioTime(){
		int seconds = 0;
		if(moreArea != null){
			long timeLong = moreArea.getAudioTime();
			seconds = (int)timeLong / 1000;// 秒
			if(timeLong % 1000 > 500){
				seconds += 1;
			}
		}
		return seconds;
	}
	
	private void addViewAudio(){
		moreArea.addViewAudio();
		moreArea.setReCordChangeListenerListener(this);
	}
	
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		// Both paths go to FileHelper.copyFile, the picked file and a new timestamped .jpg path in
		// the external cache's choosepic folder. It is the new path that moreArea stores and the
		// preview loads.
		File file = new File(SystemUtils.getExternalCachePath(XApplication.getApplication()) 
				+File.separator +"choosepic");
		File chooseFile = new File(file.getAbsolutePath()+File.separator + System.currentTimeMillis() + ".jpg");
		String currentImgPath = chooseFile.getAbsolutePath();
		FileHelper.copyFile(currentImgPath, filePath);
		moreArea.addPhoto(currentImgPath);
		
		relativelayout_show.setVisibility(View.VISIBLE);
		bitmap = FLUtils.getLoacalBitmap(currentImgPath);// 从本地取图片  
		imageView_show.setImageBitmap(bitmap);
		
		// Once a picture is shown, the camera button and its title are hidden. Further picks are
		// made by tapping the preview.
		imageView_camare.setVisibility(View.GONE);
		chooseImg_title.setVisibility(View.GONE);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * eventCode is stored after startActivity is called, but before the new activity's onCreate
	 * runs.
	 */
	public static void launch(Activity act,int eventCod,String titleres){
		Intent intent = new Intent(act, EditPostActivity1.class);
		intent.putExtra("titleres", titleres);
		act.startActivity(intent);
		eventCode = eventCod;
	}

	@Override
	public void mlaunchPicChoose() {
		launchPictureChoose();
	}

	@Override
	public void mlaunchCamera(boolean bVideo) {
		launchCamera(bVideo);
	}

	private String getAudioPath(){
		// Returns null when there is no recording or no panel. checkMsgIsOk and postMsg treat null
		// as "no audio".
		return moreArea == null ? null : moreArea.getAudioPath();
	}
	
	private ArrayList<String> getPicList(){
		// Returns an empty list when there is no panel, so the size check and the upload loop work
		// without a null test.
		return (moreArea == null ? new ArrayList<String>() : moreArea.getPhotoList());
	}
	

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Any focus change hides the recording panel, whether focus is gained or lost.
		moreArea.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Only the release of the back key is caught and reported as handled. Every other key
		// event, including the back press itself, goes through normal dispatch.
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK  
	            && event.getAction() == KeyEvent.ACTION_UP ){
			showExitDialog();
		}else{
			result = super.dispatchKeyEvent(event);  
		}

        return result;
	}
	
	private void showExitDialog(){
		moreArea.hideInput();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					UploadManager.getInstance().stopUpload();
					finish();
				}
			}
        };
        // Wording depends on whether an upload is running. Confirming always stops UploadManager's
        // upload before finishing.
        showYesNoDialog(isLoading ? R.string.toast_exit : R.string.pwd_ok ,
        		isLoading ? R.string.PostingBack : R.string.backDecale, listener);
	}
	
	private void showPostDialog(){
		// Shows no dialog. It starts the upload and reveals the progress area.
		postMsg();
		pbArea.setVisibility(View.VISIBLE);
	}
	
	private void showCompleteDialog(final boolean isSuccess){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					// On failure, the positive button posts again with the same choice. On
					// success, the negative button closes the screen.
					if(!isSuccess){
						showPostDialog();
					}
				}else if(which == DialogInterface.BUTTON_NEGATIVE){
					if(isSuccess){
						finish();
					}
				}
				
			}
        };
		showYesNoDialog(isSuccess ? R.string.postSuccessYes : R.string.postFailedYes, 
        		isSuccess ? R.string.postSuccessCancle : R.string.cancel, 
        		isSuccess ? R.string.postSuccess : R.string.postFailed, listener);
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == FLEventCode.PostComplete){
			pbArea.setVisibility(View.GONE);
			isLoading = false;
			mRightText.setText(R.string.upload);
			
			// The first parameter is the success flag. On success the screen finishes and the
			// course choice is cleared. On failure the retry dialog opens.
			boolean res = (Boolean)event.getParamAtIndex(0);
			
			mToastManager.show(res ? R.string.postSuccess : R.string.postFailed);
			if(!res){
				showCompleteDialog(res);
			}else{
				finish();
				// Cleared after a success only; a failed post keeps the choice for its retry.
				gradeBean = null;sujectBean=null;typeBean=null;
			}
		}else if(event.getEventCode() == FLEventCode.PostPerChange){
			// Shows progress as the first parameter, a slash, then the third parameter.
			pbPerText.setText(event.getParamAtIndex(0)+"/"+event.getParamAtIndex(2));
		}
	}
	
	

	@Override
	public void photoSumChange(ArrayList<String> picList) {
		changePhotoSum(picList);
	}

	private void changePhotoSum(ArrayList<String> picList){
		if(picList == null || picList.size() == 0){
			photoSum.setVisibility(View.GONE);
		}else{
			photoSum.setVisibility(View.VISIBLE);
			photoSum.setText(picList.size() + "");
		}
	}
	
	@Override
	public void recordChange(boolean hasAudio) {
		// INVISIBLE rather than GONE, so the indicator keeps its place in the layout.
		audioSum.setVisibility(hasAudio == true ? View.VISIBLE : View.INVISIBLE);
	}
	
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed before the camera or picker starts. Unknown ids only dismiss
			// it.
			mPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_headpic_photo:
				launchCamera(false, true);
				break;
			case R.id.btn_headpic_select:
				launchPictureChoose(true);
				break;
			default:
				break;
			}
		}
	};
	
	TextWatcher watcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(!TextUtils.isEmpty(s)){
				contentSum.setVisibility(View.VISIBLE);
			}else{
				contentSum.setVisibility(View.INVISIBLE);
			}
			
			// Counts down from 500 characters. For example, 120 characters shows "380 / 500".
			textView_num.setText(new StringBuilder().append(500 - s.length()).append(" / ").append("500").toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		
	};
	
	private void initPopupWindow(){
		// A new popup is built on every call and anchored at the bottom centre of the root view.
		mPopupWindow = new MSelectPicPopWindow(EditPostActivity1.this, itemsOnClick);
		
		mPopupWindow.showAtLocation((View) findViewById(R.id.activity_editpost1), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	class SubAdapter extends SetBaseAdapter<CourseItem>{
		private int selecte = -1;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			// A new row is inflated only when there is nothing to recycle. The TextView is kept as
			// the tag so reused rows skip findViewById. The row at index selecte is drawn orange
			// and all other rows dark grey.
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_problem_left_text,null);
				text = (TextView)convertView.findViewById(R.id.text1);
				convertView.setTag(text);
			}else{
				text = (TextView)convertView.getTag();
			}
			CourseItem item = (CourseItem)getItem(position);
			text.setText(item.getName());
			if(selecte == position){
				text.setTextColor(Color.rgb(255, 112, 0));
			}else{
				text.setTextColor(Color.rgb(20, 20, 20));
			}
			return convertView;
		}
	}
}
