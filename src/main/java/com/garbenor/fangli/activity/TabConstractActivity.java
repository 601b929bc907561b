/*
 * Shows the contacts tab as one sectioned list built from an optional admin entry, organizations,
 * groups and friends, filtered by the search box, with a letter index bar that jumps into the
 * friend section. A pull-down refresh fires the phonebook HTTP event. On success,
 * onRefreshEventEnd reads groups from the IM layer, takes organizations and friends from the event
 * result, sorts the friends and calls update(). update() rebuilds the combined adapter and the
 * index data, and every edit of the search text calls it again. A change in the IM group list
 * queues a new refresh, and row clicks are dispatched by the type of item stored in each row
 * view's tag.
 */
package com.garbenor.fangli.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.adapter.CommonBaseAdapter;
import com.garbenor.fangli.adapter.ViewHolder;
import com.garbenor.fangli.modle.FriendContacter;
import com.garbenor.fangli.modle.GroupContacter;
import com.garbenor.fangli.modle.OrganizeContacter;
import com.garbenor.fangli.view.AutoHideInputMethodPullToRefreshListView;
import com.garbenor.fangli.view.SectionIndexerView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMGroup;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.view.PulldownableListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TabConstractActivity extends PullDownloadRefreshActivity implements View.OnClickListener,SectionIndexerView.OnSectionListener,TextWatcher{
	private EditText search;
	private SectionIndexerView si;
	private TextView promt;
	private ImageView clean;
	
	/**
	 * Combined adapter holding the title bars and the per-type sub-adapters; update() clears it
	 * and refills it each time.
	 */
	private MySectionAdapter contactsAdapter = new MySectionAdapter();
	/**
	 * Holds a single fixed entry added in onCreate; it is shown as the first section unless the
	 * local user is that same id.
	 */
	private CommonBaseAdapter admin = new CommonBaseAdapter<GroupContacter>();
	private CommonBaseAdapter groupAdapter = new CommonBaseAdapter<GroupContacter>();
	private CommonBaseAdapter roomAdapter = new CommonBaseAdapter<OrganizeContacter>();
	private CommonBaseAdapter friendAdapter = new CommonBaseAdapter<FriendContacter>();
	/**
	 * Maps an uppercase initial, or "#", to an index in the filtered friend list;
	 * onSectionSelected adds the rows of earlier sections to turn it into a list position.
	 */
	private HashMap<String, Integer> firstPyToPosition = new HashMap<String, Integer>();
	/**
	 * Letters for the index bar, rebuilt by updateSectionView; it always ends with "#".
	 */
	private List<String> firstpy;
	/**
	 * These three lists stay null until the first successful refresh, and update() skips a section
	 * whose list is null.
	 */
	private List<GroupContacter> groupContacters;
	private List<OrganizeContacter> organizeContacters;
	private List<FriendContacter> friendContacters;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		this.addImageButtonInTitleRight(R.drawable.nav_btn_add);
		
		search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(this);
		((AutoHideInputMethodPullToRefreshListView) mListView).SetEditText(search);
		clean = (ImageView) findViewById(R.id.clean);
		// Hidden until there is search text; afterTextChanged toggles it.
		clean.setVisibility(View.GONE);
		clean.setOnClickListener(this);
		si = (SectionIndexerView) findViewById(R.id.si);
		promt = (TextView) findViewById(R.id.promt);

		si.setOnSectionListener(this);
		si.setTextViewPrompt(promt);
		
		// The admin row is a GroupContacter, so groupInterface draws it and onClick recognises its
		// id to open a one-to-one chat.
		GroupContacter i = new GroupContacter("fangli_admin",getString(R.string.app_admin));
		admin.addItem(i);
		admin.setOnBaseAdaperInterface(groupInterface);
		groupAdapter.setOnBaseAdaperInterface(groupInterface);
		roomAdapter.setOnBaseAdaperInterface(roomInterface);
		friendAdapter.setOnBaseAdaperInterface(friendInterface);
		// Registers for group list changes, which arrive in onEventRunEnd.
		addAndManageEventListener(EventCode.IM_GroupChatListChanged);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.tab_constract;
	}

	@Override
	public void onSectionSelected(SectionIndexerView sectionIndexerView, int position) {
		// position indexes firstpy. "#" is always its last entry but has a mapping only when some
		// friend's initial is empty or outside A-Z; otherwise tapping it does nothing.
		if (firstPyToPosition != null && firstpy != null && firstPyToPosition.containsKey(firstpy.get(position))){
			// Example: sections admin(1), bar(1), 3 organizations, bar(1), 2 groups, friend bar(1)
			// give getFriendFisrtP()=9, so the friend at index 0 is selected at 0+9+1=10.
			mListView.setSelection(firstPyToPosition.get(firstpy.get(position)) + contactsAdapter.getFriendFisrtP() + 1);
		}
		
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// Every edit refilters all three lists and rebuilds the whole adapter.
		update();
		if (arg0.toString().length() > 0){
			clean.setVisibility(View.VISIBLE);
		}else{
			clean.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}
	
	/**
	 * One-row adapter that shows a section title; update() puts one before each non-empty section.
	 */
	public class SectionBarAdapter extends BaseAdapter{

		protected String titleNameString = "";
		
		public SectionBarAdapter(){
			super();
		}
		
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return titleNameString;
		}

		public void setTitleNameString(String string){
			titleNameString = string;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView titleTextView;
			// The tag holds the title TextView, so only views this adapter inflated are reused;
			// any other recycled view is replaced.
			if(convertView != null && convertView.getTag() instanceof TextView){
				titleTextView = (TextView) convertView.getTag();
			}else{
				
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sectionbaritem, null);
				titleTextView = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(titleTextView);
			}
			titleTextView.setText(titleNameString);
			return convertView;
		}
		
	}

	/**
	 * Must be given the same filtered list that fills the friend adapter, so the recorded indices
	 * match its rows.
	 */
	protected void updateSectionView(List<FriendContacter> items){
		firstpy = new ArrayList<String>();
		getFirstPY(items);
		firstpy.add("#");
		si.setSections(firstpy);
	
	}
	
	/**
	 * 排序
     */
	protected List<FriendContacter> orderUser(List<FriendContacter> items) {
		// Sorts in place, so the list from the event result is itself reordered; a null list is
		// returned as null.
		if(items != null){
			Collections.sort(items, new comparator());
		}
		return items;
	}
	
	/**
	 * Collects the initial letters for the section index and maps each to its first list position;
	 * names not starting with A-Z map to "#".
     */
	protected void getFirstPY(List<FriendContacter> users) {
		// fp records every initial already seen, so only the first friend with a given initial
		// records a position. Example: sorted "An","Bo","Bi","3x" gives A→0, B→1, #→3, and firstpy
		// becomes A, B.
		List<String> fp = new ArrayList<String>();
		firstPyToPosition.clear();
		if(users != null){
			for(FriendContacter u : users){
				String first = PinyinUtils.getFirstSpell(u.getNickName()).toUpperCase(Locale.getDefault());
				if(!fp.contains(first)){
					fp.add(first);
					// An empty initial counts as "#".
					if("".equals(first)){
						if(!firstPyToPosition.containsKey("#")){
							firstPyToPosition.put("#", users.indexOf(u));
						}
					}else{
						char sh = first.toCharArray()[0];
						int i = (int)sh;
						
						// Codes 65–90 are 'A'–'Z'; digits, symbols and anything else still outside
						// that range after toUpperCase share "#", which keeps the first such
						// index.
						if(i >90 || i < 65){
							if(!firstPyToPosition.containsKey("#")){
								firstPyToPosition.put("#", users.indexOf(u));
							}
						}else{
							firstPyToPosition.put(first, users.indexOf(u));
							if(!firstpy.contains(first)){
								firstpy.add(first);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Orders friends by the full uppercased pinyin of their nicknames. Example: "Zhang" against
	 * "3D": string2 starts with a digit and string1 with a letter, so -1 puts Zhang first.
	 */
	class comparator implements Comparator<FriendContacter>{
		@Override
		public int compare(FriendContacter o1, FriendContacter o2) {
			String string1 = PinyinUtils.getPinyin(o1.getNickName()).toUpperCase(Locale.getDefault());
			String string2 = PinyinUtils.getPinyin(o2.getNickName()).toUpperCase(Locale.getDefault());
			// A-Z initials sort first; two names on the same side, empty pinyin included, are
			// compared by full uppercased pinyin.
			if((string2.length() > 0 && 'A' <= string2.charAt(0) && 'Z' >= string2.charAt(0))){
				if((string1.length() > 0 && 'A' <= string1.charAt(0) && 'Z' >= string1.charAt(0))){
					return string1.compareTo(string2);
				}else{
					return 1;
				}
			}else if(string1.length() > 0 && 'A' <= string1.charAt(0) && 'Z' >= string1.charAt(0)){
				return -1;
			}else{
				return string1.compareTo(string2);
			}
		}
		
	}
	
	@Override
    protected void onTitleRightButtonClicked(View v) {
    	super.onTitleRightButtonClicked(v);
    	// The title's right button opens the add-friend screen.
    	AddFriendActivity.lunchActivity(this);
    }
	
	@Override
	public void onClick(View view) {
		// Row views carry their item in the tag, set by the holders' updateView, so dispatch goes
		// by the item type; the clean button is matched by identity in the last branch.
		if(view.getTag() instanceof OrganizeContacter){
			OrganizeContacter contacter = (OrganizeContacter)view.getTag();
			FLOrganizeChatActivity.launch(this, contacter.getId(),contacter.getName());
		}else if(view.getTag() instanceof GroupContacter){
			GroupContacter contacter = (GroupContacter)view.getTag();
			// The admin entry opens a one-to-one chat instead of a group chat.
			if("fangli_admin".equals(contacter.getId())){
				FLSingleChatActivity.launch(this,"fangli_admin",contacter.getName());
			}else{
				FLGroupChatActivity.launch(this, contacter.getId(),contacter.getName());
			}
		}else if(view.getTag() instanceof FriendContacter){
			FriendContacter contacter = (FriendContacter)view.getTag();
			UserDetailinfoActivity.lunchActvity_Look(this, contacter.getId());
		}else if(view == clean){
			// Clearing the text triggers afterTextChanged, which rebuilds the list and hides this
			// button.
			search.setText("");
		}
	}
	
	@Override
	public void onStartRun(PulldownableListView listView) {
		// The result comes back through onRefreshEventEnd, which dismisses the dialog.
		this.pushEventRefresh(FLEventCode.HTTP_GetTellBook);
		showXProgressDialog();
	}
	
	protected List<GroupContacter> getGroupContatctFromIM(){
		// Runs the IM event synchronously and reads its first return value as the group
		// collection.
		Collection<IMGroup> groups = (Collection<IMGroup>) mEventManager.runEvent(EventCode.IM_GetGroupChatList).getReturnParamAtIndex(0);

		List<GroupContacter> groupcontacter = new ArrayList<GroupContacter>();
		// The group list is null while the chat connection is down: no groups are shown then.
		for(IMGroup item : groups == null ? new ArrayList<IMGroup>() : groups){
			GroupContacter i = new GroupContacter(item.getId(), item.getName());
			groupcontacter.add(i);
		}
		return groupcontacter;
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		// Dismissed on success and failure alike; on failure update() is not called, so the
		// previous lists stay on screen.
		dismissXProgressDialog();
		super.onRefreshEventEnd(event);
		if(event.getEventCode() == FLEventCode.HTTP_GetTellBook){
			if(event.isSuccess()){
				groupContacters = getGroupContatctFromIM();
				// Return value 0 holds the friends and value 1 the organizations.
				organizeContacters = (List<OrganizeContacter>)event.getReturnParamAtIndex(1);
				friendContacters = orderUser((List<FriendContacter>)event.getReturnParamAtIndex(0));
				update();
			}
		}
	}
	/**
	 * With an empty search key, the same list instance comes back unfiltered; otherwise a new list
	 * holds the items that nameFilter accepts. The two methods below follow the same pattern.
	 */
	protected List<GroupContacter> GroupFilterItems(List<GroupContacter> items) {
		String key = FLUtils.clearAllPlace(search.getText().toString());
		if (!TextUtils.isEmpty(key)) {
			List<GroupContacter> filters = new ArrayList<GroupContacter>();
			for (GroupContacter t : items) {
				if (nameFilter(t, key)) {
					filters.add(t);
				}
			}
			items = filters;
		}
		return items;
	}
	protected List<OrganizeContacter> OrganizeFilterItems(List<OrganizeContacter> items) {
		String key = FLUtils.clearAllPlace(search.getText().toString());
		if (!TextUtils.isEmpty(key)) {
			List<OrganizeContacter> filters = new ArrayList<OrganizeContacter>();
			for (OrganizeContacter t : items) {
				if (nameFilter(t, key)) {
					filters.add(t);
				}
			}
			items = filters;
		}
		return items;
	}
	protected List<FriendContacter> FriendFilterItems(List<FriendContacter> items) {
		String key = FLUtils.clearAllPlace(search.getText().toString());
		if (!TextUtils.isEmpty(key)) {
			List<FriendContacter> filters = new ArrayList<FriendContacter>();
			for (FriendContacter t : items) {
				if (nameFilter(t, key)) {
					filters.add(t);
				}
			}
			items = filters;
		}
		return items;
	}
	protected void update(){
		// The adapter is detached while its sections are cleared and re-added, then attached again
		// at the end, so the list reads the new layout.
		mListView.setAdapter(null);
		contactsAdapter.clear();
		// The admin section is skipped when the local user is the admin id itself.
		if (!IMKernel.getLocalUser().equals("fangli_admin")){
			contactsAdapter.addSection(admin);
		}
		if(organizeContacters != null){
			List<OrganizeContacter> organize = OrganizeFilterItems(organizeContacters);
			// A title bar and items are added only for a non-empty section, and the same
			// sub-adapter is reused with its contents replaced.
			if(organize != null && organize.size() > 0){
				SectionBarAdapter sba = new SectionBarAdapter();
				sba.setTitleNameString(getString(R.string.tab_constractorganize));
				contactsAdapter.addSection(sba);
				roomAdapter.replaceAll(organize);
				contactsAdapter.addSection(roomAdapter);
			}
		}
		if(groupContacters != null){
			List<GroupContacter> group = GroupFilterItems(groupContacters);
			// group is never null here, because groupContacters is not null and the filter returns
			// either it or a new list.
			if(group.size() > 0){
				SectionBarAdapter sba = new SectionBarAdapter();
				sba.setTitleNameString(getString(R.string.tab_constractorgroup));
				contactsAdapter.addSection(sba);
				groupAdapter.replaceAll(group);
				contactsAdapter.addSection(groupAdapter);
			}
		}
		if(friendContacters != null){
			List<FriendContacter> friend = FriendFilterItems(friendContacters);
			// The index bar is rebuilt even when the filtered friend list is empty, leaving only
			// "#" with no mapping.
			updateSectionView(friend);
			if(friend != null && friend.size() > 0){
				SectionBarAdapter sba = new SectionBarAdapter();
				sba.setTitleNameString(getString(R.string.tab_constractfriend));
				contactsAdapter.addSection(sba);
				friendAdapter.replaceAll(friend);
				contactsAdapter.addSection(friendAdapter);
			}
		}else{
			// With no friends loaded, the index bar holds only "#".
			updateSectionView(null);
		}
		mListView.setAdapter(contactsAdapter);
	}
	
	public class MySectionAdapter extends SectionAdapter {

		@Override
		public int getItemViewType(int position) {
			int type = super.getItemViewType(position);
			// A view type of 0 from SectionAdapter is reported as 1, and a type count of 0 as 1,
			// since ListView requires a count of at least 1.
			if(type == 0){
				type = 1;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			int type =  super.getViewTypeCount();
			if(type == 0){
				type = 1;
			}
			return type;
		}
		
		public int getFriendFisrtP() {
			int count = 0;
			// Sums the rows of every section but the last; update() adds the friend adapter last
			// when friends show, so this counts the rows before the first friend, header bar
			// included. With one section it returns 0.
			for (int i = 0, i1 = mListAdapter.size(); i < i1-1; ++i) {
				count += mListAdapter.get(i).getCount();
			}
			return count;
		}
		
	}
	
	/**
	 * Builds rows for the admin entry and the groups; roomInterface uses the same layout with a
	 * separate holder class.
	 */
	private CommonBaseAdapter.CommonBaseAdaperInterface groupInterface = new CommonBaseAdapter.CommonBaseAdaperInterface() {
		@Override
		public View createItemView() {
			return LayoutInflater.from(TabConstractActivity.this).inflate(R.layout.adapter_groupcontacter, null);
		}

		@Override
		public ViewHolder createItemHolder(View view) {
			return new MyViewHolder(view);
		}

		@Override
		public boolean checkeCreateNewView(View convertView) {
			// A recycled view is reused only if its tag is this interface's own holder, so section
			// bar views and rows from the other interfaces get a fresh view.
			return convertView == null || convertView instanceof TextView || convertView.getTag() == null
					|| !(convertView.getTag() instanceof MyViewHolder);
		}

		class MyViewHolder extends ViewHolder {
			private ImageView head;
			private TextView name;
			public MyViewHolder(View view) {
				super(view);
				head = (ImageView) view.findViewById(R.id.head);
				name = (TextView) view.findViewById(R.id.name);
				// The row and its avatar both send clicks to onClick, which reads the item that
				// updateView stores in their tags.
				mParentView.setOnClickListener(TabConstractActivity.this);
				head.setOnClickListener(TabConstractActivity.this);
			}

			public void updateView(Object item) {
				if(item instanceof GroupContacter){
					GroupContacter contacter = (GroupContacter)item;
					Bitmap bit = null;
					// The admin entry gets the about icon, and every other group gets the group
					// icon.
					if("fangli_admin".equals(contacter.getId())){
						bit = UtilMethod.readBitMap(TabConstractActivity.this,R.drawable.icon_about);
					}else{
						bit = UtilMethod.readBitMap(TabConstractActivity.this,R.drawable.icon_group);
					}
					head.setImageBitmap(bit);
					name.setText(contacter.getName());
					mParentView.setTag(item);
					head.setTag(item);
				}
			}
		}
	};
	
	private CommonBaseAdapter.CommonBaseAdaperInterface roomInterface = new CommonBaseAdapter.CommonBaseAdaperInterface() {
		@Override
		public View createItemView() {
			return LayoutInflater.from(TabConstractActivity.this).inflate(R.layout.adapter_groupcontacter, null);
		}

		@Override
		public ViewHolder createItemHolder(View view) {
			return new MyViewHolder(view);
		}

		@Override
		public boolean checkeCreateNewView(View convertView) {
			return convertView == null || convertView instanceof TextView || convertView.getTag() == null
					|| !(convertView.getTag() instanceof MyViewHolder);
		}

		class MyViewHolder extends ViewHolder {
			private ImageView head;
			private TextView name;
			public MyViewHolder(View view) {
				super(view);
				head = (ImageView) view.findViewById(R.id.head);
				name = (TextView) view.findViewById(R.id.name);
				mParentView.setOnClickListener(TabConstractActivity.this);
				head.setOnClickListener(TabConstractActivity.this);
			}

			public void updateView(Object item) {
				if(item instanceof OrganizeContacter){
					OrganizeContacter contacter = (OrganizeContacter)item;
					// Loads the organization picture into the avatar, with organizeimage as the
					// fallback image.
					XApplication.setBitmapEx(head,contacter.getPic(),R.drawable.organizeimage);
					name.setText(contacter.getName());
					mParentView.setTag(item);
					head.setTag(item);
				}
			}
		}
	};
	
	private CommonBaseAdapter.CommonBaseAdaperInterface friendInterface = new CommonBaseAdapter.CommonBaseAdaperInterface() {
		@Override
		public View createItemView() {
			return LayoutInflater.from(TabConstractActivity.this).inflate(R.layout.adapter_friendcontacter, null);
		}

		@Override
		public ViewHolder createItemHolder(View view) {
			return new MyViewHolder(view);
		}

		@Override
		public boolean checkeCreateNewView(View convertView) {
			return convertView == null || convertView instanceof TextView || convertView.getTag() == null
					|| !(convertView.getTag() instanceof MyViewHolder);
		}

		class MyViewHolder extends ViewHolder {
			private ImageView head;
			private ImageView tip;
			private TextView name;
			private TextView content;
			public MyViewHolder(View view) {
				super(view);
				head = (ImageView) view.findViewById(R.id.head);
				tip = (ImageView) view.findViewById(R.id.tip);
				name = (TextView) view.findViewById(R.id.name);
				content = (TextView) view.findViewById(R.id.content);
				mParentView.setOnClickListener(TabConstractActivity.this);
				head.setOnClickListener(TabConstractActivity.this);
			}

			public void updateView(Object item) {
				if(item instanceof FriendContacter){
					FriendContacter contacter = (FriendContacter)item;
					tip.setVisibility(View.VISIBLE);
					FLVCardProvider.getInstance_2().setAvatar(head,contacter.getId());
					name.setText(contacter.getNickName());
					// The intro line is hidden when the intro is empty, so a recycled row doesn't
					// keep another friend's text.
					if(!TextUtils.isEmpty(contacter.getIntro())){
						content.setVisibility(View.VISIBLE);
						content.setText(contacter.getIntro());
					}else{
						content.setVisibility(View.GONE);
					}
					mParentView.setTag(item);
					head.setTag(item);
				}
			}
		}
	};
	
	public void onEventRunEnd(Event event){
		super.onEventRunEnd(event);
		if(event.getEventCode() == EventCode.IM_GroupChatListChanged){
			// post queues startRun on the list's UI thread instead of running it inside this event
			// callback.
			mListView.post(new Runnable() {
				
				@Override
				public void run() {
					mListView.startRun();
				}
			});
		}
	}
}
