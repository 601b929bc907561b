package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.XLocationManager;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.XBaseActivity;

/**
 * Location screen of the chats. Launched with a send plugin, it finds the device's position and
 * offers to send it; when it closes it raises LocateActivityDestoryed with the location to send at
 * param 0 (null when nothing was sent), and the chat reads the plugin back from object. Launched
 * with coordinates, it shows a received location.
 */
public class AmapActivity extends XBaseActivity implements XLocationManager.OnGetLocationListener {

	/**
	 * The send plugin of the last launch for sending.
	 */
	public static SendPlugin object;

	private static final String EXTRA_SEND = "send";

	private boolean mIsSend;
	private AMapLocation mLocation;
	private boolean mSent;
	private TextView mTextName;
	private TextView mTextAddress;
	private TextView mTextLatLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsSend = getIntent().getBooleanExtra(EXTRA_SEND, false);
		mTextName = (TextView) findViewById(R.id.name);
		mTextAddress = (TextView) findViewById(R.id.address);
		mTextLatLng = (TextView) findViewById(R.id.latlng);
		if (mIsSend) {
			mTextName.setText(R.string.me);
			mTextAddress.setText(R.string.amap_locating);
			XLocationManager.requestGetLocation(this);
		} else {
			Intent i = getIntent();
			mTextName.setText(i.getStringExtra("name"));
			mTextAddress.setText(i.getStringExtra("content"));
			showLatLng(i.getDoubleExtra("lat", 0), i.getDoubleExtra("lng", 0));
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.amap_title;
		ba.mActivityLayoutId = R.layout.activity_amap;
	}

	private void showLatLng(double lat, double lng) {
		mTextLatLng.setText(getString(R.string.amap_latlng, String.valueOf(lat), String.valueOf(lng)));
	}

	@Override
	public void onGetLocationFinished(AMapLocation location, boolean bSuccess) {
		if (isFinishing()) {
			return;
		}
		if (bSuccess && location != null) {
			mLocation = location;
			Bundle extras = location.getExtras();
			mTextAddress.setText(extras == null ? null : extras.getString("desc"));
			showLatLng(location.getLatitude(), location.getLongitude());
			addTextButtonInTitleRight(R.string.send);
		} else {
			mTextAddress.setText(null);
			mToastManager.show(R.string.toast_locationfail);
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		mSent = true;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIsSend) {
			AndroidEventManager.getInstance().pushEvent(FLEventCode.LocateActivityDestoryed,
					(Object) (mSent ? mLocation : null));
		}
	}

	/**
	 * Finds the device's location for sending through sp.
	 */
	public static void launch(Activity act, SendPlugin sp) {
		object = sp;
		Intent i = new Intent(act, AmapActivity.class);
		i.putExtra(EXTRA_SEND, true);
		act.startActivity(i);
	}

	/**
	 * Shows a location: name is who sent it, content its place description.
	 */
	public static void launch(Activity act, double lat, double lng, String name, String content) {
		Intent i = new Intent(act, AmapActivity.class);
		i.putExtra("lat", lat);
		i.putExtra("lng", lng);
		i.putExtra("name", name);
		i.putExtra("content", content);
		act.startActivity(i);
	}
}
