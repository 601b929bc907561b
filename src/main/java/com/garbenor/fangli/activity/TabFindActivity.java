/*
 * Shows the find tab: a profile header, an unread-message strip, up to four topic slots and links
 * to list screens. onCreate, a pull to refresh and onResume (only while the static
 * isUpdateSelfData is set) all push HTTP_GetBangCircle with "1",0,0. onEventRunEnd stores the
 * result in findNew, and updateView fills the header and topic slots from it. onClick later reads
 * findNew and the stored topic list. Changing the background is a chain: the picture choice pushes
 * HTTP_PostFile, its url is sent with HTTP_ChangeUserInfo, and on success the url is loaded into
 * user_bg.
 */
package com.garbenor.fangli.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrolin.xuexibang.util.DialogUtil;
import com.melrolin.xuexibang.util.UtilMethod;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.Http_FindNew;
import com.garbenor.fangli.modle.Http_Topic_Item;
import com.garbenor.fangli.modle.User;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fanglijy.R;

import java.util.ArrayList;

public class TabFindActivity extends FLBaseActivity implements OnClickListener{
	
	private TextView mood,msg_text,nikname;
	private RelativeLayout layoutMsg;
	private RelativeLayout inquisitive,the_same_grade,friends,froum;//froum = 大本营
	private CircleImageView msg_avatar,avatar;
	private RelativeLayout user_bg;
	
	/***话题入口**/
	private TextView tv1,tv2,tv3,tv4;
	private View view1,view7;
	private PullToRefreshScrollView pullRefreshScrollView;
	/**
	 * Null until the first successful HTTP_GetBangCircle; the avatar click checks for that, and
	 * the message strip only gets its click listener inside updateView, after this has been set.
	 */
	private Http_FindNew findNew;
	/**判断是否更改了个人信息**/
	public static boolean isUpdateSelfData = false;
	/**
	 * Type codes handed to FindListActivity.launch; tonfnianji is also passed to UserInfoActivity
	 * when grade data is missing.
	 */
	private String dabenyin = "1";
	private String haoYouBang = "2";
	private String tonfnianji = "5";
	
	/***话题list***/
	private ArrayList<Http_Topic_Item> http_Topic_Items;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_finding);
		// First load; the same request is repeated by pull to refresh and by onResume.
		pushEvent(FLEventCode.HTTP_GetBangCircle, "1",0,0);
		initView();
		// onEventRunEnd calls onRefreshComplete on this view for every HTTP_GetBangCircle result,
		// success or failure, which ends the pull indicator.
		pullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.tabfind_sc);
		pullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pushEvent(FLEventCode.HTTP_GetBangCircle, "1",0,0);
			}
		});
		
		// Opens the bubble screen on top each time this activity is created; the R.id.right case
		// in onClick opens it again.
		TabFindQiPaoActivity.launchActivity(this);
	}

	private void initView(){
		avatar = (CircleImageView) findViewById(R.id.user_avatar);
		nikname = (TextView) findViewById(R.id.nikname);
		mood = (TextView) findViewById(R.id.mood);
		
		froum = (RelativeLayout) findViewById(R.id.froum);
		inquisitive = (RelativeLayout) findViewById(R.id.inquisitive);
		the_same_grade = (RelativeLayout) findViewById(R.id.the_same_grade);
		friends = (RelativeLayout) findViewById(R.id.friends);
		msg_text = (TextView) findViewById(R.id.msg_text);
		msg_avatar = (CircleImageView) findViewById(R.id.msg_avatar);
		
		view1 = findViewById(R.id.view1);
		view7 = findViewById(R.id.view7);
		
		layoutMsg = (RelativeLayout) findViewById(R.id.layoutMsg);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		
		//普通版隐藏
		if(!"1".equals(FLApplication.getLocalUser().getRole())){
			the_same_grade.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			view7.setVisibility(View.GONE);
			inquisitive.setVisibility(View.GONE);
		}else{//大牛版展示
			the_same_grade.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			view7.setVisibility(View.VISIBLE);
			inquisitive.setVisibility(View.VISIBLE);
		}
		
		//user_bg
		user_bg = (RelativeLayout) findViewById(R.id.user_bg);
		user_bg.setOnClickListener(this);
		
		froum.setOnClickListener(this);
		inquisitive.setOnClickListener(this);
		the_same_grade.setOnClickListener(this);
		friends.setOnClickListener(this);
		avatar.setOnClickListener(this);
		
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
		// Passes this as the listener, so title clicks reach onClick as well.
		initFLTitleView(-1, R.drawable.find_change, -1, R.string.tab_find_help, this);
	}
	@Override
	public void onClick(View v) {
		// The topic slots follow one pattern: each slot with a topic opens that topic, and the
		// slot right after the last topic shows "热聊ing~" and opens the full list. With 2 topics,
		// tv1 opens topic 0, tv2 opens topic 1, tv3 opens the full list, and tv4 is invisible and
		// handled by no branch.
		switch (v.getId()) {
		case R.id.right:
			TabFindQiPaoActivity.launchActivity(this);
			break;
		case R.id.layoutMsg:
			CircleMessagesListActivity.launch(this, true);
			// Zeroes the count on the cached response only; layoutMsg keeps its visibility.
			findNew.newmsg = 0;
			break;
		case R.id.user_bg:
			// The chosen file comes back through onPictureChoosed.
			choosePhoto(true, getString(R.string.change_background));
			break;
		case R.id.user_avatar:
			if(findNew!=null){
				CircleHomePageActivity.launch(this,findNew.user_id);
			}
			break;
		case R.id.tv1:
			//话题多于当前位置时打开话题，否则打开话题总列表
			if(http_Topic_Items!=null){
				if(http_Topic_Items.size()>=3||http_Topic_Items.size()==2||http_Topic_Items.size()==1){
					TopicListActivity.launch(this, http_Topic_Items.get(0).topic_id, http_Topic_Items.get(0).name);
				}else if(http_Topic_Items.size()==0){
					TopicParticularsListActivity.launch(this);
				}
			}
			break;
		case R.id.tv2:
			if(http_Topic_Items!=null){
				if(http_Topic_Items.size()>=3||http_Topic_Items.size()==2){
					TopicListActivity.launch(this, http_Topic_Items.get(1).topic_id, http_Topic_Items.get(1).name);
				}else if(http_Topic_Items.size()==1){
					TopicParticularsListActivity.launch(this);
				}
			}
			break;
		case R.id.tv3:
			if(http_Topic_Items!=null){
				if(http_Topic_Items.size()>=3){
					TopicListActivity.launch(this, http_Topic_Items.get(2).topic_id, http_Topic_Items.get(2).name);
				}else if(http_Topic_Items.size()==2){
					TopicParticularsListActivity.launch(this);
				}
			}
			break;
		case R.id.tv4:
			if(http_Topic_Items!=null){
				if(http_Topic_Items.size()>=3){
					TopicParticularsListActivity.launch(this);
				}
			}
			break;
		case R.id.froum://大本营
			FindListActivity.launch(this, dabenyin);
			break;
		case R.id.inquisitive:
			FindTheGradeListActivity.launch(this);
			break;
		case R.id.the_same_grade://同年级
			User user = FLApplication.getLocalUser();
			// The dialog shows for a missing user, a null or empty school name, or a null or empty
			// grade name. The second button goes to the profile with the same-grade type, so the
			// user can fill it in.
			if(user==null||user.getSchool_name()==null||"".equals(user.getSchool_name())||user.getGrade_name()==null||"".equals(user.getGrade_name())){
				DialogUtil.showTipExitDialog(this, getString(R.string.user_info_null), new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.dismissDialogWithoutLimit();
					}
				}, getString(R.string.cancle), new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.dismissDialog();
						UserInfoActivity.launch(TabFindActivity.this,tonfnianji);
					}
				},"去完善");
			}else{
				FindListActivity.launch(this, tonfnianji);
			}
			break;
		case R.id.friends://好友榜
			FindListActivity.launch(this, haoYouBang);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.invisibleFindNew();
		if(isUpdateSelfData){
			pushEvent(FLEventCode.HTTP_GetBangCircle, "1",0,0);
			isUpdateSelfData = false;
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// A failure also resets the cover to the default image.
		if(code == FLEventCode.HTTP_GetBangCircle){
			pullRefreshScrollView.onRefreshComplete();
			if(event.isSuccess()){
				findNew = (Http_FindNew) event.getReturnParamAtIndex(0);
				updateView();
			}else{
				user_bg.setBackgroundResource(R.drawable.default_circle_covers);
				mToastManager.show(R.string.error);
			}
		}
		else if(code == EventCode.HTTP_PostFile){// 上传图片
			if(event.isSuccess()){
				String url = (String)event.getReturnParamAtIndex(0);
				// The url goes in as the fifth parameter (index 4, after null, null, null and ""),
				// which is why the HTTP_ChangeUserInfo branch reads getParamAtIndex(4).
				pushEvent(FLEventCode.HTTP_ChangeUserInfo, null,null,null,"",url,null,"","","","","","","","","","","");
			}else{
				mToastManager.show(R.string.upload_fail);
			}
		}else if(code == FLEventCode.HTTP_ChangeUserInfo){
			if(event.isSuccess()){
				String url = (String) event.getParamAtIndex(4);
				// Shows the new cover only once the profile change has succeeded.
				XApplication.setBitmapEx(user_bg, url, R.drawable.default_circle_covers);
			}else{
				user_bg.setBackgroundResource(R.drawable.default_circle_covers);
			}
		}
	}
	
	/***更新view***/
	private void updateView(){
		
		// The list must be non-null here, because size() is called on it below.
		http_Topic_Items = findNew.topic_list;
		nikname.setText(findNew.nickname);
		mood.setText(findNew.intro);
		if(findNew.newmsg>0){
			layoutMsg.setVisibility(View.VISIBLE);
			msg_text.setText(getString(R.string.msg_tv,findNew.newmsg));
			XApplication.displayImage(msg_avatar, findNew.upic, R.drawable.default_user_icon);
			layoutMsg.setOnClickListener(this);
		}else{
			layoutMsg.setVisibility(View.GONE);
		}
		XApplication.displayImage(avatar, findNew.avatar_thumb, R.drawable.default_user_icon);
		
		//background_url
		XApplication.setBitmapEx(user_bg, findNew.cover, R.drawable.default_circle_covers);
		
		// Names longer than 8 characters are cut to their first 8 and get "...#" added, so a
		// 10-character name shows 8 characters plus "...#", while an 8-character name shows whole.
		// Slots past the placeholder are set INVISIBLE, so they keep their space. Outside this
		// branch tv1's visibility is never set.
		if(http_Topic_Items.size()==3||http_Topic_Items.size()>3){//至少三个话题
			if(http_Topic_Items.get(0).name.length()>8){
				String tx = http_Topic_Items.get(0).name.substring(0, 8).toString();
				tv1.setText(tx+"...#");
			}else{
				tv1.setText(http_Topic_Items.get(0).name);
			}
			
			if(http_Topic_Items.get(1).name.length()>8){
				String tx = http_Topic_Items.get(1).name.substring(0, 8).toString();
				tv2.setText(tx+"...#");
			}else{
				tv2.setText(http_Topic_Items.get(1).name);
			}
			
			if(http_Topic_Items.get(2).name.length()>8){
				String tx = http_Topic_Items.get(2).name.substring(0, 8).toString();
				tv3.setText(tx+"...#");
			}else{
				tv3.setText(http_Topic_Items.get(2).name);
			}
			
			tv4.setText("热聊ing~");
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
			tv3.setVisibility(View.VISIBLE);
			tv4.setVisibility(View.VISIBLE);
		}else{
			// Two topics: tv3 becomes the placeholder and tv4 is hidden.
			if(http_Topic_Items.size()==2){
				if(http_Topic_Items.get(0).name.length()>8){
					String tx = http_Topic_Items.get(0).name.substring(0, 8).toString();
					tv1.setText(tx+"...#");
				}else{
					tv1.setText(http_Topic_Items.get(0).name);
				}
				
				if(http_Topic_Items.get(1).name.length()>8){
					String tx = http_Topic_Items.get(1).name.substring(0, 8).toString();
					tv2.setText(tx+"...#");
				}else{
					tv2.setText(http_Topic_Items.get(1).name);
				}
				
				tv3.setText("热聊ing~");
				tv2.setVisibility(View.VISIBLE);
				tv3.setVisibility(View.VISIBLE);
				tv4.setVisibility(View.INVISIBLE);
			}else if(http_Topic_Items.size()==1){
				if(http_Topic_Items.get(0).name.length()>8){
					String tx = http_Topic_Items.get(0).name.substring(0, 8).toString();
					tv1.setText(tx+"...#");
				}else{
					tv1.setText(http_Topic_Items.get(0).name);
				}
				tv2.setText("热聊ing~");
				tv2.setVisibility(View.VISIBLE);
				tv3.setVisibility(View.INVISIBLE);
				tv4.setVisibility(View.INVISIBLE);
			}else if(http_Topic_Items.size()==0){
				tv1.setText("热聊ing~"); 
				tv2.setVisibility(View.INVISIBLE);
				tv3.setVisibility(View.INVISIBLE);
				tv4.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		// A null or empty path skips the upload; otherwise the HTTP_PostFile result continues in
		// onEventRunEnd.
		if(!UtilMethod.isNull(filePath)){
			pushEvent(EventCode.HTTP_PostFile, 7, filePath);
		}
	}
	
	
}
