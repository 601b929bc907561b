/*
 * Builds the rows of the recent-chat list on top of RecentChatAdapter's view holder, adding one
 * tip image per row. onUpdateView fills the unread badge and the tip, then calls onSetAvatar,
 * onSetName and the time and content setters in turn. When a chat with local avatar 2 has no
 * String extra object, onSetAvatar posts an HTTP_GetOrganizeinfo event with this adapter as
 * listener. onEventRunEnd then stores the result on that chat and redraws the list, so the next
 * bind takes the String branch.
 */
package com.garbenor.fangli.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.RecentChat;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.im.ui.simpleimpl.AbsBaseAdapter;
import com.garbenor.im.ui.simpleimpl.RecentChatAdapter;

public class MyRecentChatAdapter extends RecentChatAdapter implements EventManager.OnEventListener{

	public MyRecentChatAdapter(Context context) {
		super(context);
	}

    @Override
    protected AbsBaseAdapter.ViewHolder onCreateViewHolder() {
        return new MyRcViewHolder();
    }

    @Override
    protected void onSetViewHolder(AbsBaseAdapter.ViewHolder holder, View convertView) {
        super.onSetViewHolder(holder, convertView);
        MyRcViewHolder rcViewHolder = (MyRcViewHolder)holder;
        // The layout must contain R.id.tip, because onUpdateView sets this view's visibility on
        // every row.
        rcViewHolder.tip = (ImageView)convertView.findViewById(R.id.tip);
    }

    @Override
    protected void onUpdateView(AbsBaseAdapter.ViewHolder holder, Object item, int position) {
        MyRcViewHolder rcViewHolder = (MyRcViewHolder)holder;
        RecentChat rc = (RecentChat)item;
        // The tag is rewritten on every bind because recycled views would otherwise keep the
        // previous row's chat.
        rcViewHolder.mImageViewAvatar.setTag(rc);
        //消息提醒数字，使用RecnetChat的getUnreadMessageCount()
        int unreadCount = rc.getUnreadMessageCount();
        if(unreadCount > 0){
        	rcViewHolder.mTextViewUnreadMessageCount.setVisibility(View.VISIBLE);
        	// Counts 1 to 99 are shown as they are; 100 or more shows "99+", so 150 becomes "99+".
        	// A count of zero or less hides the badge.
        	if(unreadCount < 100){
        	    rcViewHolder.mTextViewUnreadMessageCount.setText(String.valueOf(unreadCount));
        	}else{
        		 rcViewHolder.mTextViewUnreadMessageCount.setText("99+");
        	}
        }else{
        	rcViewHolder.mTextViewUnreadMessageCount.setVisibility(View.GONE);
        }
        // The tip shows only for activity type 1 whose id is not "admin". Otherwise it is made
        // INVISIBLE, which keeps its layout space, unlike the badge's GONE.
        if(rc.getActivityType() == 1 && !rc.getId().equals("admin")){
            rcViewHolder.tip.setVisibility(View.VISIBLE);
            FLVCardProvider.getInstance_2().setTip(rcViewHolder.tip, rc.getId());
        }else{
            rcViewHolder.tip.setVisibility(View.INVISIBLE );
        }
        onSetAvatar(rcViewHolder.mImageViewAvatar,rc);
        onSetName(rcViewHolder.mTextViewName, rc);
        rcViewHolder.mTextViewTime.setText(getSendTimeShow(rc.getTime()));
        onSetContent(rcViewHolder.mTextViewMessage, rc);
    }

    protected void onSetContent(TextView messageTextView, RecentChat rc) {
    	// The raw content is passed through ExpressionCoding.spanMessage, so the text set on the
    	// view is the result of that call rather than the plain string.
    	messageTextView.setText(ExpressionCoding.spanMessage(mContext, rc.getContent(),0.6F,0));
    }

    @Override
    protected void onSetName(TextView nameTextView, RecentChat rc) {
        // Local-avatar chats and type 31 use the stored name directly; all other chats go through
        // VCardProvider with both the id and the stored name.
        if(rc.isLocalAvatar()){
        	nameTextView.setText(rc.getName());
        	VCardProvider.getInstance().setName(nameTextView, null);
        }else if(rc.getActivityType() == 31){
            nameTextView.setText(rc.getName());
        }else{
        	VCardProvider.getInstance().setName(nameTextView, rc.getId(),rc.getName());
        }
        // Both branches set a color because a recycled view would otherwise keep the last row's
        // color; "admin" gets rgb(254,120,0).
        if("admin".equals(rc.getId())){
            nameTextView.setTextColor(Color.rgb(254, 120, 0));
        }else{
            nameTextView.setTextColor(Color.rgb(20, 20, 20));
        }
    }

    @Override
    protected void onSetAvatar(ImageView iv,RecentChat rc) {
        // Branches are checked in order: type 31 loads the extra object as a String with
        // default_pic_126, then local avatars, then the "fangli_admin" icon, and finally a
        // VCardProvider lookup by id.
        iv.setBackgroundColor(Color.rgb(243, 240, 233));
        if(rc.getActivityType() == 31){
            XApplication.setBitmapEx(iv, (String)rc.getExtraObj(), R.drawable.default_pic_126);
        }else if(rc.isLocalAvatar()){
            if(rc.getLocalAvatar() == 2){
                if(rc.getExtraObj() instanceof String){
                    XApplication.setBitmapEx(iv, (String)rc.getExtraObj(),R.drawable.organizeimage);
                }else{
                    // The chat travels as the second parameter so onEventRunEnd can read it back
                    // with getParamAtIndex(1).
                    AndroidEventManager.getInstance().pushEventEx(FLEventCode.HTTP_GetOrganizeinfo, this, rc.getId(),rc);
                }
            }else{
                // If LocalAvatar has no resource for the number, the image is cleared instead.
                try{
                    iv.setImageResource(LocalAvatar.getAvatarResId(rc.getLocalAvatar()));
                }catch (Exception e) {
                    iv.setImageBitmap(null);
                }
                VCardProvider.getInstance().setAvatar(iv, null);
            }
        }else if("fangli_admin".equals(rc.getId())){
            iv.setImageResource(R.drawable.icon_about);
        }else{
            VCardProvider.getInstance().setAvatar(iv, rc.getId());
        }
    }
    
    @Override
    public void onEventRunEnd(Event event) {
        // Only a successful HTTP_GetOrganizeinfo changes anything. On failure the extra object
        // stays non-String, so the next bind of that row posts the event again.
        if(event.getEventCode() == FLEventCode.HTTP_GetOrganizeinfo ){
            if(event.isSuccess()){
                RecentChat rc = (RecentChat)event.getParamAtIndex(1);
                // The second return value becomes the chat's extra object. notifyDataSetChanged
                // rebinds the rows so onSetAvatar reads it.
                rc.setExtraObj(event.getReturnParamAtIndex(1));
                notifyDataSetChanged();
            }
        }
    }

    @Override
    protected String getSendTimeShow(long time) {
        // This only delegates, so rows show exactly the parent's time text.
        return super.getSendTimeShow(time);
    }

	protected static class MyRcViewHolder extends RecentChatAdapter.RcViewHolder{
		public ImageView tip;
	}
}
