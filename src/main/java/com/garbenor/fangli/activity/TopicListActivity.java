/*
 * Shows the posts of one topic, named by the "infor" extra, in a pull-to-refresh list with a
 * header showing the topic image, intro, member count and post count. onRefresh, onLoadMore and
 * onResume push HTTP_GetCircle requests with type "3", an offset and a page size of 20.
 * onEventRunEnd takes each result and either replaces or appends the adapter's rows, then
 * refreshes the header. Praise and delete clicks push their own events, whose results are applied
 * to a copy of the adapter's list, which is then swapped back in. Each row is bound by
 * HolederView, which tags its clickable views with the post so the activity's shared onClick can
 * tell which post was touched.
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

//帖子列表
public class TopicListActivity extends FLBaseActivity implements View.OnClickListener,PullDownListView.OnRefreshListioner,View.OnLongClickListener{
	private PullDownListView pullDownListView;
	/**
	 * Post whose row view was clicked last. showDeleteDialog reads it only when the confirm button
	 * is pressed, so it must be assigned before the dialog opens.
	 */
	private Http_FindNew_Item findNew_Item;
	/**
	 * Last successful HTTP_GetCircle response. onLoadMore takes the next request's offset from it,
	 * and it stays null until the first successful result arrives.
	 */
	private Http_FindNew findNew;
	private ListView findListView;
	private FindlistAdapter adapter;
	/**
	 * Text of the long-pressed post, kept until the copy entry is picked in showDialog.
	 */
	private String CopyContent;
	/**
	 * Mirrors the last response's hasmore flag so the praise and delete handlers can restore the
	 * footer state after swapping the list.
	 */
	private boolean isHasMore = false;
	private  String infor;
	/**
	 * Fixed first parameter of every HTTP_GetCircle request, also handed to the post editor.
	 */
	private String type="3";
	private String name;
	private TextView comment;
	private TextView member;
	private TextView intro;
	private ImageView avatar;
	private View specialView;
	private LayoutInflater layoutInflater;
	/**
	 * Static, so any screen can set it; the next onResume here then reloads the first page and
	 * clears it.
	 */
	public static boolean isPostFind=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Log.i("ACTIVITY", getClass().getName());
		context=this;
		setContentView(R.layout.activity_find_list);
		infor=getIntent().getStringExtra("infor");
		name=getIntent().getStringExtra("name");
		initFLTitleView(R.drawable.nav_image_back, R.drawable.nav_btn_write, -1, R.string.topic_details, this);
		pullDownListView=(PullDownListView) findViewById(R.id.find_list);
		pullDownListView.setRefreshListioner(this);
		// The load-more footer stays off until a response reports hasmore.
		pullDownListView.setMore(false);
		isHasMore = false;
		findListView=pullDownListView.mListView;
		layoutInflater=getLayoutInflater();
		specialView=layoutInflater.inflate(R.layout.topic, null);
		avatar=(ImageView) specialView.findViewById(R.id.avatar);
		intro=(TextView)specialView.findViewById(R.id.intro);
		member=(TextView)specialView.findViewById(R.id.member);
		comment=(TextView)specialView.findViewById(R.id.comment);
		// The header goes in before setAdapter, and the ListView counts it as its first row ahead
		// of the adapter's rows.
		findListView.addHeaderView(specialView);
		// The adapter keeps this list and changes it in place; replaceData and addData never swap
		// the reference.
		adapter=new FindlistAdapter(context, new ArrayList<Http_FindNew_Item>());
		findListView.setAdapter(adapter);
		// Loads the first page right away; the result arrives in onEventRunEnd.
		onRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPostFind) {
			// Same request as onRefresh, offset 0 and 20 rows, so a post made elsewhere appears;
			// the flag is cleared so this happens once per set.
			pushEvent(FLEventCode.HTTP_GetCircle, type,0,20,infor);
			isPostFind=false;
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Both spinners are stopped for every event, whatever its code, since this handler cannot
		// tell whether a refresh or a load-more was running.
		pullDownListView.onRefreshComplete();
		pullDownListView.onLoadMoreComplete();
		int code = event.getEventCode();
		if (code == FLEventCode.HTTP_GetCircle) {
			if (event.isSuccess()) {
				findNew = (Http_FindNew) event.getReturnParamAtIndex(0);
				ArrayList<Http_FindNew_Item> findNew_Items=findNew.items;
				if (findNew.hasmore) {
					pullDownListView.setMore(true);
					isHasMore = true;
				} else {
					pullDownListView.setMore(false);
					isHasMore = false;
				}	
				// Offset 1, or offset 0 with no more pages, replaces the rows; any other case
				// appends. For example offset 0 with hasmore true appends, and so does offset 21,
				// while offset 1 clears the old rows first.
				if(findNew.offset == 1 || (findNew.offset == 0 && !findNew.hasmore))
				{
					adapter.replaceData(findNew_Items);
				}
				else
				{
					adapter.addData(findNew_Items);
				}
				// Header fields are set before notifyDataSetChanged so both show in the same
				// redraw.
				Update();
				adapter.notifyDataSetChanged();
			}else{
				mToastManager.show(R.string.error);
			}
		}else if(code == FLEventCode.HTTP_PraiseMoments){
			if (event.isSuccess()) {
				// The post id comes from the request's own parameters, while the new status and
				// praise count come from the returned values.
				String moment_id=(String) event.getParamAtIndex(0);
				int status = (Integer) event.getReturnParamAtIndex(0);
				int praiseNum=(Integer) event.getReturnParamAtIndex(1);
				// A copy is needed because replaceData clears the adapter's list before adding;
				// passing that same list would leave it empty. The items are the same objects, so
				// edits made here show up after the swap.
				ArrayList<Http_FindNew_Item> list=new ArrayList<Http_FindNew_Item>();
				list.addAll(adapter.findNew_Items);
				User localUser=FLApplication.getLocalUser();
				search:for (Http_FindNew_Item http_FindNew_Item : list) {
					if(http_FindNew_Item.id.equals(moment_id)){
						http_FindNew_Item.praise_num = String.valueOf(praiseNum);
						// Status 1 means the current user now praises the post. Their entry is put
						// at index 0 so their avatar takes the first of the six slots.
						if(status==1){							
							http_FindNew_Item.ispraise=true;
							mToastManager.show(R.string.good_ok);
							if(http_FindNew_Item.praise_list == null){
								http_FindNew_Item.praise_list = new ArrayList<Http_FindNew_Item_praise_item>();
							}
							http_FindNew_Item.praise_list.add(0,new Http_FindNew_Item_praise_item(localUser.getUserid(), 
									localUser.getNickName(), 
									localUser.getAvatar_thumb()));
							// Stops the outer loop once the matching post is handled.
							break search;
						}else{
							http_FindNew_Item.ispraise=false;
							mToastManager.show(R.string.no_good_ok);
							// Removes the current user's entry from the praise list of a post they
							// no longer praise.
							for (Http_FindNew_Item_praise_item praiseItem: http_FindNew_Item.praise_list) {
								if(praiseItem.user_id.equals(localUser.getUserid())){
									http_FindNew_Item.praise_list.remove(praiseItem);
									// Leaving both loops straight after remove keeps the for-each
									// iterator from moving on past a structural change.
									break search;
								}
							}
						}
					}
				}
				adapter.replaceData(list);
				// Restores the footer state kept from the last page response.
				pullDownListView.setMore(isHasMore);
				adapter.notifyDataSetChanged();
			}else{
				mToastManager.show(R.string.error);
			}
		}else if (code == FLEventCode.HTTP_DeleteMood) {
			if (event.isSuccess()) {
				String moment_id = (String) event.getParamAtIndex(0);
				ArrayList<Http_FindNew_Item> list = new ArrayList<Http_FindNew_Item>();
				list.addAll(adapter.findNew_Items);
				// Removes only the first post with the deleted id, then leaves the loop at once,
				// for the same iterator reason as above.
				search: for (Http_FindNew_Item http_FindNew_Item : list) {
					if (http_FindNew_Item.id.equals(moment_id)) {
						list.remove(http_FindNew_Item);
						break search;
					}
				}
				adapter.replaceData(list);
				pullDownListView.setMore(isHasMore);
				adapter.notifyDataSetChanged();
			} else {
				mToastManager.show(R.string.error);
			}
		}	
	}

	/**
	 * Copies topic fields from the last response into the header. Any field that UtilMethod.isNull
	 * rejects leaves the header's previous image or text in place.
	 */
	private void Update() {
		if (!UtilMethod.isNull(findNew.intro_image)) {
			XApplication.displayImage(avatar, findNew.intro_image, R.drawable.default_user_icon);
		}
		if (!UtilMethod.isNull(findNew.intro_type)) {
			intro.setText(findNew.intro_type);
		}
		if (!UtilMethod.isNull(findNew.total_user)) {
			member.setText(findNew.total_user);
		}
		if (!UtilMethod.isNull(findNew.total_mood)) {
			comment.setText(findNew.total_mood);
		}
	}

	@Override
	public void onClick(View v) {
		// Row views hold their post in the tag set by HolederView.setValue, and the praise avatars
		// hold a praise entry, so each case casts the tag to the type its view carries.
		switch (v.getId()) {
		case R.id.right:
			// Title-bar right button opens the post editor for this topic, passing the same type,
			// infor and name.
			CircleEditMoodActivity.launch(this,type,infor,name);
			break;
		case R.id.avatar:		
			findNew_Item=(Http_FindNew_Item)v.getTag();
			CircleHomePageActivity.launch(this, findNew_Item.user_id);
			break;
		case R.id.relativeLayout1:
			findNew_Item=(Http_FindNew_Item)v.getTag();
			CircleMoodDetailsActivity.launch(this, findNew_Item.id, false);
			break;
		case R.id.img_praise_1:
		case R.id.img_praise_2:
		case R.id.img_praise_3:
		case R.id.img_praise_4:
		case R.id.img_praise_5:
		case R.id.img_praise_6:
			Http_FindNew_Item_praise_item item = (Http_FindNew_Item_praise_item) v.getTag();
			CircleHomePageActivity.launch(this, item.user_id);
			break;
		case R.id.tex_prices:
			findNew_Item=(Http_FindNew_Item)v.getTag();
			CommendlistActivity.launch(TopicListActivity.this, findNew_Item.id);
			break;
		case R.id.text:
			findNew_Item=(Http_FindNew_Item)v.getTag();
			CircleMoodDetailsActivity.launch(this, findNew_Item.id, false);
			break;
		case R.id.praise:
			findNew_Item=(Http_FindNew_Item)v.getTag();
			// Toggles praise; the result updates the row in onEventRunEnd.
			pushEvent(FLEventCode.HTTP_PraiseMoments,findNew_Item.id);
			break;
		case R.id.comment:
			findNew_Item=(Http_FindNew_Item)v.getTag();
			CircleMoodDetailsActivity.launch(this, findNew_Item.id, false);
			break;
		case R.id.delete:
			findNew_Item=(Http_FindNew_Item)v.getTag();
			// The post is stored first because the dialog's confirm handler reads findNew_Item
			// later.
			showDeleteDialog();
			break;
		case R.id.title_left_iv:
			finish();
			break;
		}
	}

	/**
	 * Confirm dialog whose "sure" label sits on the negative button and "cancel" on the positive
	 * one. Only "sure" sends HTTP_DeleteMood, and the cancel handler does nothing, so the dialog
	 * just closes.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.delete_mood))
		.setNegativeButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
							pushEvent(FLEventCode.HTTP_DeleteMood, findNew_Item.id);
						}
					})
					.setPositiveButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Starts this screen; the two extras are read back in onCreate.
	 */
	public static void launch(Activity acitivty, String infor,String name) {
		Intent intent = new Intent(acitivty, TopicListActivity.class);
		intent.putExtra("infor", infor);
		intent.putExtra("name",name);
		acitivty.startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Always asks for the first page at offset 0, 20 rows.
		pushEvent(FLEventCode.HTTP_GetCircle, type,0,20,infor);
	}

	@Override
	public void onLoadMore() {
		// Uses the offset of the last response as the start of the next page.
		pushEvent(FLEventCode.HTTP_GetCircle, type,findNew.offset,20,infor);
	}

	/**
	 * Serves rows from one list owned by this adapter. Row ids are just positions, so they are not
	 * stable when rows are replaced or removed.
	 */
	public class FindlistAdapter extends BaseAdapter{
		Context context ; 
		ArrayList<Http_FindNew_Item> findNew_Items;
		FindlistAdapter(Context context,ArrayList<Http_FindNew_Item> findNew_Items){
			this.context=context;
			this.findNew_Items=findNew_Items;
		}

		/**
		 * Clears, then copies in the given rows, so callers must pass a different list from
		 * findNew_Items.
		 */
		void replaceData(ArrayList<Http_FindNew_Item> newData){
			findNew_Items.clear();
			findNew_Items.addAll(newData);
		}
		void addData(ArrayList<Http_FindNew_Item> newData){
			findNew_Items.addAll(newData);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolederView holederView;
			if(convertView==null){
				// A new row is inflated only when there is no recycled view. Its holder is stored
				// in the view's tag so later binds skip the findViewById calls.
				convertView=LayoutInflater.from(TopicListActivity.this).inflate(R.layout.topic_item, null);
				holederView = new HolederView(convertView);
				convertView.setTag(holederView);
			}else{
				holederView = (HolederView) convertView.getTag();
			}
				Http_FindNew_Item item = (Http_FindNew_Item) getItem(position);
				// Every field is rebound each time because a recycled view still shows the
				// previous post.
				holederView.setValue(item);
			
			return convertView;
		}
				
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Only the text and textAll views register this listener, and setValue tags both with
		// their post.
		Http_FindNew_Item item = (Http_FindNew_Item) v.getTag();
		CopyContent = item.content;
		showDialog();
		// Returning true consumes the long press, so the view's click listener does not run when
		// the finger lifts.
		return true;
	}
	
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// One-entry menu, so which is 0 only when "copy" is picked.
		MenuItemAdapter adapter = new MenuItemAdapter(this);
		MenuItemAdapter.MenuItem item = new MenuItemAdapter.MenuItem(0, R.string.copy);
		adapter.addItem(item);
		
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					SystemUtils.copyToClipBoard(TopicListActivity.this, CopyContent);
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * Caches one row's views and binds a post to them. As a Runnable it waits for textAll's layout
	 * to decide whether the expand toggle is needed. As a click listener it handles only that
	 * toggle, since the expanded or collapsed state belongs to the row.
	 */
	class HolederView implements java.lang.Runnable, android.view.View.OnClickListener{
		private CircleImageView avatar;
		private TextView nikname,time,grade_p,deleteTV,support,comment,text,textAll,show,tex_prices;
		private RelativeLayout relativeLayout1;
		private GridViewEx gvimage;
		
		//点赞头像
		private ImageView praise_iv1;
		private ImageView praise_iv2;
		private ImageView praise_iv3;
		private ImageView praise_iv4;
		private ImageView praise_iv5;
		private ImageView praise_iv6;
		
		/**
		 * True while the short text is shown and textAll is hidden; run and onClick keep it in
		 * step with the two views' visibility.
		 */
		private  boolean flag=true;
		public HolederView(View view) {
			avatar=(CircleImageView) view.findViewById(R.id.avatar);
			nikname=(TextView) view.findViewById(R.id.nikname);
			time=(TextView) view.findViewById(R.id.time);
			grade_p=(TextView) view.findViewById(R.id.grade_p);
			text=(TextView) view.findViewById(R.id.text);
			textAll=(TextView) view.findViewById(R.id.textAll);
			show=(TextView) view.findViewById(R.id.show);
			support=(TextView) view.findViewById(R.id.praise);
			comment=(TextView)view.findViewById(R.id.comment);
			gvimage=(GridViewEx)view.findViewById(R.id.gvimage);
			tex_prices = (TextView)view.findViewById(R.id.tex_prices);
			deleteTV=(TextView) view.findViewById(R.id.delete);
			relativeLayout1=(RelativeLayout)view.findViewById(R.id.relativeLayout1);
			
			praise_iv1 = (ImageView)view.findViewById(R.id.img_praise_1);
			praise_iv2 = (ImageView)view.findViewById(R.id.img_praise_2);
			praise_iv3 = (ImageView)view.findViewById(R.id.img_praise_3);
			praise_iv4 = (ImageView)view.findViewById(R.id.img_praise_4);
			praise_iv5 = (ImageView)view.findViewById(R.id.img_praise_5);
			praise_iv6 = (ImageView)view.findViewById(R.id.img_praise_6);

			
			// All listeners but the toggle go to the activity, which tells the target post by the
			// tag of the view it gets.
			avatar.setOnClickListener(TopicListActivity.this);
			support.setOnClickListener(TopicListActivity.this);
			comment.setOnClickListener(TopicListActivity.this);
			deleteTV.setOnClickListener(TopicListActivity.this);
			tex_prices.setOnClickListener(TopicListActivity.this);
			relativeLayout1.setOnClickListener(TopicListActivity.this);
			text.setOnClickListener(TopicListActivity.this);
			text.setOnLongClickListener(TopicListActivity.this);
			textAll.setOnLongClickListener(TopicListActivity.this);
			// The toggle is handled here because its state flag belongs to this row.
			show.setOnClickListener(this);
		}
		/**
		 * Tags each clickable view with the post so the activity's onClick and onLongClick can
		 * find it, then fills in the text, icons, images and praise avatars.
		 */
		public void setValue(Http_FindNew_Item item){
			XApplication.displayImage(avatar, item.avatar_thumb, R.drawable.default_user_icon);
			avatar.setTag(item);
			support.setTag(item);
			comment.setTag(item);
			deleteTV.setTag(item);
			tex_prices.setTag(item);
			relativeLayout1.setTag(item);
			text.setTag(item);
			textAll.setTag(item);
			// The delete button is visible only on posts whose user_id matches the current user.
			if (item.user_id.equals(FLApplication.getLocalUser().getUserid())) {
				deleteTV.setVisibility(View.VISIBLE);
				deleteTV.setTag(item);
			}else {
				deleteTV.setVisibility(View.GONE);
			}
			// Cleared first so a recycled row does not keep the last nickname when the new one is
			// empty.
			nikname.setText("");
			if (!UtilMethod.isNull(item.nickname)) {
				nikname.setText(item.nickname);
			}
			// Cleared before the gender check so a recycled row loses its old icon.
			nikname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			if(item.gender!=null){
				// Values 2 and 1 set a gender icon and 0 clears it. Any other value, or null,
				// shows no icon.
				if("2".equals(item.gender)){
					Drawable genderDra= TopicListActivity.this.getResources().getDrawable(R.drawable.woman);
					nikname.setCompoundDrawablesWithIntrinsicBounds(null, null, genderDra, null);
				} else if("1".equals(item.gender)){
					Drawable genderDra= TopicListActivity.this.getResources().getDrawable(R.drawable.man);
					nikname.setCompoundDrawablesWithIntrinsicBounds(null, null, genderDra, null);
				}else if("0".equals(item.gender)){
					nikname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			}	
			
			if (item.content!=null) {
				// Both views get the same spanned content and are made visible, so textAll can be
				// laid out and measured.
				text.setText(ExpressionCoding.spanMessage(context, 
						item.content == null ? "" : item.content, 
								0.6F, 0));
				textAll.setText(ExpressionCoding.spanMessage(context, 
						item.content == null ? "" : item.content, 
								0.6F, 0));
				text.setVisibility(View.VISIBLE);		
				textAll.setVisibility(View.VISIBLE);
				show.setText(R.string.all_text);	
				// run executes after layout, when the line count of textAll is known.
				textAll.post(this);
			}else{
				text.setVisibility(View.GONE);
				textAll.setVisibility(View.GONE);
			}
			
			// praise_num is passed through String.valueOf, so a null value becomes the text "null"
			// rather than null.
			if (!UtilMethod.isNull(String.valueOf(item.praise_num))) {
				tex_prices.setText(String.valueOf(item.praise_num));
			}
			support.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(item.ispraise?R.drawable.praise_ed:R.drawable.praise), null, null, null);
			support.setText(item.ispraise?getString(R.string.praise_ed):getString(R.string.praise));
			// A count of "0" shows the comment label instead of a number.
			if(!"0".equals(item.comm_num)){
				comment.setText(String.valueOf(item.comm_num));
			}else{
				comment.setText(R.string.pinglun);
			}
			// Shows grade, post time and province only when both grade and province are present;
			// item.time is parsed as a long and formatted by FLUtils.getTimeShow.
			if(item.province_abbr!=null&&item.school_grade!=null){
				String gradename=item.province_abbr;
				grade_p.setText(item.school_grade+" "+FLUtils.getTimeShow(Long.parseLong(item.time),false)+" "+getString(R.string.laizi)+" "+ gradename);
			}else{
				grade_p.setText("");
			}

		//设置配图	
		setCirclePhotoAdapter(item);
		//设置点赞头像
		setCommentIcon(item);
		}
		
		/**
		 * Hides all six avatar slots, then shows one per praise entry in list order. The count
		 * label is shown only when at least one entry exists.
		 */
		private void setCommentIcon(Http_FindNew_Item item) {
			if(item.praise_list != null && item.praise_list.size() > 0){
				tex_prices.setVisibility(View.VISIBLE);
				praise_iv1.setVisibility(View.GONE);
				praise_iv2.setVisibility(View.GONE);
				praise_iv3.setVisibility(View.GONE);
				praise_iv4.setVisibility(View.GONE);
				praise_iv5.setVisibility(View.GONE);
				praise_iv6.setVisibility(View.GONE);
					int i = 0;
					// With 8 entries, i runs 0 to 5 and fills the six slots; at i = 6 no case
					// matches and the i > 5 check leaves the loop, so the loop makes seven passes
					// and the rest are ignored.
					icons:for (Http_FindNew_Item_praise_item praiseItem: item.praise_list) {
						switch(i){
						case 0:
							praise_iv1.setVisibility(View.VISIBLE);
							praise_iv1.setTag(praiseItem);
							praise_iv1.setOnClickListener(TopicListActivity.this);
							FLApplication.displayImage(praise_iv1, 
									praiseItem.avatar_thumb, 
									R.drawable.default_user_icon);
							break;
						case 1:
							praise_iv2.setVisibility(View.VISIBLE);
							praise_iv2.setTag(praiseItem);
							praise_iv2.setOnClickListener(TopicListActivity.this);
							FLApplication.displayImage(praise_iv2, 
									praiseItem.avatar_thumb, 
									R.drawable.default_user_icon);
							break;
						case 2:
							praise_iv3.setVisibility(View.VISIBLE);
							praise_iv3.setTag(praiseItem);
							praise_iv3.setOnClickListener(TopicListActivity.this);
							FLApplication.displayImage(praise_iv3, 
									praiseItem.avatar_thumb, 
									R.drawable.default_user_icon);
							break;
						case 3:
							praise_iv4.setVisibility(View.VISIBLE);
							praise_iv4.setTag(praiseItem);
							praise_iv4.setOnClickListener(TopicListActivity.this);
							FLApplication.displayImage(praise_iv4, 
									praiseItem.avatar_thumb, 
									R.drawable.default_user_icon);
							break;
						case 4:
							praise_iv5.setVisibility(View.VISIBLE);
							praise_iv5.setTag(praiseItem);
							praise_iv5.setOnClickListener(TopicListActivity.this);
							FLApplication.displayImage(praise_iv5, 
									praiseItem.avatar_thumb, 
									R.drawable.default_user_icon);
							break;
						case 5:
							praise_iv6.setVisibility(View.VISIBLE);
							praise_iv6.setTag(praiseItem);
							praise_iv6.setOnClickListener(TopicListActivity.this);
							FLApplication.displayImage(praise_iv6, 
									praiseItem.avatar_thumb, 
									R.drawable.default_user_icon);
							break;
						}
						if(i > 5){
							break icons;
						}
						i++;
					}
			}else{
				tex_prices.setVisibility(View.GONE);
				
				//点赞头像
				
				praise_iv1.setVisibility(View.GONE);
				praise_iv2.setVisibility(View.GONE);
				praise_iv3.setVisibility(View.GONE);
				praise_iv4.setVisibility(View.GONE);
				praise_iv5.setVisibility(View.GONE);
				praise_iv6.setVisibility(View.GONE);
			}
		}
		
		/**
		 * A new grid adapter is built on every bind because the post's pictures change when the
		 * row is recycled.
		 */
		private void setCirclePhotoAdapter(final Http_FindNew_Item item) {
			if(item.pic_items != null && item.pic_items.size() > 0){
				gvimage.setVisibility(View.VISIBLE);
				FindListItemPhotoAdapter adapter=new FindListItemPhotoAdapter(TopicListActivity.this.context, item.pic_items);
				gvimage.setAdapter(adapter);
				gvimage.setTag(item);
				gvimage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ArrayList<HttpUtil_Big_Small_Pic> pic_items = item.pic_items;
						// Collects the pic field of each entry and opens the full-screen viewer at
						// the entry the grid's id selects, with the whole list for paging.
						ArrayList<String> pics = new ArrayList<String>();
						for (HttpUtil_Big_Small_Pic big_small_Pic : pic_items) {
							pics.add(big_small_Pic.pic);
						}
						FullViewPictureActivity.launch(TopicListActivity.this, pics.get((int)id), pics, true);
					}
				});
			}else{
				gvimage.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onClick(View v) {
			// Each tap swaps which of the two text views is visible and flips the label between
			// "all" and "retract".
			if(v ==show){
				if(flag){
					show.setText(R.string.retract_text);
					textAll.setVisibility(View.VISIBLE);
					text.setVisibility(View.GONE);
					flag=false;
				}else{
					show.setText(R.string.all_text);
					textAll.setVisibility(View.GONE);
					text.setVisibility(View.VISIBLE);
					flag=true;
				}
			}
		}

		@Override
		public void run() {
			// A line count of 0 means textAll is not laid out yet, so the task reposts itself
			// until it is. Then the toggle appears only above 3 lines; for example 5 lines shows
			// it and 2 hides it. The row then starts collapsed, with the short text showing and
			// flag set true.
			if(textAll.getLineCount()>0){
				show.setVisibility(textAll.getLineCount()>3?View.VISIBLE:View.GONE);
				textAll.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
				flag=true;
			}else{
				textAll.post(this);
			}
		}

	}
}
