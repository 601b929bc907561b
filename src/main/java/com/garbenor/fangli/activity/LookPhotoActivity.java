/*
 * Shows a full-screen, swipeable pager of pictures given by URL, with a page counter in a title
 * bar that a tap on a picture shows or hides. The two static launch methods pack either a list
 * with a start index or a single URL into the intent, and onCreate reads those extras back, fills
 * the adapter and picks the page. Each page asks the application's bitmap loader for the picture
 * and shows a centred spinner until the download callback fires. The title's right button saves
 * the current page's loaded bitmap to the system gallery.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.UrlBitmapDownloadCallback;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.modle.PicUrl;
import com.garbenor.fangli.view.android.GestureImageView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class LookPhotoActivity extends XBaseActivity implements ViewPager.OnPageChangeListener{

	ViewPager mViewPager;
	private MyAdapter mAdapter;
	private Context context;
	/**
	 * Screen size in pixels; it must be set before MyAdapter is built, because the adapter
	 * computes its spinner margins from it.
	 */
	private int screenW,screenH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", LookPhotoActivity.this.getClass().getName()); 
		addTextButtonInTitleRight(R.string.save);
		
		context = this;
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		
		// A single URL arrives from the second launch method, and a list arrives from the first.
		String picurl = getIntent().getStringExtra("picurl");
		
		List<PicUrl> urls = (ArrayList<PicUrl>) getIntent().getSerializableExtra("urls");
		// With no list, a one-item list is built from the single URL; if that is empty as well,
		// the pager gets no pages.
		if(urls==null||urls.size()==0){
			urls = new ArrayList<PicUrl>();
			if(!TextUtils.isEmpty(picurl)){
				PicUrl pp = new PicUrl();
				pp.setPicUrl(picurl);
				urls.add(pp);
			}
		}
		int position = getIntent().getIntExtra("position", 0);
		mViewPager = (ViewPager)this.findViewById(R.id.vp);
		mAdapter = new MyAdapter();
		mAdapter.mUrls.addAll(urls);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);
		// A matching single URL overrides the index, so the URL's own page is shown.
		if(!TextUtils.isEmpty(picurl)){
			for(int k=0;k<urls.size();k++){
				if(picurl.equals(urls.get(k).getPicUrl())){
					mViewPager.setCurrentItem(k);
					break;
				}
			}
		}
		mTextViewTitle.setText(mViewPager.getCurrentItem()+1+"/"+urls.size());
		// The title starts hidden and is toggled by tapping a page.
		mRelativeLayoutTitle.setVisibility(View.INVISIBLE);
		addAndManageEventListener(EventCode.HTTP_DownloadBitmap);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = "1/1";
		ba.mAddBackButton = true;
	}
	
	private void titleChange(){
		if(mRelativeLayoutTitle.getVisibility()==View.VISIBLE){
			mRelativeLayoutTitle.setVisibility(View.INVISIBLE);
		}else{
			mRelativeLayoutTitle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the counter one-based, so page 0 of 5 reads "1/5".
		mTextViewTitle.setText(position+1+"/"+mAdapter.getCount());
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String url = mAdapter.mUrls.get(mViewPager.getCurrentItem()).getPicUrl();
		if(!TextUtils.isEmpty(url)){
			// A null callback only reads what is already loaded; a null result means the download
			// has not finished yet.
			Bitmap bmp = XApplication.loadBitmap(url, null);
			if(bmp!=null){
				// A success toast appears only when the gallery insert returns a non-null result.
				if(MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "fangfli"+System.currentTimeMillis(), "fangli")!=null){
					mToastManager.show(R.string.save_success);
				}
			}else{
				mToastManager.show(R.string.toast_pic_is_downloading);
			}
		}
	}
	
	/**
	 * Builds a new page view on every call and ignores convertView; taps on either the page
	 * container or the image toggle the title bar.
	 */
	private class MyAdapter extends CommonPagerAdapter implements View.OnClickListener{

		private List<PicUrl> mUrls = new ArrayList<PicUrl>();//图片地址
		private int dip = SystemUtils.dipToPixel(context, 40);
		/**
		 * Centres the spinner: on a 1080×1920 screen with a 120-pixel spinner, the margins are 480
		 * left and 900 top.
		 */
		private int leftm = screenW/2-dip/2;
	    private int topm = screenH/2-dip/2;
		@Override
		protected View getView(View convertView, int position) {
			RelativeLayout rv = new RelativeLayout(context);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			rv.setLayoutParams(lp);
			GestureImageView iv = new  GestureImageView(LookPhotoActivity.this);
			iv.setOnClickListener(this);
			RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(rv.getLayoutParams());
			iv.setLayoutParams(lpp);
			final ProgressBar pb = new ProgressBar(context);
			RelativeLayout.LayoutParams lpp2 = new RelativeLayout.LayoutParams(dip,dip);
			lpp2.topMargin = topm;
			lpp2.leftMargin = leftm;
			rv.setOnClickListener(this);
			pb.setLayoutParams(lpp2);
			rv.addView(iv);
			String url = mUrls.get(position).getPicUrl();
			// Returns the bitmap at once when it is available, and otherwise calls back when the
			// download ends.
			Bitmap bitmap = XApplication.loadBitmap(url, new UrlBitmapDownloadCallback(){

				@Override
				public void onBitmapDownloadSuccess(String url) {
					// The callback reads the bitmap again and falls back to a default picture if
					// it is still missing.
					pb.setVisibility(View.GONE);
					Bitmap bimta = XApplication.loadBitmap(url, null);
					if(bimta!=null){
						iv.setImageBitmap(bimta);
					}else{
						iv.setImageResource(R.drawable.default_pic_126);
					}
				}});
			if(bitmap!=null){
				iv.setImageBitmap(bitmap);
			}else{
				rv.addView(pb);
			}
			return rv;
		}

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public void onClick(View v) {
			titleChange();
		}
		
	}
	
	/**
	 * The index is stored as a boxed Integer and read back in onCreate with getIntExtra.
	 */
	public static void launch(Activity act,ArrayList<PicUrl> urls,int position){
		Intent i = new Intent(act,LookPhotoActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("urls", urls);
		b.putSerializable("position", position);
		i.putExtras(b);
		act.startActivity(i);
		act.overridePendingTransition(R.anim.right_to_left_in,R.anim.right_to_left_out );
	}
	
	public static void launch(Activity act,String url){
		Intent i = new Intent(act,LookPhotoActivity.class);
		i.putExtra("picurl", url);
		act.startActivity(i);
		act.overridePendingTransition(R.anim.right_to_left_in,R.anim.right_to_left_out );
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the slide that launch used on entry.
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		int code = event.getEventCode();
		if(code == EventCode.HTTP_DownloadBitmap){
			//下载图片完毕
			if(!event.isSuccess()){
				mToastManager.show(R.string.bottom_load_fail);
			}
		}
	}
}
