/*
 * Shows the photos of one album in a grid for selection. The launching intent supplies the image
 * list, a "type" and a maximum selection count, all of which go to PhotoGridAdapter together with
 * mHandler. The send button in the title broadcasts ACTION_IMAGE when type is "1" and
 * ACTION_IMAGEMOOD otherwise, then closes the screen. The adapter is kept in a static field that
 * getAdapter() exposes.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.garbenor.fangli.adapter.PhotoGridAdapter;
import com.garbenor.fangli.modle.PhotoItem;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.AlbumHelper;

import java.util.List;

@SuppressLint("HandlerLeak")
public class PhotoGridActivity extends XBaseActivity {
	AlbumHelper helper;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	private List<PhotoItem> dataList;
	private GridView gridView;
	/**
	 * Static, so getAdapter() returns the most recently created grid adapter, even after this
	 * screen finishes.
	 */
	private static PhotoGridAdapter adapter;
	Button bt;
	public static final String EXTRA_RETURN_PICS = "pics";
	private String type;
	private int mMaxChooseCount;
	
	@SuppressLint("ShowToast")
	Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message 0 shows a toast with the maximum count placed between two strings.
            case 0:
                Toast.makeText(PhotoGridActivity.this, getString(R.string.photo_choose) + mMaxChooseCount + getString(R.string.photo_type), 400).show();
                break;
            }
        };
    };
    
	public static PhotoGridAdapter getAdapter() {
		return adapter;
	}

	public static final String ACTION = "ACTION";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photogrid);
		Log.i("ACTIVITY", getClass().getName());
		addTextButtonInTitleRight(R.string.send);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		dataList = (List<PhotoItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);
		type = getIntent().getStringExtra("type");
		// -1 when the intent gives no limit.
		mMaxChooseCount = getIntent().getIntExtra("maxchoosecount", -1);
		initView();

		bt = (Button) findViewById(R.id.bt);
	}

	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Any type other than "1", including null, sends the ACTION_IMAGEMOOD broadcast.
		if ("1".equals(type)) {
			Intent intent = new Intent("ACTION_IMAGE");
			sendBroadcast(intent);
		} else {
			Intent intent = new Intent("ACTION_IMAGEMOOD");
			sendBroadcast(intent);
		}
		finish();
	}

	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.choose_from;
		attribute.mAddBackButton = true;
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		// A transparent selector hides the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new PhotoGridAdapter(this, dataList, mHandler, mMaxChooseCount);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap only redraws the grid, so item views pick up changed state from the
				// adapter.
				adapter.notifyDataSetChanged();
			}
		});
	}

}
