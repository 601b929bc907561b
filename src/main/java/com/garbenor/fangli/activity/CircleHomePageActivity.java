/*
 * Shows one user's circle home page: a header built from a CircleUser and a paged list of
 * CircleMood posts, using the list view and content adapter inherited from the base class.
 * onStartRun and onBottomLoad push HTTP_GetHomePage with a start of 0 or the stored offset.
 * onEventRunEnd handles every result by event code, replacing the list when the request started at
 * 0 and appending otherwise. Delete, review and praise results patch the matching post in the
 * adapter without refetching. Changing the cover takes two requests: onPictureChoosed sets
 * isChangeBack and uploads the file, then the upload result pushes HTTP_ChangeUserInfo with the
 * returned URL, whose success reloads the background image.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.CircleMood;
import com.garbenor.fangli.modle.CircleUser;
import com.garbenor.fangli.modle.User;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.util.ArrayList;
import java.util.List;

public class CircleHomePageActivity extends BaseCircleActivity{

	private String userId;

	/**
	 * Start of the next page, taken from return value 1 of each successful HTTP_GetHomePage; only
	 * onBottomLoad sends it, because a refresh always starts at 0.
	 */
	private int offset = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ACTIVITY",this.getClass().getName());
		
		// The id is read before super.onCreate. finish() only marks the activity to close, so the
		// rest of onCreate still runs with an empty id, and the request methods below skip loading
		// in that case.
		userId = getIntent().getStringExtra("userId");
		if(TextUtils.isEmpty(userId)){
			finish();
		}
		super.onCreate(savedInstanceState);

		// The title-right button opens the menu dialog, so that menu is reachable only when
		// isSelf() holds.
		if(isSelf()){
			addImageButtonInTitleRight(R.drawable.nav_btn_more);
		}
		setShowName(false);
		
		// Each result code registered here is handled in a branch of onEventRunEnd.
		addAndManageEventListener(EventCode.HTTP_PostFile);
		addAndManageEventListener(FLEventCode.HTTP_ChangeUserInfo);
		addAndManageEventListener(FLEventCode.HTTP_GetHomePage);
		addAndManageEventListener(FLEventCode.HTTP_DeleteMood);
		addAndManageEventListener(FLEventCode.HTTP_MoodReview);
		addAndManageEventListener(FLEventCode.HTTP_PraiseMoments);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		showDialog();
	}
	/**
	 * The dialog passes the item's adapter position as which: position 0 opens the message list
	 * with isNew false, and position 1 falls to default, so the tap only closes the dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		MenuItemAdapter adapter = new MenuItemAdapter(this);

		adapter.addItem(new MenuItemAdapter.MenuItem(0, R.string.msg_title));
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.cancle));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					CircleMessagesListActivity.launch(CircleHomePageActivity.this, false);
					break;

				default:
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	@Override
	public void onStartRun(PulldownableListView view) {
		if(!TextUtils.isEmpty(getUserId_2())){
			// A refresh always asks for the first page, so its result takes the replace branch in
			// onEventRunEnd.
			pushEventRefresh(FLEventCode.HTTP_GetHomePage, getUserId_2(), 0, size);	
		}
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		if(!TextUtils.isEmpty(getUserId_2())){
			pushEventLoad(FLEventCode.HTTP_GetHomePage, getUserId_2(), offset,size);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == EventCode.HTTP_PostFile){
			if(event.isSuccess()){
				String url = (String) event.getReturnParamAtIndex(0);
				// The flag limits the profile change to uploads started by onPictureChoosed, and
				// clearing it first stops a later upload result from sending the change again.
				if(isChangeBack){
					isChangeBack = false;
					// The URL is the fifth argument, index 4, which is the parameter the
					// HTTP_ChangeUserInfo branch reads back to set the background.
					pushEvent(FLEventCode.HTTP_ChangeUserInfo, null, null, null, "", url, null, "", "", "", "", "", "", "", "", "", "", "");
				}
			}else{
				mToastManager.show(R.string.upload_fail);
			}
		}else if(code == FLEventCode.HTTP_ChangeUserInfo){
			if(event.isSuccess()){
				String url = (String) event.getParamAtIndex(4);
				XApplication.setBitmapEx(mListView.backgroundImage, url, R.drawable.default_circle_covers);
			}else{
				mToastManager.show(R.string.error);
			}
		}else if(code == FLEventCode.HTTP_GetHomePage){
			if(event.isSuccess()){
				AndroidEventManager.getInstance().pushEvent(FLEventCode.HTTP_GETNEW, "0");
				boolean hasmore = (Boolean) event.getReturnParamAtIndex(0);
				offset = (Integer) event.getReturnParamAtIndex(1);
				// Parameter 1 is the start the request was sent with. A refresh sends 0, which
				// replaces the list and rebuilds the header from return value 2; a bottom load
				// sent at offset 20 appends its posts.
				int before = (Integer) event.getParamAtIndex(1);
				List<CircleMood> list = (List<CircleMood>) event.getReturnParamAtIndex(3);
				if (before == 0) {
					CircleUser circleUser = (CircleUser) event.getReturnParamAtIndex(2);
					if(isSelf()){
						mTextViewTitle.setText(R.string.my_home_page);
					}else{
						mTextViewTitle.setText(circleUser.getNickname());
					}
					setTopValue(circleUser);
					
					mContentAdapter.replaceAll(list);
				} else {
					mContentAdapter.addAll(list);
				}
				mListView.hasMoreLoad(hasmore);
				mListView.endRun();
				TabFindActivity.isUpdateSelfData = true;
	            if (before == 0&&list.size()==0) {
	                mListView.setText(getString(R.string.no_text));
	            }
			}else{
				// When the first page fails, the header falls back to the locally stored user's
				// profile whichever userId is shown; a failed bottom load changes nothing.
				int before = (Integer) event.getParamAtIndex(1);
				if(before == 0){
					User user = FLApplication.getLocalUser();
					if(user!=null){
						CircleUser circleUser = new CircleUser();
						circleUser.setUser_id(user.getId());
						circleUser.setAvatar_thumb(user.getAvatar_thumb());
						circleUser.setName(user.getName());
						circleUser.setRole(user.getRole());
						circleUser.setCover(user.getCover());
						circleUser.setIntro(user.getIntro());
						setTopValue(circleUser);
					}
				}
			}
		}else if(code == FLEventCode.HTTP_DeleteMood){
			if(event.isSuccess()){
				// The adapter items are copied into a new list, and the first post whose id
				// matches parameter 0 is removed from the copy. The break is required because
				// removing during a for-each and then continuing would throw
				// ConcurrentModificationException.
				String moment_id = (String) event.getParamAtIndex(0);
				List<CircleMood> list = mContentAdapter.getAllItem();
				List<CircleMood> oldList = new ArrayList<CircleMood>();
				for (CircleMood circleMood : list) {
					oldList.add(circleMood);
				}
				for (CircleMood circleMood : oldList) {
					if(circleMood.getId().equals(moment_id)){
						oldList.remove(circleMood);
						break;
					}
				}
				mContentAdapter.replaceAll(oldList);
			} else {
				mToastManager.show(R.string.error);
			}
		}else if(code == FLEventCode.HTTP_MoodReview){
			if(event.isSuccess()){
				// Only the count changes: the matching post gains one comment locally, and
				// notifyDataSetChanged redraws it.
				String moment_id = (String) event.getParamAtIndex(0);
				List<CircleMood> list = mContentAdapter.getAllItem();
				for (CircleMood circleMood : list) {
					if( moment_id.equals(circleMood.getId())){
						circleMood.setComm_num(circleMood.getComm_num()+1);
						break;
					}
				}
				mContentAdapter.notifyDataSetChanged();
			} else {
				mToastManager.show(R.string.error);
			}
		}else if(code == FLEventCode.HTTP_PraiseMoments){
			if(event.isSuccess()){
				String moment_id = (String) event.getParamAtIndex(0);
				// Status 1 means the post is now praised and any other value means the praise was
				// removed; praiseNum is the count returned with it.
				int status = (Integer) event.getReturnParamAtIndex(0);
				int praiseNum = (Integer) event.getReturnParamAtIndex(1);
				
				List<CircleMood> list = mContentAdapter.getAllItem();
				List<CircleMood> oldList = new ArrayList<CircleMood>();
				User user = FLApplication.getLocalUser();
				for (CircleMood circleMood : list) {
					oldList.add(circleMood);
				}
				for (CircleMood circleMood : oldList) {
					if(circleMood.getId().equals(moment_id)){
						circleMood.setPraise_num(praiseNum);
						if(status != 1){
							circleMood.setIspraise(false);
							List<CircleMood.Praise> list2 = circleMood.getPraises();
							for (CircleMood.Praise praise : list2) {
								if(praise.getId().equals(IMKernel.getLocalUser())){
									// The break again ends the loop right after the removal, so
									// the modified list is not iterated further.
									list2.remove(praise);
									break;
								}
							}
							mToastManager.show(R.string.no_good_ok);
						}else{
							circleMood.setIspraise(true);
							// The new praise goes to the front of the list, built from the local
							// user's id, nickname and avatar.
							circleMood.getPraises().add(0, new CircleMood.Praise(user.getUserid(), user.getNickName(), user.getAvatar_thumb()));
							mToastManager.show(R.string.good_ok);
						}
						break;
					}
				}
				mContentAdapter.replaceAll(oldList);
				mContentAdapter.notifyDataSetChanged();
			} else {
				mToastManager.show(R.string.error);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Tapping the cover opens the picture chooser only for the user's own page, while tapping
		// the avatar opens the detail page for any user.
		if(v == mListView.backgroundImage){
			if (isSelf()) {
				choosePhoto(true,getString(R.string.change_background));
			}
		}else if(v == mListView.avtarImageView){
			 UserDetailinfoActivity.lunchActvity_Look(this, userId);
		}
	}
	
	@Override
	protected String getUserId_2() {
		return userId;
	}
	
	public static void launch(Activity activity,String userId){
		Intent intent = new Intent(activity,CircleHomePageActivity.class);
		// If this activity is already in the task, the activities above it are finished and that
		// instance receives the intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("userId", userId);
		activity.startActivity(intent);		
	}
	
	@Override
	protected void onPictureChoosed(String filePath,String displayName) {
		super.onPictureChoosed(filePath,displayName);
		isChangeBack = true;
		// The upload result comes back as EventCode.HTTP_PostFile, where isChangeBack sends it on
		// to the profile change.
		pushEvent(EventCode.HTTP_PostFile, 7, filePath);
	}
	

}
