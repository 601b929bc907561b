/*
 * Shows a pull-to-refresh feed of posts under a header view with the feed's image, intro and
 * counts, and lets the user praise, delete, open, comment on and copy posts. Loads go out through
 * pushEvent with HTTP_GetCircle and come back in onEventRunEnd. There the rows either replace the
 * adapter's list (offset 0 or 1) or are appended to it, and then the header is refreshed. Praise
 * and delete replies also arrive in onEventRunEnd, which edits a copy of the list and swaps it
 * into the adapter. HolederView binds each row and tags every clickable view with its post, so the
 * activity's shared onClick and onLongClick can find it.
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

import com.melrolin.xuexibang.util.DialogUtil;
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

public class FindTheGradeListActivity extends FLBaseActivity implements View.OnClickListener, PullDownListView.OnRefreshListioner, View.OnLongClickListener {

	private LayoutInflater layoutInflater;
	private ListView findListView;
	private View specialView;
	private ImageView avatar;
	private TextView intro, member, comment;
	private FindlistAdapter adapter;
	private PullDownListView pullDownListView;
	/**
	 * Last feed reply; Update shows its header fields and onLoadMore sends its offset back, so a
	 * first load must have filled it before onLoadMore runs.
	 */
	private Http_FindNew findNew;
	/**
	 * Post taken from the tag of the last clicked row view; showDeleteDialog's confirm callback
	 * reads it later, so it must be set before that dialog opens.
	 */
	private Http_FindNew_Item findNew_Item;
	/**
	 * Mirrors the last reply's hasmore so praise and delete updates can restore the load-more
	 * state after swapping the list.
	 */
	private boolean isHasMore = false;
	/**
	 * Static flag read and cleared in onResume; while true, the next resume reloads the first
	 * page.
	 */
	public static boolean isPostFind = false;
	/**
	 * Sent as the first argument of every HTTP_GetCircle request and passed to
	 * CircleEditMoodActivity.
	 */
	private String infor = "4";
	
	/**
	 * Carries the long-pressed post's text from onLongClick to the copy menu's callback.
	 */
	private String CopyContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		context = this;
		
		setContentView(R.layout.activity_find_list);
		initFLTitleView(R.drawable.nav_image_back, R.drawable.nav_btn_write, -1, R.string.inquisitive, this);
		pullDownListView = (PullDownListView) findViewById(R.id.find_list);
		
		pullDownListView.setRefreshListioner(this);
		// Load-more stays off until a reply reports hasmore.
		pullDownListView.setMore(false);
		isHasMore = false;
		findListView = pullDownListView.mListView;
		layoutInflater = getLayoutInflater();
		specialView = layoutInflater.inflate(R.layout.forumclub, null);
		avatar = (ImageView) specialView.findViewById(R.id.avatar);
		avatar.setBackgroundResource(R.drawable.to_ask_help);
		
		intro = (TextView) specialView.findViewById(R.id.intro);
		member = (TextView) specialView.findViewById(R.id.member);
		comment = (TextView) specialView.findViewById(R.id.comment);
		// The header is added before setAdapter; on older Android versions adding it afterward
		// throws.
		findListView.addHeaderView(specialView);

		// The adapter keeps this list object for its whole life; replaceData and addData change it
		// in place.
		adapter = new FindlistAdapter(context, new ArrayList<Http_FindNew_Item>());

		findListView.setAdapter(adapter);

		// First load from offset 0; the reply is handled in onEventRunEnd.
		onRefresh();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from offset 0 with the same arguments as onRefresh, then clears the flag so
		// later resumes don't reload.
		if (isPostFind) {
			pushEvent(FLEventCode.HTTP_GetCircle, infor, 0, 20);
			isPostFind = false;
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Both indicators are ended for every event, whatever its code or outcome, so neither
		// keeps running after a request ends.
		pullDownListView.onRefreshComplete();
		pullDownListView.onLoadMoreComplete();

		int code = event.getEventCode();
		if (code == FLEventCode.HTTP_GetCircle) {
			if (event.isSuccess()) {
				findNew = (Http_FindNew) event.getReturnParamAtIndex(0);
				ArrayList<Http_FindNew_Item> findNew_Items = findNew.items;

				if (findNew.hasmore) {
					pullDownListView.setMore(true);
					isHasMore = true;
				} else {
					pullDownListView.setMore(false);
					isHasMore = false;
				}
				// A refresh sends offset 0, a load-more sends the previous reply's offset; a reply
				// with offset 0 or 1 counts as a first page and replaces the rows, any other
				// offset appends them.
				if (findNew.offset == 1 || findNew.offset == 0) {
					adapter.replaceData(findNew_Items);
				} else {
					adapter.addData(findNew_Items);
				}
				// Update reads findNew, so it has to run after findNew is assigned above.
				Update();
				adapter.notifyDataSetChanged();

			} else {
				mToastManager.show(R.string.error);
			}
		} else if (code == FLEventCode.HTTP_PraiseMoments) {
			if (event.isSuccess()) {
				// The moment id comes from the request's parameters; the reply only carries the
				// new status and praise count.
				String moment_id = (String) event.getParamAtIndex(0);
				int status = (Integer) event.getReturnParamAtIndex(0);
				int praiseNum = (Integer) event.getReturnParamAtIndex(1);
				// A copy is edited because replaceData clears the adapter's own list before
				// adding; passing that list itself would leave it empty. The items are shared
				// objects, so the edits below show in the rows.
				ArrayList<Http_FindNew_Item> list = new ArrayList<Http_FindNew_Item>();
				list.addAll(adapter.findNew_Items);
				User localUser = FLApplication.getLocalUser();
				for (Http_FindNew_Item item : list) {
					if (item.id.equals(moment_id)) {
						item.praise_num = String.valueOf(praiseNum);

						// Status 1 sets ispraise and puts the local user first in praise_list, so
						// their avatar takes the first icon slot; any other status clears ispraise
						// and removes the first entry with the local user's id.
						if(status == 1){
							//点赞
							item.ispraise = true;
							mToastManager.show(R.string.good_ok);
							
							if(item.praise_list == null)
								item.praise_list = new ArrayList<Http_FindNew_Item_praise_item>(); 
							
							item.praise_list.add(0,new Http_FindNew_Item_praise_item(localUser.getUserid(),localUser.getNickName(),localUser.getAvatar_thumb()));
						}else{
							//取消
							item.ispraise = false;
							mToastManager.show(R.string.no_good_ok);
							
							for(Http_FindNew_Item_praise_item praise_item : item.praise_list){
								if(praise_item.user_id.equals(localUser.getUserid())){
									// The break right after remove stops the for-each before its
									// iterator sees the changed list.
									item.praise_list.remove(praise_item);
									break;
								}	
							}
							
						}
						break;
					}
				}
				adapter.replaceData(list);
				// Restores the load-more state from the last page reply.
				pullDownListView.setMore(isHasMore);
				adapter.notifyDataSetChanged();
			} else {
				mToastManager.show(R.string.error);
			}
		} else if (code == FLEventCode.HTTP_DeleteMood) {
			if (event.isSuccess()) {
				String moment_id = (String) event.getParamAtIndex(0);
				ArrayList<Http_FindNew_Item> list = new ArrayList<Http_FindNew_Item>();
				list.addAll(adapter.findNew_Items);
				for (Http_FindNew_Item item : list) {
					if (item.id.equals(moment_id)) {
						// Only the first item with this id is removed; the break ends the loop
						// before the iterator moves past the changed list.
						list.remove(item);
						break;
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
	 * Copies the reply's header fields into the header views, skipping any that UtilMethod.isNull
	 * rejects, so the previous image or text stays.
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

		// Row views share this handler; each case reads the post or praise entry that setValue or
		// setCommentIcon stored as the view's tag.
		int id = v.getId();
		switch (id) {
		case R.id.title_left_iv:
			this.finish();
			break;
		case R.id.right:
			User localUser = FLApplication.getLocalUser();
			
			// Posting needs a local user with non-empty school and grade names; otherwise a dialog
			// offers either to dismiss it or to open UserInfoActivity.
			if (localUser == null || localUser.getSchool_name() == null || "".equals(localUser.getSchool_name()) || localUser.getGrade_name() == null || "".equals(localUser.getGrade_name())) {
				DialogUtil.showTipExitDialog(this, this.getString(R.string.user_info_null), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtil.dismissDialogWithoutLimit();
					}
				}, getString(R.string.cancle), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtil.dismissDialog();
						UserInfoActivity.launch(FindTheGradeListActivity.this, "4");
					}
				}, "去完善");
			} else {
				CircleEditMoodActivity.launch(this,infor);
			}
			
			break;
		case R.id.avatar:
			findNew_Item = (Http_FindNew_Item) v.getTag();
			CircleHomePageActivity.launch(this, findNew_Item.user_id);
			break;

		case R.id.praise:

			findNew_Item = (Http_FindNew_Item) v.getTag();
			// Only the post id is sent; the toggle result returns in onEventRunEnd as
			// HTTP_PraiseMoments.
			pushEvent(FLEventCode.HTTP_PraiseMoments, findNew_Item.id);

			break;

		case R.id.tex_prices:
			findNew_Item = (Http_FindNew_Item) v.getTag();
			CommendlistActivity.launch(this, findNew_Item.id);
			break;
		case R.id.relativeLayout1:
		case R.id.comment:
			findNew_Item = (Http_FindNew_Item) v.getTag();
			CircleMoodDetailsActivity.launch(this,findNew_Item.id,true);
			break;
		case R.id.delete:
			// Kept in the field because the dialog's callback runs later and reads the post from
			// there.
			findNew_Item = (Http_FindNew_Item) v.getTag();

			showDeleteDialog();

			break;

		case R.id.text:
			findNew_Item = (Http_FindNew_Item) v.getTag();

			CircleMoodDetailsActivity.launch(this,findNew_Item.id,true);

			break;
			
		case R.id.img_praise_1:
		case R.id.img_praise_2:
		case R.id.img_praise_3:
		case R.id.img_praise_4:
		case R.id.img_praise_5:
		case R.id.img_praise_6:
			// Praise icons are tagged with a praise entry rather than a post, so they need their
			// own cast.
			Http_FindNew_Item_praise_item item = (Http_FindNew_Item_praise_item)v.getTag();			
			CircleHomePageActivity.launch(this, item.user_id);			
			break;
		default:
			break;

		}
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.delete_mood))

		.setNegativeButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				// The button labeled R.string.sure sends the delete; the row is only removed once
				// HTTP_DeleteMood succeeds in onEventRunEnd.
				pushEvent(FLEventCode.HTTP_DeleteMood, findNew_Item.id);
			}
		}).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			// Empty because the builder's buttons already close the dialog.
			public void onClick(DialogInterface dialog, int id) {
			}

		});

		builder.create().show();
	}

	/**
	 * Backs the ListView with the list the activity changes through replaceData and addData;
	 * callers follow each change with notifyDataSetChanged.
	 */
	public class FindlistAdapter extends BaseAdapter {

		ArrayList<Http_FindNew_Item> findNew_Items;
		Context context;

		FindlistAdapter(Context c, ArrayList<Http_FindNew_Item> mAppItems) {
			context = c;
			findNew_Items = mAppItems;
		}

		/**
		 * Clears, then refills the same list, so des must be a different list object.
		 */
		void replaceData(ArrayList<Http_FindNew_Item> des) {
			findNew_Items.clear();
			findNew_Items.addAll(des);
		}

		void addData(ArrayList<Http_FindNew_Item> des) {
			findNew_Items.addAll(des);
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
			View view = convertView;
			HolederView holderview;
			// A recycled view already carries its HolederView tag, so findViewById runs only once
			// per inflated row.
			if (view == null) {
				view = LayoutInflater.from(FindTheGradeListActivity.this)
						.inflate(R.layout.adapter_findthegradelist, null);
				holderview = new HolederView(view);
				view.setTag(holderview);
			} else {
				holderview = (HolederView) view.getTag();
			}
			holderview.setValue((Http_FindNew_Item) getItem(position));
			return view;
		}

	}

	/**
	 * Holds one row's views and binds a post into them. text and textAll show the same content,
	 * and run measures textAll after layout to decide whether the expand button appears.
	 */
	class HolederView implements Runnable,View.OnClickListener{
		private CircleImageView avatar;
		private TextView nikname, time, grade_p, text,textAll, course, support, comment,tex_prices,deleteTV,show;
		private GridViewEx gvimage;
		/**
		 * True while the collapsed form is shown; the expand button's click flips it.
		 */
		private boolean flag = true;
		
		private ImageView praise_iv1,praise_iv2,praise_iv3,praise_iv4,praise_iv5,praise_iv6;
		private RelativeLayout relativeLayout1;

		public HolederView(View view) {

			// 用户头像
			avatar = (CircleImageView) view.findViewById(R.id.avatar);

			// 用户昵称
			nikname = (TextView) view.findViewById(R.id.nikname);
			// 发表内容时间
			time = (TextView) view.findViewById(R.id.time);

			// 来自地区
			grade_p = (TextView) view.findViewById(R.id.grade_p);

			// 发表内容
			text = (TextView) view.findViewById(R.id.text);
			textAll = (TextView)view.findViewById(R.id.textAll);
			show = (TextView)view.findViewById(R.id.show);
			
			// 支持
			support = (TextView) view.findViewById(R.id.praise);
			// 科目
			course = (TextView) view.findViewById(R.id.course);
			// 评论
			comment = (TextView) view.findViewById(R.id.comment);

			gvimage = (GridViewEx) view.findViewById(R.id.gvimage);
			
			tex_prices = (TextView) view.findViewById(R.id.tex_prices);
			deleteTV = (TextView)view.findViewById(R.id.delete);
			relativeLayout1 = (RelativeLayout)view.findViewById(R.id.relativeLayout1);
			
			praise_iv1 = (ImageView)view.findViewById(R.id.img_praise_1);
			praise_iv2 = (ImageView)view.findViewById(R.id.img_praise_2);
			praise_iv3 = (ImageView)view.findViewById(R.id.img_praise_3);
			praise_iv4 = (ImageView)view.findViewById(R.id.img_praise_4);
			praise_iv5 = (ImageView)view.findViewById(R.id.img_praise_5);
			praise_iv6 = (ImageView)view.findViewById(R.id.img_praise_6);
			
			
			// Clicks go to the activity, which finds the post through the tag each view gets in
			// setValue.
			avatar.setOnClickListener(FindTheGradeListActivity.this);
			support.setOnClickListener(FindTheGradeListActivity.this);

			comment.setOnClickListener(FindTheGradeListActivity.this);

			deleteTV.setOnClickListener(FindTheGradeListActivity.this);

			tex_prices.setOnClickListener(FindTheGradeListActivity.this);
			relativeLayout1.setOnClickListener(FindTheGradeListActivity.this);
			text.setOnClickListener(FindTheGradeListActivity.this);
			
			text.setOnLongClickListener(FindTheGradeListActivity.this);
			textAll.setOnLongClickListener(FindTheGradeListActivity.this);
			
			// Only the expand button is handled by the holder itself, since the flag it toggles
			// belongs to this row.
			show.setOnClickListener(this);
			
			
		}

		public void setValue(Http_FindNew_Item entity) {
			XApplication.displayImage(avatar, entity.avatar_thumb, R.drawable.default_user_icon);
			avatar.setTag(entity);
			support.setTag(entity);

			course.setTag(entity);

			comment.setTag(entity);
			deleteTV.setTag(entity);
			tex_prices.setTag(entity);
			relativeLayout1.setTag(entity);
			text.setTag(entity);
			textAll.setTag(entity);

			// The delete button shows only on posts whose user_id matches the local user.
			if (entity.user_id.equals(FLApplication.getLocalUser().getUserid())) {
				deleteTV.setVisibility(View.VISIBLE);
				deleteTV.setTag(entity);
			} else {
				deleteTV.setVisibility(View.GONE);
			}
			// The name and gender icon are reset first because a recycled row may still show the
			// previous post's values.
			nikname.setText("");
			if (!UtilMethod.isNull(entity.nickname)) {
				nikname.setText(entity.nickname);
			}
			
			nikname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			if(entity.gender != null){
				// "2" shows the woman icon, "1" the man icon and "0" none; any other value, or
				// null, shows none.
				if ("2".equals(entity.gender)) {
					Drawable genderDra = getResources().getDrawable(R.drawable.woman);
					nikname.setCompoundDrawablesWithIntrinsicBounds(null, null, genderDra, null);
				}else if ("1".equals(entity.gender)) {
					Drawable genderDra = getResources().getDrawable(R.drawable.man);
					nikname.setCompoundDrawablesWithIntrinsicBounds(null, null, genderDra, null);
				}else if ("0".equals(entity.gender)) {
					nikname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			}
			
			

			if(entity.content != null){
				text.setText(ExpressionCoding.spanMessage(context, entity.content == null ? "" : entity.content, 0.6f, 0));
				textAll.setText(ExpressionCoding.spanMessage(context, entity.content == null ? "" : entity.content, 0.6f, 0));
				text.setVisibility(View.VISIBLE);
				textAll.setVisibility(View.VISIBLE);
				show.setText(R.string.all_text);
				// Each bind starts collapsed; run is posted because textAll has no line count
				// until it has been laid out.
				flag = true;
				textAll.post(this);
			}else{
				text.setVisibility(View.GONE);
				textAll.setVisibility(View.GONE);
			}

			if (!UtilMethod.isNull(entity.time)) {
				
				// time is parsed as a long before FLUtils.getTimeShow formats it.
				time.setText(FLUtils.getTimeShow(Long.parseLong(entity.time),false));
			}
			
			if(!UtilMethod.isNull(String.valueOf(entity.praise_num))){
				tex_prices.setText(String.valueOf(entity.praise_num));
			}
			// Icon and label both follow ispraise, which onEventRunEnd updates after a praise
			// reply.
			support.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(entity.ispraise?R.drawable.praise_ed:R.drawable.praise), null, null,null);
			support.setText(entity.ispraise?getString(R.string.praise_ed):getString(R.string.praise));
			

			// A count of "0" shows the comment label instead of a number.
			if (!"0".equals(entity.comm_num)) {
				comment.setText(String.valueOf(entity.comm_num));
			} else {
				comment.setText(R.string.pinglun);
			}

			String gradename="";
			if (entity.province_abbr != null) {
				gradename =entity.province_abbr;	
				grade_p.setText(getString(R.string.laizi) + "  " + gradename);
			} else {
				grade_p.setText("");
			}
			if (entity.school_grade != null && entity.course_name != null) {
				course.setText(entity.school_grade + "  " + entity.course_name + "   " );
			} else {
				course.setText("");
			}

			// Photos and praise avatars are rebound on every call, since a recycled row may hold
			// another post's.
			setCirclePhotoAdapter(entity);
			
			setCommentIcon(entity);

		}
		
		
		  /**
		   * Shows up to six praiser avatars in list order, each tagged with its entry for onClick;
		   * a null or empty list hides the count and every icon. All icons are hidden first
		   * because a recycled row may have shown more praisers.
		   */
		  private void setCommentIcon(Http_FindNew_Item item){
			  if(item.praise_list != null && item.praise_list.size() > 0){
				  tex_prices.setVisibility(View.VISIBLE);
				  
				  praise_iv1.setVisibility(View.GONE);
				  praise_iv2.setVisibility(View.GONE);
				  praise_iv3.setVisibility(View.GONE);
				  praise_iv4.setVisibility(View.GONE);
				  praise_iv5.setVisibility(View.GONE);
				  praise_iv6.setVisibility(View.GONE);
				  
				  int i = 0;
				  for(Http_FindNew_Item_praise_item praise_item : item.praise_list){
					  
					  switch (i) {
					case 0:						
						   praise_iv1.setVisibility(View.VISIBLE);
						   praise_iv1.setTag(praise_item);
						   praise_iv1.setOnClickListener(FindTheGradeListActivity.this);
						    FLApplication.displayImage(praise_iv1, praise_item.avatar_thumb, R.drawable.default_user_icon);					   
						break;
					case 1:						
						  praise_iv2.setVisibility(View.VISIBLE);
						  praise_iv2.setTag(praise_item);
						  praise_iv2.setOnClickListener(FindTheGradeListActivity.this);
						    FLApplication.displayImage(praise_iv2, praise_item.avatar_thumb, R.drawable.default_user_icon);
						break;
					case 2:						
						   praise_iv3.setVisibility(View.VISIBLE);
						   praise_iv3.setTag(praise_item);
						   praise_iv3.setOnClickListener(FindTheGradeListActivity.this);
						    FLApplication.displayImage(praise_iv3, praise_item.avatar_thumb, R.drawable.default_user_icon);
						break;
					case 3:						
						  praise_iv4.setVisibility(View.VISIBLE);
						  praise_iv4.setTag(praise_item);
						  praise_iv4.setOnClickListener(FindTheGradeListActivity.this);
						    FLApplication.displayImage(praise_iv4, praise_item.avatar_thumb, R.drawable.default_user_icon);
						break;
					case 4:						
						  praise_iv5.setVisibility(View.VISIBLE);
						  praise_iv5.setTag(praise_item);
						  praise_iv5.setOnClickListener(FindTheGradeListActivity.this);
						    FLApplication.displayImage(praise_iv5, praise_item.avatar_thumb, R.drawable.default_user_icon);
						break;
					case 5:						
						  praise_iv6.setVisibility(View.VISIBLE);
						  praise_iv6.setTag(praise_item);
						  praise_iv6.setOnClickListener(FindTheGradeListActivity.this);
						    FLApplication.displayImage(praise_iv6, praise_item.avatar_thumb, R.drawable.default_user_icon);
						break;
					default:
						break;
					}
					  
					  // With eight praisers, i from 0 to 5 fills the six icons, i 6 falls to
					  // default, and this check then ends the method.
					  if(i > 5)
						  return;
					  i ++;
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
		 * Builds a new photo adapter on each bind. A click collects every pic URL and opens the
		 * full-screen viewer at the entry indexed by the clicked id.
		 */
		private void setCirclePhotoAdapter(Http_FindNew_Item item) {
			if (item.pic_items != null && item.pic_items.size() > 0) {
				gvimage.setVisibility(View.VISIBLE);
				FindListItemPhotoAdapter adapter = new FindListItemPhotoAdapter(context, item.pic_items);
				gvimage.setAdapter(adapter);
				gvimage.setTag(item);
				gvimage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ArrayList<HttpUtil_Big_Small_Pic> pic_items = item.pic_items;
						ArrayList<String> pic = new ArrayList<String>();  				
						for (HttpUtil_Big_Small_Pic httpUtil_Small_Pic : pic_items) {
							pic.add(httpUtil_Small_Pic.pic);
						}
						FullViewPictureActivity.launch(FindTheGradeListActivity.this,pic.get((int) id),pic,true);
					}
					
				});

			} else {
				gvimage.setVisibility(View.GONE);
			}

		}
		
		// 内容排版完成后，超过三行才显示“全文”按钮
		public void run() {
				// getLineCount stays 0 before layout, so the runnable posts itself again until the
				// text is measured; five lines reveal the button, three or fewer hide it.
				if(textAll.getLineCount() > 0){
					show.setVisibility(textAll.getLineCount() > 3 ? View.VISIBLE : View.GONE);
					// The full form was visible only so it could be measured; the short form
					// returns afterward.
					textAll.setVisibility(View.GONE);
					text.setVisibility(View.VISIBLE);
				}else{
					textAll.post(this);
				}
		}

	
		@Override
		public void onClick(View v) {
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

	

	@Override
	public void onRefresh() {
		// Always requests offset 0, so the reply replaces the list.
		pushEvent(FLEventCode.HTTP_GetCircle, infor, 0, 20);
	}

	@Override
	public void onLoadMore() {
		// Continues from the offset in the last reply, which findNew must already hold.
		pushEvent(FLEventCode.HTTP_GetCircle, infor, findNew.offset, 20);
	}

	/**
	 * 跳转到此Activity
	 */
	public static void launch(Activity acitivty) {
		// Starts the feed without extras.
		Intent intent = new Intent(acitivty, FindTheGradeListActivity.class);
		acitivty.startActivity(intent);
	}
	@Override
	public boolean onLongClick(View v) {
		// The tag is the post that setValue stored on both text views.
		Http_FindNew_Item item = (Http_FindNew_Item) v.getTag();
		CopyContent = item.content;
		showDialog();
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
	
	private void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		MenuItemAdapter adapter = new MenuItemAdapter(this);
		adapter.addItem(new MenuItemAdapter.MenuItem(0, R.string.copy));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is the single Copy item added above.
				if(which == 0){					
					SystemUtils.copyToClipBoard(FindTheGradeListActivity.this, CopyContent);
				}
				
			}
		});
		builder.create().show();
	}
}
