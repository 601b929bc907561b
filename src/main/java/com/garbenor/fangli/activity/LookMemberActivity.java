/*
 * Lists the members of a group or an organization named by the intent extras. For a group, it
 * reads the group synchronously from the IM layer, gathers member ids into a JSON array and
 * requests their user details; for an organization, it requests the list by id. Either result
 * replaces the adapter contents. The activity also acts as the adapter's row factory, so each
 * MyViewHodler sends head and remove clicks back to onClick. A group admin in look mode gets an
 * edit toggle that reveals remove buttons. Detail mode shows an enter button that opens the chat
 * instead.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.adapter.CommonBaseAdapter;
import com.garbenor.fangli.adapter.ViewHolder;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMGroup;
import com.garbenor.im.IMKernel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LookMemberActivity extends FLBaseActivity implements CommonBaseAdapter.CommonBaseAdaperInterface,View.OnClickListener,AdapterView.OnItemClickListener{
	
	private String id;
	private String name;
	private ListView lv;
	private boolean mGroupOrOrganize;
	private boolean mAdmin = false;
	
	private boolean showbutton = false;
	private Button enter;
	private TextView titlerightTextView;
	
	/**
	 * Holds Member rows; onItemClick and onClick cast items and tags back to Member.
	 */
	private CommonBaseAdapter mCommonBaseAdapter = new CommonBaseAdapter<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY",getClass().getName());
		this.id = getIntent().getStringExtra("id");
		// Without an id, nothing can be loaded; the return stops the rest of onCreate from running
		// after finish.
		if(TextUtils.isEmpty(id)){
			finish();
			return;
		}
		this.name = getIntent().getStringExtra("name");
		// A missing extra means group mode.
		mGroupOrOrganize = getIntent().getBooleanExtra("mGroupOrOrganize", true);
		this.lv = (ListView)findViewById(R.id.lv);
		this.lv.setAdapter(mCommonBaseAdapter);
		lv.setOnItemClickListener(this);
		enter = (Button)findViewById(R.id.enter);
		enter.setOnClickListener(this);
		mCommonBaseAdapter.setOnBaseAdaperInterface(this);
		
		if(mGroupOrOrganize){
			// runEvent returns its Event directly, so the group is available on the next line,
			// unlike pushEvent whose result arrives in onEventRunEnd.
			Event event = mEventManager.runEvent(EventCode.IM_GetGroup, this.id);
			IMGroup group = (IMGroup)event.getReturnParamAtIndex(0);
			JSONArray jsonArray = new JSONArray();
			// The local user counts as admin when their role in the group is "1".
			if("1".equals(group.getMemberRole(IMKernel.getLocalUser()))){
				mAdmin = true;
			}
			for (IMContact item : group.getMembers()) {
				jsonArray.put(item.getId());
			}
			// For example, members with ids a and b send the string ["a","b"].
			pushEvent(FLEventCode.HTTP_GetUserList,jsonArray.toString());
		}else{
			pushEvent(FLEventCode.HTTP_GetOrganizelist, this.id);
		}
		// In detail mode the enter button shows and mAdmin is cleared, so neither the edit title
		// button nor remove buttons appear.
		if(getIntent().getBooleanExtra("dl", false)){
			enter.setVisibility(View.VISIBLE);
			mAdmin = false;
		}else{
			enter.setVisibility(View.GONE);
		}
		// Must come after the detail-mode check, because that check can clear mAdmin.
		if(isAdministrator()){			
			titlerightTextView = (TextView)addTextButtonInTitleRight(R.string.userinfo_edit);
		}
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == FLEventCode.HTTP_GetOrganizelist){
			if(event.isSuccess()){
				// On failure the list is left as it was and no message is shown.
				mCommonBaseAdapter.replaceAll((List)event.getReturnParamAtIndex(0));
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_GetUserList){
			if(event.isSuccess()){		
				mCommonBaseAdapter.replaceAll((List)event.getReturnParamAtIndex(0));
			}
		}
	}
	/**
	 * @param name
	 *            组织的名称或者群组的名称
	 * @param GroupOrOrganize
	 *            organize(donfalse) group(dontrue)
	 * @param detailOrlook
	 *            详情(dontrue)或者查看成员(donfalse)
	 */
	public static void lunchActivity(Activity activity, String id, String name,
			boolean GroupOrOrganize, boolean detailOrlook) {
		Intent intent = new Intent(activity, LookMemberActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("dl", detailOrlook);
		intent.putExtra("mGroupOrOrganize", GroupOrOrganize);
		activity.startActivity(intent);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the adapter directly; the null check guards a missing item.
		Member itemMember = (Member)mCommonBaseAdapter.getItem(position);
		if(itemMember != null)
			UserDetailinfoActivity.lunchActvity_Look(LookMemberActivity.this, itemMember.getUser_id());
	}
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.tab_chat_groupmember;
	}
	
	protected boolean isAdministrator(){
		return mAdmin;
	}

	@Override
	public void onClick(View v) {
		// The head and remove views carry the row's Member as their tag, set in updateView.
		if(v.getId() == R.id.remove){
		    Member itemMember = (Member)v.getTag();
		    if(titlerightTextView != null){				 	
		    	titlerightTextView.setText(R.string.tab_chat_complete);
		    }
		    List<String> removeid = new ArrayList<String>();
		    removeid.add(itemMember.user_id);
		    showXProgressDialog();
		    // Runs synchronously between showing and dismissing the progress dialog; the row is
		    // removed locally only when the IM call succeeds.
		    Event event = mEventManager.runEvent(EventCode.IM_DeleteGroupChatMember,id,removeid);
		    dismissXProgressDialog();
		    if(event.isSuccess()){
		    	mToastManager.show(R.string.toast_removegroupmember);
		    	mCommonBaseAdapter.removeItem(itemMember);
		    	mCommonBaseAdapter.notifyDataSetChanged();
		    }
		}else if(v.getId() == R.id.head){
			Member itemMember = (Member)v.getTag();
		    UserDetailinfoActivity.lunchActvity_Look(LookMemberActivity.this, itemMember.getUser_id());
		}else if(v.getId() == R.id.enter){
			// Opens the chat that matches the mode, then closes this list.
			if(mGroupOrOrganize){
				FLGroupChatActivity.launch(LookMemberActivity.this, id, name);
			}else{
				FLOrganizeChatActivity.launch(LookMemberActivity.this, id, name);
			}
			finish();
		}
	}
	
	/**
	 * Flips showbutton and the title label, then refreshes the list so that updateView shows or
	 * hides each remove button for the new mode.
	 */
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if(showbutton){
			titlerightTextView.setText(R.string.userinfo_edit);
			showbutton = false;
			mCommonBaseAdapter.notifyDataSetChanged();
		}else{
			titlerightTextView.setText(R.string.tab_chat_complete);
			showbutton = true;
			mCommonBaseAdapter.notifyDataSetChanged();
		}
	}
	
		/**
		 * Row data for the list; fields are filled through the setters and read by the row holder
		 * and click handlers.
		 */
		public static class Member{
	/**
	 *   * user_id: 123
	 *	 * name: 张三
	 *	* nickname: 昵称
	 *	* avatar_thumb: http://...（用户头像小图）
	 *	* role: 角色(0为成员,1为管理员)
	 *	* intro: （群信息）
	 */
		private String user_id;
		private String name;
		private String nickname;
		private String avatar_thumb;
		private String role;
		private String intro;
		
		public String getUser_id() {
			return user_id;
		}
		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getNickname() {
			return nickname;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public String getAvatar_thumb() {
			return avatar_thumb;
		}
		public void setAvatar_thumb(String avatar_thumb) {
			this.avatar_thumb = avatar_thumb;
		}
		public String getRole() {
			return role;
		}
		public void setRole(String role) {
			this.role = role;
		}
		public String getIntro() {
			return intro;
		}
		public void setIntro(String intro) {
			this.intro = intro;
		}
	
	}
	@Override
	public View createItemView() {
		// Inflated without a parent; the adapter decides when to call this through
		// checkeCreateNewView.
		return LayoutInflater.from(this).inflate(R.layout.adapter_selectmember,null);
	}
	@Override
	public ViewHolder createItemHolder(View view) {
		return new MyViewHodler(view);
	}
	
	/**
	 * Finds its child views once per created row; updateView rebinds them for each Member shown.
	 */
	public class MyViewHodler extends ViewHolder{
		private ImageView head;
		private ImageView tip;
		private TextView name;
		private Button remove;
		
		public MyViewHodler(View view) {
			super(view);
			head = (ImageView)view.findViewById(R.id.head);
			tip = (ImageView)view.findViewById(R.id.tip);
			name = (TextView)view.findViewById(R.id.name);
			remove = (Button)view.findViewById(R.id.remove);
			head.setOnClickListener(LookMemberActivity.this);
			// Only admins get the remove listener. The button's visibility is decided on each bind
			// in updateView.
			if(isAdministrator()){
				remove.setVisibility(View.GONE);
				remove.setOnClickListener(LookMemberActivity.this);
			}
		}

		@Override
		public void updateView(Object data) {
			if(data instanceof Member){
				Member itemMember = (Member)data;
				tip.setVisibility(View.GONE);
				FLVCardProvider.getInstance_2().setAvatar(head, itemMember.getUser_id());
				// Remove shows only for an admin in edit mode, and never on the local user's own
				// row.
				if(isAdministrator() && showbutton){
					remove.setVisibility(View.VISIBLE);
					if(itemMember.getUser_id().equals(IMKernel.getLocalUser())){
						remove.setVisibility(View.GONE);
					}
				}else{
					remove.setVisibility(View.GONE);
				}
				name.setText(itemMember.getNickname());
				// These tags are how onClick finds out which Member was tapped.
				head.setTag(itemMember);
				remove.setTag(itemMember);
			}
		}
	}

	@Override
	public boolean checkeCreateNewView(View convertView) {
		// Returns true only when there is no view to recycle, so existing row views are reused.
		return convertView == null;
	}
}
