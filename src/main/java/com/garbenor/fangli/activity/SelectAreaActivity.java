/*
 * An Android screen for picking a province, city and district from three side-by-side lists.
 * onCreate requests the province list, and onEventRunEnd handles each reply: it fills the matching
 * adapter, makes the first entry current and then fills the next list down, from the city or
 * district cache or by pushing another request. Taps and scroll stops change the selection through
 * updateCityView and updateAreaView, which update currentP, currentC and currentA. OK or back
 * hands those three beans to two other activities' static setters and finishes with RESULT_OK.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.IdNameBean;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAreaActivity extends XBaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener ,View.OnClickListener{
	
	private ListView privonce_listview;
	private ListView city_listview;
	private ListView area_listview;
	
	private BaseAdapter privonce_adapter;
	private BaseAdapter city_adapter;
	private BaseAdapter area_adapter;
	//省的数据
	private List<IdNameBean> privoncelist = new ArrayList<IdNameBean>();
	//key为id，value为 该id的市的数据
	private Map<String,List<IdNameBean>> city = new HashMap<String, List<IdNameBean>>();
	//key为id，value为 该id的区的数据
	private Map<String,List<IdNameBean>> aread = new HashMap<String, List<IdNameBean>>();
	
	/**
	 * Each position is an index into the unpadded data list, i.e. the entry shown in the middle of
	 * the three visible rows; it is set by taps and by scrolling.
	 */
	private int privonce_position = 0;
	private int city_position = 0;
	private int area_position = 0;
	
	//当前选中的省、市、区，确定时返回
	private IdNameBean currentP;
	private IdNameBean currentC;
	private IdNameBean currentA;
	
	private Button select_cancel;
	private Button select_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, so this call comes before
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		// The request is pushed before initView, but the reply handler uses the adapters and list
		// views that initView creates.
		pushEvent(FLEventCode.HTTP_GetProvincelist, null);
		initView();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		if(eventCode == FLEventCode.HTTP_GetProvincelist){
			if(event.isSuccess()){
				//获得省的所有数据
				privoncelist = (List) event.getReturnParamAtIndex(0);
				//填充省的listview
				((ShengShiQuAdapter)privonce_adapter).setIdNameBeans(privoncelist);
				privonce_adapter.notifyDataSetChanged();
				// Selecting adapter row 0 puts the blank padding row at the top, so the first real
				// entry sits in the middle of the three visible rows.
				privonce_listview.setSelection(0);
				
				// get(0) throws if the server returns an empty province list.
				currentP = privoncelist.get(0);
				//获取省id下面的所有市的数据
				List<IdNameBean> currentCityDate = city.get(currentP.getId());
				//判断是否已经获取过该省id对应的市的数据
				if(currentCityDate == null||currentCityDate.size() == 0){
					//如果没有已经获取的市的数据，则去网络获取市的数据
					pushEvent(FLEventCode.HTTP_GetCitylist, privoncelist.get(0));
				}else{
					//如果已经有了数据则直接填充
					((ShengShiQuAdapter)city_adapter).setIdNameBeans(currentCityDate);
					city_adapter.notifyDataSetChanged();
					city_listview.setSelection(0);
					//如果不为空则设置第一个对象为当前对象
					currentC = currentCityDate.get(0);
					//如果已经获得了市的数据，那么根据当前市的id找到当前市的区的数据
					List<IdNameBean> currentAreaDate = aread.get(currentC.getId());
					//判断是否已经获得了区的数据
					if(currentAreaDate == null||currentAreaDate.size() == 0){
						//如果没有，则获取区的数据
						pushEvent(FLEventCode.HTTP_GetArealist, currentCityDate.get(0),"aaa");
					}else{
						//设置adapter数据，然后刷新
						((ShengShiQuAdapter)area_adapter).setIdNameBeans(currentAreaDate);
						area_adapter.notifyDataSetChanged();
						area_listview.setSelection(0);
						//默认选择第一个
						currentA = currentAreaDate.get(0);
					}
				}
			}else{
				mToastManager.show(R.string.upload_fail);
			}
		}else if(eventCode == FLEventCode.HTTP_GetCitylist){
			if(event.isSuccess()){
				List<IdNameBean> cityList = (List) event.getReturnParamAtIndex(0);
				//将获取到的市的数据放到集合中，以便重用
				// Cities are cached under the province they were asked for, and shown only while
				// that province is current.
				String provinceId = ((IdNameBean) event.getParamAtIndex(0)).getId();
				// A reply is cached even if the user has moved on, so picking that province later
				// is served from the map without a new request.
				city.put(provinceId,cityList);
				if(!provinceId.equals(currentP.getId())){
					return;
				}
				((ShengShiQuAdapter) city_adapter).setIdNameBeans(cityList);
				city_adapter.notifyDataSetChanged();
				city_listview.setSelection(0);
				
				currentC = cityList.get(0);
				List<IdNameBean> currentAreaDate = aread.get(currentC.getId());
				if(currentAreaDate == null || currentAreaDate.size() == 0){
					// The chain continues: the district request for the first city ends up in the
					// HTTP_GetArealist branch below.
					pushEvent(FLEventCode.HTTP_GetArealist, cityList.get(0));
				}else{
					((ShengShiQuAdapter) area_adapter).setIdNameBeans(currentAreaDate);
					area_adapter.notifyDataSetChanged();
					area_listview.setSelection(0);
					currentA = currentAreaDate.get(0);
				}
			}else{
				mToastManager.show(R.string.upload_fail);
			}
		}else if(eventCode == FLEventCode.HTTP_GetArealist){
			if(event.isSuccess()){
				List<IdNameBean> areaList = (List) event.getReturnParamAtIndex(0);
				// Districts are cached under the city they were asked for, and shown only while
				// that city is current.
				String cityId = ((IdNameBean) event.getParamAtIndex(0)).getId();
				// The key is the id of the bean passed to pushEvent, not of currentC, so a late
				// reply for an older city is cached without replacing the visible list.
				aread.put(cityId, areaList);
				if(!cityId.equals(currentC.getId())){
					return;
				}
				((ShengShiQuAdapter)area_adapter).setIdNameBeans(areaList);
				area_adapter.notifyDataSetChanged();
				area_listview.setSelection(0);
				//默认选择第一个
				currentA = areaList.get(0);
			}else{
				mToastManager.show(R.string.upload_fail);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//取消
		case R.id.select_cancel:
			finish();
			break;
		//确定
		case R.id.select_ok:
			setResult();
			break;
		default:
			break;
		}
	}
	/**返回键时设置返回结果
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back delivers the current selection just like OK; returning false leaves the key event
		// unconsumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult();
		}
		return false;
	}
	private void setResult() {
		// Any of the three beans can still be null if its list has not loaded yet, for example
		// when back is pressed before the district reply arrives.
		RFillInInformationActivity.setPrivonceDate(currentP, currentC, currentA);
		UserInfoActivity.setPrivonceInfoe(currentP, currentC, currentA);
		
		// The result carries no Intent data; callers get the selection only through the static
		// setters above.
		setResult(RESULT_OK);
		finish();
	}

	private void initView() {
		privonce_listview = (ListView) findViewById(R.id.privonce_listview);
		city_listview = (ListView) findViewById(R.id.city_listview);
		area_listview = (ListView) findViewById(R.id.area_listview);
		
		// setIdNameBeans ignores a null list, so all three lists start with zero rows until data
		// arrives.
		privonce_adapter = new provincesAdapter(this,null);
		
		city_adapter = new CitysAdapter(this,null);
		
		area_adapter = new AreaAdapter(this,null);
		
		privonce_listview.setAdapter(privonce_adapter);
		privonce_listview.setOnScrollListener(this);
		privonce_listview.setOnItemClickListener(this);
		
		city_listview.setAdapter(city_adapter);
		city_listview.setOnScrollListener(this);
		city_listview.setOnItemClickListener(this);
		
		area_listview.setAdapter(area_adapter);
		area_listview.setOnScrollListener(this);
		area_listview.setOnItemClickListener(this);
		
		select_cancel = (Button) findViewById(R.id.select_cancel);
		select_ok = (Button) findViewById(R.id.select_ok);
		
		select_cancel.setOnClickListener(this);
		select_ok.setOnClickListener(this);
	}

	//当listview点击是回调
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//去掉头和尾
		if(position == 0||position == (parent.getCount()-1)){
			//不做任何响应
		}else{
			// Adapter rows 0 and count-1 are blank padding, so subtracting 1 maps an adapter row
			// to a data index. Tapping adapter row 3 gives data index 2, and setSelection(2) puts
			// adapter row 2 at the top, which brings the tapped row into the middle.
			position = position - 1;
			switch (parent.getId()) {
			case R.id.privonce_listview:
				privonce_listview.setSelection(position);
				privonce_position = position;
				updateCityView();
				break;
			case R.id.city_listview:
				city_listview.setSelection(position);
				city_position = position;
				updateAreaView();
				break;
			case R.id.area_listview:
				area_listview.setSelection(position);
				area_position = position;
				// The district comes from the cache for currentC; if that city has no cached list
				// yet, currentA keeps its old value.
				List<IdNameBean> clickedAreaDate = aread.get(currentC.getId());
				if(clickedAreaDate != null){
					currentA = clickedAreaDate.get(area_position);
				}
				break;
			default:
				break;
			}
		}
	}
	@SuppressLint("NewApi")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// firstVisibleItem is the top visible adapter row, and with three rows showing, the middle
		// row's data index equals it. If adapter rows 4, 5 and 6 are visible, row 5 is in the
		// middle and its data index is 4.
		switch (view.getId()) {
		case R.id.privonce_listview:
			privonce_position = firstVisibleItem;
			break;
		case R.id.city_listview:
			city_position = firstVisibleItem;
			break;
		case R.id.area_listview:
			area_position = firstVisibleItem;
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//停止滑动之后开始做保持
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			// Only once scrolling stops does the list snap so the saved entry is centred, and only
			// then are the lists below it refreshed; doing this in onScroll would refresh them on
			// every frame.
			switch (view.getId()) {
			case R.id.privonce_listview:
				privonce_listview.setSelection(privonce_position);
				updateCityView();
				break;
			case R.id.city_listview:
				city_listview.setSelection(city_position);
				updateAreaView();
				break;
			case R.id.area_listview:
				area_listview.setSelection(area_position);
				// Same lookup as in onItemClick: area_position indexes the cached district list of
				// currentC, and a missing list leaves currentA unchanged.
				List<IdNameBean> scrolledAreaDate = aread.get(currentC.getId());
				if(scrolledAreaDate != null){
					currentA = scrolledAreaDate.get(area_position);
				}
				break;
			default:
				break;
			}
		}
	}
	/**更新面板
	 */
	private void updateAreaView() {
		//获得当前市的数据
		if(city.get(currentP.getId()) == null){
			// The current province's cities have not arrived yet; the pending city reply will fill
			// both lower lists itself.
			return;
		}
		// The new city replaces currentC at once, but currentA keeps pointing at the previous
		// city's district until the district list is shown.
		currentC = city.get(currentP.getId()).get(city_position);
		List<IdNameBean> currentAreaDate = aread.get(currentC.getId());
		//判断是否已经获得了区的数据
		if(currentAreaDate == null||currentAreaDate.size() == 0){
			//如果没有，则获取区的数据
			pushEvent(FLEventCode.HTTP_GetArealist, city.get(currentP.getId()).get(city_position));
		}else{
			//设置adapter数据，然后刷新
			((ShengShiQuAdapter)area_adapter).setIdNameBeans(currentAreaDate);
			area_adapter.notifyDataSetChanged();
			area_listview.setSelection(0);
			//默认选择第一个
			currentA = currentAreaDate.get(0);
		}
	}
	/**更新面板
	 */
	private void updateCityView() {
		//获得当前的省的数据
		currentP = privoncelist.get(privonce_position);
		//获取省id下面的所有市的数据
		List<IdNameBean> currentCityDate = city.get(currentP.getId());
		//判断是否已经获取过该省id对应的市的数据
		if(currentCityDate == null||currentCityDate.size() == 0){
			//如果没有已经获取的市的数据，则去网络获取市的数据
			pushEvent(FLEventCode.HTTP_GetCitylist, privoncelist.get(privonce_position));
		}else{
			//如果已经有了数据则直接填充
			((ShengShiQuAdapter)city_adapter).setIdNameBeans(currentCityDate);
			// The city list comes from the cache, so this switch costs no request. The first city
			// becomes current and its districts are filled the same way as in onEventRunEnd.
			city_adapter.notifyDataSetChanged();
			city_listview.setSelection(0);
			//如果不为空则设置第一个对象为当前对象
			currentC = currentCityDate.get(0);
			//如果已经获得了市的数据，那么根据当前市的id找到当前市的区的数据
			List<IdNameBean> currentAreaDate = aread.get(currentC.getId());
			//判断是否已经获得了区的数据
			if(currentAreaDate == null||currentAreaDate.size() == 0){
				//如果没有，则获取区的数据
				pushEvent(FLEventCode.HTTP_GetArealist, currentCityDate.get(0));
			}else{
				//设置adapter数据，然后刷新
				((ShengShiQuAdapter)area_adapter).setIdNameBeans(currentAreaDate);
				area_adapter.notifyDataSetChanged();
				area_listview.setSelection(0);
				//默认选择第一个
				currentA = currentAreaDate.get(0);
			}
		}
	}
	/**
	 * The three subclasses only forward to ShengShiQuAdapter and pass the initial list through
	 * setIdNameBeans.
	 */
	class provincesAdapter extends ShengShiQuAdapter{

		public provincesAdapter(Context context, List<IdNameBean> idNameBeans) {
			super(context);
			setIdNameBeans(idNameBeans);
		}
	}
	class CitysAdapter extends ShengShiQuAdapter{

		public CitysAdapter(Context context, List<IdNameBean> idNameBeans) {
			super(context);
			setIdNameBeans(idNameBeans);
		}
	}
	class AreaAdapter extends ShengShiQuAdapter{

		public AreaAdapter(Context context, List<IdNameBean> idNameBeans) {
			super(context);
			setIdNameBeans(idNameBeans);
		}
	}
	/**
	 * Backs all three lists. The data is padded with one blank entry at each end, so that with
	 * three rows visible even the first and last real entries can scroll into the middle row.
	 */
	class ShengShiQuAdapter extends BaseAdapter{
		private List<IdNameBean> idNameBeans =new ArrayList<IdNameBean>();
		private Context context;
		
		public ShengShiQuAdapter(Context context) {
			this.context = context;
		}
		/**设置数据，为数据的长度+2，用于空白行填充
		 * @param idNameBeans
		 */
		public void setIdNameBeans(List<IdNameBean> idNameBeans) {
			// A null list leaves the old rows in place. A non-null one is copied into the internal
			// list, so later changes to the caller's list do not show until this is called again.
			if(idNameBeans != null){
				this.idNameBeans.clear();
				this.idNameBeans.add(new IdNameBean("", ""));
				this.idNameBeans.addAll(idNameBeans);
				this.idNameBeans.add(new IdNameBean("", ""));
			}
		}

		@Override
		public int getCount() {
			return idNameBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return idNameBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids are not stable across data changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_textview, null);
				tv = (TextView) convertView.findViewById(R.id.choosetype_adapter_textview);
				// Each row is a third of the province list's height, which is what makes exactly
				// three rows visible in every list; the city and district lists also size their
				// rows by the province list.
				tv.setHeight(privonce_listview.getHeight()/3);
				convertView.setTag(tv);
			}else{
				// A recycled row keeps the TextView in its tag, and so it also keeps the height
				// set when it was first inflated.
				tv = (TextView) convertView.getTag();
			}
			tv.setText(idNameBeans.get(position).getName());
			return convertView;
		}
	}
	/**启动界面时候调用
	 */
	public  static void launch(Activity ac,int requestCode){
		// Use this variant when the caller wants onActivityResult; the other one starts the screen
		// without a request code, so its RESULT_OK is never delivered.
		Intent intent = new Intent(ac, SelectAreaActivity.class);
		ac	.startActivityForResult(intent, requestCode);
	}
	/**启动界面时候调用
	 */
	public  static void launch(Activity ac){
		Intent intent = new Intent(ac, SelectAreaActivity.class);
		ac	.startActivity(intent);
	}
}
