/*
 * Extends a single-chat screen with location sharing, saving messages to a collection, and two
 * extra title-bar buttons. Outgoing video, location-request and location-response messages are
 * built through IMGlobalSetting.msgFactory, then passed to onNewMessageEdited and
 * saveAndSendMessage, in that order. A location response is built either at once from the last
 * known fix or later, when XLocationManager calls onGetLocationFinished. That callback reuses the
 * request message that onViewClicked stored in the message field. Results from the location
 * picker, the collection HTTP event and the ClearActivity event all arrive through onEventRunEnd.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.XLocationManager;
import com.garbenor.fangli.im.FLIMMessage;
import com.garbenor.fangli.im.LocationSendPlugin;
import com.garbenor.fangli.modle.AddCollection;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.simpleimpl.SingleChatActivity;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.File;

public class FLSingleChatActivity extends SingleChatActivity implements View.OnClickListener, XLocationManager.OnGetLocationListener{

	private ImageView mMoreImageView;
	private ImageView mLocationRequestImageView;
	
	/**
	 * The location-request message whose accept button was last pressed; onGetLocationFinished
	 * reads it, so it must be set before requestGetLocation is called.
	 */
	private FLIMMessage message;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		
		// Listening for ClearActivity lets onEventRunEnd finish this screen whenever that event
		// runs.
		addAndManageEventListener(FLEventCode.ClearActivity);
		// The admin account gets no location-request or user-info buttons
		if(!"fangli_admin".equals(IMKernel.getLocalUser())&&!"fangli_admin".equals(mId)){
			mLocationRequestImageView = new ImageView(this);
			mLocationRequestImageView.setImageResource(R.drawable.nav_btn_mark);
			// The two title buttons differ only in the last spacing argument, 36 dp here and 2 dp
			// for the next one.
			addViewInTitleRight(mLocationRequestImageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, SystemUtils.dipToPixel(this, 2), SystemUtils.dipToPixel(this, 36));
			
			mMoreImageView = new ImageView(this);
			mMoreImageView.setImageResource(R.drawable.nav_btn_user);
			addViewInTitleRight(mMoreImageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, SystemUtils.dipToPixel(this, 2), SystemUtils.dipToPixel(this, 2));
			
			// Both buttons share onClick, which tells them apart by reference; in the admin case
			// both fields stay null and never match a clicked view.
			mLocationRequestImageView.setOnClickListener(this);
			mMoreImageView.setOnClickListener(this);
		}
	}
	
	/**
	 * Opens a chat with the given id and display name as "id" and "name" extras;
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and removes the activities
	 * above it instead of stacking a new one.
	 */
	public static void launch(Activity activity,String id,String name){
		Intent intent = new Intent(activity,FLSingleChatActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	@Override
	protected void viewDetailPhoto(XMessage m) {
		// The picture viewer opens on the "photo" subfolder of the other side's message folder,
		// starting at this message's id.
		ExFullViewPictureActivity.launch(this,IMFilePathManager.getInstance().getMessageFolderPath(m.getOtherSideId())+File.separator+"photo", m.getId());
	}
	
	@Override
	protected XMessage sendVideo(String strPath,long nDuration) {
		// message type 4: video
		XMessage xMessage = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(),4);
		onNewMessageEdited(xMessage, true);
		xMessage.setVideoFilePath(strPath);
		// The duration arrives in milliseconds and is stored as whole seconds, truncated: 5400 ms
		// becomes 5.
		xMessage.setVideoSeconds((int)nDuration/1000);
		// The thumbnail is written before sending; if no frame can be extracted, the message is
		// sent without one.
		Bitmap bmp = SystemUtils.getVideoThumbnail(strPath, SystemUtils.dipToPixel(XApplication.getApplication(), 125));
		if(bmp!=null){
			FileHelper.saveBitmapToFile(xMessage.getVideoThumbFilePath(), bmp);
		}
		saveAndSendMessage(xMessage);
		return xMessage;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == MENUID_COLLECTIONMESSAGE) {
			AddCollection addCollection = null;
			// Relies on the current tag being the message the menu was opened for;
			// onCreateContextMenu only offers this item when that tag is an XMessage.
			FLIMMessage m = (FLIMMessage) getTag();
			// message types: 1 text, 3 photo, 2 voice, 4 video
			if (m.getType() == 1) {
				addCollection = new AddCollection(
						AddCollection.Type_TextChat);
				// The sender recorded is the local user for the user's own messages and the
				// message's user id otherwise; the branches below follow the same rule.
				addCollection.setChatText(m.getContent(), m.isFromSelf() ? IMKernel.getLocalUser():m.getUserId());
			} else if (m.getType() == 3) {
				addCollection = new AddCollection(
						AddCollection.Type_Picture);
				addCollection.setPicture(m.getPhotoDownloadUrl(),
						m.getThumbPhotoDownloadUrl(), m.isFromSelf() ? IMKernel.getLocalUser():m.getUserId());
				
			} else if (m.getType() == 2) {
				addCollection = new AddCollection(
						AddCollection.Type_Audio);
				addCollection.setAuido(m.getVoiceDownloadUrl(),
						m.getVoiceSeconds()+"", m.isFromSelf() ? IMKernel.getLocalUser():m.getUserId());
			} else if (m.getType() == 4) {
				addCollection = new AddCollection(
						AddCollection.Type_Vedio);
				addCollection.setVedio(m.getVideoDownloadUrl(),
						m.getVideoThumbDownloadUrl(), m.isFromSelf() ? IMKernel.getLocalUser():m.getUserId());
			}
			// Any other type leaves addCollection null, so no request is pushed; success or
			// failure is reported in onEventRunEnd.
			if (addCollection != null) {
				pushEvent(FLEventCode.HTTP_AddCollect, addCollection);
			}
		}
		// The base class is still called after handling, so it sees every selected item.
		return super.onContextItemSelected(item);
	}
	
	protected final static int MENUID_COLLECTIONMESSAGE = 3;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Object tag = getTag();
		if (tag != null && tag instanceof XMessage) {
			FLIMMessage m = (FLIMMessage) tag;
			// location request (11) and location response (6) messages cannot be collected
			if (m.getType() != 11&&m.getType() != 6 ) {
				menu.add(0, MENUID_COLLECTIONMESSAGE, 0,
						R.string.tab_chat_collection);
			}
		}
	}
	
	@Override
	public void onSendPlugin(SendPlugin sp) {
		if(sp instanceof LocationSendPlugin){
			// The picker's close event is registered before the picker is launched, so the chosen
			// location reaches onEventRunEnd.
			AndroidEventManager.getInstance().addEventListener(FLEventCode.LocateActivityDestoryed, this,true);
			AmapActivity.launch(this,sp);
		}else{
			super.onSendPlugin(sp);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(mMoreImageView ==v){
			SinglechatinfoActivity.launch(this,mId);
		}else if(mLocationRequestImageView==v){
			// A location request is sent only after the user confirms with the positive button,
			// and its content is empty.
			showYesNoDialog(R.string.yes, R.string.no, R.string.toast_sendlocation, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(DialogInterface.BUTTON_POSITIVE == which){
						// message type 11: location request
						XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(),11);
						xm.setContent("");
						onNewMessageEdited(xm, true);
						saveAndSendMessage(xm);
					}
				}
			});
		}
	}

	@Override
	protected void onLocationContentViewClicked(XMessage xm) {
		// The first two location entries are parsed as doubles for the map, labelled "me" for the
		// user's own messages and with the sender's name otherwise; the message content serves as
		// the description.
		String[] longs = xm.getLocation();
		if (xm.isFromSelf()) {
			AmapActivity.launch(this,
					Double.valueOf(longs[0]), Double.valueOf(longs[1]),getString(R.string.me),
					xm.getContent());
		} else {
			AmapActivity.launch(this,
					Double.valueOf(longs[0]), Double.valueOf(longs[1]),xm.getUserName(),
					xm.getContent());
		}
	}

	@Override
	public void onViewClicked(XMessage m,int nViewId) {
		super.onViewClicked(m, nViewId);
		// Accepting a request marks it handled and saves it before the response is sent. If the
		// last fix or its extras are missing, a fresh fix is requested and a progress dialog stays
		// up until onGetLocationFinished.
		if(nViewId == R.id.accept){
			message = (FLIMMessage) m;
			AMapLocation l = XLocationManager.getLastKnownLocation();
			if(l!=null&&l.getExtras()!=null){
				Bundle locBundle = l.getExtras();
				message.setLocationRequestHandled(true);
				AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, message);
				// message type 6: location response
				XMessage xMessage = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(),6);
				xMessage.setLocation(l.getLatitude(),l.getLongitude());
				// The description comes from the "desc" extra with every space removed, so "Park
				// Road 7" becomes "ParkRoad7".
				xMessage.setContent(locBundle.getString("desc").replaceAll(" ", ""));
				onNewMessageEdited(xMessage, true);
				saveAndSendMessage(xMessage);
			}else{
				XLocationManager.requestGetLocation(this);
				showXProgressDialog();
			}
		}
	}
	
	@Override
	public void onGetLocationFinished(AMapLocation location, boolean bSuccess) {
		// The dialog closes on every outcome. A failed fix and a fix without extras show the same
		// toast and leave the request unhandled.
		dismissXProgressDialog();
		if(bSuccess){
			Bundle locBundle = location.getExtras();
			if(locBundle!=null){
				message.setLocationRequestHandled(true);
				AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, message);
				XMessage xMessage = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(),6);
				xMessage.setLocation(location.getLatitude(),location.getLongitude());
				xMessage.setContent(locBundle.getString("desc").replaceAll(" ", ""));
				onNewMessageEdited(xMessage, true);
				saveAndSendMessage(xMessage);
			}else{
				mToastManager.show(R.string.toast_locationfail);
			}
		}else{
			mToastManager.show(R.string.toast_locationfail);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == FLEventCode.LocateActivityDestoryed){
			AMapLocation aLocation = (AMapLocation) event.getParamAtIndex(0);
			// Expects AmapActivity.object to hold the LocationSendPlugin given to the picker in
			// onSendPlugin. The location from the event is set on the plugin, which then builds
			// the message. A null message means nothing is sent.
			LocationSendPlugin lp = (LocationSendPlugin) AmapActivity.object;
			lp.setmLocatin(aLocation);
			XMessage xm = lp.onCreateXMessage();
			if(xm!=null){
				onNewMessageEdited(xm,true);
				saveAndSendMessage(xm);
				// The plugin decides whether the edit view's pull-up panels close after sending.
				if(lp.isHideEditPullUpView()){
					mEditView.hideAllPullUpView(true);
				}
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_AddCollect){
			if(event.isSuccess()){
				mToastManager.show(R.string.tab_chat_collectionsuccess);
			}else{
				mToastManager.show(R.string.tab_chat_collectionfail);
			}
		}else if(event.getEventCode()==FLEventCode.ClearActivity){
			// Any ClearActivity event closes this chat, whichever screen pushed it.
			finish();
		}
	}
}
