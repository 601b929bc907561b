/*
 * Shows one video's details, fetched by the id passed in the launching Intent, and handles play,
 * like, favorite and share actions. onCreate binds the views and sends a detail request, and
 * onEventRunEnd routes each reply by its event code. setValuesToView fills the screen from the
 * detail reply and stores the video id, video path and picture on view tags that onClick reads
 * later. A like reply triggers a new detail request so the like count, heart and avatars update,
 * while a favorite reply only swaps the star icon. The action views get their tags only in
 * setValuesToView, so clicks before the first detail reply read null tags.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.ShareDialog;
import com.garbenor.fangli.modle.Http_VideoCollection;
import com.garbenor.fangli.modle.Http_VideoLike;
import com.garbenor.fangli.modle.Http_video_detail;
import com.garbenor.fangli.modle.Http_video_detail_item;
import com.garbenor.fangli.modle.Http_video_detail_like_user;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fanglijy.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 视频详情界面
 *
 */
@SuppressLint("SimpleDateFormat")
public class VideoDetailActivity extends FLBaseActivity implements View.OnClickListener{
	
	private ImageView video_icon_iv,video_play_iv,video_like_iv,video_collection_iv,video_share_iv;
	private TextView video_detail_name,video_play_num,video_long_time,video_update_time,video_detail_content,video_share_tv;
	/**
	 * Formats the update time as year-month-day for video_update_time.
	 */
	private SimpleDateFormat  dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Eight avatar slots that show the first eight users from like_list.
	 */
	private CircleImageView img_praise_1,img_praise_2,img_praise_3,img_praise_4,img_praise_5,img_praise_6,img_praise_7,img_praise_8;
	private TextView tex_prices;
	/**
	 * Set to true by the first like reply and never reset. After that, detail refreshes leave the
	 * play-count text as it was first shown.
	 */
	private boolean isPlay = false;
	/**
	 * Taken from the launching Intent and reused to fetch the details again after a like reply.
	 */
	private String currentVideoID;//该视频的ID
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// A detail reply fills every view through setValuesToView, both for the first load and for
		// the refetch after a like.
		if(event.getEventCode() == FLEventCode.HTTP_GetVideoDetail){
			if(event.isSuccess()){
				Http_video_detail mVideo_detail = (Http_video_detail) event.getReturnParamAtIndex(0);
				setValuesToView(mVideo_detail);
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_VideoLike){
			if(event.isSuccess()){
				Http_VideoLike mHttp_VideoLike = (Http_VideoLike) event.getReturnParamAtIndex(0);
				// An is_like of 0 shows the unlike toast, and any other value shows the thanks
				// toast.
				if(mHttp_VideoLike.is_like == 0){
					Toast.makeText(this, "取消喜欢", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "感谢喜欢", Toast.LENGTH_SHORT).show();
				}
				pushEvent(FLEventCode.HTTP_GetVideoDetail, currentVideoID);//视频喜欢后重新获取到详细信息
				// Setting isPlay before the refetch reply arrives makes setValuesToView skip
				// rewriting the play count.
				isPlay = true;
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_CollectionVideoCourse){
			if(event.isSuccess()){
				Http_VideoCollection mVideoCollection = (Http_VideoCollection) event.getReturnParamAtIndex(0);
				if(mVideoCollection.state == 2){
					// For collection, state 2 means the video was removed from favorites. The star
					// icon is set directly here, with no refetch.
					video_collection_iv.setImageBitmap(UtilMethod.readBitMap(VideoDetailActivity.this, R.drawable.star_up));
					Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
				}else{
					// Any state other than 2 is treated as added and shows the filled star.
					video_collection_iv.setImageBitmap(UtilMethod.readBitMap(VideoDetailActivity.this, R.drawable.star_down));
					Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because its findViewById calls look views up in
		// this layout.
		setContentView(R.layout.activity_videodetail);
		initView();
		// The key matches the one written by launch. getExtras is dereferenced directly, so the
		// Intent must carry extras.
		currentVideoID = getIntent().getExtras().getString("coursewareid");
		pushEvent(FLEventCode.HTTP_GetVideoDetail, currentVideoID);
	}
	private void initView() {
		// The activity is passed as the click listener, and its title_left_iv case closes the
		// screen.
		initFLTitleView(R.drawable.nav_image_back,-1,-1,R.string.videocourseware_detail,this);
		Toast.makeText(this, "视频播放会产生流量,建议wifi环境下观看", Toast.LENGTH_SHORT).show();
		video_icon_iv = (ImageView) findViewById(R.id.video_icon_iv);
		video_play_iv = (ImageView) findViewById(R.id.video_play_iv);
		video_like_iv = (ImageView) findViewById(R.id.video_like_iv);
		video_collection_iv = (ImageView) findViewById(R.id.video_collection_iv);
		video_share_iv = (ImageView) findViewById(R.id.video_share_iv);
		video_detail_name = (TextView) findViewById(R.id.video_detail_name);
		video_play_num = (TextView) findViewById(R.id.video_play_num);
		video_long_time = (TextView) findViewById(R.id.video_long_time);
		video_update_time = (TextView) findViewById(R.id.video_update_time);
		tex_prices = (TextView) findViewById(R.id.tex_prices);
		video_share_tv = (TextView) findViewById(R.id.video_share_tv);
		video_detail_content = (TextView) findViewById(R.id.video_detail_content);
		img_praise_1 = (CircleImageView) findViewById(R.id.img_praise_1);
		img_praise_2 = (CircleImageView) findViewById(R.id.img_praise_2);
		img_praise_3 = (CircleImageView) findViewById(R.id.img_praise_3);
		img_praise_4 = (CircleImageView) findViewById(R.id.img_praise_4);
		img_praise_5 = (CircleImageView) findViewById(R.id.img_praise_5);
		img_praise_6 = (CircleImageView) findViewById(R.id.img_praise_6);
		img_praise_7 = (CircleImageView) findViewById(R.id.img_praise_7);
		img_praise_8 = (CircleImageView) findViewById(R.id.img_praise_8);
		// Many of these views are registered, but only the play, like, favorite, share, avatar and
		// back ids have cases in onClick; the rest reach default and do nothing.
		video_icon_iv.setOnClickListener(this);
		video_play_iv.setOnClickListener(this);
		video_like_iv.setOnClickListener(this);
		video_collection_iv.setOnClickListener(this);
		video_detail_name.setOnClickListener(this);
		video_play_num.setOnClickListener(this);
		video_long_time.setOnClickListener(this);
		video_update_time.setOnClickListener(this);
		tex_prices.setOnClickListener(this);
		video_collection_iv.setOnClickListener(this);
		video_share_tv.setOnClickListener(this);
		video_share_iv.setOnClickListener(this);
		video_detail_content.setOnClickListener(this);
		img_praise_1.setOnClickListener(this);
		img_praise_2.setOnClickListener(this);
		img_praise_3.setOnClickListener(this);
		img_praise_4.setOnClickListener(this);
		img_praise_5.setOnClickListener(this);
		img_praise_6.setOnClickListener(this);
		img_praise_7.setOnClickListener(this);
		img_praise_8.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.video_play_iv:    			//视频播放
			// The tag holds the video path that setValuesToView stored, and it is passed on to the
			// player screen.
			String videoPath = (String) v.getTag();
			VideoPlayActivity.launch(VideoDetailActivity.this, videoPath);
			break;
		case R.id.img_praise_1:
		case R.id.img_praise_2:
		case R.id.img_praise_3:
		case R.id.img_praise_4:
		case R.id.img_praise_5:
		case R.id.img_praise_6:
		case R.id.img_praise_7:
		case R.id.img_praise_8:
			String tag = (String) v.getTag();
			break;
		case R.id.video_like_iv:       			//视频喜欢
			// Like and favorite both read the video id that setValuesToView stored on the view.
			String likeVideoID = (String) v.getTag();
			pushEvent(FLEventCode.HTTP_VideoLike, likeVideoID);
			break;
		case R.id.video_collection_iv:         //收藏
			String collectionVideoID = (String) v.getTag();
			pushEvent(FLEventCode.HTTP_CollectionVideoCourse, collectionVideoID);
			
			break;
		case R.id.video_share_tv:
		case R.id.video_share_iv:
			// The share views carry the picture value as their tag, and no dialog opens while that
			// tag is still null.
			Object obj = v.getTag();
			if(obj != null){
				new ShareDialog(this).show((String)obj,getString(R.string.videocourseware_share_txt));
			}
			break;
		case R.id.title_left_iv:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Stores the id under "coursewareid", the key onCreate reads back.
	 */
	public static void launch(Activity activity,String coursewareid){
        Intent it =new Intent(activity,VideoDetailActivity.class);
        it.putExtra("coursewareid", coursewareid);
        activity.startActivity(it);
       
    }
	private void setValuesToView(Http_video_detail video_detail){
		Http_video_detail_item video_detail_item = video_detail.courseware;
		// The play view keeps the video path so a click can start playback without another
		// request.
		video_play_iv.setTag(video_detail_item.video);
		XApplication.setBitmapEx(video_icon_iv, video_detail_item.pic, R.drawable.chat_img);
		video_detail_name.setText(video_detail_item.name);
		// The play count is written only before the first like reply, as isPlay controls.
		if(!isPlay){
			video_play_num.setText(new StringBuilder(String.valueOf(video_detail_item.hits)).append(getString(R.string.video_detail_play)));
		}
		// All avatars and the like count start hidden, so a refetch with fewer likers leaves no
		// old faces from the earlier reply.
		tex_prices.setVisibility(View.GONE);
		img_praise_1.setVisibility(View.GONE);
		img_praise_2.setVisibility(View.GONE);
		img_praise_3.setVisibility(View.GONE);
		img_praise_4.setVisibility(View.GONE);
		img_praise_5.setVisibility(View.GONE);
		img_praise_6.setVisibility(View.GONE);
		img_praise_7.setVisibility(View.GONE);
		img_praise_8.setVisibility(View.GONE);
		// likes must be non-null, because equals is called on it before the list checks.
		if(!video_detail_item.likes.equals("0") && video_detail_item.like_list != null && video_detail_item.like_list.size()!=0){ //数量为"0"的时候或 喜欢 的数据列表个数不大于零时都不显示任何的头像
			tex_prices.setVisibility(View.VISIBLE);			
			int i = 0;
			// The user at index i fills slot i+1 and tags it with that user's id. With 3 likers,
			// slots 1–3 show and 4–8 stay hidden; entries past the eighth are skipped.
			for(Http_video_detail_like_user like_user :video_detail_item.like_list){
				if(i==0){
					img_praise_1.setVisibility(View.VISIBLE);
					XApplication.setBitmapEx(img_praise_1, like_user.avatar, R.drawable.default_user_icon);
					img_praise_1.setTag(like_user.user_id);
				}
				if(i==1){
					img_praise_2.setVisibility(View.VISIBLE);
					XApplication.setBitmapEx(img_praise_2, like_user.avatar, R.drawable.default_user_icon);
					img_praise_2.setTag(like_user.user_id);
				}
				if(i==2){
					img_praise_3.setVisibility(View.VISIBLE);
					XApplication.setBitmapEx(img_praise_3, like_user.avatar, R.drawable.default_user_icon);
					img_praise_3.setTag(like_user.user_id);
				}
				if(i==3){
					img_praise_4.setVisibility(View.VISIBLE);
					XApplication.setBitmapEx(img_praise_4, like_user.avatar, R.drawable.default_user_icon);
					img_praise_4.setTag(like_user.user_id);
				}
				if(i==4){
					img_praise_5.setVisibility(View.VISIBLE);
					XApplication.setBitmapEx(img_praise_5, like_user.avatar, R.drawable.default_user_icon);
					img_praise_5.setTag(like_user.user_id);
				}
				if(i==5){
					img_praise_6.setVisibility(View.VISIBLE);
					XApplication.setBitmapEx(img_praise_6, like_user.avatar, R.drawable.default_user_icon);
					img_praise_6.setTag(like_user.user_id);
				}
				if(i==6){
					img_praise_7.setVisibility(View.VISIBLE);
					XApplication.setBitmapEx(img_praise_7, like_user.avatar, R.drawable.default_user_icon);
					img_praise_7.setTag(like_user.user_id);
				}
				if(i==7){
					img_praise_8.setVisibility(View.VISIBLE);
					XApplication.setBitmapEx(img_praise_8, like_user.avatar, R.drawable.default_user_icon);
					img_praise_8.setTag(like_user.user_id);
				}
				i++;
			}
		}
		video_long_time.setText(video_detail_item.video_duration);
		// time holds seconds, and multiplying by 1000 gives the milliseconds Date expects; "1500"
		// becomes 1500000. A non-numeric value makes parseLong throw.
		video_update_time.setText(new StringBuilder(String.valueOf(getString(R.string.video_detail_update_time))).
				append(dateFormat.format(new Date(Long.parseLong(video_detail_item.time)*1000))));
		
		// The like count text is set here even when the earlier check left the view hidden.
		tex_prices.setText(video_detail_item.likes);
		
		String class_name = "";
		// The literal string "null" is treated like an empty class name, so neither prints in the
		// category line.
		if(!"null".equals(video_detail_item.class_name) && !TextUtils.isEmpty(video_detail_item.class_name)){
			class_name = video_detail_item.class_name;
		}
		
		// Builds grade, course and class on one line, then the source, a blank line and the
		// summary, each after its label.
		video_detail_content.setText(new StringBuilder(String.valueOf(getString(R.string.video_detail_assort))).
				append(video_detail_item.school_grade).append(" | ").
				append(video_detail_item.course_name).append(" | ").
				append(class_name).
				append("\n").
				append(getString(R.string.video_detail_school)).
				append(video_detail_item.video_from).
				append("\n").
				append("\n").
				append(getString(R.string.video_detail_abstract)).append(video_detail_item.knowledge));
		
		// Like and favorite clicks send this id; the favorite list's delete sends an item id with
		// the same event.
		video_like_iv.setTag(video_detail_item.id);
		video_collection_iv.setTag(video_detail_item.id);
		
		//is_like 0 不喜欢 ,1 喜欢
		if(Integer.parseInt(video_detail_item.is_like) == 0 ){
			
			// is_like must parse as an integer, or parseInt throws. 0 shows the empty heart, and
			// any other number shows the filled one.
			video_like_iv.setImageBitmap(UtilMethod.readBitMap(VideoDetailActivity.this, R.drawable.love_up));
		}else{
			
			video_like_iv.setImageBitmap(UtilMethod.readBitMap(VideoDetailActivity.this, R.drawable.love_down));
		}
		
		//is_store 0 未收藏 1 收藏
		if(Integer.parseInt(video_detail_item.is_store) == 0 ){
			
			// is_store works the same way: 0 shows the empty star, and any other integer shows the
			// filled star.
			video_collection_iv.setImageBitmap(UtilMethod.readBitMap(VideoDetailActivity.this, R.drawable.star_up));
		}else{
			
			video_collection_iv.setImageBitmap(UtilMethod.readBitMap(VideoDetailActivity.this, R.drawable.star_down));
		}
		
		// Both share views carry the picture value, which onClick passes to ShareDialog with the
		// share text.
		video_share_iv.setTag(video_detail_item.pic);
		video_share_tv.setTag(video_detail_item.pic);
	}
	
}
