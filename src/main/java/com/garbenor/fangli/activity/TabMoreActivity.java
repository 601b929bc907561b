/*
 * Shows the logged-in user's profile summary (avatar, nickname, school, and a class or course line
 * chosen by role) and opens the profile, collection, settings or response screen when the matching
 * entry is tapped. initView binds the views and click listeners once in onCreate. loadView then
 * fills them from FLApplication.getLocalUser() and runs again in onResume and onRestart, so
 * changes to the local user show up when the tab comes back into view.
 */
package com.garbenor.fangli.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.modle.User;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

public class TabMoreActivity extends XBaseActivity implements View.OnClickListener{
	
	/**
	 * Whole profile header; tapping it opens UserInfoActivity.
	 */
	private LinearLayout mViewUserInfo;
	/**
	 * 我的收藏
	 */
	private TextView mTextCollection;
	/**
	 * 系统设置
	 */
	private TextView mTextSetting;
	private TextView mTextResponse;
	/**
	 * 用户头像
	 */
	private CircleImageView mImageHeadPic;
	/**
	 * 用户姓名
	 */
	private TextView mTextName;
	/**
	 * 学校名称
	 */
	private TextView mTextSchool;
	/**
	 * 班级
	 */
	private TextView mTextClass;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", this.getClass().getName());
		// initView must run first, because loadView writes into the view fields that initView
		// fills; in the other order they would still be null.
		initView();
		loadView();
	}

    @Override
    protected void onInitAttribute(final BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        // Sets the title text that the base class shows for this tab.
        ba.mTitleTextStringId = R.string.tab_more;
    }
	
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		mViewUserInfo = (LinearLayout) findViewById(R.id.user_info);
		mTextCollection = (TextView) findViewById(R.id.more_collection);
		mTextSetting = (TextView) findViewById(R.id.more_setting);
		mTextResponse = (TextView) findViewById(R.id.more_response);
		mViewUserInfo.setOnClickListener(this);
		mTextCollection.setOnClickListener(this);
		mTextSetting.setOnClickListener(this);
		mTextResponse.setOnClickListener(this);
		mImageHeadPic = (CircleImageView) findViewById(R.id.user_info_headpic);
		mTextName = (TextView) findViewById(R.id.user_info_name);
		mTextSchool = (TextView) findViewById(R.id.user_info_school);
		mTextClass = (TextView) findViewById(R.id.user_info_class);
	}
	
	
	
	/**
	 * 加载UI
	 */
	private void loadView() {
		User localUser = FLApplication.getLocalUser();
		// With no local user, every view keeps the text and image from the layout.
		if(localUser != null){
			XApplication.displayImage(mImageHeadPic, localUser.getAvatar_thumb(), R.drawable.default_user_icon);
			mTextName.setText(localUser.getNickName());
			// An empty school name and the literal text "null" are both treated as missing, so the
			// layout's default text stays.
			if(!TextUtils.isEmpty(localUser.getSchool_name()) && !localUser.getSchool_name().equals("null")){
				mTextSchool.setText(localUser.getSchool_name());
			}
			
			// Role "1" shows the grade name and role "3" shows the course name. For example, role
			// "2" leaves mTextClass unchanged.
			String role = localUser.getRole();
			if("1".equals(role)){
				if(!TextUtils.isEmpty(localUser.getGrade_name()) && !localUser.getGrade_name().equals("null")){
					mTextClass.setText(localUser.getGrade_name());
				}
			}else if("3".equals(role)){
				if(!TextUtils.isEmpty(localUser.getCourse_name()) && !localUser.getCourse_name().equals("null")){
					mTextClass.setText(localUser.getCourse_name());
				}
			}
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Reloads so that changes made to the local user on other screens appear here.
		loadView();
	}
	
	
	

	@Override
	public void onClick(View v) {
		if(v == mViewUserInfo){
			UserInfoActivity.launch(this,true);
			// The slide transition is set on the parent activity rather than on this one.
			getParent().overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		}else if(v == mTextCollection){
			MyCollectionActivity.launch(this);
		}else if(v == mTextSetting){
			SysSettingActivity.launch(this);
		}else if(v == mTextResponse){
			ResponseActivity.launch(this);
		}
		
	}



	@Override
	protected void onRestart() {
		super.onRestart();
		// Android follows onRestart with onResume, so loadView runs again there as well.
		loadView();
	}
	
	
}
