/*
 * Shows a paged list of Commendlist entries for one moment id, using a PullDownListView and an
 * inner adapter. onRefresh and onLoadMore both push HTTP_Commendlist with the moment id, a start
 * value and a page size of 20: a refresh sends 0 and a load-more sends the value held in commen.
 * onEventRunEnd stops both loading indicators on every event. On success it then sets the more
 * flag, stores return value 1 in commen, and replaces or appends the rows. Each avatar's click
 * goes to this activity's onClick, which opens that user's home page.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.Commendlist;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fangli.view.PullDownListView;
import com.garbenor.fanglijy.R;

import java.util.ArrayList;
import java.util.List;

public class CommendlistActivity extends FLBaseActivity implements View.OnClickListener,PullDownListView.OnRefreshListioner{
	private PullDownListView pullDownListView;
	private ListView commend_lv;
	private CommendlistAdapter adapter;
	private String moment_id;
	/**
	 * Return value 1 of the last successful load. It decides between replace and append and is the
	 * start value that onLoadMore sends. It stays null until the first response arrives.
	 */
	private Integer commen;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commend);
		moment_id = getIntent().getStringExtra("moment_id");
		initFLTitleView(R.drawable.nav_image_back, -1, -1, R.string.praise, this);
		pullDownListView = (PullDownListView) findViewById(R.id.commend);
		pullDownListView.setRefreshListioner(this);
		// Loading more stays off until a response reports that more entries exist.
		pullDownListView.setMore(false);
		commend_lv = pullDownListView.mListView;
		adapter = new CommendlistAdapter(context, new ArrayList<Commendlist>());
		commend_lv.setAdapter(adapter);
		// The first page is requested as soon as the views are set up, using the same path as a
		// pull-down.
		onRefresh();
	}
	public static void launch(Activity acitivty,String moment_id){
		Intent intent = new Intent(acitivty,CommendlistActivity.class);
		intent.putExtra("moment_id", moment_id);
		acitivty.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Both indicators are stopped on every event, whatever its code or result, so a failed
		// request still ends the spinner.
		pullDownListView.onRefreshComplete();
		pullDownListView.onLoadMoreComplete();
		int code = event.getEventCode();
		if(code == FLEventCode.HTTP_Commendlist){
			if(event.isSuccess()){
				boolean hasmore = (Boolean) event.getReturnParamAtIndex(0);
				commen = (Integer) event.getReturnParamAtIndex(1);
				ArrayList<Commendlist> commend_items = (ArrayList<Commendlist>) event.getReturnParamAtIndex(2);
				if (hasmore) {
					pullDownListView.setMore(true);
				} else {
					pullDownListView.setMore(false);
				}
				// A returned value of 1 replaces the list. Otherwise the page is appended.
				if (commen == 1) {
					adapter.replaceAdd(commend_items);
				} else {
					adapter.addData(commend_items);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh() {
		pushEvent(FLEventCode.HTTP_Commendlist, moment_id, 0, 20);
	}

	@Override
	public void onLoadMore() {
		pushEvent(FLEventCode.HTTP_Commendlist, moment_id, commen, 20);
	}
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if(vId == R.id.avatar){
			Commendlist item = (Commendlist) v.getTag();
			CircleHomePageActivity.launch(this, item.getUser_id());
		}else if(vId == R.id.title_left_iv){
			finish();
		}
	}
	/**
	 * The adapter wraps the list it was given. replaceAdd and addData change that list in place
	 * without notifying the view, so the caller must call notifyDataSetChanged afterwards, as
	 * onEventRunEnd does.
	 */
	class CommendlistAdapter extends BaseAdapter{
		private Context context;
		private List<Commendlist> commend;
    	
        public CommendlistAdapter(Context context,ArrayList<Commendlist> itme) {
            this.context = context;
            commend = itme;
        }
        void replaceAdd(ArrayList<Commendlist> commendlistItmes){
    		commend.clear();
    		commend.addAll(commendlistItmes);
    	}
    	void addData(ArrayList<Commendlist> Items){
    		commend.addAll(Items);
    	}
		@Override
		public int getCount() {
			return commend.size();
		}

		@Override
		public Object getItem(int position) {
			return commend.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHoder v;
			if(view == null){
				view = LayoutInflater.from(CommendlistActivity.this).inflate(R.layout.adapter_commendlist, null);
				v = new ViewHoder();
				v.avatar = (CircleImageView) view.findViewById(R.id.avatar);
				// The listener is set once, when the row is created. The tag set in setValue is
				// refreshed on every bind, so a recycled row opens the user it shows now.
				v.avatar.setOnClickListener(CommendlistActivity.this);
				v.nikname = (TextView) view.findViewById(R.id.nikname);
				v.time = (TextView) view.findViewById(R.id.time);
				v.grade = (TextView) view.findViewById(R.id.grade_p);
				view.setTag(v);
			}else{
				v = (ViewHoder) view.getTag();
			}
			setValue((Commendlist) getItem(position), v);
			return view;
		}

		private void setValue(Commendlist item, ViewHoder v) {
			XApplication.setBitmapEx(v.avatar, item.avatar_thumb, R.drawable.default_user_icon);
			v.avatar.setTag(item);
			v.nikname.setText(item.nickname);
			// A gender of "2" shows the woman icon and any other non-null value shows the boy
			// icon. A null gender clears the icon so a recycled row does not keep the previous
			// one.
			if(item.gender!=null){
				Drawable genderDra;
				if("2".equals(item.gender)){
					genderDra = getResources().getDrawable(R.drawable.woman);
				}else{
					genderDra = getResources().getDrawable(R.drawable.boy);
				}
				v.nikname.setCompoundDrawablesWithIntrinsicBounds(null, null, genderDra, null);
			}else{
				v.nikname.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
			}
			v.time.setText(item.create_date);
			// The province abbreviation and school grade are joined with a space and shown after
			// the laizi prefix string.
			String gradename = item.province_abbr+" "+item.school_grade;
			v.grade.setText(getString(R.string.laizi)+gradename);
		}
	}
	/**
	 * Holds the row's views, found once when the row is inflated and stored as the row's tag so
	 * getView can reuse them.
	 */
	class ViewHoder {
		private TextView nikname,time,grade;
		private CircleImageView avatar;
	}
}
