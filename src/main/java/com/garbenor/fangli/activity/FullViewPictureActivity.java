/*
 * Full-screen pager over a list of images, with a "current/total" counter in the title. onCreate
 * picks the mode from the intent. With "isSave" the list comes from "urlList" and the title gets a
 * Save button; otherwise it comes from the file-path extra and gets a Delete button unless the
 * delete extra is false. init builds myPagerAdapter, whose pages show a local thumbnail in delete
 * mode or a possibly remote bitmap otherwise, with a spinner and a timeout toast while that loads.
 * Delete hands the current path back to the caller as a result, and Save inserts the bitmap into
 * the system gallery off the main thread.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.UrlBitmapDownloadCallback;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.view.android.GestureImageView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;

/**
 * 图片查看界面
 * */
public class FullViewPictureActivity extends XBaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	
	/**
	 * Image locations, one pager page each; the adapter is given this same list.
	 */
	private ArrayList<String> paths;
	
	private ViewPager pager;
	private myPagerAdapter adapter;
	/**
	 * Screen size in pixels, read in onCreate before init so that myPagerAdapter can centre its
	 * spinner.
	 */
	private int screenW,screenH;
	
	private static final String EXTRA_FILESAVEPATH="filesavepaths";
	private static final String EXTRA_NUM="num";//多张图片是什么位置的
	private static final String EXTRA_DELETE="delete";//是否能删除，true为可以删除，反之则为不能删除
	/**
	 * Index of the page shown first; set in onCreate and not changed by paging.
	 */
	private int num;
	private int type=0;//0为默认的iv、1为有删除按钮的iv、2为有保存按钮的iv
	private static final int TYPE_NEWMOOD = 1;
	private static final int TYPE_MOODDELETAIL = 2;
	
	private TextView mButtonRight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		// Save mode: num becomes the index of the last entry equal to currentName and stays 0 if
		// none matches; e.g. currentName equal to the third entry gives num 2.
		if (getIntent().getBooleanExtra("isSave", false)) {
			ArrayList<String> urlList = (ArrayList<String>) getIntent().getSerializableExtra("urlList");
			mRelativeLayoutTitle.setVisibility(View.VISIBLE);
			String currentName = getIntent().getStringExtra("currentName");
			type = TYPE_MOODDELETAIL;
			mButtonRight = (TextView)addTextButtonInTitleRight(R.string.save);
			mButtonRight.setOnClickListener(this);
			paths = new ArrayList<String>();
			for (int i = 0; i < urlList.size(); i++) {
				if (currentName.equals(urlList.get(i))) {
					num = i;
				}						
				paths.add(urlList.get(i));
			}
		} else {
			// Path mode: num comes from EXTRA_NUM with a default of 0, and EXTRA_DELETE defaults
			// to true, so a caller that omits it, such as the four-argument launchForResult, gets
			// the Delete button.
			paths=getIntent().getStringArrayListExtra(EXTRA_FILESAVEPATH);
			num=getIntent().getIntExtra(EXTRA_NUM, 0);
			mRelativeLayoutTitle.setVisibility(View.VISIBLE);
			if(getIntent().getBooleanExtra(EXTRA_DELETE, true)){//是否有删除按钮
				type = TYPE_NEWMOOD;
				mButtonRight = (TextView)addTextButtonInTitleRight(R.string.delete);
				mButtonRight.setOnClickListener(this);
			}else{
				// No right button is added here, so mButtonRight stays null and taps only toggle
				// the title bar.
				type = TYPE_MOODDELETAIL;
			}
		}
		
		// init has to follow the mode setup, since the adapter reads type and paths.
		init();
	}
	
	private void init(){
		// The counter is 1-based; e.g. num 2 with 5 paths shows "3/5".
		mTextViewTitle.setText((num+1)+"/"+paths.size());
		pager=(ViewPager) findViewById(R.id.vp);
		adapter=new myPagerAdapter(paths);
		pager.setAdapter(adapter);
		pager.setCurrentItem(num);
		pager.setOnPageChangeListener(this);
		// The title bar starts hidden, and tapping an image toggles it in onClick.
		mRelativeLayoutTitle.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		pager.removeCallbacks(adapter);
		super.onDestroy();
		paths=null;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
	}
	/**
	 * 显示删除对话框
	 * */
	private void showDialog(){
		AlertDialog dialog = new AlertDialog.Builder(FullViewPictureActivity.this)
		.setMessage("确定要删除吗？")
		.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Returns the path of the page being viewed, with EXTRA_DELETE true and EXTRA_NUM
				// set to num, the index the screen opened at.
				String url= paths.get(pager.getCurrentItem());
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DELETE, true);
				intent.putExtra("path", url);
				intent.putExtra(EXTRA_NUM,num);
				setResult(RESULT_OK, intent);
				finish();
			}
		}).setPositiveButton(R.string.cancel, null).create();
		dialog.show();
	}
	private void showSaveDialog(){
		AlertDialog dialog = new AlertDialog.Builder(FullViewPictureActivity.this)
				.setMessage("确定要保存吗？")
				.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface layout, final int whichButton) {
						// Takes the path of the page in view at the moment Save is confirmed.
						final String nowPath = paths.get(pager.getCurrentItem());
						if(nowPath != null){
							showXProgressDialog();
							AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>(){

								@Override
								protected Boolean doInBackground(String... params) {
									// The gallery title and description are the last path segment;
									// e.g. "a/b/c.jpg" gives "c.jpg".
									String name = nowPath.split("/")[nowPath.split("/").length-1];
									Bitmap bmp = XApplication.loadBitmap(nowPath, null);
									try {
									    //把文件插入到系统图库
									    if (MediaStore.Images.Media.insertImage(getContentResolver(), bmp, name, name) == null) {
									        // A null result from insertImage counts as a failed
									        // save.
									        return false;
									    }
									    //保存图片后发送广播通知更新数据库
									    try {
									        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
									    } catch (SecurityException se) {
									        // A SecurityException from the broadcast is only
									        // logged; the image has already been inserted, so the
									        // save is still reported as a success.
									        se.printStackTrace();
									    }
									} catch (Exception e) {
									    e.printStackTrace();
									    // Any exception while inserting, like a refused insert,
									    // is reported as a failed save.
									    return false;
									}
									return true;
								}
								
								@Override
								protected void onPostExecute(Boolean result) {
									super.onPostExecute(result);
									// Runs on the main thread, closing the progress dialog shown
									// before execute and toasting the outcome.
									dismissXProgressDialog();
									if (result) {
										mToastManager.show(R.string.pic_save_load);
									} else {
										mToastManager.show(R.string.save_fail);
									}
								}
								
							};
							task.execute(nowPath);
						}
					}
				}).setPositiveButton(R.string.cancel, null).create();
				dialog.show();
	}
	
	/**
	 * Builds each page as a RelativeLayout holding a GestureImageView and, while a remote image
	 * loads, a centred ProgressBar. The adapter is itself the Runnable posted as the load timeout.
	 */
	protected class myPagerAdapter extends PagerAdapter implements Runnable{

		private ArrayList<String> paths;
		public myPagerAdapter(ArrayList<String> paths){
			this.paths=paths;
		}
		private int dip=SystemUtils.dipToPixel(FullViewPictureActivity.this, 40);
		/**
		 * Top and left margins that centre the 40dip spinner; e.g. screenW 1080 with dip at 120px
		 * gives leftm 480. These initialisers read screenW and screenH, which onCreate sets before
		 * init creates the adapter.
		 */
		private int leftm=screenW/2-dip/2,topm=screenH/2-dip/2;
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// instantiateItem returns the page's RelativeLayout itself as its key, so identity
			// comparison suffices.
			return v == obj;
		}

		// shown when the image has not loaded within the timeout
		@Override
		public void run() {
			mToastManager.show(R.string.toast_disconnect);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GestureImageView v = new GestureImageView(FullViewPictureActivity.this);
			// The activity handles taps on the image and toggles the title bar.
			v.setOnClickListener(FullViewPictureActivity.this);
			final ImageView iv = v;
			final RelativeLayout rv = new RelativeLayout(FullViewPictureActivity.this);
			rv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			iv.setLayoutParams(new RelativeLayout.LayoutParams(rv.getLayoutParams()));
			
			final ProgressBar pb=new ProgressBar(FullViewPictureActivity.this);
            RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(dip, dip);  
            lpp.topMargin = topm;  
            lpp.leftMargin = leftm;
            pb.setLayoutParams(lpp);  
			rv.addView(iv);
			String paha;
			Bitmap bitmap;
			// Delete mode shows a local thumbnail requested at 300 by 300 through UtilMethod, with
			// no spinner or timeout.
			if(type==TYPE_NEWMOOD){
				paha=paths.get(position);
				bitmap = UtilMethod.getImageThumbnail(paha,300,300);
				iv.setImageBitmap(bitmap);
			}else{
				// Other modes ask XApplication for the bitmap. If none comes back at once, a
				// spinner is shown and the timeout toast is posted for 15 seconds later. The
				// download callback hides the spinner, cancels that toast and loads the bitmap
				// again.
				bitmap = XApplication.loadBitmap(paths.get(position), new UrlBitmapDownloadCallback() {
					@Override
					public void onBitmapDownloadSuccess(String url) {
						pb.setVisibility(View.GONE);
						pb.removeCallbacks(myPagerAdapter.this);
		    			Bitmap bimta = XApplication.loadBitmap(url, null);
		    			if (bimta != null) {
		    				iv.setImageBitmap(bimta);
		    			}
					}
				});
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
				} else {
					rv.addView(pb);
					pb.postDelayed(this, 15000);
				}
			}
			container.addView(rv);
			return rv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((View) object).removeCallbacks(this);
			container.removeView((View) object);
		}
		
	}

	@Override
	public void onClick(View v) {
		// The right button's action depends on type: a delete confirmation for TYPE_NEWMOOD, a
		// save confirmation for TYPE_MOODDELETAIL.
		if(v == mButtonRight){
			if(type==TYPE_NEWMOOD){
				showDialog();
			}else if(type==TYPE_MOODDELETAIL){
				showSaveDialog();
			}
		}else if(v instanceof GestureImageView){
			if(mRelativeLayoutTitle.getVisibility()==View.VISIBLE){
				mRelativeLayoutTitle.setVisibility(View.INVISIBLE);
			}else{
				mRelativeLayoutTitle.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Opens in path mode; with no EXTRA_DELETE the default of true applies, so the Delete button
	 * is shown.
	 */
	public static void launchForResult(Activity activity, ArrayList<String> paths, int selectNum, int RequestCode){
		Intent intent=new Intent(activity, FullViewPictureActivity.class);
		intent.putStringArrayListExtra(FullViewPictureActivity.EXTRA_FILESAVEPATH, paths);
		intent.putExtra(FullViewPictureActivity.EXTRA_NUM, selectNum);
		activity.startActivityForResult(intent, RequestCode);
	}
	
	public static void launch(Activity activity, ArrayList<String> paths, int selectNum, boolean isDelete){
		Intent intent=new Intent(activity, FullViewPictureActivity.class);
		intent.putStringArrayListExtra(FullViewPictureActivity.EXTRA_FILESAVEPATH, paths);
		intent.putExtra(FullViewPictureActivity.EXTRA_NUM, selectNum);
		intent.putExtra(FullViewPictureActivity.EXTRA_DELETE, isDelete);
		activity.startActivity(intent);
	}
	public static void launchForResult(Activity activity, ArrayList<String> paths, int selectNum, boolean isDelete, int RequestCode){
		Intent intent=new Intent(activity, FullViewPictureActivity.class);
		intent.putStringArrayListExtra(FullViewPictureActivity.EXTRA_FILESAVEPATH, paths);
		intent.putExtra(FullViewPictureActivity.EXTRA_NUM, selectNum);
		intent.putExtra(FullViewPictureActivity.EXTRA_DELETE, isDelete);
		activity.startActivityForResult(intent, RequestCode);
	}
	/**
	 * Starts ExFullViewPictureActivity, not this class, passing parentPath and currentName.
	 */
	public static void launch(Activity activity, String parentPath, String currentName){
		Intent intent=new Intent(activity, ExFullViewPictureActivity.class);
		intent.putExtra("parentPath",parentPath);
		intent.putExtra("currentName",currentName);
		activity.startActivity(intent);
	}
	/**
	 * Opens in save mode; urlList travels as a Serializable extra read back with
	 * getSerializableExtra, and currentName picks the first page.
	 */
	public static void launch(Activity activity, String currentName,ArrayList<String> urlList, Boolean isSave){
		Intent intent=new Intent(activity, FullViewPictureActivity.class);
		intent.putExtra("isSave",isSave);
		intent.putExtra("currentName",currentName);
		intent.putExtra("urlList",urlList);
		activity.startActivity(intent);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the counter in step with the swiped page; num is left unchanged.
		mTextViewTitle.setText((arg0+1)+"/"+paths.size());
	}
	
}
