/*
 * Shows the user's listen courses in a paged list, fetched over HTTP five at a time through the
 * base activity's refresh and bottom-load events. A successful non-null refresh is cached with
 * DB_SaveCourse, and a failed or empty refresh falls back to DB_ReadCourse. Each row draws a
 * progress bar and star count from its Course. Its "more" menu can request removal, download every
 * level, or open a detail dialog. A removal result of "2", seen in onEventRunEnd, deletes the
 * course's local levels and reloads the list. A one-time guide overlay is shown on first visit,
 * and its bitmap is recycled when the user taps it or leaves the screen.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolin.xuexibang.util.SettingUtil;
import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.adapter.MenuItemAdapter.MenuItem;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLDownLevelHelper;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.activity.CourseLibraryActivity.LevelViewHolder;
import com.garbenor.fangli.adapter.CommonBaseAdapter;
import com.garbenor.fangli.adapter.CommonBaseAdapter.CommonBaseAdaperInterface;
import com.garbenor.fangli.adapter.ViewHolder;
import com.garbenor.fangli.modle.Course;
import com.garbenor.fangli.modle.Course.Course_Levle;
import com.garbenor.fangli.modle.Level;
import com.garbenor.fanglijy.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.util.List;

public class ListenCourseActivity extends BottomLoadActivity implements CommonBaseAdaperInterface , OnClickListener{
	
	/**
	 * Row adapter for Course items; it calls back into this activity's createItemView,
	 * createItemHolder and checkeCreateNewView to build rows.
	 */
	private CommonBaseAdapter mCommonBaseAdapter;
	/**
	 * Guide overlay view; it is non-null only while the overlay may still be shown, so the overlay
	 * tap and onPause each act on it at most once.
	 */
	private View view;
	private ImageButton download;
	/**
	 * Bitmap behind the overlay, recycled when the overlay is dismissed or the screen is paused.
	 */
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ACTIVITY", this.getClass().getName());
		// Set before super.onCreate; the list is started from onResume through
		// mListView.startRun() instead.
		mIsCreateRefresh=false;
		super.onCreate(savedInstanceState);
		mCommonBaseAdapter=new CommonBaseAdapter<Course>();
		mCommonBaseAdapter.setOnBaseAdaperInterface(this);
		levelAdapter=new Class_LevelAdapter();
		mListView.setAdapter(mCommonBaseAdapter);
	
		// The footer holding the download button is added to the list, but both the footer and the
		// button start hidden.
		View v=LayoutInflater.from(this).inflate(R.layout.image_dowter, null);
		download=(ImageButton) v.findViewById(R.id.vode_download);
		download.setOnClickListener(this);
		download.setVisibility(View.GONE);
		v.setVisibility(View.GONE);
		mListView.addFooterView(v);
		addTextButtonInTitleRight(R.string.listencourse_courselibrary);
		// one-time guide overlay, dismissed on tap or when leaving the screen
		view=findViewById(R.id.first_dialog_tingshuozuoye);
		// The setting defaults to true, so the overlay keeps showing until it has been dismissed
		// once.
		boolean isOpen=SettingUtil.getSetting_Boo(this, "first_tingshuokecheng", true);
		if(isOpen){
			mBitmap=UtilMethod.readBitMap(this, R.drawable.tingshuokecheng);
			view.setVisibility(View.VISIBLE);
			view.setBackgroundDrawable(new BitmapDrawable(mBitmap));
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					view.setVisibility(View.GONE);
					view=null;
					UtilMethod.recycleBitmap(mBitmap);
					SettingUtil.setSetting_Boo(ListenCourseActivity.this, "first_tingshuokecheng", false);
				}
			});
		}else{
			// Nulling view here keeps onPause from hiding it again or rewriting the setting.
			if(view!=null){
				view.setVisibility(View.GONE);
				view=null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vode_download:
			CourseLibraryActivity.launch(this);
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen while the overlay is up counts as having seen it: the bitmap is
		// recycled, the flag is cleared, and view is nulled so this runs only once.
		if(view!=null){
			view.setVisibility(View.GONE);
			view=null;
			UtilMethod.recycleBitmap(mBitmap);
			SettingUtil.setSetting_Boo(ListenCourseActivity.this, "first_tingshuokecheng", false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The scroll listener and startRun are applied on every resume, so returning to the screen
		// reloads the list.
		mListView.setOnScrollListener(this);
		mListView.startRun();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton=true;
		ba.mActivityLayoutId=R.layout.activity_listenwork;
		ba.mTitleTextStringId=R.string.listencourse;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		super.onItemClick(parent, view, position, id);
		// The list position is one greater than the adapter index, hence position-1; the course id
		// then opens that course's level list.
		Course data=(Course) mCommonBaseAdapter.getItem(position-1);
		LevelListActivity.lunchActivity(this,data.getId());
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		CourseLibraryActivity.launch(this);
	}
	
	public static void launch(Activity act){
		act.startActivity(new Intent(act, ListenCourseActivity.class));
	}
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// The next page starts at mHttpPageParam.getLast() and uses the same count of 5 as a
		// refresh.
		pushEventLoad(FLEventCode.HTTP_GetListenCourse, mHttpPageParam.getLast(),"5");
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		// A refresh always restarts from offset 0 with count 5.
		pushEventRefresh(FLEventCode.HTTP_GetListenCourse,"0","5");
		
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		mCommonBaseAdapter.addAll((List<Course>)event.getReturnParamAtIndex(0));
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// The list is replaced first; a non-null result is then cached, while a null result or a
		// failed request triggers DB_ReadCourse, which is handled in onEventRunEnd.
		if(event.isSuccess()){
			mCommonBaseAdapter.replaceAll((List<Course>)event.getReturnParamAtIndex(0));
			if(event.getReturnParamAtIndex(0)!=null)
				pushEvent(FLEventCode.DB_SaveCourse, (List<Course>)event.getReturnParamAtIndex(0));
			else
				pushEvent(FLEventCode.DB_ReadCourse);
		}else{
			pushEvent(FLEventCode.DB_ReadCourse);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Cached courses replace the list, and bottom loading is switched off, so no HTTP page is
		// requested after showing cached data.
		if(event.getEventCode()==FLEventCode.DB_ReadCourse&&event.isSuccess()){
			mCommonBaseAdapter.replaceAll((List<Course>)event.getReturnParamAtIndex(0));
			mListView.hasMoreLoad(false);
		}else if(event.getEventCode()==FLEventCode.HTTP_AddCourse&&event.isSuccess()){
			// A return value of "2" from HTTP_AddCourse is treated as removal. The course's local
			// levels are deleted synchronously by runEvent with the same course id, and on success
			// a toast shows and the list reloads.
			if("2".equals(event.getReturnParamAtIndex(0))){
				Event e=mEventManager.runEvent(FLEventCode.DB_DeleteLevel, event.getParamAtIndex(0));
				if(e.isSuccess()){
					mToastManager.show(R.string.toast_removecourse);
					mListView.startRun();
				}
			}
		}
	}

	@Override
	public View createItemView() {
		return LayoutInflater.from(this).inflate(R.layout.adapter_listencourse, null);
	}

	@Override
	public ViewHolder createItemHolder(View view) {
		return new MyViewHolder(view);
	}

	@Override
	public boolean checkeCreateNewView(View convertView) {
		// A fresh row view and holder are built only when there is no recycled view.
		return convertView==null;
	}
	
	/**
	 * Holds one course row and handles its more menu and confirm button; updateView stores the
	 * Course in both buttons' tags for the click handler to read.
	 */
	class MyViewHolder extends ViewHolder implements OnClickListener{
		ImageView pic,more,protop,probottom,tip;
		TextView name,number,percent;
		ImageButton img_confirm;
		
		public MyViewHolder(View view) {
			super(view);
			pic=(ImageView) view.findViewById(R.id.pic);
			name=(TextView) view.findViewById(R.id.name);
			more=(ImageView) view.findViewById(R.id.more);
			img_confirm=(ImageButton) view.findViewById(R.id.img_confirm);
			probottom=(ImageView) view.findViewById(R.id.probottom);
			protop=(ImageView) view.findViewById(R.id.protop);
			tip=(ImageView) view.findViewById(R.id.tip);
			percent=(TextView) view.findViewById(R.id.percent);
			number=(TextView) view.findViewById(R.id.number);
			more.setOnClickListener(this);
			img_confirm.setOnClickListener(this);
			img_confirm.setVisibility(View.GONE);
		}

		@Override
		public void updateView(Object data) {
			Course item=(Course) data;
			if(item!=null){
				XApplication.setBitmapEx(pic, item.getPic(), R.drawable.default_pic_126);
				name.setText(item.getTitle());
				int per = 0;
				// Zero levels give 0% rather than dividing by zero.
				if (item.getLevelnum() == 0) {
					per = 0;
				} else {
					// Done over total as a truncated percentage: 3 of 8 levels gives 37.5, stored
					// as 37.
					per = (int) (((float) item.getDolevelnum()
							/ (float) item.getLevelnum() * 100));
				}
				ViewGroup.LayoutParams params = protop.getLayoutParams();
				// Bar width is the screen width minus 24dp on each side (the shift by 1 doubles
				// it), scaled by the percentage. For example, 1080px wide with 24dp=72px gives
				// (1080-144)*37/100=346px.
				params.width = (XApplication.getScreenWidth()
						- (SystemUtils.dipToPixel(ListenCourseActivity.this, 24) << 1))
						* per / 100;
				protop.setLayoutParams(params);
				protop.invalidate();
				// The completed marker also shows when both counts are 0.
				if (item.getDolevelnum() == item.getLevelnum()) {
					tip.setVisibility(View.VISIBLE);
				} else {
					tip.setVisibility(View.GONE);
				}
				percent.setText(per+"%"
						+ getString(R.string.tab_chat_complete));
				number.setText(item.getHavestar()+"/"+item.getAllstar());
				more.setTag(item);
				img_confirm.setTag(item);
			}
		}

		@Override
		public void onClick(View v) {
			if(more==v){
				final Course data=(Course) more.getTag();
				AlertDialog.Builder builder=new AlertDialog.Builder(ListenCourseActivity.this);
				MenuItemAdapter adapter=new MenuItemAdapter(ListenCourseActivity.this);
				adapter.addItem(new MenuItem(1, R.string.listencourse_remove));
				adapter.addItem(new MenuItem(2, R.string.listencourse_downall));
				adapter.addItem(new MenuItem(3, R.string.listencourse_lookdetail));
				adapter.addItem(new MenuItem(4, R.string.cancle));
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the 0-based row position, not the MenuItem ids 1 to 4: 0
						// removes, 1 downloads all, 2 shows details, 3 cancels.
						switch (which) {
						case 0:
							List<Level> levels=FLDownLevelHelper.getInstance().GetDowningCourseAllLevel(data.getId());
							// Removal is refused while any level of this course is still
							// downloading.
							if(levels!=null&&levels.size()!=0){
								mToastManager.show(R.string.toast_downingremovefail);
								return;
							}
							pushEvent(FLEventCode.HTTP_AddCourse, data.getId());
							// A refresh is started right after the removal request is pushed,
							// without waiting for its result.
							onStartRun(mListView);
							break;
						case 1:
							FLDownLevelHelper.getInstance().DownLevel(data.getId(), null);
							break;
						case 2:
							showDialog(data);
							break;
						case 3:
							dialog.cancel();
							break;
						}
					}
				});
				builder.show();
			}else if(v==img_confirm){
				Course data=(Course) img_confirm.getTag();
				LevelListActivity.lunchActivity(ListenCourseActivity.this,data.getId());
			}
		}
	} 
	/**
	 * Shows a course's title, class name, description and levels in a dialog, with the add button
	 * hidden. The shared levelAdapter is refilled with this course's levels each time.
	 */
	private void showDialog(final Course data){
		final Dialog dialog=new Dialog(this, R.style.dialog);
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_coursedetail, null);
		TextView name,classfy,introduce;
		ListView lv;
		ImageView clearView;
		final Button add;
		name=(TextView) view.findViewById(R.id.name);
		classfy=(TextView) view.findViewById(R.id.classfy);
		introduce=(TextView) view.findViewById(R.id.introduce);
		lv=(ListView) view.findViewById(R.id.lv);
		clearView=(ImageView) view.findViewById(R.id.clear);
		add=(Button) view.findViewById(R.id.add);
		add.setVisibility(View.GONE);
		levelAdapter.replaceAll(data.getLevles());
		lv.setAdapter(levelAdapter);
		name.setText(data.getTitle());
		classfy.setText(data.getClass_name());
		introduce.setText(data.getDescribe());
		clearView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushEvent(FLEventCode.HTTP_AddCourse, data.getId(),data);
			}
		});
		dialog.setContentView(view);
		dialog.show();
		
	}
	/**
	 * Single adapter reused by every detail dialog.
	 */
	private Class_LevelAdapter levelAdapter;
 public class Class_LevelAdapter extends SetBaseAdapter<Course_Levle> {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LevelViewHolder viewHolder;
			// Rows are inflated once, and their LevelViewHolder is kept in the view tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_courselevle, null);
				viewHolder = new LevelViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (LevelViewHolder) convertView.getTag();
			}
			viewHolder.Update((Course_Levle) getItem(position));
			return convertView;
		}

	}
}
