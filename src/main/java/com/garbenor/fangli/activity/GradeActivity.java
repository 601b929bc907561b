/*
 * Two-step picker that lists a school's grades, then the classes of the tapped grade, and passes
 * both choices to UserInfoActivity. setRole_School stores the role and school ids in static fields
 * and must run before launch, since onCreate sends HTTP_GetGrade with them. Each HTTP_GetGrade or
 * HTTP_GetClass result replaces listDate, which GradeAdapter reads directly, while gradeData and
 * classShown track which step the list is in.
 */
package com.garbenor.fangli.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.SchoolItem;
import com.garbenor.fangli.modle.SchoolModle;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 年级信息Activity
 */
public class GradeActivity extends XBaseActivity implements AdapterView.OnItemClickListener {

	private ListView grade_view;
	private GradeAdapter adapter;
	private List<SchoolItem> listDate = new ArrayList<SchoolItem>();
	private static String roleID;
	private static String schoolID;
	private SchoolItem gradeData;
	private SchoolItem classData;
	/**
	 * True once the list holds classes rather than grades.
	 */
	private boolean classShown;

	public static void setRole_School(String rID, String sID) {
		roleID = rID;
		schoolID = sID;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade);

		grade_view = (ListView) findViewById(R.id.grade_tv);
		adapter = new GradeAdapter(this);
		grade_view.setAdapter(adapter);
		grade_view.setOnItemClickListener(this);

		pushEvent(FLEventCode.HTTP_GetGrade, schoolID, roleID);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == FLEventCode.HTTP_GetGrade
				|| event.getEventCode() == FLEventCode.HTTP_GetClass) {
			SchoolModle modle = (SchoolModle) event.getReturnParamAtIndex(0);
			// A failed class request clears gradeData, so the next tap on the grade list, still
			// shown, starts over; a failed grade request leaves the list empty.
			if (modle == null) {
				if (event.getEventCode() == FLEventCode.HTTP_GetClass) {
					gradeData = null;
				}
				return;
			}
			listDate.clear();
			if (modle.getItems().size() != 0) {// 当学校没有年级或者班级的时候，就不添加年级队列，反之则添加
				listDate.addAll(modle.getItems());
				classShown = event.getEventCode() == FLEventCode.HTTP_GetClass;
				adapter.notifyDataSetChanged();
			} else {
				// An empty grade or class list toasts and closes the picker without setting a
				// result.
				mToastManager.show(R.string.grade_school_null);
				finish();
			}

		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.grade;
		ba.mAddBackButton = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The first tap picks a grade and requests its classes. Taps made before the class list
		// arrives are ignored, because gradeData is set while classShown is still false.
		if (gradeData == null) {
			gradeData = listDate.get(position);
			pushEvent(FLEventCode.HTTP_GetClass, schoolID, gradeData.getId(), roleID);
		} else if (classShown) {
			classData = listDate.get(position);
			if (gradeData != null && classData != null) {
				// Both choices reach UserInfoActivity through its static setter, and RESULT_OK is
				// the only signal that they were set; finish runs either way.
				UserInfoActivity.setGrade_ClassDate(gradeData, classData);
				setResult(RESULT_OK);
			}
			finish();
		}
	}

	private class GradeAdapter extends BaseAdapter {
		private Context context;

		private GradeAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return listDate.size();
		}

		@Override
		public Object getItem(int position) {
			return listDate.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_grade, null);
			}
			TextView grade = (TextView) convertView
					.findViewById(R.id.grade_view);
			if (listDate != null) {
				grade.setText(listDate.get(position).getName());
			}
			return convertView;
		}
	}
}
