/*
 * Shows a student ranking for one class and course, with a drop-down list of courses opened from
 * the title. The ranking pages like a feed: a pull-down refresh pushes HTTP_ScoreRank with classId
 * and courseId and replaces the rows, and reaching the bottom adds the offset and page size and
 * appends rows. A refresh result may also carry the course list, which fills the drop-down.
 * Picking a course stores its id, retitles the screen and starts a new refresh, while tapping a
 * rank row opens that student's score detail. The isLoading flag blocks title clicks until an
 * event has ended.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.httprunner.QueryScoreOperationRunner;
import com.garbenor.fangli.modle.CourseItem;
import com.garbenor.fangli.modle.StudentRankItem;
import com.garbenor.fanglijy.R;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.util.ArrayList;

public class ScoreRankActivty extends BottomLoadActivity implements View.OnClickListener{
	
	private RankAdapter rAdapter;
	private ChooseAdapter cAdapter;
	private ListView clv;
	private String courseId;
	private String classId;
	/**
	 * True while the course drop-down is shown. setTitle reads it to pick the up or down arrow.
	 */
	private boolean visiable=false;
	View chooseArea;
	private boolean hasmore=false;
	private String offset="0";
	private int size=20;
	/**
	 * Starts true, so clicks are ignored until the first event ends. Both updateData and
	 * onEventRunEnd clear it, and nothing here sets it back.
	 */
	private boolean isLoading=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", this.getClass().getName());
		initView();
		mEventManager.registerEventRunner(FLEventCode.HTTP_ScoreRank, new QueryScoreOperationRunner());
		addAndManageEventListener(FLEventCode.HTTP_ScoreRank);
		classId=this.getIntent().getStringExtra("classId");
		courseId=this.getIntent().getStringExtra("courseId");
		if(classId==null||courseId==null){
			mToastManager.show(R.string.score_paramserror);
			finish();
		}
	}
	public void initView(){
		clv=(ListView) this.findViewById(R.id.chooselv);
		chooseArea=this.findViewById(R.id.chooseArea);
		cAdapter=new ChooseAdapter();
		rAdapter=new RankAdapter();
		clv.setAdapter(cAdapter);
		mListView.setAdapter(rAdapter);
		clv.setDivider(null);
		clv.setOnItemClickListener(this);
		mListView.setOnItemClickListener(this);
		setTitle();
		chooseArea.setOnClickListener(this);
		mTextViewTitle.setOnClickListener(this);
	}
	/**
	 * A wrap-content width centred in the bar keeps the arrow drawable set by setTitle right
	 * beside the title text.
	 */
	@Override
	protected RelativeLayout.LayoutParams onCreateTitleTextViewLayoutParams() {
		RelativeLayout.LayoutParams rlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		return rlLayout;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_scorerank;
		ba.mAddBackButton=true;
		ba.mTitleTextStringId=R.string.title_scorerank;
	}
	private void setTitle(){
		if(visiable){
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_arrow_up, 0);
		}else{
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_arrow_down, 0);
		}
	}
	private void setTitleText(String cname){
		if(cname!=null)
		this.mTextViewTitle.setText(getString(R.string.coursescoe, cname));
	}
	@SuppressWarnings("unchecked")
	private void updateData(boolean isRefresh,Event event){
		isLoading=false;
		if (event.isSuccess()) {
			hasmore=(Boolean)event.getReturnParamAtIndex(0);
			mListView.hasMoreLoad(hasmore);
			if(hasmore){
				mListView.showBottomView();
			}else{
				mListView.hideBottomView();
			}
			offset=(String)event.getReturnParamAtIndex(1);
			if(isRefresh){
				rAdapter.replaceAll((ArrayList<StudentRankItem>)event.getReturnParamAtIndex(2));
			}else{
				rAdapter.addAllItem((ArrayList<StudentRankItem>)event.getReturnParamAtIndex(2));
			}
			// The course list is taken only from refresh results and only when present, so a
			// bottom load never changes the drop-down.
			if(isRefresh&&event.getReturnParamAtIndex(3)!=null)
				this.cAdapter.replaceAll((ArrayList<CourseItem>)event.getReturnParamAtIndex(3));
		}
	}
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(FLEventCode.HTTP_ScoreRank, classId, courseId, offset, size);
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		pushEventRefresh(FLEventCode.HTTP_ScoreRank,classId,courseId);
	}
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		updateData(false, event);
	}
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		updateData(true, event);
	}
	class RankAdapter extends SetBaseAdapter<StudentRankItem>{
		class ViewHolder{			
			TextView name;
			TextView value;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if(v==null){				
				holder=new ViewHolder();
				// Reuses the history row layout: the hisName view shows the student's name and the
				// hisTime view shows the score value.
				v=LayoutInflater.from(ScoreRankActivty.this).inflate(R.layout.adapter_scorehis, null);
				holder.name=(TextView) v.findViewById(R.id.hisName);
				holder.value=(TextView) v.findViewById(R.id.hisTime);
				v.setTag(holder);
			}else{
				holder=(ViewHolder) v.getTag();
			}
			
			StudentRankItem item=(StudentRankItem) this.getItem(position);
			holder.name.setText(item.getName());
			holder.value.setText(item.getValue());
			return v;
		}
		
	}
	class ChooseAdapter extends SetBaseAdapter<CourseItem> {
		/**
		 * Index of the highlighted course. It starts at 0, so the first course shows as selected
		 * before any pick.
		 */
		private int selecte=0;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			if (convertView == null) {
				convertView = LayoutInflater
						.from(parent.getContext())
						.inflate(
								com.garbenor.fanglijy.R.layout.adapter_problem_right_text,
								null);
				text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(text);
			} else {
				text = (TextView) convertView.getTag();
			}
			final CourseItem item=(CourseItem) this.getItem(position);
			text.setText(item.getName());
			// The selected row's text is orange (255, 112, 0), and the others are near-black (20,
			// 20, 20).
			if(selecte==position){
				text.setTextColor(Color.rgb(0xff, 0x70, 0));
			}else{
				text.setTextColor(Color.rgb(0x14, 0x14, 0x14));
			}
			return convertView;
		}
	};
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		this.isLoading=false;
	}
	@Override
	public void onClick(View v) {
		// While isLoading is true, both the title and the drop-down area ignore clicks.
		if(isLoading) return;
		if(v==mTextViewTitle){
			// With no courses loaded, the title shows an error toast instead of opening an empty
			// drop-down.
			if(cAdapter.getCount()==0){
				mToastManager.show(R.string.error);
			}else{
				onTitleClick();
			}
		}else if(v==chooseArea){
			onTitleClick();
		}
	}
	protected void onTitleClick() {
		visiable=!visiable;
		setTitle();
		if(visiable){
			chooseArea.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the area's layout space, unlike GONE.
			chooseArea.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent==clv){
			// Tapping the course that is already selected does nothing, so no duplicate refresh
			// starts.
			if(cAdapter.selecte==position) return;
			cAdapter.selecte=position;
			final CourseItem item=(CourseItem) cAdapter.getAllItem().get(position);
			courseId=item.getId();
			// The title text follows the picked course.
			setTitleText(item.getName());
			cAdapter.notifyDataSetChanged();
			visiable=false;
			setTitle();
			chooseArea.setVisibility(View.INVISIBLE);
			// Starts the list's pull-down run. onStartRun then pushes the refresh with the newly
			// stored courseId.
			mListView.startRun();
		}else if(parent==mListView){
			// Position 0 is not a rank row, so position n maps to rank item n-1.
			if(position<1) return;
			StudentRankItem item=(StudentRankItem) rAdapter.getAllItem().get(position-1);
			ScoreDetailActivty.launch(this, classId, item.getUserId());
		}else{
			super.onItemClick(parent, view, position, id);
		}
	}
	/**
	 * Both extras must be non-null, or onCreate closes the screen with a parameter error toast.
	 */
	public static void launch(Activity activity,String classId,String courseId){
		Intent intent=new Intent(activity,ScoreRankActivty.class);
		intent.putExtra("classId", classId);
		intent.putExtra("courseId", courseId);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
    }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}
}
