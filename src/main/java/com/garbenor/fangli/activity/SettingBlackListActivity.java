/*
 * Shows the user's blacklist in a pull-to-refresh list, with a search box that filters by name and
 * row taps that open a user's detail page. Each refresh first asks the IM layer for the blocked
 * member IDs and sends them as a JSON array with the HTTP blacklist request. When that request
 * ends, the returned items are stored, sorted by the pinyin of the nickname and filtered into the
 * adapter. Typing in the search box re-filters the stored items without a new request, and the
 * adapter builds its rows through the callbacks this activity implements.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.adapter.CommonBaseAdapter;
import com.garbenor.fangli.adapter.ViewHolder;
import com.garbenor.fangli.modle.BlackItem;
import com.garbenor.fangli.modle.FriendContacter;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fanglijy.R;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.view.PulldownableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingBlackListActivity extends PullDownloadRefreshActivity implements CommonBaseAdapter.CommonBaseAdaperInterface,View.OnClickListener,TextWatcher{

	private ListView mBlackList;
    /**
     * Filled through this activity's CommonBaseAdaperInterface callbacks; its content is replaced
     * as a whole by updateViewByFilter.
     */
    private CommonBaseAdapter mCommonBaseAdapter = new CommonBaseAdapter();
    /**
     * Last successful server result, kept sorted; it starts empty so that filtering before the
     * first response yields an empty list rather than failing on size().
     */
    private List<BlackItem> mListBlackItems = new ArrayList<BlackItem>();
    private EditText mEditSearchInput;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		initView();
	}

	private void initView() {
		// The divider goes on the inherited pull-down list, while the adapter and item clicks are
		// wired to the view found by R.id.lv.
		mListView.setDivider(
				getResources().getDrawable(R.drawable.course_list_line));
   		// The adapter calls back into this activity to inflate and bind each row.
   		mCommonBaseAdapter.setOnBaseAdaperInterface(this);
    	mEditSearchInput = (EditText) findViewById(R.id.blacklist_search_input);
        mBlackList = (ListView) findViewById(R.id.lv);
        mBlackList.setAdapter(mCommonBaseAdapter);
        mBlackList.setOnItemClickListener(this);
        // Every text change reruns the filter over the cached items.
        mEditSearchInput.addTextChangedListener(this);
	}

	/**
	 * Builds the request body for the HTTP blacklist fetch: it runs the IM event synchronously and
	 * copies each member ID into a JSON array, so a set holding "a" and "b" becomes ["a","b"] in
	 * the set's iteration order. If the event fails, the result is the empty array "[]".
	 */
	private String refreshView() {
		   JSONArray jsonArray = new JSONArray();
			Event event = mEventManager.runEvent(
					FLEventCode.GetBlackMember_IM);
			if (event.isSuccess()) {
				// The first return parameter must be a Set of ID strings; any other type throws
				// ClassCastException here.
				Set<String> data = (Set<String>) event.getReturnParamAtIndex(0);
				Iterator<String> iterator = data.iterator();
				while(iterator.hasNext()){
					String id = iterator.next();
					jsonArray.put(id);
				}
			}
	       return jsonArray.toString();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setting_blacklist;
		ba.mAddBackButton = true;
	}

	/**
	 * Opens this screen with a right-to-left slide; onBackPressed plays the reverse slide.
	 */
	public static void launch(Activity act) {
		Intent it = new Intent(act, SettingBlackListActivity.class);
		act.startActivity(it);
		act.overridePendingTransition(R.anim.right_to_left_in,
				R.anim.right_to_left_out);
	}

	/**
	 * Rows carry their BlackItem as the container's tag (set in updateView), so a tap can recover
	 * the user ID without a position lookup.
	 */
	@Override
	public void onClick(View v) {
		//根据ID找出点击了哪个listitem，然后跳转到用户详情
		if (v.getId() == R.id.ll) {
			BlackItem bi = (BlackItem) v.getTag();
			UserDetailinfoActivity.lunchActvity_Look(this, bi.getUser_id());
		}
	}

	@Override
	public View createItemView() {
		return LayoutInflater.from(this).inflate(R.layout.adapter_blacklistitem,
				null);
	}

	@Override
	public ViewHolder createItemHolder(View view) {
		ViewHolder vh = new MyViewHolder(view);
		return vh;
	}
    /**
     * Holds one row's child views; the row container forwards its clicks to the activity.
     */
    public class MyViewHolder extends ViewHolder{
    	private LinearLayout ll;
    	private CircleImageView headPic;
    	private ImageView role;
        private TextView name;
    	public MyViewHolder(View view) {
    		super(view);
            ll = (LinearLayout) view.findViewById(R.id.ll);
            headPic = (CircleImageView) view.findViewById(R.id.headpic);
            role = (ImageView) view.findViewById(R.id.role);
            name = (TextView)view.findViewById(R.id.name);
            ll.setOnClickListener(SettingBlackListActivity.this);
    	}
		/**
		 * Binds a row only when given a BlackItem; other data leaves a recycled view showing its
		 * previous content. The avatar is loaded by user ID, and the item is stored as the
		 * container's tag for onClick.
		 */
		@Override
		public void updateView(Object data) {
			if(data instanceof BlackItem){
				BlackItem blackItem = (BlackItem) data;
				role.setVisibility(View.GONE);// 隐藏（暂时没用到此属性）
				FLVCardProvider.getInstance_2().setAvatar(headPic, blackItem.getUser_id());
				name.setText(blackItem.getNickname());
				ll.setTag(blackItem);
			}
		}
    }
	/**
	 * A new row is inflated only when the list offers no recycled view; otherwise the existing
	 * view and its holder are reused.
	 */
	@Override
	public boolean checkeCreateNewView(View convertView) {
		return convertView == null;
	}
	
	/**
	 * Reloads each time the activity restarts after being stopped, such as on returning from the
	 * detail page opened by a row tap; the IM IDs are read again for every request.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		pushEventRefresh(FLEventCode.HTTP_GetBlackList, refreshView());
	}
	@Override
	public void onStartRun(PulldownableListView listView) {
		pushEventRefresh(FLEventCode.HTTP_GetBlackList, refreshView());
	}
	/**
	 * Only a successful blacklist response replaces the cached items; on failure the previous rows
	 * stay on screen. The list is sorted in place before filtering, so the filtered rows keep name
	 * order.
	 */
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.getEventCode() == FLEventCode.HTTP_GetBlackList ){
			if (event.isSuccess()) {
				mListBlackItems = (List<BlackItem>) event.getReturnParamAtIndex(0);
				orderBlackList(mListBlackItems);
				updateViewByFilter();
			}
		}
	}

	/**
	 * Rebuilds each BlackItem as a FriendContacter through a JSON object with user_id, name,
	 * avatar_thumb and role keys, one output per input in the same order; an empty input gives an
	 * empty list.
	 */
	protected ArrayList<FriendContacter> blackItemsToFriendContacters(
			List<BlackItem> bis) {
		ArrayList<FriendContacter> friendContacters = new ArrayList<FriendContacter>();
		if (bis.size() > 0) {
			for (int i = 0; i < bis.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				FriendContacter friendContacter = null;
				try {
					jsonObject.put("user_id", bis.get(i).getUser_id());
					jsonObject.put("name", bis.get(i).getNickname());
					jsonObject.put("avatar_thumb", bis.get(i).getAvatar_thumb());
					jsonObject.put("role", bis.get(i).getRole());
					friendContacter = new FriendContacter(jsonObject);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				friendContacters.add(friendContacter);
			}
			return friendContacters;
		} else {
			return friendContacters;
		}
	}

	/**
	 * Reverse of blackItemsToFriendContacters, mapping getId to user_id and getName to name, so
	 * the filtered contacts can go back into the adapter that binds BlackItem rows.
	 */
	protected ArrayList<BlackItem> friendContactersToBlackItems(
			List<FriendContacter> fcs) {
		ArrayList<BlackItem> blackItems = new ArrayList<BlackItem>();
		if (fcs.size() > 0) {
			for (int i = 0; i < fcs.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				BlackItem blackItem = null;
				try {
					jsonObject.put("user_id", fcs.get(i).getId());
					jsonObject.put("name", fcs.get(i).getName());
					jsonObject.put("avatar_thumb", fcs.get(i).getAvatar_thumb());
					jsonObject.put("role", fcs.get(i).getRole());
					blackItem = new BlackItem(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				blackItems.add(blackItem);
			}
			return blackItems;
		} else {
			return blackItems;
		}
	}

	/**
	 * Keeps only the contacts that nameFilter accepts for the current search text; with empty text
	 * the same list instance comes back unfiltered.
	 */
	protected List<FriendContacter> searchFilter(List<FriendContacter> items) {
		String input = mEditSearchInput.getText().toString();
		if (!TextUtils.isEmpty(input)) {
			List<FriendContacter> filters = new ArrayList<FriendContacter>();
			for (FriendContacter t : items) {
				if (nameFilter(t, input)) {
					filters.add(t);
				}
			}
			items = filters;
		}
		return items;
	}

	/**
	 * Recomputes the visible rows from the cached items and the search box, going through
	 * FriendContacter because the filter works on that type. Example: three cached users and empty
	 * text show all three in sorted order; once text is typed, only those nameFilter accepts
	 * remain.
	 */
	protected void updateViewByFilter() {
		ArrayList<FriendContacter> friendContacters = blackItemsToFriendContacters(mListBlackItems);
		if (friendContacters != null) {
			List<FriendContacter> blackListNew = searchFilter(friendContacters);// 拿到过滤后的联系人，准备更新ListView
			mCommonBaseAdapter.replaceAll(friendContactersToBlackItems(blackListNew));
		}
	}
	
	/**
	 * Sorts the given list in place and returns that same list; null passes through unchanged.
	 */
	protected List<BlackItem> orderBlackList(List<BlackItem> users) {
		if (users != null) {
			Collections.sort(users,new NameComparator());
		}
		return users;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Runs after every edit, deletions included, so clearing the box restores the full list.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		updateViewByFilter();
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}
	
	  /**
	   * On each finger-down, hides the keyboard if an EditText has focus and the touch lands
	   * outside it; the event is passed on afterwards either way, so the touched view still
	   * receives it.
	   */
	  @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	            View v = getCurrentFocus();
	            if (isShouldHideInput(v, ev)) {
	                hideSoftInput(v.getWindowToken());
	            }
	        }
	        return super.dispatchTouchEvent(ev);
	    }


	    /**
	     * Compares the touch point with the focused field's rectangle in window coordinates.
	     * Example: a field at left 20, top 100, 300 wide and 50 high keeps the keyboard only for
	     * 20 < x < 320 and 100 < y < 150; the bounds are exclusive, so a touch exactly on an edge
	     * hides it. With no focus or a non-EditText focus it returns false.
	     */
	    private boolean isShouldHideInput(View v, MotionEvent event) {
	        if (v != null && (v instanceof EditText)) {
	            int[] leftTop = {0, 0};
	            //获取输入框当前的location位置
	            v.getLocationInWindow(leftTop);
	            int left = leftTop[0];
	            int top = leftTop[1];
	            int bottom = top + v.getHeight();
	            int right = left + v.getWidth();
	            if (event.getX() > left && event.getX() < right
	                    && event.getY() > top && event.getY() < bottom) {
	             
	                return false;
	            } else {
	                return true;
	            }
	        }
	        return false;
	    }


	    /**
	     * A null window token is skipped; HIDE_NOT_ALWAYS does not hide a keyboard that was shown
	     * with SHOW_FORCED.
	     */
	    private void hideSoftInput(IBinder token) {
	        if (token != null) {
	            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	    }
	    /**
	     * Orders items by the pinyin of their nicknames so Chinese names sort by pronunciation;
	     * String.compareTo compares char codes, so uppercase letters sort before lowercase.
	     */
	    class NameComparator implements Comparator<BlackItem> {
			@Override
			public int compare(BlackItem arg0, BlackItem arg1) {
				String nickname1 = PinyinUtils.getPinyin(arg0.getNickname());
				String nickname2 = PinyinUtils.getPinyin(arg1.getNickname());
				return nickname1.compareTo(nickname2);
			}
		}
}
