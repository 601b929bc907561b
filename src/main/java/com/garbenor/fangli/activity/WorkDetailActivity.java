/*
 * Shows one work item and its comment list, and lets the user comment with text, one photo and
 * audio, reply to a comment, delete, save, share, mark the item known and tip a commenter. The
 * static wId set by launch drives a pull refresh (HTTP_WorkDetail); onRefreshEventEnd then fills
 * the shared detail object, the list header and the adapter. Bottom loads page further comments by
 * detail's offset. A post goes through UploadManager, and a successful PostComplete fetches the
 * newest comment and puts it at the top. The isLoading flag is set when a request starts and
 * cleared when events end; while it is set, onClick ignores every click.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.ShareDialog;
import com.garbenor.fangli.UploadManager;
import com.garbenor.fangli.adapter.WorkCommentAdapter;
import com.garbenor.fangli.httprunner.WorkOperationRunner;
import com.garbenor.fangli.modle.PicUrl;
import com.garbenor.fangli.modle.UploadInfo;
import com.garbenor.fangli.modle.WorkCommentItem;
import com.garbenor.fangli.modle.WorkItemDetail;
import com.garbenor.fangli.view.EXTextView;
import com.garbenor.fangli.view.MEditView1;
import com.garbenor.fangli.view.VoiceView;
import com.garbenor.fangli.view.XSquareImageView;
import com.garbenor.fanglijy.R;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.view.SquareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the listener for clicks, list touches, the comment "more" button, the
 * compose panel's photo, audio and record callbacks, and the share dialog.
 */
public class WorkDetailActivity extends BottomLoadActivity implements View.OnClickListener,
															WorkCommentAdapter.CommentMoreClickListener,
															MEditView1.ChoosePhotoListener,
															View.OnTouchListener,
															MEditView1.PhotoChangedListener,
															MEditView1.ReCordChangeListener,
															ShareDialog.OnShareDialogClickListener{
	/**
	 * Placeholder drawable shown while a header thumbnail loads.
	 */
	private final int defaultResId = R.drawable.default_pic_126;
	/**
	 * Passed to bottomView.setMaxPhoto, so one photo can be attached to a comment.
	 */
	private final int maxPhoto = 1;
	/**
	 * Page size for each HTTP_WorkMoreCom bottom load.
	 */
	private final int size = 10;
	private TextView tip;
	private TextView reComment;
	/**
	 * Popup holding the reComment and tip actions; dispatchTouchEvent closes it on any touch on
	 * this activity.
	 */
	private PopupWindow mPopupWindow;
	private TextView info;
	private TextView title;
	private TextView delete;
	private TextView share;
	private TextView photoSum; 
	private TextView audioSum;
	private TextView save;
	private TextView toknow;
	private TextView grade_work;
	private EXTextView subject;
	private TextView time;
	private Button btnSend;
	
	/**
	 * Nine header thumbnails in three rows of three (i1–i3, i4–i6, i7–i9). i1 is an
	 * XSquareImageView so it can drop the square shape when it is the only image.
	 */
	private XSquareImageView i1;
	private SquareImageView i2;
	private SquareImageView i3;
	private SquareImageView i4;
	private SquareImageView i5;
	private SquareImageView i6;
	private SquareImageView i7;
	private SquareImageView i8;
	private SquareImageView i9;
	private View head;
	private EditText edit;
	private MEditView1 bottomView;
	private ImageView photo;
	private ImageView expression;
	private ImageView sound;
	private VoiceView voiceView;
	
	private WorkItemDetail detail;
	private WorkCommentAdapter comAdapter;
	/**
	 * Comment the user is replying to; null means a plain comment. Set by the reComment action and
	 * cleared by clear() and setEditToComment().
	 */
	private WorkCommentItem clickItemInfo;
	private Context context;
	private ImageView isKnowTitle;
	/**
	 * True from pushing a request until its end callback runs; while true, onClick does nothing.
	 */
	private boolean isLoading = false;
	private boolean hasmore = false;
	private TextView bottomLoadTextView;
	private View imgArea1;
	private View imgArea2;
	private View imgArea3;
	
	/**
	 * Static, so launch can set it before the activity exists; the launch intent carries only the
	 * position. It is shared by every instance of this activity.
	 */
	private static String wId = "";
	/**
	 * List position passed in by launch (-1 if absent), sent along with the know and delete
	 * requests.
	 */
	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A static is reset to "" when the process is recreated, so the saved id is restored
		// before super.onCreate and init run.
		if(savedInstanceState != null && savedInstanceState.getString("wId") != null){
			wId = savedInstanceState.getString("wId");
		}
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		context = this;
		detail = new WorkItemDetail();
		position = getIntent().getIntExtra("position", -1);
		init();
		// Each request code gets its own WorkOperationRunner instance.
		mEventManager.registerEventRunner(FLEventCode.HTTP_WorkDetail, new WorkOperationRunner());
		mEventManager.registerEventRunner(FLEventCode.HTTP_WorkDel, new WorkOperationRunner());
		mEventManager.registerEventRunner(FLEventCode.HTTP_WorkKnow, new WorkOperationRunner());
		mEventManager.registerEventRunner(FLEventCode.HTTP_WorkMoreCom, new WorkOperationRunner());
		mEventManager.registerEventRunner(FLEventCode.HTTP_WorkSave, new WorkOperationRunner());
		mEventManager.registerEventRunner(FLEventCode.HTTP_WorkTip	, new WorkOperationRunner());
		mEventManager.registerEventRunner(FLEventCode.HTTP_WorkCom, new WorkOperationRunner());
	
		addAndManageEventListener(FLEventCode.HTTP_WorkDetail);
		addAndManageEventListener(FLEventCode.HTTP_WorkDel);
		addAndManageEventListener(FLEventCode.HTTP_WorkKnow);
		addAndManageEventListener(FLEventCode.HTTP_WorkMoreCom);
		addAndManageEventListener(FLEventCode.HTTP_WorkSave);
		addAndManageEventListener(FLEventCode.HTTP_WorkTip);
		addAndManageEventListener(FLEventCode.HTTP_WorkCom);
		// PostComplete is listened for, but no runner is registered for it here.
		addAndManageEventListener(FLEventCode.PostComplete);


	}

	
	/**
	 * Builds the list, the header, the compose panel and the reply/tip popup; onCreate calls it
	 * after super.onCreate.
	 */
	private void init(){
		mIsCreateRefresh = false;
		bottomLoadTextView = (TextView) findViewById(R.id.tv);
		bottomLoadTextView.setTextColor(this.getResources().getColor(R.color.normal_gray));
		bottomLoadTextView.setVisibility(View.INVISIBLE);
		// The header is added before setAdapter and stays hidden until updateHeadView has data to
		// show.
		mListView.addHeaderView(addHeadView());
		head.setVisibility(View.GONE);
		mListView.setIsAutoLoad(false);
		mListView.showBottomView();
		// Touching the list goes to onTouch, which closes the compose panel and keyboard.
		mListView.setOnTouchListener(this);
		comAdapter = new WorkCommentAdapter(this);
		WorkCommentAdapter.setOnMoreClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(comAdapter);
		sound = (ImageView) findViewById(R.id.edit_audio);
		photo = (ImageView) findViewById(R.id.edit_photo);
		expression = (ImageView) findViewById(R.id.edit_expression);
		edit = (EditText) findViewById(R.id.edit);
		edit.setOnClickListener(this);
		photoSum = (TextView) findViewById(R.id.photoSum);
		audioSum = (TextView) findViewById(R.id.audioSum);
		btnSend = (Button) findViewById(R.id.send);
		bottomView = (MEditView1) findViewById(R.id.meditview);
		bottomView.setEditText(edit);
		sound.setOnClickListener(this);
		photo.setOnClickListener(this);
		expression.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		View v = LayoutInflater.from(context).inflate(R.layout.view_comment_more, null);
		reComment = (TextView) v.findViewById(R.id.recomment);
		reComment.setOnClickListener(this);
		tip = (TextView) v.findViewById(R.id.tip);
		tip.setOnClickListener(this);
		// The popup is 120×30 dp; showMore places its left edge 140 dp left of the touch point.
		mPopupWindow = new PopupWindow(v,SystemUtils.dipToPixel(context, 120),SystemUtils.dipToPixel(context, 30));
	}
	
	/**
	 * Inflates the header, caches its views in fields and makes this activity their click
	 * listener; it also sets the head field that init hides.
	 */
	private View addHeadView(){
		head = LayoutInflater.from(context).inflate(R.layout.workdetail_head, null);
		grade_work = (TextView) head.findViewById(R.id.gradename);
		voiceView = (VoiceView) head.findViewById(R.id.voiceview);
		isKnowTitle = (ImageView) head.findViewById(R.id.classify);
		subject = (EXTextView) head.findViewById(R.id.subject);
		title = (TextView) head.findViewById(R.id.title);
		info = (TextView) head.findViewById(R.id.info);
		time = (TextView)head.findViewById(R.id.time);
		delete = (TextView) head.findViewById(R.id.delete);
		toknow = (TextView) head.findViewById(R.id.isknow);
		save = (TextView) head.findViewById(R.id.save);	
		share = (TextView) head.findViewById(R.id.share);	
		i1 = (XSquareImageView) head.findViewById(R.id.img1);
		i2 = (SquareImageView) head.findViewById(R.id.img2);
		i3 = (SquareImageView) head.findViewById(R.id.img3);
		i4 = (SquareImageView) head.findViewById(R.id.img4);
		i5 = (SquareImageView) head.findViewById(R.id.img5);
		i6 = (SquareImageView) head.findViewById(R.id.img6);
		i7 = (SquareImageView) head.findViewById(R.id.img7);
		i8 = (SquareImageView) head.findViewById(R.id.img8);
		i9 = (SquareImageView) head.findViewById(R.id.img9);
		imgArea1 = head.findViewById(R.id.imgArea1);
		imgArea2 = head.findViewById(R.id.imgArea2);
		imgArea3 = head.findViewById(R.id.imgArea3);
		delete.setText(getString(R.string.delete));
		share.setText(getString(R.string.share));
		i1.setOnClickListener(this);
		i2.setOnClickListener(this);
		i3.setOnClickListener(this);
		i4.setOnClickListener(this);
		i5.setOnClickListener(this);
		i6.setOnClickListener(this);
		i7.setOnClickListener(this);
		i8.setOnClickListener(this);
		i9.setOnClickListener(this);
		delete.setOnClickListener(this);
		toknow.setOnClickListener(this);
		save.setOnClickListener(this);	
		share.setOnClickListener(this);	
		return head;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Closes any progress dialog still showing on return, such as the one OnShareClick opens.
		dismissProgressDialog();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("wId", wId);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops all three audio players (comments, header voice, compose panel) when the screen
		// leaves the foreground.
		comAdapter.stopPlay(true);
		voiceView.stopPlay();
		bottomView.stopPlayAudio();
	}
	
	@Override
	protected void onDestroy() {
		bottomView.stop();
		voiceView.stop();
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_workdetail;
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.title_workdetail;
	}
	
	/**
	 * Only changes the text when there is nothing more to load; when more remains, the current
	 * footer text is kept.
	 */
	private void setBottomText(boolean hasmore){
		if(bottomLoadTextView == null)
			bottomLoadTextView = (TextView) findViewById(R.id.tv);
		if(!hasmore){
			bottomLoadTextView.setText(R.string.nomorecomment);
			bottomLoadTextView.setTextColor(this.getResources().getColor(R.color.normal_gray));
		}
	}
	
	/**
	 * Fills the header from detail. The content row is hidden when empty. detail.getTime() must be
	 * a numeric string, because Long.parseLong throws on anything else.
	 */
	private void updateHeadView(){
		head.setVisibility(View.VISIBLE);
		if(detail != null){
			FLUtils.expressionParse(title, detail.getTitle());
			if(detail.getContent() != null && !detail.getContent().equals("")){
				FLUtils.expressionParse(info, detail.getContent());
			}else{
				info.setVisibility(View.GONE);
			}
			time.setText(FLUtils.formatDate(Long.parseLong(detail.getTime()), "MM-dd HH:mm"));
			setHeadAudio();
			setSubjectStyle();
			setIsKnow();
			setHeadImg(detail.getPiclist());
			setGrade_name(detail.getGrade_name());
			}
		}
	private void setGrade_name(String grade_name){
		if(grade_name != null){
			grade_work.setText(grade_name);
		}else{
			grade_work.setText("");
		}
	}
	
	private void setHeadAudio(){
		voiceView.initData(detail.getAudio(), detail.getAudioTime(),true,voiceView);
	}

	/**
	 * The ifs add up rather than exclude each other. INVISIBLE keeps a cell's space in a partly
	 * filled row, while GONE frees it. With 5 images: i1 shows and rows 2–3 are hidden, then i2
	 * shows, i3 shows, i4 shows with row 2 visible, and i5 shows. i6 stays INVISIBLE, and row 3
	 * stays GONE. Entries past the ninth are ignored. The list must not be null.
	 */
	private void setHeadImg(List<PicUrl> list){
		if(list.size() == 0){
			imgArea1.setVisibility(View.GONE);
			imgArea2.setVisibility(View.GONE);
			imgArea3.setVisibility(View.GONE);
		}
		if(list.size() >= 1){
			// A lone image is not forced square, and i2/i3 are GONE so it can take the row. A
			// second image turns square mode back on.
			i1.setUseSquare(false);
			XApplication.setBitmapEx(i1 , list.get(0).getThumbUrl(), defaultResId);
			i1.setVisibility(View.VISIBLE);
			i2.setVisibility(View.GONE);
			i3.setVisibility(View.GONE);
			i4.setVisibility(View.INVISIBLE);
			i5.setVisibility(View.INVISIBLE);
			i6.setVisibility(View.INVISIBLE);
			i7.setVisibility(View.INVISIBLE);
			i8.setVisibility(View.INVISIBLE);
			i9.setVisibility(View.INVISIBLE);
			imgArea1.setVisibility(View.VISIBLE);
			imgArea2.setVisibility(View.GONE);
			imgArea3.setVisibility(View.GONE);
		}
		if(list.size() >= 2){
			i1.setUseSquare(true);
			XApplication.setBitmapEx(i2 , list.get(1).getThumbUrl(), defaultResId);
			i2.setVisibility(View.VISIBLE);
			i3.setVisibility(View.INVISIBLE);
		}
		if(list.size() >= 3){
			XApplication.setBitmapEx(i3 , list.get(2).getThumbUrl(), defaultResId);
			i3.setVisibility(View.VISIBLE);
		}
		if(list.size() >= 4){
			XApplication.setBitmapEx(i4 , list.get(3).getThumbUrl(), defaultResId);
			i4.setVisibility(View.VISIBLE);
			imgArea2.setVisibility(View.VISIBLE);
			imgArea3.setVisibility(View.GONE);
		}
		if(list.size() >= 5){
			XApplication.setBitmapEx(i5 , list.get(4).getThumbUrl(), defaultResId);
			i5.setVisibility(View.VISIBLE);
		}
		if(list.size() >= 6){
			XApplication.setBitmapEx(i6 , list.get(5).getThumbUrl(), defaultResId);
			i6.setVisibility(View.VISIBLE);
		}
		if(list.size() >= 7){
			XApplication.setBitmapEx(i7 , list.get(6).getThumbUrl(), defaultResId);
			i7.setVisibility(View.VISIBLE);
			imgArea3.setVisibility(View.VISIBLE);
		}
		if(list.size() >= 8){
			XApplication.setBitmapEx(i8 , list.get(7).getThumbUrl(), defaultResId);
			i8.setVisibility(View.VISIBLE);
		}
		if(list.size() >= 9){
			XApplication.setBitmapEx(i9 , list.get(8).getThumbUrl(), defaultResId);
			i9.setVisibility(View.VISIBLE);
		}
	}
	
	private void setSubjectStyle(){
		subject.setText(detail.getCourse());
		FLUtils.setTextBackground(subject, detail.getColor());
	}
	
	/**
	 * Is_know "1" means known. The button then offers the opposite action, and the header icon
	 * shows the current state. Is_know must not be null.
	 */
	private void setIsKnow(){
		if(detail.getIs_know().equals("1")){
			toknow.setText(R.string.toNknow);
			isKnowTitle.setImageResource(R.drawable.study_icon_know);
		}else{
			isKnowTitle.setImageResource(R.drawable.study_icon_no_know);
			toknow.setText(R.string.toknow);
			
		}
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		isLoading = true;
		pushEventLoad(FLEventCode.HTTP_WorkMoreCom, detail.getId(),detail.getOffset(), size);
	}
	
	@Override
	public void onStartRun(PulldownableListView view) {
		isLoading = true;
		pushEventRefresh(FLEventCode.HTTP_WorkDetail, wId);
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		isLoading = false;
		if(event.isSuccess() && event.getParamAtIndex(2) != null && (Integer)event.getParamAtIndex(2) != 1){
			hasmore = (Boolean) event.getReturnParamAtIndex(0);
			this.mListView.hasMoreLoad(hasmore);
			setBottomText(hasmore);
			detail.setOffset((String)event.getReturnParamAtIndex(1));
			comAdapter.addAllItem((ArrayList<WorkCommentItem>) event.getReturnParamAtIndex(2));
		}
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		mListView.endRun();
		bottomLoadTextView.setVisibility(View.VISIBLE);

		if(event.isSuccess()){
			detail = (WorkItemDetail) event.getReturnParamAtIndex(0);
			mListView.hasMoreLoad(detail.getHasmore());
			updateHeadView();
			comAdapter.setServerTime((String) event.getReturnParamAtIndex(1));
			comAdapter.replaceAll(detail.getComlist());
			if(detail.getComlist().size()== 0){
				bottomLoadTextView.setText(R.string.nocomment);
			}else{
				if(!detail.getHasmore()){
					bottomLoadTextView.setText(R.string.nomorecomment);
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on comment rows are ignored; other adapter views go to the base class.
		if(parent != mListView)
			super.onItemClick(parent, view, position, id);
	}

	@Override
	public void showMore(int x, int y,WorkCommentItem info) {
		reComment.setTag(info);
		tip.setTag(info);
		if(!canTip(info)){
			tip.setTextColor(context.getResources().getColor(R.color.gray));
		}else{
			tip.setTextColor(context.getResources().getColor(R.color.white));
		}
		mPopupWindow.showAtLocation(mListView, Gravity.TOP | Gravity.LEFT, x - SystemUtils.dipToPixel(context,140), y);
	}

	
	@Override
	public void onClick(View v) {
		// Every action is ignored while a request tracked by isLoading is running.
		if(!isLoading){
			if(v == delete){
				showDeleteDialog();
				}
			else if(v == edit){
				// clicks on the input field need no handling here
			}
			else if (v == toknow) {
				// The state flips in place before the request, and the new value is sent as
				// parameter 2. If the request fails, onEventRunEnd flips it back from that
				// parameter: "0" becomes "1" and is sent, then on failure "1" gives back "0".
				if(detail.getIs_know().equals("1")){
					detail.setIs_know("0");
				}else{
					detail.setIs_know("1");
				}
				pushEvent(FLEventCode.HTTP_WorkKnow, detail.getId(),position,detail.getIs_know());
				setIsKnow();
			}else if(v == save){
				// mPushEvent sets isLoading, which onEventRunEnd clears.
				mPushEvent(FLEventCode.HTTP_WorkSave, detail.getId());
			}else if (v == share){
				// The first image's thumbnail is shared when there is one; otherwise null is
				// passed. The dialog is created once and reused.
				String imgurl = null;
				if(detail.getPiclist() != null && detail.getPiclist().size() > 0){
					imgurl = detail.getPiclist().get(0).getThumbUrl();
				}
				if(shareDialog == null){
					shareDialog = new ShareDialog(context, this, false);
				}
				shareDialog.show(imgurl, getString(R.string.share_text_work));
			}else if(v == sound){
				bottomView.addViewAudio();
				bottomView.setReCordChangeListenerListener(this);
			}else if(v == photo){
				bottomView.setChoosePhotoListener(this);
				bottomView.setPhotoChangedListener(this);
				bottomView.setMaxPhoto(maxPhoto);
				bottomView.addViewPhoto();
			}else if(v == expression){
				bottomView.addViewEmotion();
			}else if(v.getId() == R.id.send){
				// A reply target is passed when one is selected, but sendMessage drops it if the
				// hint has been reset to the plain-comment text.
				if (clickItemInfo != null) {
					sendMessage(clickItemInfo.getUserId());
				} else {
					sendMessage(null);
				}
			}else if(v == i1 || v == i2 || v == i3|| v == i4|| v == i5|| v == i6|| v == i7|| v == i8|| v == i9){
				// Maps the tapped thumbnail to its index in piclist (i1→0 … i9→8). This local
				// shadows the position field.
				int position = 0;
				if(v == i1){
					position = 0;}
				else if(v == i2){
					position = 1;}
				else if(v == i3){
					position = 2;}
				else if(v == i4){
					position = 3;}
				else if(v == i5){
					position = 4;}
				else if(v == i6){
					position = 5;}
				else if(v == i7){
					position = 6;}
				else if(v == i8){
					position = 7;}
				else if(v == i9){
					position = 8;}
				LookPhotoActivity.launch(this,detail.getPiclist(),position);
			}else if (v == reComment){
				// Turns the input into a reply: it stores the target, names that user in the hint
				// and opens the keyboard.
				clickItemInfo = (WorkCommentItem) v.getTag();
				String reComStr = getString(R.string.recomsb,clickItemInfo.getUserName());
				edit.setHint(reComStr);
				showKeyBord();
				mPopupWindow.dismiss();
			}else if(v == tip){
				WorkCommentItem minfo = (WorkCommentItem) v.getTag();
				// The popup closes even when tipping is not allowed; the greyed item then does
				// nothing.
				if(canTip(minfo)){
					showTipDialog(minfo);
				}
				mPopupWindow.dismiss();
			}
		}
	}
	
	private boolean canTip(WorkCommentItem minfo){
		// True only when the comment is not by the local user and its role is "3". getUserId() and
		// getRole() must not be null.
		return !minfo.getUserId().equals(FLApplication.getLocalUser().getId()) && minfo.getRole().equals("3") ? true: false;
	}
	
	private void sendMessage(String rePlyId){
		// Nothing is sent until detail has a non-empty id, which means the refresh has succeeded.
		if (detail.getId() != null && !detail.getId().equals("")) {
			String audioPath = getAudioPath();
			ArrayList<String> plist = getPicList();
			String msg = edit.getText().toString().trim();
			// The reply id is kept only when a target is set and the hint still names that user.
			if (clickItemInfo == null || edit.getHint().toString().equals(getString(R.string.addComment))) {
				rePlyId = null;
			}	
			File audioFile = null;
			if(audioPath != null){
				audioFile = new File(audioPath);
			}
			// Rejected only when there is no text, no photos, and either no audio path or no file
			// at that path.
			if(msg.length() == 0 && (plist == null || plist.size() == 0) && (audioPath == null || !audioFile.exists())){
				this.mToastManager.show(R.string.null_msg);
			}else{
				List<UploadInfo> ulist = new ArrayList<UploadInfo>();
				if(plist != null){
					// Photos are uploaded as file type 1 with a thumbnail; audio (below) as file
					// type 0 without one. The audio entry is added whenever a path exists.
					for (String str : plist) {
						UploadInfo info = new UploadInfo();
						info.setMakethumb(1);
						info.setFileType(1);
						info.setFilePath(str);
						info.setFileName(str);
						ulist.add(info);
					}
				}
				if(audioPath != null){
					UploadInfo info = new UploadInfo();
					info.setMakethumb(0);
					info.setFileType(0);
					info.setFilePath(audioPath);
					info.setFileName(audioPath);
					ulist.add(info);
				}
			
				WorkCommentItem item = new WorkCommentItem();
				item.setWorkId(detail.getId().equals("") ?wId:detail.getId());
				item.setContent(msg);
				// The time field carries the recorded audio length in seconds from getAudioTime.
				item.setTime(String.valueOf(getAudioTime()));
				item.setReplyUserId(rePlyId);
				UploadManager upManager = UploadManager.getInstance();
				upManager.RequestUpComment(ulist, item,FLEventCode.HTTP_WorkCom);
				// The dialog is closed either by clear() after a successful PostComplete or
				// directly when PostComplete reports failure.
				showPostingDialog();
			}
		}
	}
	
	private void showPostingDialog(){
		showXProgressDialog(getString(R.string.posting) + "...");
	}
	
	private Event mPushEvent(int eventCode, Object... params) {
		// Marks a request in flight so onClick is blocked until onEventRunEnd clears the flag.
		isLoading = true; 
		return pushEventEx(eventCode, true,false,null,params);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Every finished event clears isLoading, whatever its code.
		isLoading = false;
		if(event.getEventCode() == FLEventCode.HTTP_WorkDetail){
			if(!event.isSuccess() && mTextViewNoResult != null){
				mTextViewNoResult.setText(getString(R.string.search_no_problem));
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_WorkKnow){
			if(!event.isSuccess()){
				// Parameter 2 is the value that was sent; failure restores the opposite value and
				// redraws.
				detail.setIs_know("1".equals(event.getParamAtIndex(2)) ? "0" : "1");
				setIsKnow();
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_WorkDel){
			if(event.isSuccess()){
				mToastManager.show(R.string.del_sucess);
				// A successful delete closes this screen.
				this.finish();
			}else{
				mToastManager.show(R.string.del_failed);
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_WorkSave){
			if(event.isSuccess()){
				mToastManager.show(R.string.stored);
			}
		}else if(event.getEventCode() == FLEventCode.PostComplete){
			// Parameter 0 is the post result. On success, the compose state is reset and only the
			// newest comment (offset "0", count 1) is fetched.
			boolean res = (Boolean) event.getParamAtIndex(0);
			if(res){
				clear();
				pushEvent(FLEventCode.HTTP_WorkMoreCom,detail.getId(),"0",1);
			}else{
				dismissXProgressDialog();
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_WorkMoreCom){
			// Only the fetch started by PostComplete uses offset "0" here. Return value 2 holds
			// the new comments and 3 the server time. Existing items are appended after the new
			// ones, so the new comment comes first.
			if(event.isSuccess() && ((String) event.getParamAtIndex(1)).equals("0")){
				ArrayList<WorkCommentItem> rlist = (ArrayList<WorkCommentItem>) (event.getReturnParamAtIndex(2));
				comAdapter.setServerTime((String) event.getReturnParamAtIndex(3));
				rlist.addAll(comAdapter.getAllItem());
				comAdapter.replaceAll(rlist);
				if(!detail.getHasmore()){
					bottomLoadTextView.setText(R.string.nomorecomment);
				}
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_WorkTip){
			if(event.isSuccess()){
				mToastManager.show(R.string.tip_success);
			}
		}
	}
	
	/**
	 * Null-safe read of the compose panel's recorded audio path.
	 */
	private String getAudioPath(){
		return bottomView == null ? null : bottomView.getAudioPath();
	}
	
	/**
	 * Null-safe read of the compose panel's chosen photo paths.
	 */
	private ArrayList<String> getPicList(){
		return bottomView == null ? null : bottomView.getPhotoList();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch on the activity closes the reply/tip popup before normal dispatch.
		mPopupWindow.dismiss();
		return super.dispatchTouchEvent(ev);
	}

	public static void launch(Activity act,String workId,int mposition){
		// The work id goes through the static field, not the intent; only the position is passed
		// as an extra.
		wId = workId;
		Intent intent = new Intent(act, WorkDetailActivity.class);
		intent.putExtra("position", mposition);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
	}
	
	@Override
	public void onBackPressed() {
		// Plays the reverse of the slide used by launch.
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
	}

	@Override
	public void mlaunchPicChoose() {
		launchPictureChoose();
	}
	
	@Override
	public void mlaunchCamera(boolean bVideo) {
		launchCamera(bVideo);
	}
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		// The picked file is copied under a "choosepic" folder in the external cache, named by the
		// current time in milliseconds plus ".jpg". The copy's path, not the original, goes to the
		// compose panel.
		File file = new File(SystemUtils.getExternalCachePath(XApplication.getApplication()) + java.io.File.separator +"choosepic");
		File chooseFile = new File(file.getAbsolutePath() + java.io.File.separator +System.currentTimeMillis()+".jpg");
		FileHelper.copyFile(chooseFile.getAbsolutePath(), filePath);
		bottomView.addPhoto(chooseFile.getAbsolutePath());
	}
	
	//Get audio time in seconds
	private int getAudioTime(){
		// Rounds milliseconds to whole seconds, going up only when the remainder is over 500: 2600
		// ms gives 2 + 1 = 3, and 2500 ms gives 2. Without the panel it returns 0.
		if(bottomView != null){
			long timeLong = bottomView.getAudioTime();
			int time = (int)timeLong/1000;
			if(timeLong%1000 > 500){
				time++;
			}
			return time;
		}else{
			return 0;
		}
	}
	
	/**
	 * Resets the compose state after a successful post: closes the posting dialog, hides the
	 * keyboard and panel, clears the reply target and text, and restores the plain-comment hint.
	 */
	private void clear(){
		dismissXProgressDialog();
		bottomView.hideInput();
		clickItemInfo = null;
		edit.setText("");
		edit.setHint(R.string.addComment);
		bottomView.setVisibility(View.GONE);
		bottomView.reSet();
	}
	
	public void setEditToComment(){
		// Reverts to a plain comment only when the input is empty, so a half-typed reply keeps its
		// target.
		if (edit.getText().toString().length() == 0) {
			clickItemInfo = null;
			edit.setHint(R.string.addComment);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(bottomView != null){
			bottomView.setVisibility(View.GONE);
			bottomView.hideInput();
			setEditToComment();
		}
		return false;
	}
	
	/**
	 * Confirming pushes the delete with a "deleting" message and blocks clicks; onEventRunEnd
	 * shows the result and closes the screen on success.
	 */
	private void showDeleteDialog(){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					pushEventEx(FLEventCode.HTTP_WorkDel, true,false,context.getString(R.string.deleting),detail.getId(),position);
					isLoading = true;
				}
			}
		};
		showYesNoDialog(R.string.pwd_ok, R.string.deleteWork, listener);
	}
	
	/**
	 * The comment is captured as final so the dialog listener can send its user id as the tip
	 * target.
	 */
	private void showTipDialog(final WorkCommentItem minfo){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					pushEvent(FLEventCode.HTTP_WorkTip, detail.getId(),minfo.getUserId());
				}
			}
		};
		showYesNoDialog(R.string.pwd_ok, R.string.tipsomebody, listener);
	}
	
	protected void showKeyBord(){
		InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard, so it shows only when it is currently hidden.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		edit.requestFocus();
	}

	@Override
	public void photoSumChange(ArrayList<String> picList) {
		changePhotoSum(picList); 
	}
	
	/**
	 * Hides the badge for a null or empty list; otherwise it shows the photo count.
	 */
	private void changePhotoSum(ArrayList<String> picList){
		if(picList == null || picList.size() == 0){
			photoSum.setVisibility(View.GONE);
		}else{
			photoSum.setVisibility(View.VISIBLE);
			photoSum.setText(picList.size()+"");
		}
	}
	
	@Override
	public void recordChange(boolean hasAudio) {
		// INVISIBLE keeps the badge's space when no audio is recorded.
		audioSum.setVisibility(hasAudio? View.VISIBLE : View.INVISIBLE);
	}


	/**
	 * Created on the first share tap and reused after that.
	 */
	ShareDialog shareDialog;
	@Override
	public void OnShareClick(int type) {
		// The progress dialog is closed by the failure, success or cancel callback, or by
		// onResume.
		showProgressDialog(null, getString(R.string.shareing));
	}


	@Override
	public void ShareFailed(Platform arg0, int arg1, Throwable arg2) {
		dismissProgressDialog();
	}


	@Override
	public void ShareSuccess(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		dismissProgressDialog();
	}


	@Override
	public void ShareCancle(Platform arg0) {
		dismissProgressDialog();
	}
	
	
	
	
}
