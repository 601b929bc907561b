/*
 * Lets the user pick a school from a list fetched through HTTP_GetSchool events, filtered either
 * by province, city and area or by a search keyword. onCreate seeds the region from the launching
 * Intent and requests the first page. The region header opens one shared picker list whose level
 * (province, city or area) is tracked by currentSelectItem, and each pick narrows the filter and
 * re-requests schools. onEventRunEnd sends school results to SchoolaAdapter and region lists to
 * AreaAdapter. Pull-to-refresh and load-more reissue the request, and tapping a school stores it
 * through UserInfoActivity.setSchoolDate and finishes with RESULT_OK.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.Http_get_school;
import com.garbenor.fangli.modle.Http_get_school_item;
import com.garbenor.fangli.modle.IdNameBean;
import com.garbenor.fangli.modle.SchoolItem;
import com.garbenor.fangli.view.PullDownListView;
import com.garbenor.fanglijy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校
 */
public class SchooListActivity extends FLBaseActivity implements View.OnClickListener,PullDownListView.OnRefreshListioner{
	private TextView select_province_tv,select_city_tv,select_area_tv;
	private ImageView select_province_iv,select_city_iv,select_area_iv;
	private LinearLayout select_province_ll,select_city_ll,select_area_ll;
	private PullDownListView pullDownListView;
	private ListView listView_school,select_area_lv;
	private SchoolaAdapter schoolAdapter;
	private AreaAdapter areaAdapter;
	private List<IdNameBean> areaList,cityList,privoncelist;
	private EditText school_search_et;
	private Button school_search_bt;
	private RelativeLayout school_search_rl;
	private LinearLayout area_select;
	/**
	 * isSearch picks which filter refresh and load-more reuse: true sends the search keyword,
	 * false sends the three region ids. isSelectArea is true while the region picker list is
	 * showing.
	 */
	private boolean isSearch=false,isSelectArea=false;
	private String provinceStr,cityStr,areaStr;
	private String provinceID,cityID,areaID;
	private String searchKey;
	/**
	 * Level the picker list currently shows and that a tap applies to: 0 province, 1 city, 2 area.
	 */
	private int currentSelectItem;
	/**
	 * Current region filter. cityBean and areaBean are set to null when a higher level changes,
	 * and the null checks in onClick, onRefresh and onLoadMore depend on that.
	 */
	private IdNameBean provinceBean,cityBean,areaBean;
	private Http_get_school schoolList;
	/**
	 * Offset copied from the last non-empty school response and sent back as the page argument on
	 * load-more.
	 */
	private int nextPageNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listschool);
		// The icon arguments map to title_left_iv (back) and R.id.right (search toggle), both
		// handled in onClick because this activity is passed as the listener.
		initFLTitleView(R.drawable.nav_image_back,R.drawable.search_iction,-1,R.string.school,this);
		provinceStr=getIntent().getStringExtra("provinceStr");
		cityStr=getIntent().getStringExtra("cityStr");
		areaStr=getIntent().getStringExtra("areaStr");
		provinceID=getIntent().getStringExtra("provinceID");
		cityID=getIntent().getStringExtra("cityID");
		areaID=getIntent().getStringExtra("areaID");
		//保存上一页面的地区选择
		provinceBean=new IdNameBean();
		provinceBean.setId(provinceID);
		provinceBean.setName(provinceStr);
		cityBean=new IdNameBean();
		cityBean.setId(cityID);
		cityBean.setName(cityStr);
		areaBean=new IdNameBean();
		areaBean.setId(areaID);
		areaBean.setName(areaStr);
		pullDownListView=(PullDownListView) findViewById(R.id.listView_school);
		pullDownListView.setRefreshListioner(this);
		// Load-more stays off until a school response reports hasmore.
		pullDownListView.setMore(false);
		listView_school=pullDownListView.mListView;
		// Initial request: three region ids, no keyword, page "0", and "100" as the last argument.
		// The same argument order is used by every HTTP_GetSchool push in this class.
		pushEvent(FLEventCode.HTTP_GetSchool, provinceID,cityID,areaID,null,"0","100");
		initView();
	}
	/**
	 * Starts the activity for a result. The chosen school is not put in the result Intent; the
	 * caller reads it from UserInfoActivity after RESULT_OK.
	 */
	public static void launchActivity(Activity activity,String provinceStr,String cityStr,String areaStr,
			String provinceID,String cityID,String areaID,int request_id) {
		Intent intent = new Intent(activity, SchooListActivity.class);
		intent.putExtra("provinceStr", provinceStr);
		intent.putExtra("cityStr", cityStr);
		intent.putExtra("areaStr",areaStr);
		intent.putExtra("provinceID", provinceID);
		intent.putExtra("cityID", cityID);
		intent.putExtra("areaID", areaID);
		activity.startActivityForResult(intent,request_id);
	}

	private void initView() {
		listView_school=pullDownListView.mListView;
		schoolAdapter = new SchoolaAdapter(this, new ArrayList<Http_get_school_item>());
		listView_school.setAdapter(schoolAdapter);
		listView_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Http_get_school_item school_item = null;
				int positions=position-1;
				if (schoolAdapter.getData().size()==1) {
					school_item=schoolAdapter.getData().get(0);
				}else if(schoolAdapter.getData().size()>1){
					school_item=schoolAdapter.getData().get(positions);
				}
				SchoolItem item=new SchoolItem();
				item.setId(school_item.id);
				item.setName(school_item.name);
				item.setLogo(school_item.logo);
				// Publishes the choice through the static UserInfoActivity.setSchoolDate before
				// finishing, so it is in place when the caller's onActivityResult runs.
				UserInfoActivity.setSchoolDate(item);
				SchooListActivity.this.setResult(RESULT_OK);
				finish();
			}
		});
		school_search_rl=(RelativeLayout) findViewById(R.id.school_search_rl);
		school_search_et=(EditText) findViewById(R.id.school_search_et);
		school_search_bt=(Button) findViewById(R.id.school_search_bt);
		school_search_bt.setOnClickListener(this);
		
		area_select=(LinearLayout) findViewById(R.id.area_select);
		select_province_tv=(TextView) findViewById(R.id.select_province_tv);
		if (!UtilMethod.isNull(provinceStr)) {
			select_province_tv.setText(provinceStr);
		}
		select_city_tv=(TextView) findViewById(R.id.select_city_tv);
		if (!UtilMethod.isNull(cityStr)) {
			select_city_tv.setText(cityStr);
		}
		select_area_tv=(TextView) findViewById(R.id.select_area_tv);
		if (!UtilMethod.isNull(areaStr)) {
			select_area_tv.setText(areaStr);
		}
		select_province_iv=(ImageView) findViewById(R.id.select_province_iv);
		select_city_iv=(ImageView) findViewById(R.id.select_city_iv);
		select_area_iv=(ImageView) findViewById(R.id.select_area_iv);
		select_province_ll=(LinearLayout) findViewById(R.id.select_province_ll);
		select_city_ll=(LinearLayout) findViewById(R.id.select_city_ll);
		select_area_ll=(LinearLayout) findViewById(R.id.select_area_ll);
		select_province_ll.setOnClickListener(this);
		select_city_ll.setOnClickListener(this);
		select_area_ll.setOnClickListener(this);

		select_area_lv=(ListView) findViewById(R.id.select_area_lv);
		areaAdapter = new AreaAdapter(this, new ArrayList<IdNameBean>());
		select_area_lv.setAdapter(areaAdapter);
		select_area_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IdNameBean idNameBean = areaAdapter.getData().get(position);
				if (currentSelectItem==0) {
					// Picking the province already selected returns early, leaving the picker open
					// and sending no request.
					if (idNameBean.getId()!=null&&idNameBean.getId().equals(provinceBean.getId())) {
						return;
					}
					provinceBean=idNameBean;
					pushEvent(FLEventCode.HTTP_GetCitylist, provinceBean);
					currentSelectItem=1;
					pushEvent(FLEventCode.HTTP_GetSchool, provinceBean.getId(),null,null,null,"0","100");
					select_province_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
					select_city_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_up));
					select_area_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
					// The old city and area no longer belong to the new province, so both are
					// cleared. The area picker then refuses to open until a city is picked.
					cityBean=null;
					areaBean=null;
					select_province_tv.setText(provinceBean.getName());
					select_city_tv.setText(getString(R.string.city_default));
					select_area_tv.setText(getString(R.string.area_default));
				}else if (currentSelectItem==1) {
					// cityBean can be null here after a province change, so it is null-checked
					// before the same-item comparison.
					if (cityBean!=null&&idNameBean.getId()!=null&&idNameBean.getId().equals(cityBean.getId())) {
						return;
					}
					cityBean=idNameBean;
					pushEvent(FLEventCode.HTTP_GetArealist, cityBean);
					currentSelectItem=2;
					pushEvent(FLEventCode.HTTP_GetSchool,provinceBean.getId(),cityBean.getId(),null,null,"0","100");
					select_province_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
					select_city_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
					select_area_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_up));
					areaBean=null;
					select_city_tv.setText(cityBean.getName());
					select_area_tv.setText(getString(R.string.area_default));
				}else if (currentSelectItem==2) {
					if (areaBean!=null&&idNameBean.getId()!=null&&idNameBean.getId().equals(areaBean.getId())) {
						return;
					}
					areaBean=idNameBean;
					select_area_tv.setText(areaBean.getName());
					// At level 2 a province and a city have already been picked on the way down,
					// so the request carries all three ids.
					pushEvent(FLEventCode.HTTP_GetSchool, provinceBean.getId(),cityBean.getId(),areaBean.getId(),null,"0","100");
					select_province_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
					select_city_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
					select_area_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
					// The area is the last level, so the picker closes instead of moving on.
					select_area_lv.setVisibility(View.GONE);
					isSelectArea=false;
				}
			}
		});
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode=event.getEventCode();
		if (eventCode==FLEventCode.HTTP_GetSchool) {
			// Both indicators are ended for any school response, success or failure, so whichever
			// gesture started the request stops spinning.
			pullDownListView.onRefreshComplete();
			pullDownListView.onLoadMoreComplete();
			if (event.isSuccess()) {
				schoolList = (Http_get_school) event.getReturnParamAtIndex(0);
				// An empty or null first page clears the shown schools, and an empty or null
				// list always ends load-more.
				if (schoolList.school_items!=null&&schoolList.school_items.size()>0) {
					// An offset of 0 or 1 marks a first page, which replaces the list; larger
					// offsets append. Example: a response with offset 3 and hasmore true appends
					// its items, stores nextPageNum 3, and keeps load-more on, so the next
					// load-more sends "3".
					if (schoolList.offset<=1) {
						schoolAdapter.replaceData(schoolList.school_items);
					}else {
						schoolAdapter.addData(schoolList.school_items);
					}
					nextPageNum=schoolList.offset;
					if (schoolList.hasmore) {
						pullDownListView.setMore(true);
					}else {
						pullDownListView.setMore(false);
					}
				}else {
					// An empty later page keeps the rows already loaded and only turns load-more
					// off.
					if (schoolList.offset<=1) {
						schoolAdapter.replaceData(new ArrayList<Http_get_school_item>());
					}
					pullDownListView.setMore(false);
				}
			}else {
				mToastManager.show(R.string.up_school_null);
			}
		}else if (eventCode==FLEventCode.HTTP_GetProvincelist) {
			if (event.isSuccess()) {
				// All three region lists go into the one AreaAdapter, so the picker shows
				// whichever list arrived last.
				privoncelist=(List<IdNameBean>) event.getReturnParamAtIndex(0);
				areaAdapter.replaceData(privoncelist);
			}
		}else if (eventCode==FLEventCode.HTTP_GetCitylist) {
			if (event.isSuccess()) {
				cityList=(List<IdNameBean>) event.getReturnParamAtIndex(0);
				areaAdapter.replaceData(cityList);
			}
		}else if (eventCode==FLEventCode.HTTP_GetArealist) {
			if (event.isSuccess()) {
				areaList=(List<IdNameBean>) event.getReturnParamAtIndex(0);
				areaAdapter.replaceData(areaList);
			}
		}
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_province_ll:
			if (isSelectArea&&currentSelectItem==0) {
				hideSelectArea();
				break;
			}
			select_province_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_up));
			select_city_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
			select_area_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
			currentSelectItem=0;
			isSelectArea=true;
			pushEvent(FLEventCode.HTTP_GetProvincelist, null);
			select_area_lv.setVisibility(View.VISIBLE);
			break;
		case R.id.select_city_ll:
			if (isSelectArea&&currentSelectItem==1) {
				hideSelectArea();
				break;
			}
			// Opening the city or area level requires the level above to be set; otherwise a toast
			// is shown and nothing changes.
			if (provinceBean==null) {
				ToastManager.getInstance(this).show(R.string.privonce_null);
				return;
			}
			select_province_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
			select_city_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_up));
			select_area_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
			isSelectArea=true;
			currentSelectItem=1;
			pushEvent(FLEventCode.HTTP_GetCitylist, provinceBean);
			select_area_lv.setVisibility(View.VISIBLE);
			break;
		case R.id.select_area_ll:
			if (isSelectArea&&currentSelectItem==2) {
				hideSelectArea();
				break;
			}
			if (cityBean==null) {
				ToastManager.getInstance(this).show(R.string.city_null);
				return;
			}
			select_province_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
			select_city_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
			select_area_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_up));
			isSelectArea=true;
			currentSelectItem=2;
			pushEvent(FLEventCode.HTTP_GetArealist, cityBean);
			select_area_lv.setVisibility(View.VISIBLE);
			break;

		case R.id.title_left_iv:
			finish();
			break;
		// Toggles between the search bar and the region header. Switching does not reload the
		// list; it only changes which filter refresh and load-more will use.
		case R.id.right:
			if (!isSearch) {
				area_select.setVisibility(View.GONE);
				school_search_rl.setVisibility(View.VISIBLE);
			}else {
				area_select.setVisibility(View.VISIBLE);
				school_search_rl.setVisibility(View.GONE);
			}
			isSearch=isSearch?false:true; 	
		    break;
		case R.id.school_search_bt:
			// The keyword is kept in searchKey so refresh and load-more in search mode repeat the
			// same query.
			searchKey=school_search_et.getText().toString();
			if (!UtilMethod.isNull(searchKey)) {
				pushEvent(FLEventCode.HTTP_GetSchool,null,null,null,searchKey,"0","100");
			}else {
				ToastManager.getInstance(this).show(R.string.search_null);
			}
		    break;


		default:
			break;
		}

	}

	/**
	 * Adapter for the school rows. It keeps the list passed to its constructor and changes it in
	 * place, so getData always returns the live list that the click handler indexes.
	 */
	class SchoolaAdapter extends BaseAdapter{
		private Context context;
		private List<Http_get_school_item> schoolData;
		SchoolaAdapter(Context context,List<Http_get_school_item> schoolData){
			this.context=context;
			this.schoolData=schoolData;
		}
		List<Http_get_school_item> getData(){
			return schoolData;
		}

		/**
		 * Clears and copies rather than swapping the reference, so the list returned by getData
		 * stays the one being shown.
		 */
		public void replaceData(List<Http_get_school_item> schoolData) {
			this.schoolData.clear();
			this.schoolData.addAll(schoolData);
			notifyDataSetChanged();
		}
		public void addData(List<Http_get_school_item> schoolData) {
			this.schoolData.addAll(schoolData);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return schoolData.size();
		}
		@Override
		public Object getItem(int position) {
			return schoolData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder viewHoder;
			View view=convertView;
			// Rows are recycled through a holder stored as the view's tag. The text size is set
			// only when a row is inflated and carries over when the row is reused.
			if (convertView==null) {
				view = LayoutInflater.from(context).inflate(R.layout.adapter_schoolgolo, null);
				viewHoder=new ViewHoder();
				viewHoder.school_gool=(ImageView) view.findViewById(R.id.school_golo);
				viewHoder.school_name=(TextView) view.findViewById(R.id.school_name);
				viewHoder.school_name.setTextSize((float) 20.0);
				view.setTag(viewHoder);
			}else {
				viewHoder=(ViewHoder) convertView.getTag();
			}
			viewHoder.school_name.setText(schoolData.get(position).name);
			XApplication.setBitmapTransition(viewHoder.school_gool, schoolData.get(position).logo, R.drawable.school_logo);
			return view;
		}
		class ViewHoder{
			private ImageView school_gool;
			private TextView school_name;
		}

	}

	/**
	 * Adapter for the region picker, sharing one list across all three levels. It uses the same
	 * in-place replace as the school adapter, and its getData is what the picker click handler
	 * indexes.
	 */
	class AreaAdapter extends BaseAdapter{
		private Context context;
		private List<IdNameBean> areaData;
		AreaAdapter(Context context,List<IdNameBean> areaData){
			this.context=context;
			this.areaData=areaData;
		}
		List<IdNameBean> getData(){
			return areaData;
		}

		public void replaceData(List<IdNameBean> areaData) {
			this.areaData.clear();
			this.areaData.addAll(areaData);
			notifyDataSetChanged();
		}
		public void addData(List<IdNameBean> areaData) {
			this.areaData.addAll(areaData);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return areaData.size();
		}
		@Override
		public Object getItem(int position) {
			return areaData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView==null) {
				// The row's TextView is stored as the tag, so a reused row skips findViewById.
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_school_item, null);
				textView=(TextView) convertView.findViewById(R.id.name);
				convertView.setTag(textView);
			}else {
				textView=(TextView) convertView.getTag();
			}

			textView.setText(areaData.get(position).getName()); 
			return convertView;
		}

	}
	/**
	 * Closes the picker and resets all three arrows to down, keeping the current region filter and
	 * level.
	 */
	private void hideSelectArea(){
		isSelectArea=false;
		select_province_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
		select_city_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
		select_area_iv.setImageBitmap(UtilMethod.readBitMap(SchooListActivity.this, R.drawable.acvion_arrow_down));
		select_area_lv.setVisibility(View.GONE);
	}
	@Override
	public void onRefresh() {
		if (isSearch) {
			//搜索 
			if (!UtilMethod.isNull(searchKey)) {
				pushEvent(FLEventCode.HTTP_GetSchool,null,null,null,searchKey,"0","100");
			}else {
				pullDownListView.onRefreshComplete();
				ToastManager.getInstance(this).show(R.string.search_null);
			}
		}else {
			// Null beans are sent as null ids, so after a province change only the levels still
			// chosen filter the request.
			pushEvent(FLEventCode.HTTP_GetSchool,provinceBean==null?null:provinceBean.getId(),
					cityBean==null?null:cityBean.getId(),
							areaBean==null?null:areaBean.getId(),
									null,"0","100");
		}
		
	}
	@Override
	public void onLoadMore() {
		if (isSearch) {
			//搜索
			if (!UtilMethod.isNull(searchKey)) {
				pushEvent(FLEventCode.HTTP_GetSchool,null,null,null,searchKey,nextPageNum+"","100");
			}else {
				pullDownListView.onLoadMoreComplete();
				ToastManager.getInstance(this).show(R.string.search_null);
			}
		}else {
			pushEvent(FLEventCode.HTTP_GetSchool,provinceBean==null?null:provinceBean.getId(),
					cityBean==null?null:cityBean.getId(),
					areaBean==null?null:areaBean.getId(),
					null,nextPageNum+"","100");
		}
		
	}

}
