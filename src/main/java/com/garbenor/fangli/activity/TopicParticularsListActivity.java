/*
 * Lists topics in a pull-down list that reloads from the start on refresh and appends further
 * pages on load-more, and lets each row toggle a like. onRefresh and onLoadMore push
 * HTTP_TopicParticulars requests, and onEventRunEnd puts the returned items into
 * TopicParticularsAdapter. It keeps the server-returned offset in commen_Refresh so the next
 * load-more continues from it. A like tap in a row's ViewHoder pushes HTTP_GetLike, and the reply
 * updates the matching item in place instead of reloading the list. Tapping a row opens
 * TopicListActivity for that topic.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.Http_TopicList;
import com.garbenor.fangli.modle.Http_TopicList_Item;
import com.garbenor.fangli.view.PullDownListView;
import com.garbenor.fanglijy.R;

import java.util.List;

/**
 * 主题铺个
 */
public class TopicParticularsListActivity extends FLBaseActivity implements
		View.OnClickListener, PullDownListView.OnRefreshListioner, AdapterView.OnItemClickListener {
	private ListView topic_list;
	// 下拉加载更多控件
	private PullDownListView topic;
	private TopicParticularsAdapter adapter;
	/**
	 * Offset from the latest topic response; onLoadMore sends it as the next start position, and a
	 * value of 1 makes the response replace the list instead of appending.
	 */
	private Integer commen_Refresh;
	// 可扩展判断下拉加载更多布尔值,是否有更多数据
	private boolean isHasMore = false;
	private String Like;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topicparticularslist);
		init();
	}

	private void init() {
		initFLTitleView(R.drawable.nav_image_back, 0, 0,
				R.string.topic_particulars, this);

		topic = (PullDownListView) findViewById(R.id.topic);
		topic_list = (ListView) findViewById(R.id.topic_list);
		topic.setRefreshListioner(this);
		// Load-more stays off until a response reports hasmore, so the first page can't trigger a
		// second request early.
		topic.setMore(false);
		isHasMore = false;

		// 获取ListView对象，依然进行条目点击事件
		topic_list = topic.mListView;
		topic_list.setOnItemClickListener(this);

		adapter = new TopicParticularsAdapter();
		topic_list.setAdapter(adapter);
		// 请求网络
		onRefresh();

	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Both spinners are stopped on every finished event, whichever of refresh or load-more
		// started it.
		topic.onRefreshComplete();
		topic.onLoadMoreComplete();

		int code = event.getEventCode();
		if (code == FLEventCode.HTTP_TopicParticulars) {
			if (event.isSuccess()) {
				Http_TopicList commend_items = (Http_TopicList) event
						.getReturnParamAtIndex(0);
				boolean hasmore = commend_items.hasmore;
				commen_Refresh = commend_items.offset;
				if (hasmore) {
					topic.setMore(true);
				} else {
					topic.setMore(false);
				}

				// For example, offset 1 replaces the whole list with the fresh page, while offset
				// 21 appends the page after the 20 rows already shown.
				if (commen_Refresh.intValue() == 1) {
					adapter.replaceAll(commend_items.items);
				} else {
					adapter.addAll(commend_items.items);
				}
				adapter.notifyDataSetChanged();
			}
		} else if (code == FLEventCode.HTTP_GetLike) {
			if (event.isSuccess()) {
				// Param 0 is the requested like state and param 1 the topic id, in the order
				// ViewHoder.onClick pushes them.
				String state = (String) event.getParamAtIndex(0);
				if ("1".equals(state))
				{
					mToastManager.show(R.string.good_like);
				}
				else
				{
					mToastManager.show(R.string.on_like);
				}
				udateByLikeStateAndTopicID(state,(String) event.getParamAtIndex(1));
			}
		}

	}

	/**
	 * 点赞，不请求网络，直接更新listview
	 */
	private void udateByLikeStateAndTopicID(String isLike,String topicID) {
		// Only the first item with a matching topic_id is changed; if none matches, the list is
		// just redrawn unchanged.
		List<Http_TopicList_Item> adapterData = adapter.getData();
		
		for (Http_TopicList_Item item : adapterData) {
			if(item.topic_id.equals(topicID))
			{
				if(isLike.equals("1"))
				{
					item.is_like=1;
				}
				else
				{
					item.is_like=0;
				}
				break;
			}
		}
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_iv:// 返回键事件
			finish();
			break;

		default:
			break;
		}

	}

	// 主题辅导列表
	public class TopicParticularsAdapter extends SetBaseAdapter<Http_TopicList_Item> {

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHoder vh;
			if (v == null) {
				v = LayoutInflater.from(TopicParticularsListActivity.this)
						.inflate(R.layout.adapter_topicparticulaers, null);
				vh = new ViewHoder(v);
				v.setTag(vh);
			} else {
				vh = (ViewHoder) v.getTag();
			}

			setValue((Http_TopicList_Item) getItem(position), vh);
			return v;
		}
	}

	public void setValue(Http_TopicList_Item item, ViewHoder vh) {
		XApplication.displayImage(vh.topic_image, item.logo,
				R.drawable.default_user_icon);
		// 标记对象
		vh.topic_image.setTag(item);
		vh.like.setTag(item);
		vh.headline.setText(item.name);
		vh.content.setText(item.introduction);
		// Any is_like value other than 0 shows the liked icon.
		if (item.is_like == 0) {
			vh.like.setBackgroundResource(R.drawable.love);
		} else {
			vh.like.setBackgroundResource(R.drawable.love_you);
		}
	}

	@Override
	public void onRefresh() {
		// Starts again at 0 with a page size of 20.
		pushEvent(FLEventCode.HTTP_TopicParticulars, 0, 20);
	}

	@Override
	public void onLoadMore() {
		pushEvent(FLEventCode.HTTP_TopicParticulars, commen_Refresh, 20);
	}

	class ViewHoder implements View.OnClickListener {
		private TextView headline;
		private TextView content;
		private ImageView topic_image;
		private ImageView like;

		public ViewHoder(View v) {
			topic_image = (ImageView) v.findViewById(R.id.topic_image);
			like = (ImageView) v.findViewById(R.id.like);
			headline = (TextView) v.findViewById(R.id.headline);
			content = (TextView) v.findViewById(R.id.content);
			like.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v == like) {
				Http_TopicList_Item i = (Http_TopicList_Item) v.getTag();
				// The request asks for the opposite state: not liked (0) sends "1", liked sends
				// "0"; the icon only changes when the reply arrives.
				if (i.is_like == 0) {
					Like = "1";
				} else {
					Like = "0";
				}
				// 请求网络，点赞
				pushEvent(FLEventCode.HTTP_GetLike, Like, i.topic_id);

			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		switch (parent.getId()) {
		case R.id.topic_list:
			// Row taps open the topic's own list, passing its id and name.
			if(item!=null){
				//进行选中主题的内容展示
				Http_TopicList_Item topicList_Item=(Http_TopicList_Item)item;
				TopicListActivity.launch(this, topicList_Item.topic_id,topicList_Item.name);
			}
			break;

		default:
			break;
		}
	}

	public static void launch(Activity acitivty) {
		Intent intent = new Intent(acitivty,
				TopicParticularsListActivity.class);
		acitivty.startActivity(intent);
	}
}
