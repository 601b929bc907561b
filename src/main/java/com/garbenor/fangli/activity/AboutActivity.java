/*
 * onInitAttribute supplies the layout, the title and a back button. onCreate, after
 * super.onCreate, fills the layout's icon, name and version views.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;
import com.melrolin.xuexibang.util.UtilMethod;

/**
 * About screen: the app's icon, name and installed version.
 */
public class AboutActivity extends XBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must stay first: the views looked up below exist only once the base has set the layout.
		super.onCreate(savedInstanceState);
		((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.icon_about);
		((TextView) findViewById(R.id.name)).setText(R.string.app_name);
		TextView version = (TextView) findViewById(R.id.version);
		// Element 1 of getVersionMsg's result is put into the about_version format string.
		version.setText(getString(R.string.about_version, UtilMethod.getVersionMsg(this)[1]));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.about_title;
		ba.mActivityLayoutId = R.layout.activity_about;
	}

	public static void launch(Activity act) {
		act.startActivity(new Intent(act, AboutActivity.class));
	}
}
