/*
 * Friend circle feed with two feeds, "1" and "2", chosen by the title buttons and loaded page by
 * page through HTTP_GetCircle. A refresh sends offset 0 and replaces both the list and the header
 * user; a bottom load sends the stored offset and appends. Successful delete, post, comment and
 * praise events patch the adapter's items locally instead of reloading. The inherited runable flag
 * blocks feed switches while a load is pending. Changing the cover uploads the chosen photo with
 * HTTP_PostFile, then sends its url through HTTP_ChangeUserInfo, then shows it as the list
 * background.
 */
package com.garbenor.fangli.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.CircleMood;
import com.garbenor.fangli.modle.CircleUser;
import com.garbenor.fangli.modle.User;
import com.garbenor.fanglijy.R;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 好友朋友圈
 */
public class TabCircleActivity extends BaseCircleActivity  {
	/**
	 * Sent as parameter 0 of HTTP_GetCircle; the left button sets "1" and the right button sets
	 * "2".
	 */
	private String type = "1";
	private Button leftButton;
	private Button rightButton;
	private Boolean resume;
	private CircleUser mCircleUser;
	/**
	 * The start of the next page. It is replaced by return value 1 of each successful
	 * HTTP_GetCircle and is used only for bottom loads.
	 */
	private int offset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i("ACTIVITY",getClass().getName());
		View titleview = addViewInTitle(R.layout.tabcircle_titleview);
		leftButton = (Button) titleview.findViewById(R.id.left);
		leftButton.setSelected(true);
		rightButton = (Button) titleview.findViewById(R.id.right);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);

		addImageButtonInTitleRight(R.drawable.nav_btn_write);
		setShowName(true);
		// Only the codes registered here are delivered to onEventRunEnd for this screen.
		addAndManageEventListener(EventCode.HTTP_PostFile);
		addAndManageEventListener(FLEventCode.HTTP_GetCircle);
		addAndManageEventListener(FLEventCode.HTTP_DeleteMood);
		addAndManageEventListener(FLEventCode.HTTP_PostMoments);
		addAndManageEventListener(FLEventCode.HTTP_MoodReview);
		addAndManageEventListener(FLEventCode.HTTP_PraiseMoments);
	}

	/**
	 * The view is inflated with no root, so its own root layout params are dropped in favour of
	 * wrap_content centred in the title bar. It returns null when the id is 0.
	 */
	public View addViewInTitle(int viewLayoutID) {
		View view = null;
		if (viewLayoutID != 0) {
			view = LayoutInflater.from(this).inflate(
					viewLayoutID, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mRelativeLayoutTitle.addView(view, layoutParams);
		}
		return view;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(FLEventCode.HTTP_GetCircle, type, offset, size);
		// Cleared here and set again at the end of any HTTP_GetCircle result, success or failure.
		runable = false;
	}

	@Override
	public void onStartRun(PulldownableListView listView) {
		pushEventRefresh(FLEventCode.HTTP_GetCircle, type, 0, size);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The feed reloads from offset 0 every time the screen returns to the front.
		pushEventRefresh(FLEventCode.HTTP_GetCircle, type, 0, size);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.HTTP_PostFile) {
			if (event.isSuccess()) {
				String url = (String) event.getReturnParamAtIndex(0);
				// The flag set in onPictureChoosed marks this upload as a cover change; other
				// uploads are ignored here.
				if (isChangeBack) {
					isChangeBack = false;
					// The url goes in parameter slot 4, which is read back when
					// HTTP_ChangeUserInfo ends.
					pushEvent(FLEventCode.HTTP_ChangeUserInfo, null, null, null, null,
							url);
				}
			} else {
				mToastManager.show(R.string.upload_fail);
			}
		} else if (code == FLEventCode.HTTP_ChangeUserInfo) {
			if (event.isSuccess()) {
				String url = (String) event.getParamAtIndex(4);
				XApplication.setBitmapEx(mListView.backgroundImage, url,
						R.drawable.default_circle_covers);
			}
		} else if (code == FLEventCode.HTTP_GetCircle) {
			if (event.isSuccess()) {
				AndroidEventManager.getInstance().pushEvent(
						FLEventCode.HTTP_GETNEW, "0",
						TabCircleActivity.class.getName());
				// Return values: 0 is hasmore, 1 is the next offset, 2 is the header CircleUser
				// and 3 is the page of moods.
				boolean hasmore = (Boolean) event.getReturnParamAtIndex(0);

				offset = (Integer) event.getReturnParamAtIndex(1);

				List<CircleMood> list = (List<CircleMood>) event
						.getReturnParamAtIndex(3);

				// Request parameter 1 is the offset that was sent. For example, a refresh sends 0,
				// so the list and header are replaced; a bottom load with offset 20 appends the
				// page.
				int before = (Integer) event.getParamAtIndex(1);

				if (before == 0) {
					mCircleUser = (CircleUser) event.getReturnParamAtIndex(2);
					setTopValue(mCircleUser);
					mContentAdapter.replaceAll(list);
				} else {
					mContentAdapter.addAll(list);
				}
				mListView.hasMoreLoad(hasmore);
				mListView.endRun();

				// The empty text appears only when a refresh returns nothing, never when an
				// appended page is empty.
				if (before == 0 && list.size() == 0) {
					mListView.setText(getString(R.string.no_text));
				}
			} else {
				// When a refresh fails, the header is built from the locally stored user so it
				// still shows something; a failed append leaves it untouched.
				int before = (Integer) event.getParamAtIndex(1);
				if (before == 0) {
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
			runable = true;
		} else if (code == FLEventCode.HTTP_DeleteMood) {
			if (event.isSuccess()) {
				String moment_id = (String) event.getParamAtIndex(0);
				List<CircleMood> list = mContentAdapter.getAllItem();
				// The copy gives replaceAll a new list. It is shallow, so it holds the same
				// CircleMood objects as the adapter.
				List<CircleMood> oldList = new ArrayList<CircleMood>();

				for (CircleMood cm : list) {
					oldList.add(cm);
				}

				for (CircleMood circleMood : oldList) {
					if (circleMood.getId().equals(moment_id)) {
						// Removing inside a for-each is tolerated only because the break exits
						// before the iterator advances.
						oldList.remove(circleMood);
						break;
					}
				}

				mContentAdapter.replaceAll(oldList);
			}
		} else if (code == FLEventCode.HTTP_PostMoments) {
			if (event.isSuccess()) {
				String is_public = (String) event.getParamAtIndex(0);

				String content = (String) event.getParamAtIndex(1);

				String pic = (String) event.getParamAtIndex(2);

				String moment_id = (String) event.getReturnParamAtIndex(0);

				long servertime = (Long) event.getReturnParamAtIndex(1);

				// In feed "1" only posts with is_public "1" are added locally; feed "2" takes
				// every post. Nothing is added while mCircleUser is not set.
				if (type.equals("1") && !is_public.equals("1")) {
				} else if (mCircleUser != null) {
					try {
						// This constructor declares JSONException, which is caught below and skips
						// the local insert.
						CircleMood circleMood = new CircleMood(moment_id, pic);
						circleMood.setUser_id(mCircleUser.getUser_id());
						circleMood.setRole(mCircleUser.getRole());
						circleMood.setUnickname(mCircleUser.getNickname());
						circleMood.setProvince_abbr(mCircleUser
								.getProvince_abbr());
						circleMood.setSchool_grade(mCircleUser
								.getSchool_grade());
						circleMood
								.setAvatar_thumb(mCircleUser.getAvatar_thumb());
						circleMood.setContent(content);
						circleMood.setTime(servertime);

						List<CircleMood> list = mContentAdapter.getAllItem();
						List<CircleMood> oldList = new ArrayList<CircleMood>();
						// The new post goes first, ahead of all existing items.
						oldList.add(circleMood);
						for (CircleMood cm : list) {
							oldList.add(cm);
						}
						mContentAdapter.replaceAll(oldList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (code == FLEventCode.HTTP_MoodReview) {
			if (event.isSuccess()) {
				String moment_id = (String) event.getParamAtIndex(0);
				List<CircleMood> list = mContentAdapter.getAllItem();
				List<CircleMood> oldList = new ArrayList<CircleMood>();
				for (CircleMood cm : list) {
					oldList.add(cm);
				}

				for (CircleMood circleMood : oldList) {
					if (circleMood.getId().equals(moment_id)) {
						int comm_num = circleMood.getComm_num();
						// Each successful comment adds one to the count locally. The object is
						// shared with the adapter, so the change is in place before replaceAll.
						circleMood.setComm_num(comm_num + 1);
						break;
					}
				}

				mContentAdapter.replaceAll(oldList);
			}
		} else if (code == FLEventCode.HTTP_PraiseMoments) {
			if (event.isSuccess()) {
				String moment_id = (String) event.getParamAtIndex(0);
				// A status of 1 means the mood is now praised; any other value means unpraised.
				// The count comes from the server and is not recalculated.
				int status = (Integer) event.getReturnParamAtIndex(0);
				int praiseNum = (Integer) event.getReturnParamAtIndex(1);
				List<CircleMood> list = mContentAdapter.getAllItem();
				List<CircleMood> oldList = new ArrayList<CircleMood>();
				for (CircleMood cm : list) {
					oldList.add(cm);
				}

				for (CircleMood circleMood : oldList) {
					if (circleMood.getId().equals(moment_id)) {
						circleMood.setPraise_num(praiseNum);
						if (status == 1) {
							circleMood.setIspraise(true);
							mToastManager.show(R.string.good_ok);
						} else {
							circleMood.setIspraise(false);
							mToastManager.show(R.string.no_good_ok);
						}
						break;
					}
				}
				mContentAdapter.replaceAll(oldList);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		if (v == leftButton) {
			// While a load is pending, a switch only shows a wait toast. Clicking the button that
			// is already selected does nothing.
			if(runable){
				if (!leftButton.isSelected()) {
					leftButton.setSelected(true);
					rightButton.setSelected(false);
					// The type changes before startRun, so any refresh issued from onStartRun
					// requests the new feed.
					type = "1";
					mListView.startRun();
					runable = false;
				}
			}else{
				ToastManager.getInstance(this).show(R.string.wait);
			}
		} else if (v == rightButton) {
			if(runable){
				if (!rightButton.isSelected()) {
					leftButton.setSelected(false);
					rightButton.setSelected(true);
					type = "2";
					mListView.startRun();
					runable = false;
				}
			}else{
				ToastManager.getInstance(this).show(R.string.wait);
			}
		} else if (v == mListView.avtarImageView) {
			if (mCircleUser != null) {
				CircleHomePageActivity.launch(this,
						mCircleUser.getUser_id());
			}
		} else if (viewId == R.id.ivAvatar) {
			// Avatar views carry their CircleMood as the tag.
			CircleMood circleMood = (CircleMood) v.getTag();
			CircleHomePageActivity.launch(this, circleMood.getUser_id());
		} else if (v == mListView.backgroundImage) {
			// The chosen picture arrives in onPictureChoosed.
			choosePhoto(true, getString(R.string.change_background));
		} else if (v == mListView.msgLayout) {
			CircleMessagesListActivity.launch(this,true);
			// mCircleUser stays null while the circle list has not loaded yet
			if (mCircleUser != null) {
				mCircleUser.setNewmsg(0);
				setTopValue(mCircleUser);
			}
		}
	}

	@Override
	protected void onPictureChoosed(final String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		isChangeBack = true;
		pushEvent(EventCode.HTTP_PostFile, 7,
				filePath);
	}

	@Override
	protected String getUserId_2() {
		return null;
	}

}
