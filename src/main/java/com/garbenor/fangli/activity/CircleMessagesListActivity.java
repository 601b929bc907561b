/*
 * Lists circle messages page by page through HTTP_GetMessages. Pull-to-refresh is turned off, so
 * onCreate requests the first page once. Every request sends readnew, which is "1" or "0" from the
 * isNew extra, and bottom loads start at the offset the server last returned. Tapping a row opens
 * the mood details, and tapping a child view opens the sender's home page.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.adapter.CircleMessagesAdapter;
import com.garbenor.fangli.modle.CircleMessage;
import com.garbenor.fanglijy.R;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.util.List;

public class CircleMessagesListActivity extends BottomLoadActivity implements CircleMessagesAdapter.OnChildViewClickListener{
	private CircleMessagesAdapter mCircleMessagesAdapter;
	private boolean isnew = false;
	/**
	 * Start of the next page, taken from return value 1 of each successful load.
	 */
	private int offset = 0;
	private String size = "20";
	private String readnew ;
	private boolean boll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ACTIVITY", this.getClass().getName());
		// Cleared before super.onCreate runs, because this class pushes the first page itself at
		// the end of onCreate.
		mIsCreateRefresh = false;
        super.onCreate(savedInstanceState);
        mCircleMessagesAdapter = new CircleMessagesAdapter(this, this);
        // Pull-down is disabled, which is why onStartRun is left empty; only the bottom load
        // fetches more.
        mListView.setCanRun(false);
        mListView.setAdapter(mCircleMessagesAdapter);
        isnew = getIntent().getBooleanExtra("isNew", false);
        if(isnew){
        	readnew = "1";
        }else{
        	readnew = "0";
        }
        setNoResultTextId(R.string.no_text);
        pushEventRefresh(FLEventCode.HTTP_GetMessages, readnew, 0, size);
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
        ba.mTitleTextStringId = R.string.msg_title;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == FLEventCode.HTTP_GetMessages){
			if(event.isSuccess()){
				boolean hasmore = (Boolean) event.getReturnParamAtIndex(0);
	            offset = (Integer) event.getReturnParamAtIndex(1);
	            List<CircleMessage> list = (List<CircleMessage>) event.getReturnParamAtIndex(2);
	            // Parameter 1 is the start the request was sent with: 0 replaces the rows and
	            // anything above 0 appends them.
	            int before = (Integer) event.getParamAtIndex(1);
	            if(before>0){
	            	mCircleMessagesAdapter.addAll(list);
	            }else{
	            	mCircleMessagesAdapter.replaceAll(list);
	            }
	            mListView.hasMoreLoad(hasmore);
	            TabFindActivity.isUpdateSelfData = true;
	            if (before == 0&&list.size()==0) {
	                mListView.setText(null);
	            }
			}else{
				mToastManager.show(R.string.error);
			}
		}
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(FLEventCode.HTTP_GetMessages, readnew, offset, size);
	}
	
	@Override
	public void onStartRun(PulldownableListView view) {

	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int viewId,
			View v) {
		// The message is read from the clicked view's tag, not from the item argument.
		CircleMessage circleMessage = (CircleMessage) v.getTag();
		CircleHomePageActivity.launch(this, circleMessage.getUser_id());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Object item = parent.getItemAtPosition(position);
		if(item!=null&&item instanceof CircleMessage){
			CircleMessage circleMessage = (CircleMessage) item;
			// A mood type of "4" passes true to the details screen, and every other type passes
			// false.
			if ("4".equals(circleMessage.getMood_type())) {
				boll = true;
			} else {
				boll = false;
			}
			CircleMoodDetailsActivity.launch(this, circleMessage.getMoment_id(),Boolean.valueOf(boll));
		}
	}
	
	public static void launch(Activity activity,boolean isNew){
		Intent intent = new Intent(activity,CircleMessagesListActivity.class);
		intent.putExtra("isNew", isNew);
		activity.startActivity(intent);
	}

}
