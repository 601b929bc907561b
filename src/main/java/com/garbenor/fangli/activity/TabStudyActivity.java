/*
 * Hub for the study tab, with entries for error problems, homework, listening work, listening
 * class and videos, whose layout depends on the local user's role. updateUI pushes an HTTP_GETNEW
 * event, and onEventRunEnd turns its result into the homework badge. If the local user is not
 * loaded yet, updateUI asks FLVCardProvider to load it and returns; LoadUserInfoOverCallBack then
 * runs updateUI again. The isListen flag set by updateUI decides what a tap on the listening-work
 * entry opens.
 */
package com.garbenor.fangli.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolin.xuexibang.util.DialogUtil;
import com.mining.app.zxing.MipcaActivityCapture;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.modle.User;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.XBaseActivity;

public class TabStudyActivity extends FLBaseActivity implements View.OnClickListener,FLVCardProvider.OnLoadUserInfoOverLinstener{

    View problem,homework,liswork,lisclass,video;
    TextView msg_homework,msg_liswork,msg_video;
    RelativeLayout study_lisclass1,study_subjectselece;
    /**
     * Set to true by updateUI for users whose role is not "1"; onClick reads it to send the
     * listening-work tap straight to ListenCourseActivity.
     */
    boolean isListen=false;
    ImageView iv_lister;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i("ACTIVITY", this.getClass().getName());
		// Registers for HTTP_GETNEW so that the result of the event pushed in updateUI reaches
		// onEventRunEnd.
		addAndManageEventListener(FLEventCode.HTTP_GETNEW);
		initFLTitleView(-1, -1, -1, R.string.tab_study_title, this);
		init();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Tells MainActivity to hide the study tab's new-content marker while this tab is shown.
		MainActivity.invisibleStydyNew();
	}
	
	private void init(){
		problem=findViewById(R.id.study_errorproblem);
		homework=findViewById(R.id.study_workguid);
		liswork=findViewById(R.id.study_liswork);
		lisclass=findViewById(R.id.study_lisclass);
		video=findViewById(R.id.study_videoclass);
		msg_homework=(TextView)findViewById(R.id.work_no);
		msg_liswork=(TextView)findViewById(R.id.liswork_no);
		msg_video=(TextView)findViewById(R.id.video_no);
		iv_lister=(ImageView)findViewById(R.id.iv_lister);
		
		study_subjectselece=(RelativeLayout)findViewById(R.id.study_subjectselece);
		study_lisclass1=(RelativeLayout)findViewById(R.id.study_lisclass1);
		// The badges stay hidden until an HTTP_GETNEW result says there is new content; the
		// listening-work badge is GONE, so it takes up no space.
		msg_homework.setVisibility(View.INVISIBLE);
		msg_liswork.setVisibility(View.GONE);
		msg_video.setVisibility(View.INVISIBLE);
		updateUI();
		problem.setOnClickListener(this);
		homework.setOnClickListener(this);
		liswork.setOnClickListener(this);
		lisclass.setOnClickListener(this);
		video.setOnClickListener(this);
		study_subjectselece.setOnClickListener(this);
		study_lisclass1.setOnClickListener(this);
		
	}
	
	
	private void updateUI(){
		// The event's result arrives asynchronously in onEventRunEnd, which updates the homework
		// badge.
		AndroidEventManager.getInstance().pushEvent(FLEventCode.HTTP_GETNEW,"0");
			User user=FLApplication.getLocalUser();
			// The role-based layout cannot be chosen without the user, so it waits for the
			// callback at LoadUserInfoOverCallBack.
			if(user==null){
				// user info arrives later through LoadUserInfoOverCallBack
				FLVCardProvider.getInstance_2().loadUserInfo(IMKernel.getLocalUser(), false, TabStudyActivity.this);
				return ;
			}
			// Any role other than "1" (for example "3") gets the listening layout: homework and
			// the listening-class row are hidden, study_lisclass1 is shown instead, and isListen
			// is set to true.
			if(!user.getRole().equals("1")){
				 isListen=true;
				homework.setVisibility(View.INVISIBLE);
				lisclass.setVisibility(View.INVISIBLE);
				study_lisclass1.setVisibility(View.VISIBLE);
				iv_lister.setVisibility(View.GONE);
				
			}else{
				// Role "1" gets homework, listening work and listening class, plus the
				// listen-homework icon. isListen is not changed here, so it keeps its previous
				// value.
				lisclass.setVisibility(View.VISIBLE);
				liswork.setVisibility(View.VISIBLE);
				homework.setVisibility(View.VISIBLE);
				study_lisclass1.setVisibility(View.GONE);
				iv_lister.setVisibility(View.VISIBLE);
				iv_lister.setImageResource(R.drawable.select_listenhomework);
			}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode()==FLEventCode.HTTP_GETNEW){
			if(event.isSuccess()){
				int seatwork_new_num=0;
				boolean echo_new_q;
				boolean echo_new_s;
				// Return parameter 2 holds the count of new seatwork; when it is null the count
				// stays 0 and the badge is hidden. For example, 3 makes it visible and 0 makes it
				// invisible.
				if(event.getReturnParamAtIndex(2)!=null){
					seatwork_new_num=(Integer)event.getReturnParamAtIndex(2);
				}
				if(event.getReturnParamAtIndex(3)!=null){
					echo_new_q=(Boolean)event.getReturnParamAtIndex(3);
				}
				if(event.getReturnParamAtIndex(4)!=null){
					echo_new_s=(Boolean)event.getReturnParamAtIndex(4);
				}
				if(seatwork_new_num>=1){
						msg_homework.setVisibility(View.VISIBLE);
				}else{
						msg_homework.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Shows the title bar without a back button.
		ba.mHasTitle=true;
		ba.mAddBackButton=false;
		ba.mTitleTextStringId = R.string.tab_study_title;
		
	}
    
	@Override
	public void onClick(View v) {
        if(v==problem){
        	AllProblemActivity.launch(this);
        }else if(v==homework){
        	AllWorkActivity.launch(this);
        }else if(v==liswork){
        	// Users on the listening layout go straight to the course list. Role-1 users need both
        	// a school and a grade that are non-null and non-empty; if there is no local user at
        	// all, the tap does nothing.
        	if(isListen){
        		ListenCourseActivity.launch(this);
        	}else if(FLApplication.getLocalUser()!=null){
	        	if(FLApplication.getLocalUser().getSchool_name()!=null&&!("").equals(FLApplication.getLocalUser().getSchool_name())&&FLApplication.getLocalUser().getGrade_name()!=null&&!("").equals(FLApplication.getLocalUser().getGrade_name())){
	        		ListenworkActivity.launch(this);
	        	}else{
	        		// The dialog asks the user to complete school and class in their profile. Its
	        		// cancel button only dismisses it, and the other button dismisses it and opens
	        		// UserInfoActivity.
	        		DialogUtil.showTipExitDialog(this, "在个人资料完善学校和班级资料，才能看哦~", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.dismissDialogWithoutLimit();	
					}
				}, "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.dismissDialog();	
						UserInfoActivity.launch(TabStudyActivity.this);
					}
				}, "去完善");
	        	}
        	}
        }else if(v==lisclass||v==study_lisclass1){
        	ListenCourseActivity.launch(this);
        }else if(v==video){
        	SubjectVideoActivity.launch(this);
        }else if(v==study_subjectselece){
        	// This entry only shows a short toast and opens no screen.
        	Toast.makeText(this, "亲~! 努力开发中,敬请期待", Toast.LENGTH_SHORT).show();
        }
        
        // This check runs separately from the chain above, so a view with id R.id.right opens the
        // zxing capture screen.
        if(v.getId()==R.id.right){
			MipcaActivityCapture.launch(this);
		}
        
	}
	@Override
	public void LoadUserInfoOverCallBack(String userid) {
		// Called once loadUserInfo from updateUI has finished. It runs updateUI again, which also
		// pushes HTTP_GETNEW again.
		updateUI();
		
	}
}
