// Stand-in for the maker's framework class com.garbenor.core.BaseActivity, written from the app's calls.
// The activity base: attributes set in onInitAttribute, a title bar above the layout, events pushed with a
// progress overlay and delivered back to the activity, dialogs, and picture choosing (camera, album, crop).
// With no mActivityLayoutId the layout is "activity_" + the lower-cased class name without a trailing
// "activity" (LoginActivity -> activity_login), when such a layout exists.
package com.garbenor.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.fanglijy.R;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends Activity implements EventManager.OnEventListener {

	private static final int REQUEST_CAMERA_PHOTO = 15000;
	private static final int REQUEST_CAMERA_VIDEO = 15001;
	private static final int REQUEST_VIDEO_CHOOSE = 15002;
	private static final int REQUEST_FILE_CHOOSE = 15003;
	private static final int REQUEST_PICTURE_CHOOSE = 15004;

	public static class BaseAttribute {
		public int mTitleTextStringId;
		public String mTitleText;
		public boolean mAddBackButton;
		public boolean mHasTitle = true;
		public int mActivityLayoutId;
	}

	protected AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	protected ToastManager mToastManager;
	protected RelativeLayout mRelativeLayoutTitle;
	protected TextView mTextViewTitle;
	protected View mButtonBack;
	protected boolean mIsChoosePhotoCrop;

	private SimpleBaseUIFactory mUIFactory;
	private final List<Integer> mManagedCodes = new ArrayList<Integer>();
	private Dialog mXProgressDialog;
	private TextView mXProgressText;
	private int mXProgressDialogShowCount;
	private boolean mXProgressCancelable;
	private ProgressDialog mProgressDialog;
	private Object mTag;
	private boolean mCrop;
	private String mCameraFilePath;
	private File mCropFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToastManager = ToastManager.getInstance(this);
		BaseAttribute ba = new BaseAttribute();
		onInitAttribute(ba);
		if (ba.mHasTitle) {
			createTitleBar(ba);
		}
		int layoutId = ba.mActivityLayoutId;
		if (layoutId == 0) {
			String name = getClass().getSimpleName().toLowerCase(Locale.US);
			if (name.endsWith("activity") && name.length() > 8) {
				name = name.substring(0, name.length() - 8);
			}
			layoutId = getResources().getIdentifier("activity_" + name, "layout", getPackageName());
		}
		if (layoutId != 0) {
			setContentView(layoutId);
		}
	}

	/** Called inside onCreate before the title bar and the layout are built. */
	protected void onInitAttribute(BaseAttribute ba) {
	}

	/** The title bar stays above the given layout. */
	@Override
	public void setContentView(int layoutResID) {
		if (mRelativeLayoutTitle == null) {
			super.setContentView(layoutResID);
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		if (mRelativeLayoutTitle.getParent() != null) {
			((ViewGroup) mRelativeLayoutTitle.getParent()).removeView(mRelativeLayoutTitle);
		}
		root.addView(mRelativeLayoutTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.core_title_height)));
		root.addView(getLayoutInflater().inflate(layoutResID, root, false),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		super.setContentView(root);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (Integer code : mManagedCodes) {
			mEventManager.removeEventListener(code, this);
		}
		mManagedCodes.clear();
		if (mXProgressDialog != null) {
			mXProgressDialog.dismiss();
			mXProgressDialog = null;
		}
		mXProgressDialogShowCount = 0;
		dismissProgressDialog();
	}

	// ---------------- title bar

	private void createTitleBar(BaseAttribute ba) {
		mUIFactory = BaseUIProvider.createBaseUIFactory(this);
		mRelativeLayoutTitle = new RelativeLayout(this);
		mRelativeLayoutTitle.setBackgroundResource(R.color.core_title_bg);
		mTextViewTitle = new TextView(this);
		mTextViewTitle.setGravity(Gravity.CENTER);
		mTextViewTitle.setTextColor(getResources().getColor(R.color.core_title_text));
		mTextViewTitle.setTextSize(18);
		mTextViewTitle.setSingleLine();
		if (ba.mTitleTextStringId != 0) {
			mTextViewTitle.setText(ba.mTitleTextStringId);
		} else if (ba.mTitleText != null) {
			mTextViewTitle.setText(ba.mTitleText);
		}
		mRelativeLayoutTitle.addView(mTextViewTitle, onCreateTitleTextViewLayoutParams());
		if (ba.mAddBackButton) {
			mButtonBack = onCreateBackButton();
			if (mButtonBack != null) {
				mButtonBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				mRelativeLayoutTitle.addView(mButtonBack, onCreateBackButtonLayoutParams());
			}
		}
	}

	protected RelativeLayout.LayoutParams onCreateTitleTextViewLayoutParams() {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	protected View onCreateBackButton() {
		return mUIFactory.createTitleBackButton();
	}

	protected RelativeLayout.LayoutParams onCreateBackButtonLayoutParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.leftMargin = mUIFactory.getTitleBackButtonLeftMargin();
		lp.topMargin = mUIFactory.getTitleBackButtonTopMargin();
		return lp;
	}

	/** A text button at the right of the title bar; a click reaches onTitleRightButtonClicked. */
	public View addTextButtonInTitleRight(int textId) {
		return addRightButton(mUIFactory.createTitleRightTextButton(textId),
				mUIFactory.getTitleRightTextButtonTopMargin(), mUIFactory.getTitleRightTextButtonRightMargin());
	}

	/** An image button at the right of the title bar; a click reaches onTitleRightButtonClicked. */
	public View addImageButtonInTitleRight(int resId) {
		return addRightButton(mUIFactory.createTitleRightImageButton(resId),
				mUIFactory.getTitleRightImageButtonTopMargin(), mUIFactory.getTitleRightImageButtonRightMargin());
	}

	private View addRightButton(View v, int topMargin, int rightMargin) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleRightButtonClicked(v);
			}
		});
		addViewInTitleRight(v, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
				topMargin, rightMargin);
		return v;
	}

	/** Places v at the right of the title bar, topMargin from its top and rightMargin from its right edge. */
	public void addViewInTitleRight(View v, int width, int height, int topMargin, int rightMargin) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.topMargin = topMargin;
		lp.rightMargin = rightMargin;
		mRelativeLayoutTitle.addView(v, lp);
	}

	protected void onTitleRightButtonClicked(View v) {
	}

	// ---------------- events

	/** Pushes the event with the progress overlay; the end reaches this activity's onEventRunEnd and every listener. */
	public void pushEvent(int code, Object... params) {
		pushEventEx(code, true, false, null, params);
	}

	/** bShowProgress: show the progress overlay (with message, if not null) until the event ends. */
	public Event pushEventEx(int code, boolean bShowProgress, boolean bCancelable, String message,
			Object... params) {
		Runnable endHook = null;
		if (bShowProgress) {
			mXProgressCancelable = bCancelable;
			if (message == null) {
				showXProgressDialog();
			} else {
				showXProgressDialog(message);
			}
			mXProgressCancelable = false;
			endHook = new Runnable() {
				@Override
				public void run() {
					dismissXProgressDialog();
				}
			};
		}
		return mEventManager.pushEvent(code, this, endHook, params);
	}

	/** This activity hears the code until it is destroyed. */
	public void addAndManageEventListener(int code) {
		mEventManager.addEventListener(code, this, false);
		if (!mManagedCodes.contains(code)) {
			mManagedCodes.add(code);
		}
	}

	public void removeEventListener(int code) {
		mEventManager.removeEventListener(code, this);
		mManagedCodes.remove(Integer.valueOf(code));
	}

	@Override
	public void onEventRunEnd(Event event) {
	}

	// ---------------- dialogs

	/** Dialogs of an activity inside a tab host use the parent's context. */
	public Context getDialogContext() {
		return getParent() == null ? this : getParent();
	}

	protected void showXProgressDialog() {
		showXProgressDialog(null);
	}

	/** Counted: the overlay goes when every show has been dismissed. */
	protected void showXProgressDialog(String message) {
		++mXProgressDialogShowCount;
		if (mXProgressDialog == null) {
			Context c = getDialogContext();
			LinearLayout layout = new LinearLayout(c);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundResource(R.drawable.core_loading_bg);
			int pad = SystemUtils.dipToPixel(c, 16);
			layout.setPadding(pad, pad, pad, pad);
			layout.addView(new ProgressBar(c));
			mXProgressText = new TextView(c);
			mXProgressText.setTextColor(getResources().getColor(R.color.core_title_text));
			layout.addView(mXProgressText);
			mXProgressDialog = new Dialog(c, R.style.core_XProgressDialog);
			mXProgressDialog.setContentView(layout);
			mXProgressDialog.setCancelable(mXProgressCancelable);
			mXProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mXProgressDialog = null;
					mXProgressDialogShowCount = 0;
				}
			});
			mXProgressDialog.show();
		}
		mXProgressText.setText(message);
		mXProgressText.setVisibility(message == null ? View.GONE : View.VISIBLE);
	}

	protected void dismissXProgressDialog() {
		if (mXProgressDialogShowCount > 0 && --mXProgressDialogShowCount == 0 && mXProgressDialog != null) {
			mXProgressDialog.dismiss();
			mXProgressDialog = null;
		}
	}

	public void showProgressDialog(String title, String message) {
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(getDialogContext(), title, message, true, false);
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void showYesNoDialog(int yesTextId, int messageId, DialogInterface.OnClickListener l) {
		showYesNoDialog(yesTextId, R.string.core_cancel, messageId, l);
	}

	/** l hears DialogInterface.BUTTON_POSITIVE for yes and BUTTON_NEGATIVE for no. */
	public void showYesNoDialog(int yesTextId, int noTextId, int messageId, DialogInterface.OnClickListener l) {
		new AlertDialog.Builder(getDialogContext()).setMessage(messageId).setPositiveButton(yesTextId, l)
				.setNegativeButton(noTextId, l).show();
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	/** True when the name or nickname, or its pinyin or pinyin initials, contains the key (case-insensitive). */
	protected boolean nameFilter(NameObject item, String key) {
		if (item == null || key == null) {
			return false;
		}
		key = key.toLowerCase(Locale.getDefault());
		return nameMatches(item.getName(), key) || nameMatches(item.getNickName(), key);
	}

	private static boolean nameMatches(String name, String key) {
		return name != null && (name.toLowerCase(Locale.getDefault()).contains(key)
				|| PinyinUtils.getPinyin(name).contains(key) || PinyinUtils.getPinyinFirstLetters(name).contains(key));
	}

	// ---------------- pictures

	/** Asks camera or album, then launches it; the picture reaches onPictureChoosed. */
	protected void choosePhoto(boolean bCrop, String title) {
		mIsChoosePhotoCrop = bCrop;
		AlertDialog.Builder b = new AlertDialog.Builder(getDialogContext());
		if (title != null) {
			b.setTitle(title);
		}
		b.setItems(new CharSequence[] { getString(R.string.core_photograph), getString(R.string.core_choose_from_album) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							launchCamera(false, mIsChoosePhotoCrop);
						} else {
							launchPictureChoose(mIsChoosePhotoCrop);
						}
					}
				});
		b.show();
	}

	protected void launchCamera(boolean bVideo) {
		launchCamera(bVideo, false);
	}

	/** The camera writes to a cache file; a photo comes back through onCameraResult (request 15000, video 15001). */
	protected void launchCamera(boolean bVideo, boolean bCrop) {
		mCrop = bCrop;
		mCropFile = null;
		File f = newPictureFile(bVideo ? ".mp4" : ".jpg");
		mCameraFilePath = f.getAbsolutePath();
		Intent i = new Intent(bVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(i, bVideo ? REQUEST_CAMERA_VIDEO : REQUEST_CAMERA_PHOTO);
	}

	protected void launchPictureChoose() {
		launchPictureChoose(false);
	}

	/** Opens a picture picker; its answer comes back through onPictureChooseResult (request 15004). */
	protected void launchPictureChoose(boolean bCrop) {
		mCrop = bCrop;
		mCropFile = null;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		startActivityForResult(i, REQUEST_PICTURE_CHOOSE);
	}

	/** The chosen (and cropped, when asked) picture as a local file. */
	protected void onPictureChoosed(String filePath, String displayName) {
	}

	/** Lets subclasses add crop extras (e.g. aspectX/aspectY) to the crop intent. */
	protected void onSetCropExtra(Intent cropIntent) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA_PHOTO) {
			onCameraResult(data, 0);
		} else if (requestCode == REQUEST_CAMERA_VIDEO) {
			onCameraResult(data, 1);
		} else if (requestCode == REQUEST_VIDEO_CHOOSE) {
			onVideoChooseResult(data);
		} else if (requestCode == REQUEST_FILE_CHOOSE) {
			onFileChooseResult(data);
		} else if (requestCode == REQUEST_PICTURE_CHOOSE) {
			onPictureChooseResult(data);
		}
	}

	/** type 0: a photo, taken into the file launchCamera named; type 1: a video (nothing done with it). */
	protected void onCameraResult(Intent data, int type) {
		if (type == 0 && mCameraFilePath != null && new File(mCameraFilePath).exists()) {
			onPictureGot(mCameraFilePath, new File(mCameraFilePath).getName());
		}
	}

	protected void onVideoChooseResult(Intent data) {
	}

	protected void onFileChooseResult(Intent data) {
	}

	/** The picker's picture (copied to a cache file), or the cropped file when a crop was running. */
	protected void onPictureChooseResult(Intent data) {
		if (mCropFile != null) {
			File f = mCropFile;
			mCropFile = null;
			if (f.exists()) {
				onPictureChoosed(f.getAbsolutePath(), f.getName());
			}
			return;
		}
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			return;
		}
		File f = newPictureFile(".jpg");
		InputStream is = null;
		OutputStream os = null;
		try {
			is = getContentResolver().openInputStream(uri);
			os = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
		} catch (Exception e) {
			return;
		} finally {
			close(is);
			close(os);
		}
		onPictureGot(f.getAbsolutePath(), uri.getLastPathSegment());
	}

	private void onPictureGot(String path, String displayName) {
		if (!mCrop) {
			onPictureChoosed(path, displayName);
			return;
		}
		mCropFile = newPictureFile("_crop.jpg");
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		i.putExtra("crop", "true");
		i.putExtra("output", Uri.fromFile(mCropFile));
		i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		i.putExtra("return-data", false);
		onSetCropExtra(i);
		startActivityForResult(i, REQUEST_PICTURE_CHOOSE);
	}

	private File newPictureFile(String suffix) {
		File dir = new File(SystemUtils.getExternalCachePath(this), "pictures");
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + suffix);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}
}
