/*
 * Shows one video courseware's details. onCreate reads "coursewareid" from the intent, hides the
 * content layout and requests the detail through pushEvent; onEventRunEnd fills the views and
 * reveals the layout on success. Clicks on the video and share views do nothing until the detail
 * is stored in coursewareDetail. Both collection views send the same request, and the status
 * returned decides which of the two is visible.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.ShareDialog;
import com.garbenor.fangli.modle.VideoCoursewareDetail;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

public class VideoCoursewareDetailActivity extends XBaseActivity implements View.OnClickListener{

	private LinearLayout mLayoutAll;
	private TextView titleTextView,courseNametTextView,knowledgeTextView,collectionedTextView,
	collectionTextView,shareTextView, timeTextView;
	private ImageView avatarImageView;
	private String coursewareid;
	private View videovView;
	/**
	 * Null until the detail request succeeds; the video and share click handlers check it before
	 * using it.
	 */
	private VideoCoursewareDetail coursewareDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY",this.getClass().getName());
		coursewareid = getIntent().getStringExtra("coursewareid");
		// init must run before the request so the content is already hidden and the listeners are
		// set when the result arrives.
		init();
		pushEvent(FLEventCode.HTTP_GetVideoCourseDetail, coursewareid);
	}
	
	private void init(){
		mLayoutAll = (LinearLayout) findViewById(R.id.layoutAll);
		mLayoutAll.setVisibility(View.INVISIBLE);
		
		titleTextView = (TextView) findViewById(R.id.tvTitle);
		courseNametTextView = (TextView) findViewById(R.id.tvCourseName);
		knowledgeTextView = (TextView) findViewById(R.id.tvKnowledge);
		collectionedTextView = (TextView) findViewById(R.id.tvCollectioned);
		collectionTextView = (TextView) findViewById(R.id.tvCollection);
		shareTextView = (TextView) findViewById(R.id.tvShare);
		avatarImageView = (ImageView) findViewById(R.id.ivAvatar);
		timeTextView = (TextView) findViewById(R.id.tvTime);
		videovView = findViewById(R.id.layoutVideo);
		
		collectionedTextView.setOnClickListener(this);
		collectionTextView.setOnClickListener(this);
		shareTextView.setOnClickListener(this);
		videovView.setOnClickListener(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton=true;
		ba.mTitleTextStringId = R.string.videocourseware_detail;
	}
	
	@Override
	public void onClick(View v) {
		if (v == collectionedTextView || v == collectionTextView) {
			// Both views send the same request, so the button shown does not decide the action;
			// the returned status sets the new state.
			pushEvent(FLEventCode.HTTP_CollectionVideoCourse, coursewareid);
		}else if(v == videovView){
			if(coursewareDetail!=null){
				VideoPlayActivity.launch(this, coursewareDetail.getVideo());
			}
		}else if(v == shareTextView){
			if (coursewareDetail != null){
				final ShareDialog shareDialog = new ShareDialog(this);
				shareDialog.show(coursewareDetail.getPic(),getString(R.string.videocourseware_share_txt));
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == FLEventCode.HTTP_GetVideoCourseDetail){
			if(event.isSuccess()){
				mLayoutAll.setVisibility(View.VISIBLE);
				
				coursewareDetail = (VideoCoursewareDetail) event.getReturnParamAtIndex(0);
				// Indents the title by three spaces per course-name character plus four. For a
				// two-character course name that is 2*3+4 = 10 spaces before the name.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < coursewareDetail.getCourse_name().length(); i++) {
					sb.append("   ");
				}
				sb.append("    ");
				titleTextView.setText(sb.toString() + coursewareDetail.getName());
				courseNametTextView.setText(coursewareDetail.getCourse_name());
				FLUtils.setTextViewBackground(courseNametTextView,coursewareDetail.getColor());
				XApplication.setBitmapEx(avatarImageView, coursewareDetail.getPic(), R.drawable.default_pic_126);
				knowledgeTextView.setText(coursewareDetail.getKnowledge());
				timeTextView.setText(FLUtils.getCommentTimeAll(coursewareDetail.getTime()));
				// is_store 1 shows the collected view; any other value shows the collect view.
				if(coursewareDetail.getIs_store() == 1){
					collectionedTextView.setVisibility(View.VISIBLE);
					collectionTextView.setVisibility(View.GONE);
				}else{
					collectionedTextView.setVisibility(View.GONE);
					collectionTextView.setVisibility(View.VISIBLE);
				}
				collectionedTextView.invalidate();
				collectionTextView.invalidate();
			}else{
				// On failure the content stays invisible, and coursewareDetail keeps its previous
				// value.
				mLayoutAll.setVisibility(View.INVISIBLE);
				}
		}else if(code == FLEventCode.HTTP_CollectionVideoCourse){
			if (event.isSuccess()){
				// Status 1 means the courseware is now collected; any other value is treated as
				// uncollected, with the second toast.
				int status = (Integer) event.getReturnParamAtIndex(0);
				if (status==1){
					mToastManager.show(R.string.videocourseware_collection_success);
					collectionedTextView.setVisibility(View.VISIBLE);
					collectionTextView.setVisibility(View.GONE);
				}else{
					mToastManager.show(R.string.videocourseware_collection_success_q);
					collectionedTextView.setVisibility(View.GONE);
					collectionTextView.setVisibility(View.VISIBLE);
				}
				collectionedTextView.invalidate();
				collectionTextView.invalidate();
			}
		}
	}

	public static void launch(Activity activity,String coursewareid){
		Intent intent = new Intent(activity,VideoCoursewareDetailActivity.class);
		intent.putExtra("coursewareid", coursewareid);
		activity.startActivity(intent);
	}
}
