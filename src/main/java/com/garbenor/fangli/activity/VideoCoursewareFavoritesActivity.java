/*
 * Shows the user's favorited videos in a paged list with pull-to-refresh and load-more at the
 * bottom, and lets the user remove entries in an edit mode. Refresh requests always start at
 * offset 0 and replace the adapter contents. Bottom loads request from the offset saved from the
 * last response and append to the list. The title button flips isEdit, which the adapter reads
 * each time it binds a row to show or hide that row's delete button. A delete click sends the
 * item's id with the collection event, and a successful reply starts a first-page refresh so the
 * list shows the changed favorites.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.modle.Http_VideoCollection;
import com.garbenor.fangli.modle.Http_video_favorites;
import com.garbenor.fangli.modle.Http_video_list_more_item;
import com.garbenor.fanglijy.R;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

/**
 * 
 * 视频的收藏列表
 * 
 *
 */
public class VideoCoursewareFavoritesActivity extends BottomLoadActivity implements View.OnClickListener{
	
	/**
	 * Title-bar text button whose label switches between edit and complete to show the current
	 * mode.
	 */
	private TextView mRighTextView;
	/**
	 * Read by ViewHolder.setValue on every bind, so a change only shows after the rows are
	 * rebound.
	 */
	private boolean isEdit = false;
	
	/**
	 * Server-supplied position for the next bottom load, overwritten from each successful page
	 * response, whether refresh or load-more.
	 */
	private int offset = 0;
	/**
	 * Page size sent with every list request, for refreshes and bottom loads alike.
	 */
	private int size = 15;
	private VideoCoursewareFavoritesAdapter mVideoCoursewareFavoritesAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", this.getClass().getName());
		mRighTextView = (TextView) addTextButtonInTitleRight(R.string.edit);
		
		// mListView is inherited and used only after super.onCreate has run, so the adapter is
		// attached at this point.
		mVideoCoursewareFavoritesAdapter = new VideoCoursewareFavoritesAdapter();
		mListView.setAdapter(mVideoCoursewareFavoritesAdapter);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.videocourseware_favorites;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Each click flips the mode and sets the label to the action the next click will take.
		if(isEdit){
			mRighTextView.setText(R.string.edit);
			isEdit = false;
		}else{
			mRighTextView.setText(R.string.complete);
			isEdit = true;
		}
		// Invalidating makes every visible row rebind, so setValue reads the new isEdit and shows
		// or hides each delete button.
		mVideoCoursewareFavoritesAdapter.notifyDataSetInvalidated();
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		if(viewid == R.id.tvDelete){
			// setValue stores the row's item on the delete view's tag, so the click knows which
			// favorite it belongs to.
			Http_video_list_more_item videoCourseFavorites = (Http_video_list_more_item) v.getTag();
			// Only the item id is sent; the reply is handled in onEventRunEnd, which shows a toast
			// and refreshes the list.
			pushEvent(FLEventCode.HTTP_CollectionVideoCourse, videoCourseFavorites.id);
			
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,long id) {
		super.onItemClick(adapter, v, position, id);

		// The null check skips positions that have no item, so only real rows open the detail
		// screen.
		Object obj = adapter.getItemAtPosition(position);
		if (obj != null) {
			Http_video_list_more_item mVideoCoursewareFavorites = (Http_video_list_more_item) obj;
			//点击收藏的item进入视频详情页面
			VideoDetailActivity.launch(VideoCoursewareFavoritesActivity.this, mVideoCoursewareFavorites.id);

		}
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Uses the offset stored from the previous response rather than one computed from the
		// adapter size.
		pushEventLoad(FLEventCode.HTTP_GetVideoCoursewareFavorites, offset, size);
	}

	@Override
	public void onStartRun(PulldownableListView listView) {
		pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareFavorites, 0, size);//总是获取到第一页开始加载
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		int code = event.getEventCode();
		if(code == FLEventCode.HTTP_GetVideoCoursewareFavorites){
			if(event.isSuccess()){
				Http_video_favorites courseFavorites = (Http_video_favorites) event.getReturnParamAtIndex(0);
				// replaceAll drops earlier pages, so after 30 items were loaded, a refresh that
				// returns 15 leaves exactly 15 rows.
				mVideoCoursewareFavoritesAdapter.replaceAll(courseFavorites.items);
				mListView.hasMoreLoad(courseFavorites.hasmore);
				// Saving the server's offset makes the next bottom load continue from where this
				// page ended.
				offset = courseFavorites.offset;
			}
		}
	}

	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		int code = event.getEventCode();
		if(code == FLEventCode.HTTP_GetVideoCoursewareFavorites){
			if(event.isSuccess()){
				Http_video_favorites courseFavorites = (Http_video_favorites) event.getReturnParamAtIndex(0);
				// addAll appends this page after the rows already shown, unlike the refresh
				// handler, which replaces them.
				mVideoCoursewareFavoritesAdapter.addAll(courseFavorites.items);
				mListView.hasMoreLoad(courseFavorites.hasmore);
				offset = courseFavorites.offset;
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == FLEventCode.HTTP_CollectionVideoCourse){
			if(event.isSuccess()){
				Http_VideoCollection mHttp_VideoCollection = (Http_VideoCollection) event.getReturnParamAtIndex(0);
				// A state of 1 shows one toast, and any other state shows the other.
				if(mHttp_VideoCollection.state == 1){
					mToastManager.show(R.string.videocourseware_collection_success);
				}else{
					mToastManager.show(R.string.videocourseware_collection_success_q);
				}
				// Refreshing from offset 0 reloads the first page, and onRefreshEventEnd replaces
				// the rows and resets offset.
				pushEventRefresh(FLEventCode.HTTP_GetVideoCoursewareFavorites, 0, size);
			}
		}
	}
	
	protected class VideoCoursewareFavoritesAdapter extends SetBaseAdapter<Http_video_list_more_item>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. A new view gets its holder stored in its tag, and a reused view
			// gets its holder back from that tag.
			if(convertView == null){
				convertView = LayoutInflater.from(VideoCoursewareFavoritesActivity.this).inflate(R.layout.adapter_videocoursewarefavorites, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Object obj = getItem(position);
			Http_video_list_more_item listMoreItem = (Http_video_list_more_item) obj;
			holder.setValue(listMoreItem);
		
			return convertView;
		}
		
		class ViewHolder{
			ImageView video_image;
			TextView title,grade,subjects,source,number,like,time,update_time;
			TextView delete;
			View view1;
			public ViewHolder(View v) {
				video_image = (ImageView) v.findViewById(R.id.video_image);
				title = (TextView) v.findViewById(R.id.title);
				grade = (TextView) v.findViewById(R.id.grade);
				subjects = (TextView) v.findViewById(R.id.subjects);
				source = (TextView) v.findViewById(R.id.source);
				number = (TextView) v.findViewById(R.id.number);
				like = (TextView) v.findViewById(R.id.like);
				view1 = (View) v.findViewById(R.id.view1);
				time = (TextView) v.findViewById(R.id.time);
				// The duration view is hidden here and again in setValue, so it never shows even
				// though its text is set.
				time.setVisibility(View.GONE);
				update_time = (TextView) v.findViewById(R.id.update_time);
				delete = (TextView) v.findViewById(R.id.tvDelete);				
				// The activity itself handles delete clicks, and onClick tells them apart by the
				// tvDelete id.
				delete.setOnClickListener(VideoCoursewareFavoritesActivity.this);
			}

			private void setValue(Http_video_list_more_item listMoreItem) {
				XApplication.setBitmapEx(video_image, listMoreItem.thumbpic, R.drawable.default_pic_126);
				title.setText(listMoreItem.name);;
				source.setText(listMoreItem.video_from);
				update_time.setText(FLUtils.getCommentFormat(String.valueOf(listMoreItem.create_time)));
				subjects.setText(listMoreItem.course_name);
				grade.setText(listMoreItem.school_grade);
				grade.setVisibility(TextUtils.isEmpty(listMoreItem.school_grade)?View.GONE:View.VISIBLE);
				// The separator shows only when both grade and course name are non-empty. Grade
				// "G3" with an empty course name hides it, while the grade text stays visible.
				view1.setVisibility(TextUtils.isEmpty(listMoreItem.school_grade) || TextUtils.isEmpty(listMoreItem.course_name)?View.GONE:View.VISIBLE);
				number.setText(listMoreItem.hits);
				// video_duration must be non-null here, because toString is called on it directly.
				time.setText(listMoreItem.video_duration.toString());
				time.setVisibility(View.GONE);
				like.setText(listMoreItem.likes);
				// The delete button follows the current edit mode each time a row is bound.
				if(isEdit){
					delete.setVisibility(View.VISIBLE);
				}else{
					delete.setVisibility(View.GONE);
				}
				
				// The tag is reset on every bind because a recycled view may still carry a
				// different item.
				delete.setTag(listMoreItem);
			}
			
		}
		
	}
	
	
	/**
	 * Starts the list with no extras; the first page comes from the list's refresh callback.
	 */
	public static void launch(Activity activity){
        Intent it = new Intent(activity,VideoCoursewareFavoritesActivity.class);
        activity.startActivity(it);
    }


}
