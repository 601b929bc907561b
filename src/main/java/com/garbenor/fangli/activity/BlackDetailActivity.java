/*
 * Shows a blocked user's profile and moves a single button through three steps: remove from the
 * block list, ask to add as a friend, then open a chat. onCreate reads the user id and name from
 * the intent and pushes HTTP_GetUserInfor, whose result fills the views in updateView. mStatus
 * records the current step. It moves from DEL_BLACK to ADD_FRIEND when the removal succeeds, and
 * from ADD_FRIEND to SEND_MSG when the friend request reply succeeds, and each change relabels the
 * button. Tapping the home row opens the user's circle home page.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.User;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

public class BlackDetailActivity extends XBaseActivity
		implements View.OnClickListener {

	private TextView mTextBlackName;
	private RoundAngleImageView mImageBlackHeadPic;
	private ImageView mImageBlackSex;
	private TextView mTextBlackRole;
	private TextView mTextBlackSignature;
	private Button mBtnBlackRemove;
	private LinearLayout mLayoutHome;

	private String mUserId;
	private String mUserName;
	/**
	 * Values of mStatus; the button's label and its click action depend on which one is set.
	 */
	private final int STATUS_DEL_BLACK = 1;
	private final int STATUS_ADD_FRIEND = 2;
	private final int STATUS_SEND_MSG = 3;
	private int mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		initView();

		// Set regardless of the fetched profile, which never changes it, so each opening starts at
		// the remove step.
		mStatus = STATUS_DEL_BLACK;
		// Keys match those written by launch; a missing extra yields null.
		mUserId = getIntent().getStringExtra("userid");
		mUserName = getIntent().getStringExtra("username");
		pushEvent(FLEventCode.HTTP_GetUserInfor, mUserId);
	}

	private void initView() {
		mImageBlackHeadPic = (RoundAngleImageView) findViewById(R.id.black_head);
		mTextBlackName = (TextView) findViewById(R.id.black_name);
		mImageBlackSex = (ImageView) findViewById(R.id.black_sex);
		mTextBlackRole = (TextView) findViewById(R.id.black_role);
		mTextBlackSignature = (TextView) findViewById(R.id.black_signature);
		mBtnBlackRemove = (Button) findViewById(R.id.remove_button);
		mLayoutHome = (LinearLayout) findViewById(R.id.black_ll_home);

		mBtnBlackRemove.setOnClickListener(this);
		mLayoutHome.setOnClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.user_info_title;
		ba.mAddBackButton = true;
	}

	public static void launch(Activity activity, String uid, String uname) {
		Intent intent = new Intent(activity, BlackDetailActivity.class);
		intent.putExtra("userid", uid);
		intent.putExtra("username", uname);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_to_left_in,
				R.anim.right_to_left_out);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBlackRemove) {
			if (mStatus == STATUS_DEL_BLACK) {
				List<String> userIds = new ArrayList<String>();
				userIds.add(mUserId);
				// runEvent hands back the finished event, so the result is checked right here
				// instead of in onEventRunEnd; the list carries the single id.
				Event event = mEventManager.runEvent(
						FLEventCode.DeleteIdFromBlack_IM, userIds);
				if (event.isSuccess()) {
					mToastManager.show(R.string.toast_removeblacksuccess);
					mBtnBlackRemove.setText(R.string.userinfo_addfriend);
					mBtnBlackRemove.setBackgroundResource(R.drawable.talk_btn_green);
					// Advancing the step makes the next tap send a friend request instead of
					// removing again.
					mStatus = STATUS_ADD_FRIEND;
				} else {
					mToastManager.show(R.string.toast_removeblackfail);
				}
			} else if (mStatus == STATUS_ADD_FRIEND) {
				// The result is handled in onEventRunEnd, which advances to the send-message step
				// on success.
				pushEvent(EventCode.IM_AddFriendApply, mUserId, mUserName);
			} else if (mStatus == STATUS_SEND_MSG) {
				FLSingleChatActivity.launch(this, mUserId, mUserName);
				// Finishing removes this profile from the back stack, so going back from the chat
				// skips it.
				finish();
			}
		} else if (v == mLayoutHome) {
			CircleHomePageActivity.launch(this, mUserId);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == FLEventCode.HTTP_GetUserInfor) {
			if (event.isSuccess()) {
				User user = (User) event.getReturnParamAtIndex(0);
				updateView(user);
			} else {
				mToastManager.show(R.string.error);
			}
		} else if (event.getEventCode() == EventCode.IM_AddFriendApply) {
			if (event.isSuccess()) {
				mToastManager.show(R.string.toast_addfriendsuccess);
				mBtnBlackRemove.setText(R.string.userinfo_sendmsg);
				mBtnBlackRemove.setBackgroundResource(R.drawable.talk_btn_green);
				mStatus = STATUS_SEND_MSG;
			} else {
				// Failures go to the inherited handleAddFriendApplyEvent instead of a fixed toast,
				// and mStatus stays at add-friend so the tap can be retried.
				handleAddFriendApplyEvent(event, this);
			}
		}
	}

	private void updateView(User suser) {
		// A null user leaves the layout's views as they are.
		if (suser != null) {
			XApplication.setBitmapEx(mImageBlackHeadPic,
					suser.getAvatar_thumb(), R.drawable.default_user_icon);
			mTextBlackName.setText(suser.getName());
			// Gender "1" gets the boy icon and "2" the girl icon; any other value keeps whatever
			// image the layout set.
			if ("1".equals(suser.getGender())) {
				mImageBlackSex.setImageResource(R.drawable.talk_icon_boy);
			} else if ("2".equals(suser.getGender())) {
				mImageBlackSex.setImageResource(R.drawable.talk_icon_girl);
			}
			mTextBlackRole.setVisibility(View.GONE);
			mTextBlackSignature.setText(suser.getIntro());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}

}
