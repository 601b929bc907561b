/*
 * Shows three cascading grids (grade, then subject, then work type) and hands each choice to
 * EditPostActivity1 through its setters. initView pushes the HTTP_GetWorkType request, and
 * onEventRunEnd fills the grade grid from the returned Http_pro. Each click fills and reveals the
 * next grid. The stored grade and subject positions index into http_pro's nested lists, so a
 * subject click depends on an earlier grade click, and a type click on both. Picking a type
 * schedules a one-second timer task that posts to the handler, which returns RESULT_OK and
 * finishes.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.CourseItem;
import com.garbenor.fangli.modle.Http_pro;
import com.garbenor.fangli.modle.Http_pro_grade;
import com.garbenor.fangli.modle.Http_pro_grade_sub;
import com.garbenor.fangli.modle.Http_pro_grade_sub_type;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class EditPostChooseActivity extends XBaseActivity implements
		AdapterView.OnItemClickListener {

	public EditPostChooseActivity() {
		WHAT_TO_SENDCURRENTTYPE = 1;
	}

	/**
	 * Message code the timer task posts; handleMessage matches it with the literal 1, so both must
	 * change together.
	 */
	private final int WHAT_TO_SENDCURRENTTYPE;

	private TextView textview2;
	private GridView gridView_grade;
	private TextView textview3;
	private GridView gridView_subject;
	private TextView textview4;
	private GridView gridView_type;

	private GradeAdapter gradeAdapter;
	private SubjectAdapter subjectAdapter;
	private TypeAdapter typeaAdapter;

	private Http_pro http_pro;
	private String currentGradeID;

	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this precedes
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_editpostchoose);
		initView();
	}

	/**
	 * Only the grade heading and grid start visible; subject and type stay hidden until a level
	 * above them is chosen.
	 */
	private void initView() {
		textview2 = (TextView) findViewById(R.id.textView2);
		gridView_grade = (GridView) findViewById(R.id.gridView_grade);
		textview3 = (TextView) findViewById(R.id.textView3);
		textview3.setVisibility(View.GONE);
		gridView_subject = (GridView) findViewById(R.id.gridView_subject);
		gridView_subject.setVisibility(View.GONE);
		textview4 = (TextView) findViewById(R.id.textView4);
		textview4.setVisibility(View.GONE);
		gridView_type = (GridView) findViewById(R.id.gridView_type);
		gridView_type.setVisibility(View.GONE);
		
		//网络请求
		pushEvent(FLEventCode.HTTP_GetWorkType, null);
		
		gradeAdapter = new GradeAdapter(this);
		subjectAdapter = new SubjectAdapter(this);
		typeaAdapter = new TypeAdapter(this);
		
		gridView_subject.setAdapter(subjectAdapter);
		gridView_grade.setAdapter(gradeAdapter);
		gridView_type.setAdapter(typeaAdapter);
		
		gridView_subject.setOnItemClickListener(this);
		gridView_grade.setOnItemClickListener(this);
		gridView_type.setOnItemClickListener(this);
	}

	/**
	 * Only a successful HTTP_GetWorkType reply is handled; on failure the grade grid stays empty
	 * and nothing further can be chosen.
	 */
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		int curCode = event.getEventCode();
		
		if(curCode == FLEventCode.HTTP_GetWorkType){
			if(event.isSuccess()){
				// Kept in a field because every later click resolves its position against this
				// same nested structure.
				http_pro = (Http_pro)event.getReturnParamAtIndex(0);
				
				gradeAdapter.setIdNameBeans(http_pro.grade_items);
				gradeAdapter.notifyDataSetChanged();
				
				// A fresh grade list hides the lower grids again, so no subject or type can be
				// shown from older data.
				setGraSubViewVisible(View.GONE);
				setGraSubTyViewVisible(View.GONE);
			}
		}
	}

	private void setGraViewVisible(int isVisible) {
		textview2.setVisibility(isVisible);
		gridView_grade.setVisibility(isVisible);
	}

	/**
	 * Heading and grid always toggle together.
	 */
	private void setGraSubViewVisible(int isVisible) {
		textview3.setVisibility(isVisible);
		gridView_subject.setVisibility(isVisible);
	}

	private void setGraSubTyViewVisible(int isVisible) {
		textview4.setVisibility(isVisible);
		gridView_type.setVisibility(isVisible);
	}

	/**
	 * Positions of the highlighted cells, which also serve as list indices for later clicks; both
	 * start at 0.
	 */
	private int gridView_grade_select_id = 0;
	private int gridView_subject_select_id = 0;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		View object;
		switch (arg0.getId()) {
		case R.id.gridView_grade:
			object = arg1;
			object.setBackgroundColor(getResources().getColor(R.color.work_edit_choose_item_bg));
			if(gridView_grade_select_id != arg2){
				// Adapter positions map to child indices by subtracting the first visible
				// position; e.g. old position 5 with first visible 3 gives child 2. A null child
				// means the old cell is scrolled off and needs no reset.
				object = arg0.getChildAt(gridView_grade_select_id - arg0.getFirstVisiblePosition());
				if (object != null) object.setBackground(null);
			}
			gridView_grade_select_id = arg2;
			// A new grade starts its subject grid without a choice.
			object = gridView_subject.getChildAt(gridView_subject_select_id - gridView_subject.getFirstVisiblePosition());
			if (object != null) object.setBackground(null);
			gridView_subject_select_id = 0;
			// Earlier subject and type choices belong to the previous grade, so they are cleared
			// before the new grade is stored.
			EditPostActivity1.setSujectBean(null);
			EditPostActivity1.setTypeBean(null);

			// 显示其他childview,关闭其他的childview
			setGraSubViewVisible(View.VISIBLE);
			setGraSubTyViewVisible(View.GONE);

			// The adapter holds the items of this same list in the same order, so the clicked
			// position indexes it directly.
			Http_pro_grade http_pro_grade = http_pro.grade_items.get(arg2);

			// 设置EditPostActivity的年纪属性
			CourseItem gradeBean = new CourseItem();
			gradeBean.setId(http_pro_grade.getId());
			gradeBean.setName(http_pro_grade.getName());
			EditPostActivity1.setGradeBean(gradeBean);
			subjectAdapter.setIdNameBeans(http_pro_grade.course_items);
			subjectAdapter.notifyDataSetChanged();

			break;
		case R.id.gridView_subject:
			
			object = arg1;
			object.setBackgroundColor(getResources().getColor(R.color.work_edit_choose_item_bg));
			if(gridView_subject_select_id != arg2){
				object = arg0.getChildAt(gridView_subject_select_id - arg0.getFirstVisiblePosition());
				if (object != null) object.setBackground(null);
			}
			gridView_subject_select_id = arg2;
			
			setGraSubTyViewVisible(View.VISIBLE);

			// The subject is looked up under the grade recorded at the last grade click.
			Http_pro_grade_sub http_pro_grade_sub = http_pro.grade_items.get(gridView_grade_select_id).course_items.get(arg2);

			// 设置EditPostActivity的课程属性
			CourseItem subjectBean = new CourseItem();
			subjectBean.setId(http_pro_grade_sub.getId());
			subjectBean.setName(http_pro_grade_sub.getName());
			EditPostActivity1.setSujectBean(subjectBean);
			
			typeaAdapter.setIdNameBeans(http_pro_grade_sub.type_items);
			typeaAdapter.notifyDataSetChanged();
			
			
			break;
		case R.id.gridView_type:
			// Uses both recorded positions; the type grid only ever shows the types of that grade
			// and subject.
			Http_pro_grade_sub_type http_pro_grade_sub_type = http_pro.grade_items.get(gridView_grade_select_id).course_items.get(gridView_subject_select_id).type_items.get(arg2);

			// 设置EditPostActivity的作业类型属性
			CourseItem typeBean = new CourseItem();
			typeBean.setId(http_pro_grade_sub_type.getId());
			typeBean.setName(http_pro_grade_sub_type.getName());
			EditPostActivity1.setTypeBean(typeBean);

			// 延迟一秒后返回结果并关闭
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(WHAT_TO_SENDCURRENTTYPE);
				}
				
			}, 1000);
			
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Shared by every type click; cancelled in onDestroy so a pending task cannot post after the
	 * activity is gone.
	 */
	private Timer timer = new Timer();

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the activity and runs
	 * its messages there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				timer.cancel();
				// No result data is attached; the chosen grade, subject and type live only in
				// EditPostActivity1's setters.
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
		};
	};
	
	
	/**
	 * 启动activity
	 * 
	 * @param act
	 * @param requestCode
	 */
	public static void launch(Activity act, int requestCode) {
		Intent i = new Intent(act, EditPostChooseActivity.class);
		// The caller's onActivityResult receives requestCode together with RESULT_OK once a type
		// has been picked.
		act.startActivityForResult(i, requestCode);
	}

	/**
	 * Adapter pattern shared by all three grids: setIdNameBeans copies the given items into its
	 * own list, and getView recycles convertView with its TextView stored as the tag.
	 */
	class GradeAdapter extends BaseAdapter {
		private List<Http_pro_grade> idNameBeans = new ArrayList<Http_pro_grade>();
		private Context context;

		public GradeAdapter(Context context) {
			this.context = context;
		}

		public void setIdNameBeans(ArrayList<Http_pro_grade> idNameBeans) {
			// A null list is ignored, so the previous items stay until notifyDataSetChanged
			// redraws them.
			if (idNameBeans != null) {
				this.idNameBeans.clear();
				this.idNameBeans.addAll(idNameBeans);
			}
		}

		@Override
		public int getCount() {
			return idNameBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return idNameBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions; clicks use the position argument instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_textview, null);
				textView = (TextView) convertView
						.findViewById(R.id.choosetype_adapter_textview);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			textView.setText(idNameBeans.get(position).getName());
			return convertView;
		}
		
		
	}
	
	class SubjectAdapter extends BaseAdapter {
		private List<Http_pro_grade_sub> idNameBeans = new ArrayList<Http_pro_grade_sub>();
		private Context context;

		public SubjectAdapter(Context context) {
			this.context = context;
		}

		/**
		 * A grade whose course_items is null leaves the previous grade's subjects in this adapter.
		 */
		public void setIdNameBeans(ArrayList<Http_pro_grade_sub> idNameBeans) {
			if (idNameBeans != null) {
				this.idNameBeans.clear();
				this.idNameBeans.addAll(idNameBeans);
			}
		}

		@Override
		public int getCount() {
			return idNameBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return idNameBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_textview, null);
				textView = (TextView) convertView
						.findViewById(R.id.choosetype_adapter_textview);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			textView.setText(idNameBeans.get(position).getName());
			return convertView;
		}
		
		
	}
	
	class TypeAdapter extends BaseAdapter {
		private List<Http_pro_grade_sub_type> idNameBeans = new ArrayList<Http_pro_grade_sub_type>();
		private Context context;

		public TypeAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Same null rule as the other adapters: a null type_items keeps the previous subject's
		 * types.
		 */
		public void setIdNameBeans(ArrayList<Http_pro_grade_sub_type> idNameBeans) {
			if (idNameBeans != null) {
				this.idNameBeans.clear();
				this.idNameBeans.addAll(idNameBeans);
			}
		}

		@Override
		public int getCount() {
			return idNameBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return idNameBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_textview, null);
				textView = (TextView) convertView
						.findViewById(R.id.choosetype_adapter_textview);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			textView.setText(idNameBeans.get(position).getName());
			return convertView;
		}
		
		
	}
	
}
