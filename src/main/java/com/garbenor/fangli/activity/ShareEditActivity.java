/*
 * Lets the user edit a share message, optionally with a network image, and send it to a platform
 * picked in a ShareDialog opened by the title's right button. The text and image URL come in as
 * launch's extras. Results arrive through PlatformActionListener callbacks, registered with
 * ShareUtils for as long as the activity exists. Leaving by the back key or the back button asks
 * for confirmation first.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.ShareDialog;
import com.garbenor.fangli.ShareUtils;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.view.SquareImageView;

import java.util.HashMap;

public class ShareEditActivity extends XBaseActivity implements ShareDialog.OnShareDialogClickListener,
		PlatformActionListener,View.OnClickListener{

	EditText editText;
	SquareImageView img;
	View imgArea;
	String url;
	Context context;
	ShareDialog sdialog;
	View v;
	String downUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		addTextButtonInTitleRight(R.string.share);
		init();
		context = this;
        // Text passed to launch replaces the default set in init, and the cursor is placed after
        // its last character.
        String newText = getIntent().getStringExtra("text");
        if(newText!=null){
        	editText.setText(newText);
        	editText.setSelection(newText.length());
        }
        url = getIntent().getStringExtra("imgUrl");
        // Only a URL beginning with "http:" is loaded and shown; anything else leaves the image
        // area untouched.
        if(url!=null&&url.startsWith("http:")){
        	img.setVisibility(View.VISIBLE);
        	XApplication.setBitmapEx(img, url, R.drawable.default_pic_126);
        	imgArea.setVisibility(View.VISIBLE);
        }
	}
	
	private void init() {
		// Registered here and removed in onDestroy, so share results from ShareUtils reach this
		// activity only while it exists.
		ShareUtils.addListener(this);
		sdialog = new ShareDialog(this,this,false);
		v = findViewById(R.id.allArea);
		imgArea = findViewById(R.id.imgArea);
		editText = (EditText) findViewById(R.id.sharecontent);
		img = (SquareImageView) findViewById(R.id.shareimg);
		editText.setText(R.string.share_text_work);

		mButtonBack.setOnClickListener(this);
		img.setOnClickListener(this);
	}
	
	
	/**
	 * Closes any progress dialog still open from OnShareClick each time the activity resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		dismissProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareUtils.removeListener(this);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		sdialog.show();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_shareedit;
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.title_shareedit;
	}
	
	public static void launch(Activity act,String content,String imgUrl) {
		Intent it = new Intent(act,ShareEditActivity.class);
		it.putExtra("text", content);
		it.putExtra("imgUrl", imgUrl);
		act.startActivity(it);
		act.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}

	/**
	 * Sends the edited text with downUrl appended; an image URL not starting with "http:" is
	 * cleared first, so only a network URL reaches ShareUtils. A progress dialog is shown only for
	 * platform codes 1 and 2, and the callbacks or onResume close it.
	 */
	@Override
	public void OnShareClick(int platform) {
		String content = editText.getText().toString();
		content += downUrl;
		if(url!=null&&!url.startsWith("http:")){
			url = null;
		}
		ShareUtils.doShare(platform, content, url, null);
		if(platform == 2||platform == 1)
			showProgressDialog(null, getString(R.string.shareing));
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		dismissProgressDialog();
	}

	/**
	 * Finishes the screen after a completed share unless the result map holds an errCode entry;
	 * the progress dialog closes in both cases.
	 */
	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
		dismissProgressDialog();
		if(!arg2.containsKey("errCode")){
			finish();
		}
		return;
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		dismissProgressDialog();
	}
	
	private void showExitDialog(){
		DialogInterface.OnClickListener dCListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					finish();
				}
			}
		};
		showYesNoDialog(R.string.pwd_ok, R.string.backDecale, dCListener);
	}
	

	/**
	 * Catches the back key on release, the point at which Activity's default back handling would
	 * run, and shows the exit prompt instead; returning true consumes it, so the key never reaches
	 * onBackPressed. Other keys and the key-down go to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			showExitDialog();
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if(v==mButtonBack){
			showExitDialog();
		}else if(v==img){
			LookPhotoActivity.launch(this, url);
		}
	}

	@Override
	public void ShareCancle(Platform platform) {
	}

	@Override
	public void ShareFailed(Platform platform, int platformID,
			Throwable throwable) {
	}

	@Override
	public void ShareSuccess(Platform platform, int platformID,
			HashMap<String, Object> hashMap) {
		
	}
}
