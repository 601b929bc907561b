/*
 * Shows a course library that can be filtered by category, with a category list that opens and
 * closes when the title is tapped. Choosing a category stores its id in class_id and starts a new
 * refresh of the course list. A refresh pushes HTTP_GetAllCourse from page start "0", and a
 * bottom-scroll load pushes it from mHttpPageParam.getLast(), both with page size "5". Refresh
 * results replace the courses and the categories, with an all-courses entry put first, while
 * bottom-load results are appended. Tapping a course opens a detail dialog whose add button pushes
 * HTTP_AddCourse, and a "1" reply marks that same Course object as added and redraws the list.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.adapter.CommonBaseAdapter;
import com.garbenor.fangli.adapter.ViewHolder;
import com.garbenor.fangli.modle.Course;
import com.garbenor.fangli.modle.CourseClass;
import com.garbenor.fanglijy.R;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseLibraryActivity extends BottomLoadActivity implements View.OnClickListener, CommonBaseAdapter.CommonBaseAdaperInterface{
	private ListView sublv;
	private SelectAdapter Adapter;
	private Class_LevelAdapter levelAdapter;
	/**
	 * Category id sent with every course request; "0" matches the all-courses entry that each
	 * successful refresh inserts, so the screen starts unfiltered.
	 */
	private String class_id = "0";
	private CommonBaseAdapter mCommonBaseAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		mTextViewTitle.setOnClickListener(this);
		sublv = (ListView)findViewById(R.id.sublv);
		sublv.setDivider(getResources().getDrawable(R.drawable.course_list_line));
		Adapter = new SelectAdapter();
		sublv.setAdapter(Adapter);
		// Both lists report clicks to this activity, and onItemClick tells them apart by comparing
		// parent.
		sublv.setOnItemClickListener(this);
		
		mCommonBaseAdapter=new CommonBaseAdapter<Course>();
		mCommonBaseAdapter.setOnBaseAdaperInterface(this);
		mListView.setAdapter(mCommonBaseAdapter);
		
		levelAdapter = new Class_LevelAdapter();
		// Toggling once at start sets the title arrow to agree with the category list's
		// visibility, whatever visibility the layout gave it.
		onTitleClicked();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.listencourse_courselibrary;
	}
	
	@Override
	protected RelativeLayout.LayoutParams onCreateTitleTextViewLayoutParams() {
		RelativeLayout.LayoutParams rlLayout=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		return rlLayout;
	}
	
	public static void launch(Activity act){
		act.startActivity(new Intent(act, CourseLibraryActivity.class));
	}
	@Override
	public void onClick(View v) {
		
		if(v == mTextViewTitle){
			onTitleClicked();
		}
	}
	
	private void onTitleClicked(){
		if(sublv.getVisibility() == View.GONE){
			sublv.setVisibility(View.VISIBLE);
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_arrow_up, 0);
		}else{
			sublv.setVisibility(View.GONE);
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_arrow_down, 0);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		super.onItemClick(parent, view, position, id);
		if(parent == sublv){
			String cid = ((CourseClass)Adapter.getItem(position)).getClass_id();
			// Picking any category closes the list, but the highlight and the reload only change
			// when the id differs, so tapping the current category again just closes it.
			onTitleClicked();
			if(!class_id.equals(cid)){
				class_id = cid;
				Adapter.setSelected(position);
				mListView.startRun();
			}
		}else if(parent == mListView){
			// the list view has a header row, so positions are shifted by one
			Course data = (Course) mCommonBaseAdapter.getItem(position-1);
			showDialog(data);
		}
	}
	
	/**
	 * Linear search over the loaded categories; returns "" when none are loaded or no id matches,
	 * so the dialog then shows an empty category.
	 */
	protected String getClassName(String classid){
		if(Adapter.getAllItem()!=null){
			for(CourseClass item:Adapter.getAllItem()){
				if(item.getClass_id().equals(classid)){
					return item.getName();
				}
			}
		}
		return "";
		
	}

	private void showDialog(final Course data){
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_coursedetail, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView classfy = (TextView) view.findViewById(R.id.classfy);
		TextView introduce = (TextView) view.findViewById(R.id.introduce);
		ListView lv = (ListView) view.findViewById(R.id.lv);
		ImageView clearView = (ImageView) view.findViewById(R.id.clear);
		Button add = (Button) view.findViewById(R.id.add);
		// The add button is hidden for a course already added (adding toggles, so it would remove it).
		if(data.isIsnew() && !data.isIsdo()){
			add.setVisibility(View.VISIBLE);
		}else{
			if(!data.isIsdo()){
				add.setVisibility(View.VISIBLE);
			}else{
				add.setVisibility(View.GONE);
			}
		}
		// One levelAdapter instance is shared by every dialog; replaceAll swaps its rows for this
		// course's levels each time a dialog opens.
		levelAdapter.replaceAll(data.getLevles());
		lv.setAdapter(levelAdapter);
		
		name.setText(data.getTitle());
		classfy.setText( getClassName(data.getClass_id()));
		introduce.setText(data.getDescribe());
		
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Course object itself is passed as parameter 1, so onEventRunEnd can update
				// the exact instance held by the list adapter.
				pushEvent(FLEventCode.HTTP_AddCourse, data.getId(),data);
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// The next page continues from mHttpPageParam.getLast() for the current class_id, with the
		// same page size "5" that a refresh uses.
		pushEventLoad(FLEventCode.HTTP_GetAllCourse, class_id,mHttpPageParam.getLast(),"5");
	}
	@Override
	public void onStartRun(PulldownableListView view) {
		// A refresh always restarts at "0" for the current class_id, and its result replaces the
		// list rather than extending it.
		pushEventRefresh(FLEventCode.HTTP_GetAllCourse, class_id, "0","5");
	}

	@Override
	public View createItemView() {
		return LayoutInflater.from(this).inflate(R.layout.adapter_course, null);
	}

	@Override
	public ViewHolder createItemHolder(View view) {
		return new MyViewholder(view);
	}

	@Override
	public boolean checkeCreateNewView(View convertView) {
		// Any non-null convertView is reused as is.
		return convertView==null;
	}

	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			// Return parameter 0 holds the courses and parameter 1 holds the categories.
			List<Course> lists = (List<Course>) event.getReturnParamAtIndex(0);
			List<CourseClass> classlists = (List<CourseClass>) event.getReturnParamAtIndex(1);
			JSONObject j = new JSONObject();
			try{
				j.put("class_id", "0");
				j.put("name", getString(R.string.listencourse_allcourse));
				// The synthetic entry goes at index 0, the same position SelectAdapter highlights
				// by default; if building it throws JSONException, updateUI is skipped and both
				// lists keep their old contents.
				classlists.add(0,new CourseClass(j));
				updateUI(lists, classlists);
			}catch(JSONException e){
				e.printStackTrace();
			}
			
		}
	}

	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.isSuccess()){
			// A bottom load only appends the next page of courses and leaves the categories
			// untouched.
			mCommonBaseAdapter.addAll((List<Course>) event.getReturnParamAtIndex(0));
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode()== FLEventCode.HTTP_AddCourse && event.isSuccess()){
			// Only a first return value of "1" counts as added; the flags then become isnew false
			// and isdo true, so the row shows the added icon and a reopened dialog hides the add
			// button.
			if("1".equals(event.getReturnParamAtIndex(0))){
				((Course) event.getParamAtIndex(1)).setIsnew(false).setIsdo(true);
				mCommonBaseAdapter.notifyDataSetChanged();
				mToastManager.show(R.string.toast_addcoursesuccess);
			}
		}
	}
	
	/**
	 * A null list leaves the matching adapter's current items in place.
	 */
	protected void updateUI(List<Course> courses,List<CourseClass> courseClasses){
		if(courseClasses!=null){
			Adapter.replaceAll(courseClasses);
		}
		if(courses!=null){
			mCommonBaseAdapter.replaceAll(courses);
		}
	}
	
	public class MyViewholder extends ViewHolder{

		private ImageView pic;
		private TextView name;
		private ImageView tip;
		private TextView content;
		public MyViewholder(View view) {
			super(view);
			pic = (ImageView)view.findViewById(R.id.pic);
			name = (TextView)view.findViewById(R.id.name);
			tip = (ImageView)view.findViewById(R.id.tip);
			content = (TextView) view.findViewById(R.id.content);
		}

		@Override
		public void updateView(Object data) {
			Course course = (Course) data;
			XApplication.setBitmapEx(pic, course.getPic(), R.drawable.default_pt);
			name.setText(course.getTitle());
			// The new icon takes priority over the added state, so a course with both isnew and
			// isdo true still shows the new icon.
			if(course.isIsnew()){
				tip.setImageResource(R.drawable.listen_icon_new);
			}else{
				if(course.isIsdo()){
					tip.setImageResource(R.drawable.course_btn_added);
				}else{
					tip.setImageResource(R.drawable.course_btn_unadd);
				}
			}
			content.setText(course.getDescribe());
		}
		
	}
	public class SelectAdapter extends SetBaseAdapter<CourseClass>{
		/**
		 * Position of the highlighted category; 0 is the first row, which after a refresh is the
		 * all-courses entry.
		 */
		private int select = 0;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_problem_left_text, null);
				text = (TextView) convertView.findViewById(R.id.text1);
				// The tag stores the TextView itself, so a recycled row skips findViewById.
				convertView.setTag(text);
			}else{
				text = (TextView) convertView.getTag();
			}
			CourseClass item = (CourseClass) getItem(position);
			text.setText(item.getName());
			// The selected category is drawn in orange and every other one in near-black;
			// setSelected redraws the list so the highlight moves.
			if(select == position){
				text.setTextColor(Color.rgb(0xff, 0x70, 0x00));
			}else{
				text.setTextColor(Color.rgb(0x14, 0x14, 0x14));
			}
			return convertView;
		}
		public void setSelected(int position){
			select = position;
			notifyDataSetChanged();
		}
		
	}
	public static class LevelViewHolder{
		private TextView sort;
		private ImageView pic;
		private TextView name;
		public LevelViewHolder(View view){
			sort = (TextView) view.findViewById(R.id.sort);
			pic = (ImageView) view.findViewById(R.id.pic);
			name = (TextView) view.findViewById(R.id.name);
		}
		
		public void Update(Course.Course_Levle data){
			// The level number is shown with a "lv" prefix, so a sort value of 3 displays as
			// "lv3".
			sort.setText("lv"+data.getSort());
			XApplication.setBitmapEx(pic, data.getPic(), R.drawable.default_pt);
			name.setText(data.getTitle());
		}
	}
	
	public class Class_LevelAdapter extends SetBaseAdapter<Course.Course_Levle>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LevelViewHolder viewHolder;
			if(convertView==null){
				convertView  = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_courselevle, null);
				viewHolder = new LevelViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (LevelViewHolder) convertView.getTag();
			}
			// Rows reuse the LevelViewHolder stored in the tag, following the same recycling
			// pattern as SelectAdapter.
			viewHolder.Update((com.garbenor.fangli.modle.Course.Course_Levle) getItem(position));
			return convertView;
		}
		
	}

}
