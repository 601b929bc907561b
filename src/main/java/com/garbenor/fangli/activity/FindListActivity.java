/*
 * Shows a pull-to-refresh list of posts ("moments") for one circle, picked by the "infor" intent
 * extra, under a header with the circle's icon, intro and counts. Loads are sent as
 * FLEventCode.HTTP_GetCircle events through pushEvent, and results come back in onEventRunEnd,
 * which fills FindlistAdapter. Each row's HolederView tags its views with the row's item, so the
 * activity's shared onClick and onLongClick know which post was touched. Like and delete requests
 * likewise go out as events, and the list is rebuilt locally from their replies. showDeleteDialog
 * depends on findNew_Item having been set by the click that opened it.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.adapter.FindListItemPhotoAdapter;
import com.garbenor.fangli.modle.HttpUtil_Big_Small_Pic;
import com.garbenor.fangli.modle.Http_FindNew;
import com.garbenor.fangli.modle.Http_FindNew_Item;
import com.garbenor.fangli.modle.Http_FindNew_Item_praise_item;
import com.garbenor.fangli.modle.User;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fangli.view.GridViewEx;
import com.garbenor.fangli.view.PullDownListView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;

public class FindListActivity extends FLBaseActivity implements View.OnClickListener ,PullDownListView.OnRefreshListioner,View.OnLongClickListener{

	/**
	 * Holds the rows shown; its list is the one onEventRunEnd copies and rebuilds for like and
	 * delete replies.
	 */
	private FindlistAdapter adapter;
	/**
	 * Last successful HTTP_GetCircle reply; its offset is the start position onLoadMore asks for
	 * next.
	 */
	private Http_FindNew findNew;
	/**
	 * When true, the next onResume reloads the first page and clears the flag, so the reload
	 * happens only once per set.
	 */
	public static boolean isPostFind = false;
	private String infor;
	private LayoutInflater layoutInflater;
	private View specialView;
	private PullDownListView pullDownListView;
	/**
	 * The item behind the last row view clicked; showDeleteDialog's confirm button deletes this
	 * item.
	 */
	private Http_FindNew_Item findNew_Item;
	private ListView findListView;
	private TextView member;
	private TextView comment;
	private TextView intro;
	private ImageView avatar;
	/**
	 * Mirrors the footer's load-more state so like and delete handling can restore it after
	 * rebuilding the list.
	 */
	private boolean isHasMore = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", this.getClass().getName());
		context = this;
		setContentView(R.layout.activity_find_list);
		infor = getIntent().getStringExtra("infor");
		// "1" and "2" pick their own title, and any other value, including a missing extra (null),
		// falls to the grade title; the header icon below uses the same three cases.
		if("1".equals(infor)){
			initFLTitleView(R.drawable.nav_image_back, R.drawable.nav_btn_write, -1, R.string.stronghold, this);
		}else if("2".equals(infor)){
			initFLTitleView(R.drawable.nav_image_back, R.drawable.nav_btn_write, -1, R.string.friends_date, this);
		}else{
			initFLTitleView(R.drawable.nav_image_back, R.drawable.nav_btn_write, -1, R.string.the_grade, this);
		}
		
		pullDownListView = (PullDownListView) findViewById(R.id.find_list);
		pullDownListView.setRefreshListioner(this);
		pullDownListView.setMore(false);
		isHasMore = false;
		findListView = pullDownListView.mListView;
		
		layoutInflater = getLayoutInflater();
		specialView = layoutInflater.inflate(R.layout.forumclub, null);
		avatar = (ImageView) specialView.findViewById(R.id.avatar);
		
		if("1".equals(infor)){
			avatar.setBackgroundResource(R.drawable.icon_dabenying);
		}else if("2".equals(infor)){
			avatar.setBackgroundResource(R.drawable.icon_haoyoubang);
		}else{
			avatar.setBackgroundResource(R.drawable.the_same_grade);
		}
		
		intro = (TextView) specialView.findViewById(R.id.intro);
		member = (TextView) specialView.findViewById(R.id.member);
		comment = (TextView) specialView.findViewById(R.id.comment);
		// The header is added before setAdapter, which older ListView versions require; it scrolls
		// with the rows but is not part of the adapter's data.
		findListView.addHeaderView(specialView);
		
		adapter = new FindlistAdapter(context, new ArrayList<Http_FindNew_Item>());
		findListView.setAdapter(adapter);
		
		// Starts the first load (offset 0, 20 items) right away, so the list fills without a pull.
		onRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isPostFind){
			// Reloads from offset 0, so the new data replaces the whole list rather than
			// appending.
			pushEvent(FLEventCode.HTTP_GetCircle, infor,0,20);
			isPostFind = false;
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Both indicators are stopped for every finished event, whatever its code or outcome, so a
		// failed request never leaves a spinner running.
		pullDownListView.onRefreshComplete();
		pullDownListView.onLoadMoreComplete();
		int eventCode = event.getEventCode();
		if (eventCode == FLEventCode.HTTP_GetCircle) {
			if(event.isSuccess()){
				findNew = (Http_FindNew) event.getReturnParamAtIndex(0);
				ArrayList<Http_FindNew_Item> findNew_Items = findNew.items;
				if(findNew.hasmore){
					pullDownListView.setMore(true);
					isHasMore = true;
				}else{
					pullDownListView.setMore(false);
					isHasMore = false;
				}
				// An offset of 0 or 1 is taken as a first page and replaces the rows; any larger
				// offset is a later page and is appended, e.g. offset 20 adds to the 20 rows
				// already shown.
				if(findNew.offset == 1 || findNew.offset == 0){
					adapter.replaceData(findNew_Items);
				}else{
					adapter.addData(findNew_Items);
				}
				// Refreshes the header from the same reply before the list redraws.
				Update();
				adapter.notifyDataSetChanged();
			}else{
				mToastManager.show(R.string.error);
			}
		}else if(eventCode == FLEventCode.HTTP_PraiseMoments) {
			if(event.isSuccess()){
				String moment_id = (String)event.getParamAtIndex(0);
				int status = (Integer)event.getReturnParamAtIndex(0);
				int praiseNum = (Integer)event.getReturnParamAtIndex(1);
				// Works on a copy because replaceData clears the adapter's own list before adding;
				// passing adapter.findNew_Items itself would clear it and leave the list empty.
				ArrayList<Http_FindNew_Item> list = new ArrayList<Http_FindNew_Item>();
				list.addAll(adapter.findNew_Items);
				User loUser = FLApplication.getLocalUser();
				for(Http_FindNew_Item item : list){
					if(item.id.equals(moment_id)){
						item.praise_num = String.valueOf(praiseNum);
						// Status 1 means the post is now liked; any other status is handled as an
						// unlike.
						if(status == 1){
							item.ispraise = true;
							mToastManager.show(R.string.good_ok);
							if(item.praise_list==null)
								item.praise_list = new ArrayList<Http_FindNew_Item_praise_item>();
							Http_FindNew_Item_praise_item praisetells = new Http_FindNew_Item_praise_item(loUser.getUserid(), loUser.getNickName(), loUser.getAvatar_thumb());
							// Inserted at index 0 so the current user's avatar takes the first of
							// the six like slots at once.
							item.praise_list.add(0, praisetells);
						}else{
							item.ispraise = false;
							mToastManager.show(R.string.no_good_ok);
							// Removes only the first entry with the current user's id; the break
							// right after the removal stops the loop before the iterator can throw
							// ConcurrentModificationException.
							for(Http_FindNew_Item_praise_item praise : item.praise_list){
								if(praise.user_id.equals(loUser.getUserid())){
									item.praise_list.remove(praise);
									break;
								}
							}
						}
						// Only one post can match the id, so the search stops here.
						break;
					}
				}
				adapter.replaceData(list);
				// Restores the load-more footer from the last page reply, since a like changes
				// nothing about paging.
				pullDownListView.setMore(isHasMore);
				adapter.notifyDataSetChanged();
			}else{
				mToastManager.show(R.string.error);
			}
		}else if(eventCode == FLEventCode.HTTP_DeleteMood){
			if(event.isSuccess()){
				String moment_id = (String)event.getParamAtIndex(0);
				ArrayList<Http_FindNew_Item> list = new ArrayList<Http_FindNew_Item>();
				list.addAll(adapter.findNew_Items);
				for(Http_FindNew_Item item : list){
					if(item.id.equals(moment_id)){
						// Removing inside a for-each is only safe because the break follows at
						// once; another iteration would throw ConcurrentModificationException.
						list.remove(item);
						break;
					}
				}
				adapter.replaceData(list);
				pullDownListView.setMore(isHasMore);
				adapter.notifyDataSetChanged();
			}else{
				mToastManager.show(R.string.error);
			}
		}
	}
	/**
	 * Copies the header fields from findNew, skipping empty ones, so a reply without a field keeps
	 * the text or image already shown.
	 */
	private void Update() {
		if(!UtilMethod.isNull(findNew.intro_image))
			XApplication.displayImage(avatar, findNew.intro_image,R.drawable.default_user_icon);
		if(!UtilMethod.isNull(findNew.intro_type))
			intro.setText(findNew.intro_type);
		if(!UtilMethod.isNull(findNew.total_user))
			member.setText(findNew.total_user);
		if(!UtilMethod.isNull(findNew.total_mood))
			comment.setText(findNew.total_mood);

	}

	@Override
	public void onClick(View v) {
		// Row views reach this method with their Http_FindNew_Item in the view tag, which
		// HolederView.setValue sets on every bind.
		switch (v.getId()) {

		case R.id.title_left_iv:// 返回
			finish();
			break;
		case R.id.right:// 添加
			// Opens the editor for a new post in this same circle.
			CircleEditMoodActivity.launch(this,infor);
			break;
		case R.id.avatar:
			findNew_Item = (Http_FindNew_Item) v.getTag();
			CircleHomePageActivity.launch(this,findNew_Item.user_id);
			break;
		case R.id.relativeLayout1:
			findNew_Item = (Http_FindNew_Item) v.getTag();
			CircleMoodDetailsActivity.launch(this,findNew_Item.id, false);
			break;
			//点赞
		case R.id.praise:
			findNew_Item = (Http_FindNew_Item) v.getTag();
			pushEvent(FLEventCode.HTTP_PraiseMoments, findNew_Item.id);
			break;
		case R.id.text:
		case R.id.comment:
			findNew_Item = (Http_FindNew_Item) v.getTag();
			CircleMoodDetailsActivity.launch(this, findNew_Item.id, false);
			break;
		// The item is stored before the dialog opens because the dialog's button reads
		// findNew_Item later.
		case R.id.delete:
			findNew_Item = (Http_FindNew_Item) v.getTag();
			showDeleteDialog();
			break;
		case R.id.tex_prices:
			findNew_Item = (Http_FindNew_Item) v.getTag();
			CommendlistActivity.launch(this, findNew_Item.id);
			break;
		// These six like avatars carry a praise entry in their tag, not a post, so they open that
		// user's page.
		case R.id.img_praise_1 :// 图片
		case R.id.img_praise_2 :// 图片
		case R.id.img_praise_3 :// 图片
		case R.id.img_praise_4 :// 图片
		case R.id.img_praise_5 :// 图片
		case R.id.img_praise_6 :// 图片
			Http_FindNew_Item_praise_item item_ = (Http_FindNew_Item_praise_item) v.getTag();
			CircleHomePageActivity.launch(this,item_.user_id);
			break;
		}
	}
	/**
	 * Asks before deleting. The negative button carries the confirm text and sends HTTP_DeleteMood
	 * for findNew_Item, while the positive button carries the cancel text and just closes the
	 * dialog.
	 */
	private void showDeleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.delete_mood))
		.setNegativeButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				pushEvent(FLEventCode.HTTP_DeleteMood, findNew_Item.id);
			}
		}).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	 
	/**
	 * Adapter over a list it owns. replaceData and addData change that list in place, and the
	 * caller must call notifyDataSetChanged afterwards.
	 */
	public class FindlistAdapter extends BaseAdapter{
		
		Context context;
		
		FindlistAdapter(Context context,ArrayList<Http_FindNew_Item> findNew_Items) {
			super();
			this.context = context;
			this.findNew_Items = findNew_Items;
		}
		ArrayList<Http_FindNew_Item> findNew_Items;
		
		/**
		 * Clears first, then copies, so the argument must never be this adapter's own list, or
		 * nothing would be left to copy.
		 */
		void replaceData(ArrayList<Http_FindNew_Item> findNew_Items) {
			this.findNew_Items.clear();
			this.findNew_Items.addAll(findNew_Items);
		}
		
		void addData(ArrayList<Http_FindNew_Item> findNew_Items) {
			this.findNew_Items.addAll(findNew_Items);
		}
		
		@Override
		public int getCount() {
			return findNew_Items.size();
		}
		@Override
		public Object getItem(int position) {
			return findNew_Items.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids describe places in the list, not posts.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			HolederView holedeView = null;
			// New row views get a holder stored in their tag; recycled views reuse it, so the
			// listeners set in the holder's constructor are attached only once per view.
			if (convertView == null) {
				convertView = LayoutInflater.from(FindListActivity.this).inflate(R.layout.adapter_findlist, null);
				holedeView = new HolederView(convertView);
				convertView.setTag(holedeView);
			} else {
				holedeView = (HolederView) convertView.getTag();
			}
			
			holedeView.setValue((Http_FindNew_Item)getItem(position)); 
			return convertView;
		}
		 
		 
	}
	/**
	 * Binds one row view to a post. It also handles the expand/collapse toggle ("show") itself,
	 * and posts itself to textAll to find out whether the toggle is needed.
	 */
	class HolederView implements Runnable,View.OnClickListener{
		private CircleImageView		 avatar;
		private TextView nikname;
		private TextView time;
		private TextView grade_p;
		private TextView text;
		private TextView textAll;
		private TextView show;
		private TextView support;
		private TextView comment;
		private TextView tex_prices;
		private GridViewEx gvimage;
		private TextView deleteTV;
		private RelativeLayout relativeLayout1;
		/**
		 * True means collapsed: text is shown and the toggle reads all_text. False means textAll
		 * is shown and the toggle reads retract_text.
		 */
		private boolean flag = true;
		private ImageView praise_iv1;
		private ImageView praise_iv2;
		private ImageView praise_iv3;
		private ImageView praise_iv4;
		private ImageView praise_iv5;
		private ImageView praise_iv6;
		@SuppressWarnings("deprecation")
		public HolederView(View view) {
			avatar = (CircleImageView) view.findViewById(R.id.avatar);		
			nikname= (TextView) view.findViewById(R.id.nikname);
			time = (TextView) view.findViewById(R.id.time);
			grade_p = (TextView) view.findViewById(R.id.grade_p);				
			text = (TextView) view.findViewById(R.id.text);
			textAll =  (TextView) view.findViewById(R.id.textAll);
			show = (TextView) view.findViewById(R.id.show);
			support = (TextView) view.findViewById(R.id.praise);
			comment = (TextView) view.findViewById(R.id.comment);
			gvimage = (GridViewEx) view.findViewById(R.id.gvimage);
			tex_prices = (TextView) view.findViewById(R.id.tex_prices);
			deleteTV = (TextView) view.findViewById(R.id.delete);
			relativeLayout1 = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
			praise_iv1 = (ImageView) view.findViewById(R.id.img_praise_1);
			praise_iv2 = (ImageView) view.findViewById(R.id.img_praise_2);
			praise_iv3 = (ImageView) view.findViewById(R.id.img_praise_3);
			praise_iv4 = (ImageView) view.findViewById(R.id.img_praise_4);
			praise_iv5 = (ImageView) view.findViewById(R.id.img_praise_5);
			praise_iv6 = (ImageView) view.findViewById(R.id.img_praise_6);
			// Most row views report clicks to the activity, which reads the post from the view
			// tag; only "show" is handled by this holder.
			avatar.setOnClickListener(FindListActivity.this);
			support.setOnClickListener(FindListActivity.this);
			comment.setOnClickListener(FindListActivity.this);
			deleteTV.setOnClickListener(FindListActivity.this);
			tex_prices.setOnClickListener(FindListActivity.this);
			relativeLayout1.setOnClickListener(FindListActivity.this);
			text.setOnClickListener(FindListActivity.this);
			text.setOnLongClickListener(FindListActivity.this);
			textAll.setOnLongClickListener(FindListActivity.this);
			show.setOnClickListener(this);
		}
		public void setValue(Http_FindNew_Item item){
			 
			XApplication.displayImage(avatar, item.avatar_thumb,R.drawable.default_user_icon);
			// Tags are set again on each bind because a recycled view still carries the previous
			// row's item.
			avatar.setTag(item);
			support.setTag(item);
			comment.setTag(item);
			deleteTV.setTag(item);
			tex_prices.setTag(item);
			relativeLayout1.setTag(item);
			text.setTag(item);
			textAll.setTag(item);
			// The delete button appears only on the current user's own posts.
			if(item.user_id.equals(FLApplication.getLocalUser().getUserid())){
				deleteTV.setVisibility(View.VISIBLE);
				deleteTV.setTag(item);
			}else{
				deleteTV.setVisibility(View.GONE);
			}
			// Cleared first so a recycled row never keeps the previous nickname when this item has
			// none.
			nikname.setText("");
			if(!UtilMethod.isNull(item.nickname))
				 nikname.setText(item.nickname); 
			//性别
			Drawable drawable;
			// Gender "2" shows the woman icon, "1" the man icon and "0" no icon. Any other value,
			// or null, shows no icon.
			nikname.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
			if(item.gender!=null)
				if("2".equals(item.gender)){
					drawable = getResources().getDrawable(R.drawable.woman);
					nikname.setCompoundDrawablesWithIntrinsicBounds(null, null,drawable,null);
				}else if("1".equals(item.gender)){
					drawable = getResources().getDrawable(R.drawable.man);
					nikname.setCompoundDrawablesWithIntrinsicBounds(null, null,drawable,null);
				}else if("0".equals(item.gender)){
					nikname.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
				}
			// Both views get the full content and are made visible so textAll can be laid out and
			// measured; run() then hides textAll and resets the toggle to collapsed.
			if(item.content != null){
				text.setText(ExpressionCoding.spanMessage(context, item.content == null ? "" : item.content, 0.6f, 0));
				textAll.setText(ExpressionCoding.spanMessage(context, item.content == null ? "" : item.content, 0.6f, 0));
				text.setVisibility(View.VISIBLE);
				textAll.setVisibility(View.VISIBLE);
				show.setText(R.string.all_text);
				flag = true;
				textAll.post(this);
			}else{
				text.setVisibility(View.GONE);
				textAll.setVisibility(View.GONE);
			}
			//时间
			if(!"5".equals(infor)){
				if(!UtilMethod.isNull(item.time)){
					time.setText(new StringBuilder(String.valueOf(item.school_grade)).append(" ").append(FLUtils.getTimeShow(Long.parseLong(item.time),false)).toString());
				}
				
			}
			else if(!UtilMethod.isNull(item.time))
				time.setText(new StringBuilder(String.valueOf(item.mood_grade)).append(" ").append((FLUtils.getTimeShow(Long.parseLong(item.time),false))).toString());
			// The like count is written from praise_num as a string; the visibility of this view
			// is decided later in setCommentIcon.
			if(!UtilMethod.isNull(String.valueOf(item.praise_num)))
				tex_prices.setText(String.valueOf(item.praise_num));
			//点赞
			support.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(item.ispraise?R.drawable.praise_ed:R.drawable.praise),null, null, null);
			// The icon and the label both follow ispraise, which the like reply handling in
			// onEventRunEnd updates.
			support.setText(item.ispraise?getString(R.string.praise_ed) : getString(R.string.praise));
			//评论
			if(!"0".equals(item.comm_num))
				comment.setText(String.valueOf(item.comm_num));
			else{
				// A comment count of exactly "0" shows the comment label instead of a number.
				comment.setText(R.string.pinglun);
			}
 
			grade_p.setText("");
			// Shows only the province abbreviation, but only when school_grade is also present.
			if(item.province_abbr!=null && item.school_grade!=null){
				 String gradename = item.province_abbr;
				 grade_p.setText(getString(R.string.laizi)+"  "+gradename);
			} 
			//图片
			setCirclePhotoAdapter(item);
			//点赞小图标
			setCommentIcon(item);
		}
		//点赞小图标
		private void setCommentIcon(Http_FindNew_Item item) {
			
			// With likes, all six avatar slots are hidden first, because a recycled row may still
			// show avatars from an earlier post, and then the first likers fill them in order.
			if(item.praise_list != null && item.praise_list.size() > 0){
				tex_prices.setVisibility(View.VISIBLE);
				//先全部隐藏
				praise_iv1.setVisibility(View.GONE);
				praise_iv2.setVisibility(View.GONE);
				praise_iv3.setVisibility(View.GONE);
				praise_iv4.setVisibility(View.GONE);
				praise_iv5.setVisibility(View.GONE);
				praise_iv6.setVisibility(View.GONE);
				
				int i = 0;
				// With more than six likers, entries 0–5 fill the slots, entry 6 hits the default
				// case, and the i > 5 check then returns, so the loop never reaches an eighth
				// entry.
				for(Http_FindNew_Item_praise_item item_item : item.praise_list){
					switch (i) {
					case 0:
						praise_iv1.setVisibility(View.VISIBLE);
						praise_iv1.setTag(item_item);
						praise_iv1.setOnClickListener(FindListActivity.this);
						FLApplication.displayImage(praise_iv1, item_item.avatar_thumb,R.drawable.default_user_icon);
						break;
					case 1:
						praise_iv2.setVisibility(View.VISIBLE);
						praise_iv2.setTag(item_item);
						praise_iv2.setOnClickListener(FindListActivity.this);
						FLApplication.displayImage(praise_iv2, item_item.avatar_thumb,R.drawable.default_user_icon);
						break;
					case 2:
						praise_iv3.setVisibility(View.VISIBLE);
						praise_iv3.setTag(item_item);
						praise_iv3.setOnClickListener(FindListActivity.this);
						FLApplication.displayImage(praise_iv3, item_item.avatar_thumb,R.drawable.default_user_icon);
						break;
					case 3:
						praise_iv4.setVisibility(View.VISIBLE);
						praise_iv4.setTag(item_item);
						praise_iv4.setOnClickListener(FindListActivity.this);
						FLApplication.displayImage(praise_iv4, item_item.avatar_thumb,R.drawable.default_user_icon);
						break;
					case 4:
						praise_iv5.setVisibility(View.VISIBLE);
						praise_iv5.setTag(item_item);
						praise_iv5.setOnClickListener(FindListActivity.this);
						FLApplication.displayImage(praise_iv5, item_item.avatar_thumb,R.drawable.default_user_icon);
						break;
					case 5:
						praise_iv6.setVisibility(View.VISIBLE);
						praise_iv6.setTag(item_item);
						praise_iv6.setOnClickListener(FindListActivity.this);
						FLApplication.displayImage(praise_iv6, item_item.avatar_thumb,R.drawable.default_user_icon);
						break;

					default:
						break;
					}
					if(i > 5){
						return;
					}
					i++;
				}
				
			}else{
				tex_prices.setVisibility(View.GONE);
				praise_iv1.setVisibility(View.GONE);
				praise_iv2.setVisibility(View.GONE);
				praise_iv3.setVisibility(View.GONE);
				praise_iv4.setVisibility(View.GONE);
				praise_iv5.setVisibility(View.GONE);
				praise_iv6.setVisibility(View.GONE);
			}
		}
		/**
		 * A new photo adapter is made on each bind, so a recycled grid always shows this post's
		 * pictures.
		 */
		private void setCirclePhotoAdapter(final Http_FindNew_Item item) {
			if(item.pic_items!=null && item.pic_items.size()>0){
				gvimage.setVisibility(View.VISIBLE);
			FindListItemPhotoAdapter adapter_ = new FindListItemPhotoAdapter(context, item.pic_items);
			gvimage.setAdapter(adapter_);
			gvimage.setTag(item);
			gvimage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					ArrayList<HttpUtil_Big_Small_Pic> picitems = item.pic_items;
					ArrayList<String> pics = new ArrayList<String>();
					for(HttpUtil_Big_Small_Pic pic:picitems){
						pics.add(pic.pic);
					}
					// The full list of picture URLs is passed along with the one at the clicked
					// cell's id, so the viewer can page through all of them starting from that
					// one.
					FullViewPictureActivity.launch(FindListActivity.this,pics.get((int) id), pics, true);
				}
			});
			
			}else{
				gvimage.setVisibility(View.GONE);
			}
		
		}
		@Override
		public void run() {
			if(textAll.getLineCount() > 0){
				show.setVisibility(textAll.getLineCount() > 3 ? View.VISIBLE : View.GONE);
				textAll.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
			}else{
				textAll.post(this);
			}
		}
		@Override
		public void onClick(View v) {
			// Flips between the collapsed and full views and switches the toggle label to match.
			if(v == show){
				if(flag){
					show.setText(R.string.retract_text);
					textAll.setVisibility(View.VISIBLE);
					text.setVisibility(View.GONE);
					flag = false;
				}else{
					show.setText(R.string.all_text);
					textAll.setVisibility(View.GONE);
					text.setVisibility(View.VISIBLE);
					flag = true;
				}
			}
		}
	}
	/**
	 * Starts this screen for the circle given by infor, which decides the title, the header icon
	 * and the query.
	 */
	public static void launch(Activity acitivty,String infor) {
		Intent intent = new Intent(acitivty,FindListActivity.class);
		intent.putExtra("infor", infor);
		acitivty.startActivity(intent);
	}
	@Override
	public void onRefresh() {
		if("1".equals(infor))
			pushEvent(FLEventCode.HTTP_GetCircle,infor,0,20);
		else if("2".equals(infor)){
			pushEvent(FLEventCode.HTTP_GetCircle,infor,0,20);
		}else{
			pushEvent(FLEventCode.HTTP_GetCircle,infor,0,20);
		}

	}
	@Override
	public void onLoadMore() {
		if("1".equals(infor))
			pushEvent(FLEventCode.HTTP_GetCircle,infor,findNew.offset,20);
		else if("2".equals(infor)){
			pushEvent(FLEventCode.HTTP_GetCircle,infor,findNew.offset,20);
		}else{
			pushEvent(FLEventCode.HTTP_GetCircle,infor,findNew.offset,20);
		}
	}
	/**
	 * Post text captured by the last long click, for the copy menu to use.
	 */
	private String CopyContent;
	@Override
	public boolean onLongClick(View view) {
		// Only text and textAll register this listener, and both carry the row's post in their
		// tag.
		Http_FindNew_Item item = (Http_FindNew_Item) view.getTag();
		CopyContent = item.content;
		showDialog();
		// Returning true consumes the long press, so the short click on text does not also open
		// the post.
		return true;
	}

	private void showDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		MenuItemAdapter menuItemAdapter = new MenuItemAdapter(this);
		// The copy entry is the menu's only item, at index 0, which is the index the click handler
		// checks.
		menuItemAdapter.addItem(new MenuItemAdapter.MenuItem(0, R.string.copy));
		
		builder.setAdapter(menuItemAdapter,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					SystemUtils.copyToClipBoard(FindListActivity.this, CopyContent);
				}
			}
		});
		
		builder.create().show();
	}
}
