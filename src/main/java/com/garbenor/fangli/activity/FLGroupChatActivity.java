/*
 * Group chat screen built on the shared group chat activity, adding a title-bar button that opens
 * the group's info page, a mute icon on the title, a way to save messages to favourites, and a
 * map-based location flow. Location sending is a round trip: onSendPlugin registers for the
 * locate-activity-destroyed event and opens the map, then onEventRunEnd reads the plugin back from
 * AmapActivity.object, builds the message and sends it. Favourites work the same way: the context
 * menu pushes HTTP_AddCollect and the result comes back as a toast. onEventRunEnd also follows
 * group renames and closes the screen when a close event names this group.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.melrolin.xuexibang.util.SettingUtil;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.im.FLIMMessage;
import com.garbenor.fangli.im.LocationSendPlugin;
import com.garbenor.fangli.modle.AddCollection;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.simpleimpl.GroupChatActivity;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.File;

public class FLGroupChatActivity extends GroupChatActivity implements View.OnClickListener{
    /**
     * Id of the favourites context-menu item. It is added in onCreateContextMenu and matched in
     * onContextItemSelected, so it must differ from every other item id in the same menu.
     */
    protected static final int MENUID_COLLECTIONMESSAGE =3 ;
    /**
     * Title-bar button, matched by identity in onClick.
     */
    private ImageView mMoreImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Log.i("ACTIVITY", getClass().getName());
    	mMoreImageView = new ImageView(this);
		mMoreImageView.setImageResource(R.drawable.nav_btn_group);
		addViewInTitleRight(mMoreImageView,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				SystemUtils.dipToPixel(this, 2), SystemUtils.dipToPixel(this, 2));
		mMoreImageView.setOnClickListener(this);
		// Subscribes to close requests, so onEventRunEnd can finish this screen when the event's
		// first parameter equals mId.
		addAndManageEventListener(FLEventCode.CloseGroupActivity);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// The notify setting is stored per group under KEY_GroupNotify plus the group id and
    	// defaults to true. When it is on, the title shows no icon; when it is off, the title
    	// shows the mute icon. Because this runs in onResume, a change made on the info page shows
    	// when the user returns.
    	if (SettingUtil.getSetting_Boo(this,	SettingUtil.KEY_GroupNotify+mId,true)) {
			mTextViewTitle.setCompoundDrawables(null, null, null, null);
		} else{
                Drawable nav_up=getResources().getDrawable(R.drawable.mute_off);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds
                // are set to the icon's own size first.
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			mTextViewTitle.setCompoundDrawables(null, null, nav_up, null);
		}
    }
    
    public static void launch(Activity activity,String id,String name){
        Intent it = new Intent(activity,FLGroupChatActivity.class);
        it.putExtra("id", id);
        it.putExtra("name", name);
        // CLEAR_TOP makes an instance of this screen already in the task come to the front, and
        // the activities above it are closed.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(it);
    }
    
    @Override
	protected void viewDetailPhoto(XMessage m) {
    	ExFullViewPictureActivity.launch(this, IMFilePathManager.getInstance().getMessageFolderPath(m.getOtherSideId())+File.separator+"photo",m.getId());
    }
    @Override
    protected XMessage sendVideo(String path, long lenght) {
        XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 4);
        onNewMessageEdited(m, true);
        m.setVideoFilePath(path);
        // The cast binds before the division, so milliseconds become whole seconds by integer
        // division: 5500 becomes 5.
        m.setVideoSeconds((int)lenght/1000);
        Bitmap bmp = SystemUtils.getVideoThumbnail(path,SystemUtils.dipToPixel(XApplication.getApplication(), 125));
        // If no thumbnail can be made, the message is still sent without a thumbnail file.
        if (bmp != null) {
        	FileHelper.saveBitmapToFile(m.getVideoThumbFilePath(),bmp);
		}
        saveAndSendMessage(m);
        return m;
    }
    
	@Override
	public void onClick(View v) {
		if (mMoreImageView == v) {
			GroupchatinfoActivity.launch(this, mId, mName);
		}
	}
	@Override
	public void onSendPlugin(SendPlugin sp) {
		if (sp instanceof LocationSendPlugin) {
			// AmapActivity is launched with the plugin itself; onEventRunEnd later casts
			// AmapActivity.object back to a LocationSendPlugin.
			AndroidEventManager.getInstance().addEventListener(FLEventCode.LocateActivityDestoryed, this, true);
			AmapActivity.launch(this, sp);
		}else {
			super.onSendPlugin(sp);
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (MENUID_COLLECTIONMESSAGE == item.getItemId()) {
			// The pressed message comes from getTag(). The author is the local user for our own
			// messages and the sender's id otherwise. Types other than 1 to 4 leave add_collection
			// null, so nothing is pushed.
			FLIMMessage msg = (FLIMMessage) getTag();
			AddCollection add_collection = null;
			// message types: 1 text, 3 picture, 2 voice, 4 video
			if (msg.getType() == 1) {
				add_collection = new AddCollection(AddCollection.Type_TextChat);
				add_collection.setChatText(msg.getContent(),msg.isFromSelf()?IMKernel.getLocalUser():msg.getUserId());
			}else if (msg.getType() == 3) {
				add_collection = new AddCollection(AddCollection.Type_Picture);
				add_collection.setPicture(msg.getPhotoDownloadUrl(),msg.getThumbPhotoDownloadUrl(),msg.isFromSelf()?IMKernel.getLocalUser():msg.getUserId());
			}else if (msg.getType() == 2) {
				add_collection = new AddCollection(AddCollection.Type_Audio);
				add_collection.setAuido(msg.getVoiceDownloadUrl(), msg.getVoiceSeconds()+"",msg.isFromSelf()?IMKernel.getLocalUser():msg.getUserId());
			}else if (msg.getType() == 4) {
				add_collection = new AddCollection(AddCollection.Type_Vedio);
				add_collection.setVedio(msg.getVideoDownloadUrl(),msg.getVideoThumbDownloadUrl(),msg.isFromSelf()?IMKernel.getLocalUser():msg.getUserId());
			}
			if (add_collection!=null) {
				pushEvent(FLEventCode.HTTP_AddCollect, add_collection);
			}
		}
		// Every item, including the favourites item, still goes to the base class.
		return super.onContextItemSelected(item);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Object object = getTag();
		// Only message tags get the extra item. Messages with fromType 11 or type 6 are skipped as
		// well.
		if (object == null || !(object instanceof XMessage)) {
			return;
		}
		FLIMMessage msg = (FLIMMessage) object;
		if (msg.getFromType() == 11 
				|| msg.getType() == 6) {
			return;
		}
        menu.add(0, MENUID_COLLECTIONMESSAGE, 0, R.string.tab_chat_collection);
	}
	
	@Override
	protected void onLocationContentViewClicked(XMessage xm) {
		// Index 0 and index 1 of the location array are parsed as doubles. The map marker is
		// labelled with the "me" string or the sender's name, and the message content is passed as
		// the last argument.
		String[] longs = xm.getLocation();
        if(xm.isFromSelf()){
            AmapActivity.launch(this, Double.valueOf(longs[0]), Double.valueOf(longs[1]), getString(R.string.me),xm.getContent());
        }else{
            AmapActivity.launch(this, Double.valueOf(longs[0]), Double.valueOf(longs[1]), xm.getUserName(),xm.getContent());
        }
	}
    @Override
	public void onEventRunEnd(Event event) {
		// The base class handles the event first; the branches below only add behaviour for this
		// screen's own codes.
		super.onEventRunEnd(event);
		if (event.getEventCode() == FLEventCode.LocateActivityDestoryed) {
			AMapLocation a_location = (AMapLocation) event.getParamAtIndex(0);
			LocationSendPlugin lp = (LocationSendPlugin) AmapActivity.object;
			lp.setmLocatin(a_location);
			// A null message means the plugin produced nothing, so nothing is sent and the edit
			// panel stays open.
			XMessage location = lp.onCreateXMessage();
			if (location!=null) {
				onNewMessageEdited(location, true);
				saveAndSendMessage(location);
				if (lp.isHideEditPullUpView()) {
					mEditView.hideAllPullUpView(true);
				}
			}
		}else if (event.getEventCode() == FLEventCode.HTTP_AddCollect) {
			if (event.isSuccess()) {
				mToastManager.show(R.string.tab_chat_collectionsuccess);
			}else {
				mToastManager.show(R.string.tab_chat_collectionfail);
			}
		}else if (event.getEventCode() == EventCode.IM_ChangeGroupChatName) {
			if (event.isSuccess()) {
				String n_id = (String) event.getParamAtIndex(0);
				// Rename events for any group arrive here, so the title changes only when the id
				// in the event matches this chat.
				if (mId.equals(n_id)) {
					mName = (String) event.getParamAtIndex(1);
					mTextViewTitle.setText(mName);
				}
			}
		}else if (event.getEventCode() == FLEventCode.CloseGroupActivity) {
			if (mId.equals(event.getParamAtIndex(0))) {
				finish();
			}
		}
	}
    
    
}
