/*
 * Shows one user's profile page and drives a single action button whose meaning depends on how the
 * page was opened and on the relationship with that user. The page opens either by user id or from
 * a friend-verify message held in a static field. onCreate resolves the id, reads the own-account,
 * friend and blacklist flags, then draws from cached profile data or waits for
 * LoadUserInfoOverCallBack. update() redraws every field from user and those flags; button clicks,
 * the title-right menu and event results change the flags and redraw. Results of pushed events
 * arrive in onEventRunEnd, which also closes the page when ClearActivity runs.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.modle.User;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;

public class UserDetailinfoActivity extends XBaseActivity implements FLVCardProvider.OnLoadUserInfoOverLinstener,View.OnClickListener{
	/**
	 * Static so lunchActvity_Verify can hand the message to the next instance without the Intent;
	 * it is read only when lookAndverify is false.
	 */
	private static XMessage message;
	private String userid;
	private Boolean isFriend;
	private Boolean isOwn;
	private Boolean isBlack;
	/**
	 * True when opened by user id, false when opened from a verify message; it defaults to true
	 * when the extra is absent.
	 */
	private Boolean lookAndverify;
	private TextView name;
	private TextView district;
	private TextView signature;
	private TextView userinfo_label;
	private LinearLayout llhomepage;
	private LinearLayout ll;
	/**
	 * Divider that is shown together with llhomepage.
	 */
	private View view;
	private ImageView pic1;
	private ImageView pic2;
	private ImageView pic3;
	private CircleImageView head;
	private Button button;
	private ImageView sex;
	private User user;
	/**
	 * Shown by showTip and hidden again by handler 1300 ms later.
	 */
	private ImageView tip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ACTIVITY", this.getClass().getName());
		Intent intent = this.getIntent();
		lookAndverify = intent.getBooleanExtra("lookAndverify", true);
		if(lookAndverify){
			userid = intent.getStringExtra("id");
		}else{
			// In verify mode with no stored message there is nothing to show, but super.onCreate
			// must still run before finish.
			if(message == null){
				super.onCreate(savedInstanceState);
				finish();
				return;
			}
			userid = message.getUserId();
		}
		// A missing or empty id falls back to the local account, so the page shows the user's own
		// profile with isOwn true.
		if(TextUtils.isEmpty(userid)){
			userid = IMKernel.getLocalUser();
		}
		isOwn = IMKernel.isLocalUser(userid);
		isFriend = IMKernel.getInstance().isFriend(userid);
		// Success of the check event means the id is on the blacklist; the title menu reads it the
		// same way.
		isBlack = mEventManager.runEvent(FLEventCode.CheckeIdInBlack_IM, userid).isSuccess();
		super.onCreate(savedInstanceState);
		if(!isOwn){
			//不是自己打开右侧按钮,用于弹出黑名单/删除好友
			addImageButtonInTitleRight(R.drawable.nav_btn_more);
		}
		initcontrol();
		// A non-null result is already cached and is drawn now; otherwise passing this makes the
		// loader report back through LoadUserInfoOverCallBack.
		user = FLVCardProvider.getInstance_2().loadUserInfo(userid, true,this);
		if(user!=null){
			update();
		}else{
			showXProgressDialog();
		}
		// Lets onEventRunEnd close this page when a ClearActivity event runs.
		addAndManageEventListener(FLEventCode.ClearActivity);
	}
	/**
	 * Must run before update(), which writes into these views; the button and home-page section
	 * stay hidden until update() decides what to show.
	 */
	protected void initcontrol() {
		head = (CircleImageView) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);
		sex = (ImageView) findViewById(R.id.sex);
		district = (TextView) findViewById(R.id.district);
		signature = (TextView) findViewById(R.id.signature);
		userinfo_label = (TextView) findViewById(R.id.userinfo_label);
		llhomepage = (LinearLayout) findViewById(R.id.llhomepage);
		ll = (LinearLayout) findViewById(R.id.ll);
		view = (View) findViewById(R.id.view);
		pic1 = (ImageView) findViewById(R.id.pic1);
		pic2 = (ImageView) findViewById(R.id.pic2);
		pic3 = (ImageView) findViewById(R.id.pic3);
		button = (Button) findViewById(R.id.button);
		tip = (ImageView)findViewById(R.id.tip);
		button.setVisibility(View.GONE);
		ll.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		llhomepage.setVisibility(View.GONE);
		llhomepage.setOnClickListener(this);
		button.setOnClickListener(this);
		head.setOnClickListener(this);
	}

	/**
	 * Example: with two dynamic entries, pic1 and pic2 load URLs 0 and 1, and pic3 becomes
	 * INVISIBLE so it keeps its space. With false, only the thumbnail row is hidden, and
	 * llhomepage and view keep their earlier state.
	 */
	protected void showHomePage(Boolean showHomePage){
		if(showHomePage){
			view.setVisibility(View.VISIBLE);
			llhomepage.setVisibility(View.VISIBLE);
			// A null or empty dynamic list hides the thumbnail row but still shows the entry row.
			if(user.getDynamic() != null && user.getDynamic().size() != 0){
				ll.setVisibility(View.VISIBLE);
				int size = user.getDynamic().size();
				pic1.setVisibility(View.VISIBLE);
				XApplication.setBitmapEx(pic1, (String) user.getDynamic().get(0),R.drawable.default_pic_126);
				if(size >= 2){
					pic2.setVisibility(View.VISIBLE);
					XApplication.setBitmapEx(pic2, (String) user.getDynamic().get(1),R.drawable.default_pic_126);
				}else{
					//imageview可见为透明状态
					pic2.setVisibility(View.INVISIBLE);
				}
				if(size >= 3){
					pic3.setVisibility(View.VISIBLE);
					XApplication.setBitmapEx(pic3, (String) user.getDynamic().get(2),R.drawable.default_pic_126);
				}else{
					pic3.setVisibility(View.INVISIBLE);
				}
			}else{
				ll.setVisibility(View.GONE);
			}
		}else{
			ll.setVisibility(View.GONE);
		}
	}
	/**
	 * Any message hides the tip; showTip sends what 0.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			tip.setVisibility(View.GONE);
		};
	};
	/**
	 * Requires a loaded user, and in verify mode a message whose ext object is a VerifyNotify; it
	 * is called again after every flag change.
	 */
	protected void update() {
		FLVCardProvider.getInstance_2().setAvatar(head, userid);
		name.setText(user.getNickName());
		sex.setBackgroundResource(user.getGender().equals("1")?R.drawable.boy:R.drawable.woman);

		// The literal string "null" is treated like an empty tag.
		if(user.getTags().equals("") || user.getTags().equals("null")){
			userinfo_label.setText("");
		}else{
			userinfo_label.setText(user.getTags());
		}
		// Role "1" shows student and "2" shows parent; any other value, null included, shows
		// teacher.
		if("1".equals(user.getRole())){
			district.setText(getString(R.string.student));
			district.setCompoundDrawablesWithIntrinsicBounds(R.drawable.talk_icon_studente, 0, 0, 0);
		}else if("2".equals(user.getRole())){
			district.setText(getString(R.string.parent));
			district.setCompoundDrawablesWithIntrinsicBounds(R.drawable.talk_icon_parente, 0, 0, 0);
		}else{
			district.setText(getString(R.string.teacher));
			district.setCompoundDrawablesWithIntrinsicBounds(R.drawable.talk_icon_teathere, 0, 0, 0);
		}
		if(TextUtils.isEmpty(user.getIntro())){
			signature.setText("");
		}else{
			signature.setText(user.getIntro());
		}
		// Reset to green and visible on every redraw, so the grey blacklist style does not linger
		// after removal.
		button.setVisibility(View.VISIBLE);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.talk_btn_green);
		// "NOT" offers passing verification with the home page hidden, and "ADD" offers a message.
		// Any other state keeps the button's earlier text.
		if(!lookAndverify){
			FriendNotifyActivity.VerifyNotify status = (FriendNotifyActivity.VerifyNotify) message.getExtObj();
			if("NOT".equals(status.verifyState)){
				showHomePage(false);
				button.setText(R.string.userinfo_passverify);
			}else if("ADD".equals(status.verifyState)){
				showHomePage(true);
				button.setText(R.string.userinfo_sendmsg);
			}
		}else{
			// Blacklisted wins over friendship: the button only offers removal, and the home page
			// is left as it was.
			if(isBlack){
				button.setText(R.string.userinfo_removeblack);
				button.setBackgroundResource(R.drawable.talk_btn_grey);
			}else{
				if(isFriend){
					showHomePage(true);
					button.setText(R.string.userinfo_sendmsg);
				}else{
					showHomePage(true);
					button.setText(R.string.userinfo_addfriend);
				}
			}
		}
		// The user's own profile never shows the action button.
		if(isOwn){
			button.setVisibility(View.GONE);
		}
	}
	/**
	 * Each call queues another delayed hide.
	 */
	protected void showTip() {
		tip.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(0, 1300);
	}
	/**
	 * Rereads from the provider with no listener, so no further callback follows. If still null,
	 * the dialog closes and the page stays blank.
	 */
	@Override
	public void LoadUserInfoOverCallBack(String id) {
		dismissXProgressDialog();
		user = FLVCardProvider.getInstance_2().loadUserInfo(id, false, null);
		if(user!=null){
			update();
		}
	}
	/**
	 * Every action is ignored until the profile has loaded.
	 */
	@Override
	public void onClick(View v) {
		if(llhomepage == v){
			if(user != null){
				CircleHomePageActivity.launch(this,userid);
			}
		}else if(button == v){
			if(user != null){
				// "NOT" pushes a confirm, and its result is handled in onEventRunEnd; "ADD" opens
				// the chat and closes this page.
				if(!lookAndverify){
					FriendNotifyActivity.VerifyNotify status = (FriendNotifyActivity.VerifyNotify) message.getExtObj();
					if("NOT".equals(status.verifyState)){
						pushEvent(EventCode.IM_AddFriendConfirm, user.getId());
					}else if("ADD".equals(status.verifyState)){
						FLSingleChatActivity.launch(this, user.getId(), user.getNickName());
						finish();
					}
				}else{
					// runEvent returns the result directly, so blacklist removal is checked here
					// and not in onEventRunEnd.
					if(isBlack){
						List<String> idsList = new ArrayList<String>();
						idsList.add(userid);
						Event event = mEventManager.runEvent(FLEventCode.DeleteIdFromBlack_IM, idsList);
						if(event.isSuccess()){
							mToastManager.show(R.string.toast_removeblacksuccess);
							isBlack = false;
							update();
						}else{
							mToastManager.show(R.string.toast_removeblackfail);
						}
					}else{
						if(isFriend){
							FLSingleChatActivity.launch(this, user.getId(), user.getNickName());
							finish();
						}else{
							// The apply result, success or failure, arrives in onEventRunEnd.
							pushEvent(EventCode.IM_AddFriendApply, user.getId(),user.getName());
						}
					}
				}
			}
		}else if(head == v){
			if(user != null){
				// The own avatar opens PicNoTitleActivity and others open LookPhotoActivity; an
				// avatar that is null, "" or "null" does nothing.
				if(user.getId().equals(IMKernel.getLocalUser())){
					if(user.getAvatar()!=null&&!user.getAvatar().equals("null")&&!user.getAvatar().equals("")){
						PicNoTitleActivity.launch(this, user.getAvatar());
					}
				}else{
					if(user.getAvatar()!=null&&!user.getAvatar().equals("null")&&!user.getAvatar().equals("")){
						LookPhotoActivity.launch(this, user.getAvatar());
					}
				}
			}
		}
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == EventCode.IM_AddFriendApply){
			if(event.isSuccess()){
				// The redraw turns the button into the send-message action.
				isFriend = true;
				update();
				mToastManager.show(R.string.toast_addfriendsuccess);
			}else{
				handleAddFriendApplyEvent(event, this);
			}
		}else if(event.getEventCode() == EventCode.IM_AddFriendConfirm){
			if(event.isSuccess()){
				// On confirm success this also sends an apply back to the same user, marks the
				// verify request handled and closes; a failed confirm does nothing.
				mEventManager.pushEvent(EventCode.IM_AddFriendApply, user.getId(),user.getName());
				mToastManager.show(R.string.toast_confirmsuccess);
				mEventManager.runEvent(FLEventCode.HandleFriendVerify, user.getId());
				finish();
			}
		}else if(event.getEventCode() == FLEventCode.ClearActivity){
			finish();
		}
	}
	/**
	 * Code 405 shows a toast, and 407 asks for a note of up to 50 characters. Other codes show
	 * nothing, while a missing XMPP error or a non-XMPP exception shows the disconnect toast.
	 */
	@Override
	public void handleAddFriendApplyEvent(Event event, Context context) {
		if(!event.isSuccess()){
			Exception e = event.getFailException();
			if(e != null && e instanceof XMPPException){
				XMPPError error = ((XMPPException) e).getXMPPError();
				if(error != null){
					if(error.getCode() == 405){
						mToastManager.show(R.string.toast_cannot_add_friend);
					}else if(error.getCode() == 407){
						final EditText editText = new EditText(context);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == DialogInterface.BUTTON_POSITIVE){
									// Parameter 0 is the target user id given first when the apply
									// was pushed.
									pushEvent(EventCode.IM_AddFriendVerify, event.getParamAtIndex(0),
											editText.getText().toString());
									showTip();
								}
							}
						};
						SystemUtils.addEditTextLengthFilter(editText, 50);
						new AlertDialog.Builder(context)
						.setTitle(R.string.add_friend_verify_dialog_title)
						.setMessage(R.string.add_friend_verify_dialog_message)
						.setPositiveButton(R.string.send, listener)
						.setNegativeButton(R.string.cancel, listener)
						.setView(editText)
						.show();
					}
				}else{
					mToastManager.show(R.string.toast_disconnect);
				}
			}else{
				mToastManager.show(R.string.toast_disconnect);
			}
		}
	}
	/**
	 * The menu is rebuilt on each open, and the handler works by position: 0 toggles the
	 * blacklist, 1 deletes the friend (or is Cancel for non-friends), and 2 is Cancel.
	 */
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if(user != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			MenuItemAdapter adapter = new MenuItemAdapter(this);
			// Checks the blacklist again here instead of relying on isBlack.
			Event event = mEventManager.runEvent(FLEventCode.CheckeIdInBlack_IM, userid);
			if(!event.isSuccess()){
				adapter.addItem(new MenuItemAdapter.MenuItem(1,R.string.userinfo_addblack));
			}else{
				adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.userinfo_removeblack));
			}
			if(isFriend){
				adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.delete));
			}
			adapter.addItem(new MenuItemAdapter.MenuItem(3,R.string.cancle));
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == 0){
						// Checked once more at click time, so the choice follows the current list.
						Event event = mEventManager.runEvent(FLEventCode.CheckeIdInBlack_IM, userid);
						if(!event.isSuccess()){
							if(IMKernel.isLocalUser(userid)){
								mToastManager.show(R.string.toast_addblackownfail);
							}else{
								showYesNoDialog(R.string.yes,R.string.no, R.string.toast_addtoblack, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										if(which == DialogInterface.BUTTON_POSITIVE){
											List<String> lists = new ArrayList<String>();
											lists.add(userid);
											Event event = mEventManager.runEvent(FLEventCode.AddIdToBlack_IM, lists);
											if(event.isSuccess()){
												// The blacklist flag is set and the page redrawn for
												// friends and non-friends alike.
												isBlack = true;
												// Friendship is dropped locally; update() then draws
												// the remove-from-blacklist button anyway.
												if(isFriend){
													isFriend = false;
													button.setVisibility(View.VISIBLE);
													button.setText(R.string.userinfo_addfriend);
												}
												update();
												mToastManager.show(R.string.toast_addblacksuccess);
											}else{
												mToastManager.show(R.string.toast_addblackfail);
											}
										}
									}
								});
							}
						}else{
							showYesNoDialog(R.string.yes, R.string.no, R.string.toast_deletefromblack, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(which == DialogInterface.BUTTON_POSITIVE){
										List<String> lists = new ArrayList<String>();
										lists.add(userid);
										Event event = mEventManager.runEvent(FLEventCode.DeleteIdFromBlack_IM, lists);
										if(event.isSuccess()){
											mToastManager.show(R.string.toast_removeblacksuccess);
											isBlack = false;
											update();
										}else{
											mToastManager.show(R.string.toast_removeblackfail);
										}
									}
								}
							});
						}
					}else if(which == 1){
						if(isFriend){
							showYesNoDialog(R.string.yes, R.string.no, R.string.toast_deletefriend, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(which == DialogInterface.BUTTON_POSITIVE){
										Event event = mEventManager.runEvent(EventCode.IM_DeleteFriend, userid);
										if(event.isSuccess()){
											// update() is not called here, so the button becomes
											// add friend and the thumbnail row hides without
											// rereading the blacklist flag.
											isFriend = false;
											button.setVisibility(View.VISIBLE);
											button.setText(R.string.userinfo_addfriend);
											showHomePage(false);
											mToastManager.show(R.string.toast_deleteblacksuccess);
										}else{
											mToastManager.show(R.string.toast_deleteblackfail);
										}
									}
								}
							});
						}else{
							// For a non-friend, position 1 is the Cancel item.
							dialog.cancel();
						}
					}else if(which == 2){
						dialog.cancel();
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.userinfo;
	}
	/**
	 * Passes the id through the Intent; a null or empty id opens the user's own profile.
	 */
	public static void lunchActvity_Look(Activity activity,String userid){
		Intent intent = new Intent(activity,UserDetailinfoActivity.class);
		intent.putExtra("id", userid);
		intent.putExtra("lookAndverify", true);
		activity.startActivity(intent);
	}
	/**
	 * The message is stored before starting because onCreate reads it from this static field. It
	 * stays set after the page closes until the next verify launch replaces it.
	 */
	public static void lunchActvity_Verify(Activity activity,XMessage message){
		UserDetailinfoActivity.message = message;
		Intent intent = new Intent(activity,UserDetailinfoActivity.class);
		intent.putExtra("lookAndverify", false);
		activity.startActivity(intent);
	}
}
