/*
 * Lists listen homework with a search box that filters it, loading pages of 20 through the base
 * activity's refresh and bottom-load events. Every edit of the search text starts a fresh refresh
 * with the trimmed text as key, and bottom loads reuse that key. After each refresh an HTTP_GETNEW
 * event is pushed and the rows are replaced. Each row shows the title with a new, finished or
 * unfinished icon, the content, and the time formatted as month-day and hour:minute.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolin.xuexibang.util.SettingUtil;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.adapter.CommonBaseAdapter;
import com.garbenor.fangli.adapter.CommonBaseAdapter.CommonBaseAdaperInterface;
import com.garbenor.fangli.adapter.ViewHolder;
import com.garbenor.fangli.view.AutoHideInputMethodScrollBottomLoadListView;
import com.garbenor.fanglijy.R;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ListenworkActivity extends BottomLoadActivity implements OnClickListener,CommonBaseAdaperInterface,TextWatcher{
	
	private CommonBaseAdapter mCommonBaseAdapter;
	private EditText search;
	private ImageView clean;
	/**
	 * Trimmed search text, read again before every refresh and reused by bottom loads so later
	 * pages keep the same filter.
	 */
	private String key;

	/**
	 * Guide overlay; the first onPause hides it, clears the first_tingshuozuoye flag and nulls it,
	 * so this happens only once.
	 */
	private View view;

	/**
	 * Formats month-day and 24-hour time in the device's default time zone.
	 */
	private SimpleDateFormat mDateFormat=new SimpleDateFormat("MM-dd HH:mm");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ACTIVITY", this.getClass().getName());
		mIsCreateRefresh=false;
		super.onCreate(savedInstanceState);
		mCommonBaseAdapter=new CommonBaseAdapter<ListenWork>();
		mCommonBaseAdapter.setOnBaseAdaperInterface(this);
		mListView.setAdapter(mCommonBaseAdapter);
		search=(EditText)findViewById(R.id.search);
		search.clearFocus();
		((AutoHideInputMethodScrollBottomLoadListView)mListView).SetEditText(search);
		clean=(ImageView) findViewById(R.id.clean);
		clean.setVisibility(View.GONE);
		clean.setOnClickListener(this);
		findViewById(R.id.searchview).setVisibility(View.VISIBLE);
		search.addTextChangedListener(this);
		
		view=findViewById(R.id.first_dialog_tingshuozuoye);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(view!=null){
			view.setVisibility(View.GONE);
			view=null;
			SettingUtil.setSetting_Boo(ListenworkActivity.this, "first_tingshuozuoye", false);
		}
	}

	public static void launch(Activity act){
		act.startActivity(new Intent(act, ListenworkActivity.class));
	}
	
	@Override
	public void onClick(View v) {
		if(v==clean){
			// Clearing the text fires afterTextChanged, which refreshes with an empty key and
			// hides this button.
			search.setText("");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mListView.setOnScrollListener(this);
		mListView.startRun();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit refreshes from offset 0 with count 20. The clean button follows the untrimmed
		// length, so "  " shows the button while the search runs with an empty key.
		key=search.getText().toString().trim();
		pushEventRefresh(FLEventCode.HTTP_GetListenWork, key,"0","20");
		if(s.length()>=1){
			clean.setVisibility(View.VISIBLE);
		}else{
			clean.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton=true;
		ba.mTitleTextStringId=R.string.listenwork;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		super.onItemClick(parent, view, position, id);
		// The adapter index is one less than the list position.
		ListenWork work=(ListenWork) mCommonBaseAdapter.getItem(position-1);
		ListenworkDetailActivity.launch(this, work.id);
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Uses the same key and count of 20 as the refresh, starting from
		// mHttpPageParam.getLast().
		pushEventLoad(FLEventCode.HTTP_GetListenWork, key,mHttpPageParam.getLast(),"20");
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		key=search.getText().toString().trim();
		pushEventRefresh(FLEventCode.HTTP_GetListenWork,key,"0","20");
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		mCommonBaseAdapter.addAll((List<ListenWork>)event.getReturnParamAtIndex(0));
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// After each refresh, an HTTP_GETNEW event with "0" is pushed through the shared
		// AndroidEventManager before the rows are replaced.
		AndroidEventManager.getInstance().pushEvent(FLEventCode.HTTP_GETNEW, "0");
		mCommonBaseAdapter.replaceAll((List<ListenWork>)event.getReturnParamAtIndex(0));
	}
	@Override
	public View createItemView() {
		return LayoutInflater.from(this).inflate(R.layout.adapter_listenwork, null);
	}
	@Override
	public ViewHolder createItemHolder(View view) {
		return new MyViewHolder(view);
	}

	@Override
	public boolean checkeCreateNewView(View convertView) {
		return convertView==null;
	}
	
	/**
	 * One homework entry, filled from its JSON object by JsonParseUtils.parse; isnew and isdo are
	 * compared against "1".
	 */
	public static class ListenWork{
		String id;
		String title;
		String content;
		int time;
		String audio;
		String isnew,isdo;
		
		public ListenWork(JSONObject j){
			JsonParseUtils.parse(j, this);
		}
	}
	public class MyViewHolder extends ViewHolder{
		private TextView title,content,time;
		public MyViewHolder(View view) {
			super(view);
			title=(TextView) view.findViewById(R.id.title);
			content=(TextView) view.findViewById(R.id.content);
			time=(TextView) view.findViewById(R.id.time);
		}
		
		@Override
		public void updateView(Object data) {
			ListenWork work=(ListenWork) data;
			title.setText(work.title);
			// New takes precedence over done: an item with both flags set to "1" shows the new
			// icon.
			if("1".equals(work.isnew)){
				title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.listen_icon_new, 0);
			}else if("1".equals(work.isdo)){
				title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.listen_icon_finished, 0);
			}else{
				title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.listen_icon_unfinished, 0);
			}
			content.setText(work.content);
			// time is in seconds
			long times = Long.valueOf(work.time);
			// Multiplying as a long avoids int overflow: 1,700,000,000 seconds times 1000 exceeds
			// the int range.
			time.setText(mDateFormat.format(new Date(times * 1000)));
		}
	}
}
