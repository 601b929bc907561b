/*
 * Shows the friend-verification requests kept under the "friendverify" chat as a list, one row per
 * requesting user, each with its handled state. onCreate clears that chat's unread count and wires
 * the list and adapter. update() then reads the messages from the database through mEventManager,
 * sorts them newest first, deletes older duplicates per user and gives the rest to
 * FriendNotifyAdapter. When a HandleFriendVerify event finishes, handpassverify marks the matching
 * pending request as added, saves it and reloads. A long press stores the pressed message with
 * setTag so the context menu can read it back and delete it.
 */
package com.garbenor.fangli.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.DBReadMessageCountParam;
import com.garbenor.im.db.DBReadMessageParam;
import com.garbenor.im.ui.XBaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FriendNotifyActivity extends XBaseActivity
							implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	private ListView listView=null;
	private FriendNotifyAdapter adapter=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ACTIVITY", getClass().getName());
		RecentChatManager.getInstance().clearUnreadMessageCount(RecentChatManager.getInstance().getRecentChat("friendverify"));
		super.onCreate(savedInstanceState);
		listView=(ListView)findViewById(R.id.lv);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// The context menu is tied to the list; onItemLongClick must run first to store the
		// pressed message, since onCreateContextMenu reads it back from getTag.
		registerForContextMenu(listView);
		adapter=new FriendNotifyAdapter();
		listView.setAdapter(adapter);
		
		// The list is loaded once here and then reloaded by handpassverify after each
		// HandleFriendVerify event registered below.
		update();
		addAndManageEventListener(FLEventCode.HandleFriendVerify);
		
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == FLEventCode.HandleFriendVerify){
			
			// Parameter 0 is cast to the id of the user whose pending request is to be marked as
			// added.
			handpassverify((String)event.getParamAtIndex(0));
			
		}
	}
	/**
	 * Walks every loaded message and gives any message without an ext object a default
	 * VerifyNotify in the "NOT" state. A message from userid whose state is "NOT" gets a success
	 * toast, is set to "ADD" and is written back with updateDB. Messages already added or refused,
	 * or carrying another ext object type, are left alone. update() then rereads the database so
	 * the rows show the saved state.
	 */
	protected void handpassverify(String userid){
		for(XMessage message : adapter.getAllItem()){
			if(message.getExtObj() == null){
				message.setExtObj(new VerifyNotify());
			}
			// A non-VerifyNotify ext object yields null here, and the check below skips it.
			VerifyNotify state=message.getExtObj() instanceof VerifyNotify ? (FriendNotifyActivity.VerifyNotify)message.getExtObj() : null;
			if(message.getUserId().equals(userid) && state != null && "NOT".equals(state.verifyState)){
				mToastManager.show(R.string.toast_confirmsuccess);
				if(message.getExtObj() instanceof VerifyNotify){
					state.verifyState="ADD";
					message.setExtObj(state);
					message.updateDB();
				}
			}
		}
		update();
	}
	
	protected void sort(List<XMessage> messageList){
		comparator comp=new comparator();
		Collections.sort(messageList, comp);
	}
	// newest message first
	private class comparator implements Comparator<XMessage>{
		@Override
		public int compare(XMessage lhs, XMessage rhs) {
			long lhsTime = lhs.getSendTime();
			long rhsTime = rhs.getSendTime();
			// Returns 1 when lhs is older, so larger send times come first; e.g. times 100 and 200
			// sort as 200, 100. Comparing with < and > rather than subtracting avoids a
			// long-to-int overflow.
			return lhsTime < rhsTime ? 1 : (lhsTime > rhsTime ? -1 : 0);
		}
		
	}
	/**
	 * Reloads the list from the database by first asking how many messages "friendverify" holds
	 * and then reading that many. The code reads countparam.mReturnCount and param.mMessages right
	 * after runEvent, so both calls must fill their params before they return.
	 */
	private void update(){
		
		DBReadMessageCountParam countparam=new DBReadMessageCountParam(2, "friendverify");
		mEventManager.runEvent(EventCode.DB_ReadMessageCount, countparam);
		
		DBReadMessageParam param= new DBReadMessageParam("friendverify", 2);
		// With no messages left the recent-chat entry is removed, but the read below still runs,
		// with mReadCount 0 and mReadPosition -1.
		if (countparam.mReturnCount == 0) {
			RecentChatManager.getInstance().deleteRecentChat("friendverify");
		}
			param.mReadCount = countparam.mReturnCount;
			// The position is the last index for the count; e.g. 5 messages give mReadCount 5 and
			// mReadPosition 4.
			param.mReadPosition = param.mReadCount - 1;
			param.mMessages = new ArrayList<XMessage>();
			mEventManager.runEvent(EventCode.DB_ReadMessage, param);
			sort(param.mMessages);
			// keep one request per user, delete the duplicates
			HashMap<String, XMessage> notify=new HashMap<String, XMessage>();
			// Because the list is sorted newest first, the first message seen for a user is kept
			// and each later, older one is deleted from the database; e.g. requests from one user
			// at times 200 and 100 keep 200 and delete 100.
			for(XMessage item:param.mMessages){
				if(notify.containsKey(item.getUserId())){
					mEventManager.runEvent(EventCode.DB_DeleteMessage,"friendverify",item.getId());
				}else{
					notify.put(item.getUserId(), item);
				}
			}
			// The adapter gets the map's values, so rows follow HashMap iteration order rather
			// than the sort above.
			param.mMessages=new ArrayList<XMessage>(notify.values());
			adapter.replaceAll(param.mMessages);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		XMessage msgMessage=(XMessage) adapter.getItem(position);		
		UserDetailinfoActivity.lunchActvity_Verify(this, msgMessage);
		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object object=parent.getItemAtPosition(position);
		
		if (object != null && object instanceof XMessage) {
			
			XMessage recentChat = (XMessage) object;
			// Remembered for onCreateContextMenu and onContextItemSelected; returning false lets
			// the long press go on to open the registered context menu.
			setTag(recentChat);
			
		}
		return false;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		Object object=getTag();
		// If no message was stored, the menu gets no header and no items from here.
		if (object != null && object instanceof XMessage) {
			
			XMessage recentChat = (XMessage) object;
			menu.setHeaderTitle(recentChat.getUserName());
			menu.add(0, 1, 0, R.string.delete_record);
			
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Id 1 is the delete entry added in onCreateContextMenu.
		if (item.getItemId() == 1) {
			
			Object object=getTag();
			
			if (object != null && object instanceof XMessage) {
				
				XMessage recentChat = (XMessage) object;
				
				// The message is removed from the database and then from the adapter, with no
				// reload. Once the adapter is empty the verification recent-chat entry is removed
				// too, as update() does for a zero count.
				mEventManager.runEvent(EventCode.DB_DeleteMessage,"friendverify",recentChat.getId());
				
				adapter.deleteItem(recentChat);
				
				if(adapter.getCount()==0){
					RecentChatManager.getInstance().deleteRecentChat("friendverify");
				}	
			}
			
		}
		return super.onContextItemSelected(item);
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton=true;
		ba.mTitleTextStringId=R.string.main_chat_friendverify;
	}
	/**
	 * Holds a row's views, found once when the row is inflated, so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder{
		CircleImageView headImageView=null;
		TextView nameTextView=null;
		TextView contentTextView=null;
		TextView stateTextView=null;
		
		public ViewHolder(View view){
			headImageView=(CircleImageView)view.findViewById(R.id.head);
			nameTextView=(TextView)view.findViewById(R.id.name);
			contentTextView=(TextView)view.findViewById(R.id.content);
			stateTextView=(TextView)view.findViewById(R.id.state);
		}
		
		/**
		 * Fills a row with the avatar by user id and the name. The request text falls back to a
		 * generic string when the message has no content, and otherwise is prefixed with the
		 * verification-message label. Like handpassverify, it gives a message without an ext
		 * object a default VerifyNotify, in memory only. The state text and colour are then picked
		 * from "NOT", "ADD" or "REFUSE".
		 */
		public void setValue(XMessage message){
			headImageView.setBackgroundColor(Color.rgb(0xf3, 0xf0, 0xe9));
			FLVCardProvider.getInstance_2().setAvatar(headImageView, message.getUserId(), false);
			nameTextView.setText(message.getUserName());
			if(TextUtils.isEmpty(message.getContent())){
				contentTextView.setText(R.string.addfriend_request);
			}else{
				String content=getString(R.string.addfriend_verifymsg)+message.getContent();
				contentTextView.setText(content);
			}
			if(message.getExtObj() == null){
				message.setExtObj(new VerifyNotify());
			}
			if(message.getExtObj() instanceof VerifyNotify){
				VerifyNotify state=(VerifyNotify)message.getExtObj();
				if("NOT".equals(state.verifyState)){
					stateTextView.setText(R.string.main_chat_untreated);
					stateTextView.setTextColor(Color.rgb(0xeb, 0x60, 0x03));
				}else if("ADD".equals(state.verifyState)){
					stateTextView.setText(R.string.main_chat_add);
					stateTextView.setTextColor(Color.rgb(0x48, 0x6e, 0x00));
				}else if("REFUSE".equals(state.verifyState)){
					stateTextView.setText(R.string.main_chat_refuse);
					stateTextView.setTextColor(Color.rgb(0x8f, 0x8f, 0x8f));
				}
			}
		}
	}
	/**
	 * Rows come from SetBaseAdapter's item list; getView reuses convertView and the ViewHolder in
	 * its tag when the list recycles a row.
	 */
	private class FriendNotifyAdapter extends SetBaseAdapter<XMessage>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder=null;
			if(convertView == null){
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_friendverify, null);
				viewholder=new ViewHolder(convertView);
				convertView.setTag(viewholder);
			}else{
				viewholder=(ViewHolder)convertView.getTag();
			}
			
			XMessage messageItem=(XMessage) getItem(position);
			viewholder.setValue(messageItem);
			
			return convertView;
		}
		
		/**
		 * Removes the message from the in-memory list and redraws; the database is not touched
		 * here.
		 */
		public void deleteItem(XMessage msg){
			mListObject.remove(msg);
			notifyDataSetChanged();
		}
		
	}
	/**
	 * Request state stored as a message's ext object and saved with it by updateDB, hence
	 * Serializable. verifyState starts at "NOT", and the code compares it against the same
	 * literals these constants hold.
	 */
	public static class VerifyNotify implements Serializable{
		public static final  String NOT="NOT";
		public static final  String ADD="ADD";
		public static final  String REFUSE="REFUSE";
		private static final long serialVersionUID = 1L;
		public String verifyState="NOT";
	}
}
