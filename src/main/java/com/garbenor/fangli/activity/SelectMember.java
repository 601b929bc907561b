/*
 * Lets the user pick contacts either to create a new group chat or to add members to an existing
 * one. onCreate reads the "id" and "uid" extras and requests the contact book. When that event
 * ends, onEventRunEnd locks and pre-selects the group's current members or the uid contact, then
 * updata sorts the list by pinyin and rebuilds the letter index. Tapping a row toggles its
 * selection and mirrors it into the horizontal strip, whose "add" placeholder with id "0" is kept
 * last. The ensure button collects the strip's ids and pushes a create-group or add-member event,
 * whose result closes the screen.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.adapter.CommonBaseAdapter;
import com.garbenor.fangli.adapter.ViewHolder;
import com.garbenor.fangli.modle.FriendContacter;
import com.garbenor.fangli.view.AutoHideInputMethodListView;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fangli.view.HorizontalListView;
import com.garbenor.fangli.view.SectionIndexerView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMGroup;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectMember extends XBaseActivity implements SectionIndexerView.OnSectionListener,
		CommonBaseAdapter.CommonBaseAdaperInterface, TextWatcher, OnClickListener {

	/**
	 * Section labels for the side indexer, rebuilt by updata: getFirstPY appends the initials A–Z
	 * in the order they first appear in the sorted list, then updata appends "#".
	 */
	private List<String> firstpy;
	private HorizontalAdapter mHorizontalAdapter;
	private CommonBaseAdapter mCommonBaseAdapter;
	private Button ensure;
	private ImageView clean;
	private AutoHideInputMethodListView lv;
	private SectionIndexerView si;
	private TextView promt;
	private HorizontalListView hlv;
	/**
	 * Full contact list from the contact-book event; it stays null until that event succeeds, and
	 * filtering always starts from it.
	 */
	private List<FriendContacter> allUser;
	/**
	 * Contact matching the "uid" extra, set only when no group id was given; it is locked as
	 * selected but never put in the strip, so ensure inserts it temporarily.
	 */
	private FriendContacter user;
	
	/**
	 * Group id: non-empty means ensure adds members to this group, and empty means ensure creates
	 * a new group.
	 */
	private String id;
	private String uid;
	private EditText search;
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	/**
	 * Maps a section label (or "#") to the list position of the first contact under it, so
	 * onSectionSelected can scroll there.
	 */
	private HashMap<String, Integer> firstPyToPosition = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		id = getIntent().getStringExtra("id");
		uid = getIntent().getStringExtra("uid");
		mCommonBaseAdapter = new CommonBaseAdapter();
		mCommonBaseAdapter.setOnBaseAdaperInterface(this);
		// The strip adapter's constructor declares JSONException from building its placeholder; if
		// it throws, mHorizontalAdapter stays null.
		try {
			mHorizontalAdapter = new HorizontalAdapter();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initControl();
		// The contact list arrives asynchronously and is handled in onEventRunEnd, which relies on
		// id and uid having been read above.
		pushEvent(FLEventCode.HTTP_GetTellBook);
	}

	private void initControl() {
		search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(this);
		clean = (ImageView) findViewById(R.id.clean);
		clean.setVisibility(View.GONE);
		clean.setOnClickListener(this);
		lv = (AutoHideInputMethodListView) findViewById(R.id.lv);
		si = (SectionIndexerView) findViewById(R.id.si);
		promt = (TextView) findViewById(R.id.promt);
		ensure = (Button) findViewById(R.id.ensure);
		ensure.setOnClickListener(this);
		hlv = (HorizontalListView) findViewById(R.id.hlv);
		si.setOnSectionListener(this);
		si.setTextViewPrompt(promt);
		lv.SetEditText(search);
		lv.setAdapter(mCommonBaseAdapter);
		hlv.setAdapter(mHorizontalAdapter);
		// Starts at 0 because the strip holds only the placeholder; every later update shows
		// getCount() - 1 for the same reason.
		ensure.setText(getString(R.string.tab_chatselectmember_ensure, 0));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.tab_chat_selectmember;
		ba.mAddBackButton = true;
	}

	@Override
	public View createItemView() {
		return LayoutInflater.from(this).inflate(R.layout.adapter_selectmember,
				null);
	}

	@Override
	public ViewHolder createItemHolder(View view) {
		return new MyViewHolder(view);
	}

	/**
	 * Row views for one contact; taps on the avatar, name or check mark go to the activity's
	 * onClick, which reads the contact back from the view's tag.
	 */
	public class MyViewHolder extends ViewHolder {
		private CircleImageView head;
		private ImageView tip;
		private TextView name;
		private ImageView check;

		public MyViewHolder(View view) {
			super(view);
			head = (CircleImageView) view.findViewById(R.id.head);
			tip = (ImageView) view.findViewById(R.id.tip);
			name = (TextView) view.findViewById(R.id.name);
			check = (ImageView) view.findViewById(R.id.check);
			head.setOnClickListener(SelectMember.this);
			name.setOnClickListener(SelectMember.this);
			check.setOnClickListener(SelectMember.this);
			check.setVisibility(View.VISIBLE);
		}

		@Override
		public void updateView(Object data) {
			FriendContacter itemContacter = (FriendContacter) data;

			if (itemContacter == null) {
				return;
			}
			FLVCardProvider.getInstance_2().setAvatar(head, itemContacter.getId());
			name.setText(itemContacter.getNickName());
				if (itemContacter.selected) {
					check.setImageResource(R.drawable.talk_add_checked);
				} else {
					check.setImageResource(R.drawable.talk_add_unchesked);
				}
			
			// Tags are reset on every bind so that recycled rows always point at the contact they
			// now show.
			head.setTag(itemContacter);
			name.setTag(itemContacter);
			check.setTag(itemContacter);
		}

	}

	/**
	 * Orders contacts by the upper-cased pinyin of their nicknames, putting names whose pinyin
	 * starts with A–Z before all others and comparing plain strings within each group. Example:
	 * "Bob" against "3D" returns -1, so Bob comes first, even though '3' sorts before 'B' as a
	 * character.
	 */
	class comparator implements Comparator<FriendContacter> {

		@Override
		public int compare(FriendContacter first, FriendContacter second) {
			String a = PinyinUtils.getPinyin(first.getNickName())
					.toUpperCase(Locale.getDefault());
			String b = PinyinUtils.getPinyin(second.getNickName())
					.toUpperCase(Locale.getDefault());

			if (b.length() > 0 && 'A' <= b.charAt(0) && 'Z' >= b.charAt(0)) {
				if (a.length() > 0 && 'A' <= a.charAt(0) && 'Z' >= a.charAt(0)) {
					return a.compareTo(b);
				} else {
					return 1;
				}
			} else if (a.length() > 0 && 'A' <= a.charAt(0) && 'Z' >= a.charAt(0)) {
				return -1;
			} else {
				return a.compareTo(b);
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence cs, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Typing before the contacts have loaded does nothing.
		if (allUser == null) {
			return;
		}
		// Each edit filters the full list again, then re-sorts it and rebuilds the index.
		updata(onFilterItems(allUser));
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.head) {
			FriendContacter itemContacter = (FriendContacter) v.getTag();
			UserDetailinfoActivity.lunchActvity_Look(this, itemContacter.getId());
		} else if (v.getId() == R.id.name || v.getId() == R.id.check) {
			FriendContacter data = (FriendContacter) v.getTag();
			// Locked contacts (existing group members and the uid contact) ignore taps on the name
			// or check mark.
			if (data.canchange) {
				data.selected = !data.selected;
				if (data.selected) {
					mHorizontalAdapter.addItem(data);
				} else {
					mHorizontalAdapter.deleteItem(data);
				}
				mCommonBaseAdapter.notifyDataSetChanged();
				// Example: two picked contacts plus the placeholder give a count of 3, so the
				// button shows 2.
				ensure.setText(getString(R.string.tab_chatselectmember_ensure,
						mHorizontalAdapter.getCount() - 1));
			}
			mHandler.sendEmptyMessageDelayed(0, 200);
		} else if (v == ensure) {
			// More than one item means at least one contact is picked besides the placeholder.
			if (mHorizontalAdapter.getCount() > 1) {
				// drop the trailing "add" placeholder while collecting members; it is put back below
				FriendContacter placeholder = mHorizontalAdapter.getAllItem().remove(
						mHorizontalAdapter.getCount() - 1);
				
				// Putting the uid contact first makes its id lead the id list and its name come
				// first after the local user's in the group title.
				if(user != null){
					mHorizontalAdapter.getAllItem().add(0, user);
				}

				List<String> useridList = new ArrayList<String>();
				StringBuilder nameBuffer = new StringBuilder();
				// A new group's title starts with the local user's nickname; without a local user,
				// the strip is restored and nothing is sent.
				if(TextUtils.isEmpty(id)){
					if(FLApplication.getLocalUser() == null){
						if(user != null){
							mHorizontalAdapter.getAllItem().remove(user);
						}
						mHorizontalAdapter.getAllItem().add(placeholder);
						return;
					}
					nameBuffer.append(FLApplication.getLocalUser().getNickName()+",");
				}
				// n allows at most three member nicknames in the title, and items without an id or
				// nickname use no slot. Example: local user "Ann" with picks B, C, D and E gives
				// "Ann,B,C,D".
				int n = 1;
				for (FriendContacter item : mHorizontalAdapter.getAllItem()) {
					if(!TextUtils.isEmpty(item.getId())){
						useridList.add(item.getId());
						if (n <= 3 && !TextUtils.isEmpty(item.getNickName())) {
							nameBuffer.append(item.getNickName() + ",");
							n++;
						}
					}
				}
				// Returns the strip to its on-screen state (uid contact out, placeholder last)
				// before the event is sent.
				if(user != null){
					mHorizontalAdapter.getAllItem().remove(user);
				}
				mHorizontalAdapter.getAllItem().add(placeholder);
				
				// The trailing comma is cut off; the buffer is never empty here, because it holds
				// at least the local user's name.
				if(TextUtils.isEmpty(id)){
					pushEvent(EventCode.IM_CreateGroupChat,
							nameBuffer.subSequence(0, nameBuffer.length() - 1),
							useridList);
				}else{
					pushEvent(EventCode.IM_AddGroupChatMember, id,
							useridList);
				}
				
			}
		} else if (v == clean) {
			// Clearing the text fires afterTextChanged, which restores the full list and hides
			// this button.
			search.setText("");
		}
	}

	/**
	 * orderUser sorts the given list in place, so getFirstPY reads the same order the adapter
	 * shows and its stored positions match the rows; "#" always ends the sections.
	 */
	private void updata(List<FriendContacter> users) {
		mCommonBaseAdapter.replaceAll(orderUser(users));
		firstpy = new ArrayList<String>();
		getFirstPY(users);
		firstpy.add("#");
		si.setSections(firstpy);
	}

	private class HorizontalAdapter extends
			SetBaseAdapter<FriendContacter> implements OnClickListener {

		/**
		 * The placeholder row has id "0"; getView draws it as the add button, and onClick ignores
		 * it.
		 */
		public HorizontalAdapter() throws JSONException {
			// placeholder entry with id "0" shown as the "add" button
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", "0");
			this.mListObject.add(new FriendContacter(jsonObject));
		}

		private class ViewHolder {
			public CircleImageView headImage;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectMember.this).inflate(
						R.layout.adapter_addmember, null);
				viewHolder = new ViewHolder();
				viewHolder.headImage = (CircleImageView) convertView
						.findViewById(R.id.img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			FriendContacter 
			item = (FriendContacter) getItem(position);
			viewHolder.headImage.setBackgroundColor(Color.rgb(240, 240, 240));
			viewHolder.headImage
					.setOnClickListener(this);
			viewHolder.headImage.setTag(item);

			// The placeholder shows the add icon; every other item shows that contact's avatar.
			if("0".equals(item.getId())){
				viewHolder.headImage.setImageResource(R.drawable.talk_add_button);
			}else{
				FLVCardProvider.getInstance_2().setAvatar(viewHolder.headImage, item.getId());
			}
			return convertView;
		}

		/**
		 * Tapping a picked avatar in the strip unselects that contact and updates the list and the
		 * counter.
		 */
		@Override
		public void onClick(View v) {
			FriendContacter item = (FriendContacter) v.getTag();
			if(item != null && !"0".equals(item.getId())){
				mHorizontalAdapter.deleteItem(item);
				item.selected = false;
				mCommonBaseAdapter.notifyDataSetChanged();
				ensure.setText(getString(R.string.tab_chatselectmember_ensure,
						mHorizontalAdapter.getCount() - 1));
			}
		}

		/**
		 * Inserting before the last index keeps the placeholder at the end.
		 */
		public void addItem(FriendContacter item) {
			mListObject.add(mListObject.size() - 1,item);
			notifyDataSetChanged();
			hlv.resetPosition();
		}

		public void deleteItem(FriendContacter item) {
			mListObject.remove(item);
			notifyDataSetChanged();
			hlv.resetPosition();
		}
	}

	/**
	 * Scrolls the list to the first contact of the tapped section; a "#" with no non-letter
	 * contacts has no entry and is ignored.
	 */
	@Override
	public void onSectionSelected(SectionIndexerView _sectionView, int sectionIndex) {
		if (firstPyToPosition != null && firstpy != null
				&& firstPyToPosition.containsKey(firstpy.get(sectionIndex))) {
			lv.setSelection(firstPyToPosition.get(firstpy.get(sectionIndex)));
		}
	}

	/**
	 * Sorts the caller's list in place and returns that same list.
	 */
	protected List<FriendContacter> orderUser(List<FriendContacter> user) {
		Collections.sort(user, new comparator());
		return user;
	}

	/**
	 * Expects firstpy to be a fresh list, as updata creates it just before calling here.
	 */
	protected void getFirstPY(List<FriendContacter> user) {
		List<String> py = new ArrayList<String>();
		firstPyToPosition.clear();
		if (user != null) {
			for (FriendContacter u : user) {
				String pinyin = PinyinUtils.getFirstSpell(u.getNickName())
						.toUpperCase(Locale.getDefault());
				// py skips initials already seen, so each section keeps the position of its first,
				// topmost contact in the sorted list.
				if (!py.contains(pinyin)) {
					py.add(pinyin);
					if ("".equals(pinyin)) {
						// An empty initial, like any non-letter, is filed under "#". Only the
						// first non-letter position found is stored.
						if (!firstPyToPosition.containsKey("#")) {
							firstPyToPosition.put("#", user.indexOf(u));
						}
						continue;
					}
					// Codes 65 to 90 are 'A' to 'Z'; any other initial goes under "#", which
					// stores only the first such position.
					int c = pinyin.toCharArray()[0];
					if (c > 90 || c < 65) {
						if (!firstPyToPosition.containsKey("#")) {
							firstPyToPosition.put("#", user.indexOf(u));
						}
					} else {
						firstPyToPosition.put(pinyin, user.indexOf(u));
						if (!firstpy.contains(pinyin)) {
							firstpy.add(pinyin);
						}
					}
				}
			}
		}
	}

	/**
	 * id is the group to extend (empty for a new group); uid is a contact to pre-select and lock.
	 */
	public static void lunchActivity(Activity activity,String id,String uid) {
		Intent intent = new Intent(activity, SelectMember.class);
		intent.putExtra("id", id);
		intent.putExtra("uid", uid);
		activity.startActivity(intent);
	}

	/**
	 * Trims the search text with clearAllPlace. With no text it returns the same list and hides
	 * the clear button; otherwise it returns a new list of the contacts nameFilter accepts.
	 */
	protected List<FriendContacter> onFilterItems(List<FriendContacter> items) {
		String s = FLUtils.clearAllPlace(search.getText().toString());
		if (!TextUtils.isEmpty(s)) {
			clean.setVisibility(View.VISIBLE);
			List<FriendContacter> itemsAdapter = new ArrayList<FriendContacter>();
			for (FriendContacter i : items) {
				if(nameFilter(i,s)){
					itemsAdapter.add(i);
				}
			}
			return itemsAdapter;
		} else {
			clean.setVisibility(View.GONE);
		}
		return items;
	}

	@Override
	public boolean checkeCreateNewView(View convertView) {
		// Tells the common adapter to inflate a new row only when no recycled view is given.
		return convertView == null;
	}

	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == FLEventCode.HTTP_GetTellBook) {
			if (event.isSuccess()) {
				allUser = (List<FriendContacter>) event.getReturnParamAtIndex(0);
				if(!TextUtils.isEmpty(id)){
					// Fetches the group synchronously and locks each of its members as selected,
					// stopping at the first matching contact.
					IMGroup mIMGroup = (IMGroup) mEventManager.runEvent(EventCode.IM_GetGroup, id).getReturnParamAtIndex(0);
					for(IMContact i : mIMGroup.getMembers()){
						for(FriendContacter item : allUser){
							if(item.getId().equals(i.getId())){
								item.canchange = false;
								item.selected = true;
								break;
							}
						}
					}
				}else if(!TextUtils.isEmpty(uid)){
					for(FriendContacter f : allUser){
						if(f.getId().equals(uid)){
							f.canchange = false;
							f.selected = true;
							user = f;
							break;
						}
					}
				}
				updata(allUser);
			}
		} else if (event.getEventCode() == EventCode.IM_CreateGroupChat) {
			if(event.isSuccess()){
				// Opens the new chat with the id returned by the event and the title that was
				// passed as its first parameter, then clears the activity stack and closes.
				FLGroupChatActivity.launch(this, (String) event.getReturnParamAtIndex(0),(String) event.getParamAtIndex(0));
				pushEvent(FLEventCode.ClearActivity);
				finish();
			}
		} else if (event.getEventCode() == EventCode.IM_AddGroupChatMember) {
			if(event.isSuccess()){
				mToastManager.show(R.string.toast_addgroupmembersuccess);
				finish();
			}
		}

	}

}
