/*
 * Shows one student's score sheet for a class. onCreate checks the classId and uId extras and
 * pushes a single HTTP_ScoreDetail event, which a QueryScoreOperationRunner registered here
 * handles. When that event ends successfully, onEventRunEnd stores the returned ScoreDetail and
 * updateUI fills the header text views and the item list. The list is given a fixed height that
 * fits all its rows, so it shows every item instead of scrolling inside itself. launch is the
 * entry point that supplies both extras, and back navigation plays the mirrored slide animation.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.httprunner.QueryScoreOperationRunner;
import com.garbenor.fangli.modle.ClassItem;
import com.garbenor.fangli.modle.ScoreDetail;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

public class ScoreDetailActivty extends XBaseActivity{
	MScoreAdapter scAdapter;
	ScoreDetail detail;
	ListView lv;
	TextView title;
	TextView time;
	TextView name;
	TextView rankNo;
	TextView idcard;
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", this.getClass().getName());
		initView();
		// The runner is registered and the listener added before the pushEvent at the end of
		// onCreate, so that event has a handler and its end is reported back to onEventRunEnd
		// here.
		mEventManager.registerEventRunner(FLEventCode.HTTP_ScoreDetail, new QueryScoreOperationRunner());
		addAndManageEventListener(FLEventCode.HTTP_ScoreDetail);
		final String classId=getIntent().getStringExtra("classId");
		String uId=getIntent().getStringExtra("uId");
		if(classId==null){
			mToastManager.show(R.string.score_paramserror);
			finish();
			return;
		}
		// A missing uId is accepted only when the local user's id is "1", and the request then
		// uses that id. In every other case the screen closes with a parameter error toast.
		if(uId==null&&!FLApplication.getLocalUser().getId().equals("1")){
			mToastManager.show(R.string.score_paramserror);
			finish();
			return;
		}else if(uId==null&&FLApplication.getLocalUser().getId().equals("1")){
			uId=FLApplication.getLocalUser().getId();
		}
		pushEvent(FLEventCode.HTTP_ScoreDetail, classId,uId);
	}
	public void initView(){
		lv=(ListView) findViewById(R.id.lv);
		scAdapter=new MScoreAdapter();
		lv.setAdapter(scAdapter);
		lv.setDivider(null);
		lv.setFocusableInTouchMode(false);
        lv.setItemsCanFocus(false);
        lv.setFocusable(false);
		
		title=(TextView) this.findViewById(R.id.title);
		time=(TextView)this.findViewById(R.id.time);
		name=(TextView) this.findViewById(R.id.userName);
		rankNo=(TextView) this.findViewById(R.id.rank);
		idcard=(TextView) this.findViewById(R.id.idCardNo);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_scoredetail;
		ba.mAddBackButton=true;
		ba.mTitleTextStringId=R.string.title_scoredetail;
	}
	private void updateUI(){
		// addAllItem appends to the adapter, and the height pass that follows measures exactly
		// detail.getList().size() rows.
		this.scAdapter.addAllItem(detail.getList());
		setListViewHeightBasedOnChildren(lv, detail.getList().size());
		title.setText(detail.getName());
		time.setText(parseTime(detail.getTime()));
		// Each label comes from a format string resource, with the value substituted as its single
		// argument.
		name.setText(unionStr(R.string.scoredetail_name,detail.getUserName()));
		rankNo.setText(unionStr(R.string.scoredetail_rank,detail.getSort()));
		idcard.setText(unionStr(R.string.scoredetail_idcard,detail.getIdCard()));
	}
	
	private String unionStr(int sourceStrId,String param){
		return this.getString(sourceStrId, param);
	}
	private String parseTime(String timestamp){
		return FLUtils.parseTime("MM-dd HH:mm", timestamp);
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == FLEventCode.HTTP_ScoreDetail) {
			if(event.isSuccess()){
				detail=(ScoreDetail)event.getReturnParamAtIndex(0);
				updateUI();
			}
		}
	}
	/**
	 * Callers pass the class and user ids as extras. A null uId still passes onCreate when the
	 * local user id is "1".
	 */
	public static void launch(Activity act,String classId,String uId){
		Intent intent=new Intent(act,ScoreDetailActivty.class);
		intent.putExtra("classId", classId);
		intent.putExtra("uId", uId);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
    }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}
	class MScoreAdapter extends SetBaseAdapter<ClassItem>{
		class ViewHolder{			
			TextView hisName;
			TextView value;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if(v==null){				
				holder=new ViewHolder();
				// A new row is inflated once and its two text views are cached in a ViewHolder
				// tag, so recycled rows skip findViewById.
				v=LayoutInflater.from(ScoreDetailActivty.this).inflate(R.layout.adapter_scoredetail, null);
				holder.hisName=(TextView) v.findViewById(R.id.lname);
				holder.value=(TextView) v.findViewById(R.id.lvalue);
				v.setTag(holder);
			}else{
				holder=(ViewHolder) v.getTag();
			}
			
			ClassItem item=(ClassItem) this.getItem(position);			
			holder.hisName.setText(item.getName()+":");
			holder.value.setText(item.getValue());			
			return v;
		}
		
	}
	/**
	 * Adds up the measured height of the first mcount rows plus the dividers between them, and
	 * sets the total as the list's layout height. For example, three rows measuring 48 px each
	 * with a divider height of 0 give 144 px. Each row is built with a null convertView and
	 * measured at unspecified size (0, 0), so the adapter must already hold at least mcount items.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView,int mcount) { 
        // 获取ListView对应的Adapter 
        ListAdapter listAdapter = listView.getAdapter();  
        int totalHeight = 0; 
        for (int i = 0, len = mcount; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView); 
            listItem.measure(0, 0); //计算子项View 的宽高 
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度 
        } 

        ViewGroup.LayoutParams params = listView.getLayoutParams(); 
        params.height = totalHeight+ (listView.getDividerHeight() * (mcount - 1)); 
        //listView.getDividerHeight()获取子项间分隔符占用的高度 
        //params.height最后得到整个ListView完整显示需要的高度 
        listView.setLayoutParams(params); 
    } 
}
