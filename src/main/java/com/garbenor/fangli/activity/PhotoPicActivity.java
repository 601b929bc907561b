/*
 * Lists the device's image albums from AlbumHelper in a grid. Tapping an album opens
 * PhotoGridActivity with that album's image list, the "type" and the maximum selection count
 * forwarded from this screen's intent. This screen then finishes, so going back from the photo
 * grid skips the album list.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garbenor.fangli.adapter.PhotoBucketAdapter;
import com.garbenor.fangli.modle.PhotoBucket;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.AlbumHelper;

import java.io.Serializable;
import java.util.List;

public class PhotoPicActivity extends XBaseActivity {
	List<PhotoBucket> dataList;
	PhotoBucketAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	private String type;
	private int mMaxChooseCount;
	
	public static Bitmap bimap;
	GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photobucket);
		Log.i("ACTIVITY", getClass().getName());
		// -1 when the launcher gives no limit; the value is passed on unchanged.
		mMaxChooseCount = getIntent().getIntExtra("maxchoosecount", -1);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		type = getIntent().getStringExtra("type");
		initData();
		initView();
	}

	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.photo_work;
		attribute.mAddBackButton = true;
	}

	/**
	 * Puts the type and maximum count extras that onCreate reads back.
	 */
	public static void launch(Activity activity,String type, int maxChooseCount, int request) {
		Intent in = new Intent(activity, PhotoPicActivity.class);
		in.putExtra("type", type);
		in.putExtra("maxchoosecount",maxChooseCount);
		activity.startActivity(in);
		
	}

	/**
	 * Runs before initView so the adapter is built with the loaded album list.
	 */
	private void initData() {
		dataList = helper.getImagesBucketList(false);
	}

	private void initView() {

		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new PhotoBucketAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PhotoPicActivity.this,PhotoGridActivity.class);
				// The image list is cast to Serializable so the intent can carry it;
				// PhotoGridActivity reads it back under the same key.
				intent.putExtra(PhotoGridActivity.EXTRA_IMAGE_LIST,(Serializable) dataList.get(position).imageList);
				intent.putExtra("type", type);
				intent.putExtra("maxchoosecount", mMaxChooseCount);
				startActivity(intent);
				finish();

			}
		});
	}

}
