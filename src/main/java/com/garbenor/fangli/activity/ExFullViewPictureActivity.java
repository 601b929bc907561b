/*
 * Pages full screen through every file in a directory, opening at the file named by the caller.
 * onCreate lists the directory into paths and finds the start index num, init binds the ViewPager,
 * and onPageSelected keeps num and the "current/total" title in sync. Tapping an image toggles the
 * hidden title bar. Its right button asks for confirmation, then copies the current file into the
 * system image store on an AsyncTask and reports success or failure with a toast.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.core.BaseActivity;
import com.garbenor.fangli.view.android.GestureImageView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;

public class ExFullViewPictureActivity extends XBaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	static final String EXTRA_FILESAVEPATH = "filesavepaths";
	static final String EXTRA_NUM = "num";
	ArrayList<String> paths;
	ViewPager pager;
	private int num;
	myPagerAdapter adapter;
	/**
	 * Starts false to match the title bar being hidden in onCreate.
	 */
	boolean titleVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRelativeLayoutTitle.setVisibility(View.GONE);
		addTextButtonInTitleRight(R.string.save);
		Log.i("ACTIVITY", getClass().getName());

		if (getIntent().getStringExtra("parentPath") != null) {
			String parentPath = getIntent().getStringExtra("parentPath");
			String currentName = getIntent().getStringExtra("currentName");
			File file = new File(parentPath);
			// A path that is not a directory closes the screen before any view is set up.
			if (!file.isDirectory()) {
				finish();
				return;
			}
			// File.listFiles gives no guaranteed order, but num is derived from this same list, so
			// the start page still matches.
			File[] files = file.listFiles();
			paths = new ArrayList<String>();
			boolean flag = false;
			for (File item : files) {
				if (item.exists()) {
					paths.add(item.getAbsolutePath());
					// Only the first match sets num. Name "a" matches ".../a", ".../a.jpg" or
					// ".../athumb.jpg"; with no match, num stays 0.
					if (!flag)
						if (item.getAbsolutePath().equals(
								parentPath + File.separator + currentName)) {
							num = paths.size() - 1;
							flag = true;
						} else if(item.getAbsolutePath().equals(
								parentPath + File.separator + currentName + ".jpg")){
							num = paths.size() - 1;
							flag = true;
						}else if(item.getAbsolutePath().equals(parentPath + File.separator
                                + currentName + "thumb" + ".jpg")){
							num = paths.size() - 1;
							flag = true;
						}
				}
			}
		}

		init();
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);

		showSaveDialog();
	}

	private void init() {
		pager = (ViewPager) findViewById(R.id.vp);
		adapter = new myPagerAdapter(paths);
		pager.setAdapter(adapter);
		pager.setCurrentItem(num);
		pager.setOnPageChangeListener(this);
		// E.g. num 2 of 5 paths shows "3/5".
		mTextViewTitle.setText((num + 1) + "/" + paths.size());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.photo;
		ba.mActivityLayoutId = R.layout.activity_fullviewpicture;
	}

	/**
	 * The confirm action is on the negative button and cancel on the positive one.
	 */
	private void showSaveDialog() {

		new AlertDialog.Builder(this)
				.setMessage(R.string.toast_suresave)
				.setNegativeButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The path is read when the dialog is confirmed, so paging during
								// the save does not change which file is stored.
								String nowPath = paths.get(num);
								showXProgressDialog();
								new AsyncTask<String, Integer, Boolean>() {

									@Override
									protected Boolean doInBackground(
											String... params) {

										// The last "/" segment serves as both title and
										// description; "/x/y/p.jpg" gives "p.jpg".
										String name = params[0].split("/")[params[0]
												.split("/").length - 1];
										boolean flag = false;
										try {
											try {
												// insertImage returns null when it fails. An
												// OutOfMemoryError or any Exception also leaves flag
												// false, so the toast reports failure.
												flag = MediaStore.Images.Media
														.insertImage(
																getContentResolver(),
																params[0],
																name, name) != null;

											} catch (OutOfMemoryError e) {
												e.printStackTrace();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										return flag;
									}

									@Override
									protected void onPostExecute(Boolean result) {
										super.onPostExecute(result);
										dismissXProgressDialog();
										if (result) {
											mToastManager
													.show(R.string.save_success);
										} else {
											mToastManager
													.show(R.string.save_fail);
										}
									}

								}.execute(nowPath);
							}

						}).setPositiveButton(R.string.cancel, null).create()
				.show();
	}

	public static void launch(Activity activity, String parentPath,
			String currentName) {
		Intent intent = new Intent(activity, ExFullViewPictureActivity.class);
		intent.putExtra("parentPath", parentPath);
		intent.putExtra("currentName", currentName);
		activity.startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps num current for both the title and the save action.
		this.num = position;
		mTextViewTitle.setText((num + 1) + "/" + paths.size());
	}

	@Override
	public void onClick(View v) {
		if (titleVisible) {
			titleVisible = false;
			mRelativeLayoutTitle.setVisibility(View.GONE);
		} else {
			titleVisible = true;
			mRelativeLayoutTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shares the activity's paths list, so positions here and num refer to the same files.
	 */
	protected class myPagerAdapter extends PagerAdapter {
		ArrayList<String> paths;

		public myPagerAdapter(ArrayList<String> paths) {
			this.paths = paths;
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(ExFullViewPictureActivity.this)
					.inflate(R.layout.item_exfullviewpicture, null);

			GestureImageView iv_photo = (GestureImageView) view
					.findViewById(R.id.ivPhoto);
			final ImageView uppic = (ImageView) view.findViewById(R.id.uppic);
			iv_photo.setOnClickListener(ExFullViewPictureActivity.this);

			Bitmap bmp = null;
			BitmapFactory.Options op = new BitmapFactory.Options();
			// Decoding is skipped when computeSampleSize returns -1. Otherwise op, as set up by
			// that call, drives decodeFile.
			if (SystemUtils.computeSampleSize(op, paths.get(position), 1024,
					1024 * 1024) != -1) {
				try {
					bmp = BitmapFactory.decodeFile(paths.get(position), op);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					// Doubling inSampleSize halves each decoded dimension for one retry; a second
					// failure leaves bmp null.
					op.inSampleSize *= 2;
					try {
						bmp = BitmapFactory.decodeFile(paths.get(position), op);
					} catch (OutOfMemoryError e2) {
						e2.printStackTrace();
					}
				}
			}

			// Files that fail to decode show the default placeholder in uppic instead of an empty
			// page.
			if (bmp == null) {
				uppic.setVisibility(View.VISIBLE);
				uppic.setImageResource(R.drawable.default_pic_126);
			} else {
				uppic.setVisibility(View.GONE);
				iv_photo.setImageBitmap(bmp);
			}
			container.addView(view);
			// The page view is its own key, which is why isViewFromObject compares identity and
			// destroyItem removes it directly.
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
