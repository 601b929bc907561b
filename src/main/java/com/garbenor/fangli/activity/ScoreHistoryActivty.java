/*
 * Lists the local user's score history page by page in a pull-down, bottom-loading list, and opens
 * a score screen for a tapped entry. A pull-down refresh pushes HTTP_ScoreHistory with no
 * arguments and replaces the rows. Reaching the bottom pushes it with the stored offset and page
 * size and appends the rows. Both results go through updateData, which reads a has-more flag, the
 * next offset and the item list from the event. After each refresh, a HTTP_GETNEW event with "0"
 * is also pushed on the shared event manager.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.httprunner.QueryScoreOperationRunner;
import com.garbenor.fangli.modle.ScoreHisItem;
import com.garbenor.fangli.modle.User;
import com.garbenor.fanglijy.R;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.util.ArrayList;

public class ScoreHistoryActivty extends BottomLoadActivity implements AdapterView.OnItemClickListener{
	
	private ScoreHisAdapter sAdapter;
	/**
	 * Paging cursor. It starts at "0", and each successful result overwrites it with return
	 * parameter 1.
	 */
	private String offset="0";
	private boolean hasmore=false;
	private int size=20;
	private TextView bottomLoadText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", this.getClass().getName());
		initView();
		mEventManager.registerEventRunner(FLEventCode.HTTP_ScoreHistory, new QueryScoreOperationRunner());
		addAndManageEventListener(FLEventCode.HTTP_ScoreHistory);
	}
	public void initView(){
		sAdapter=new ScoreHisAdapter();
		mListView.setAdapter(sAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_scorehistory;
		ba.mAddBackButton=true;
		ba.mTitleTextStringId=R.string.title_scorehis;
	}
	/**
	 * Finds the footer text view lazily. When hasmore is true, its text and color are left
	 * unchanged.
	 */
	private void setBottomText(boolean hasmore){
		if(bottomLoadText==null){
			bottomLoadText=(TextView)this.findViewById(R.id.tv);
		}
		if(!hasmore){
			bottomLoadText.setText(R.string.nomorehistory);
			bottomLoadText.setTextColor(getResources().getColor(R.color.normal_gray));
		}
	}
	private void updateData(boolean isRefresh,Event event){
		if (event.isSuccess()) {
			hasmore=(Boolean)event.getReturnParamAtIndex(0);
			mListView.hasMoreLoad(hasmore);
			setBottomText(hasmore);
			@SuppressWarnings("unchecked")
			ArrayList<ScoreHisItem> slist=(ArrayList<ScoreHisItem>) event.getReturnParamAtIndex(2);
			// The bottom view is hidden only when there is no more data and the page returned
			// rows. An empty final page still shows it, with the no-more-history text set just
			// above.
			if(!hasmore&&slist!=null&&slist.size()>0){
				mListView.hideBottomView();
			}else{
				mListView.showBottomView();
			}
			offset=(String)event.getReturnParamAtIndex(1);
			if(slist!=null){
				if(isRefresh){
					sAdapter.replaceAll(slist);
				}else{
					sAdapter.addAllItem(slist);
				}
			}
		}
	}
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(FLEventCode.HTTP_ScoreHistory, offset, size);
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		pushEventRefresh(FLEventCode.HTTP_ScoreHistory);
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
	}
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		mListView.endLoad();
		updateData(false, event);
	}
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		mListView.endRun();
		updateData(true, event);
		// This event's result is not handled anywhere in this class.
		AndroidEventManager.getInstance().pushEvent(FLEventCode.HTTP_GETNEW,"0");
	}
	class ScoreHisAdapter extends SetBaseAdapter<ScoreHisItem>{
		class ViewHolder{			
			TextView hisName;
			TextView hisTime;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if(v==null){				
				holder=new ViewHolder();
				v=LayoutInflater.from(ScoreHistoryActivty.this).inflate(R.layout.adapter_scorehis, null);
				holder.hisName=(TextView) v.findViewById(R.id.hisName);
				holder.hisTime=(TextView) v.findViewById(R.id.hisTime);
				v.setTag(holder);
			}else{
				holder=(ViewHolder) v.getTag();
			}
			
			ScoreHisItem item=(ScoreHisItem) this.getItem(position);
			String name=item.getName();
			
			User user=FLApplication.getLocalUser();
			// For role "2", the student's user name is put in front, so each row reads as
			// userName:name.
			if(user.getRole().equals("2")){
				name=item.getUserName()+":"+name;
			}
			holder.hisName.setText(name);
			holder.hisTime.setText(parseTime(item.getTime()));
			return v;
		}
		private String parseTime(String timestamp){
			return FLUtils.parseTime("MM-dd", timestamp);
		}
		
	}
	public static void launch(Activity activity){
		Intent intent=new Intent(activity,ScoreHistoryActivty.class);
		activity.startActivity(intent);
		// The transition is applied on the parent activity, so the calling activity must be
		// embedded in one, since getParent() returns null otherwise.
		activity.getParent().overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
    }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is not a data row, so tapped position n maps to adapter item n-1. For
		// example, position 1 opens the first item.
		if(parent==mListView&&position>0){
			User user=FLApplication.getLocalUser();
			ScoreHisItem item=(ScoreHisItem) sAdapter.getAllItem().get(position-1);
			if(item==null) throw new NullPointerException();
			// Role "3" opens the class ranking with courseId "0", role "2" opens the detail for
			// the entry's student, and role "1" opens the user's own detail. Any other role does
			// nothing on a tap.
			if(user.getRole().equals("3")){
				ScoreRankActivty.launch(this, item.getClassId(), "0");
			}else if(user.getRole().equals("2")){
				ScoreDetailActivty.launch(this, item.getClassId(), item.getUserId());
			}else if(user.getRole().equals("1")){
				ScoreDetailActivty.launch(this, item.getClassId(), user.getId());
			}
		}else{
			super.onItemClick(parent, view, position, id);
		}
	}
}
