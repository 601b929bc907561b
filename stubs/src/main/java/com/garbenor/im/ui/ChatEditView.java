// Stand-in for the maker's chat framework's chat edit view (the chat screens' mEditView): text with
// emoticons, hold-to-talk voice recording, and the pull-up panels of emoticons and send plugins.
package com.garbenor.im.ui;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garbenor.core.ToastManager;
import com.garbenor.fanglijy.R;

import java.io.File;

public class ChatEditView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	public interface OnEditListener {
		void onSendText(String text);

		void onSendVoice(String path, int seconds);

		void onSendPlugin(SendPlugin sp);
	}

	private OnEditListener mListener;
	private final EditText mEditText;
	private final Button mButtonRecord;
	private final View mPullUp;
	private final ViewGroup mExpressionArea;
	private final View mPluginArea;
	private MediaRecorder mRecorder;
	private File mRecordFile;
	private long mRecordStart;

	public ChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.im_chat_edit, this, true);
		mEditText = (EditText) findViewById(R.id.im_edit_text);
		mButtonRecord = (Button) findViewById(R.id.im_btn_record);
		mPullUp = findViewById(R.id.im_pullup);
		mExpressionArea = (ViewGroup) findViewById(R.id.im_expression_area);
		mPluginArea = findViewById(R.id.im_plugin_area);
		findViewById(R.id.im_btn_voice).setOnClickListener(this);
		findViewById(R.id.im_btn_expression).setOnClickListener(this);
		findViewById(R.id.im_btn_more).setOnClickListener(this);
		findViewById(R.id.im_btn_send).setOnClickListener(this);
		mButtonRecord.setOnTouchListener(this);
		for (int id : new int[]{R.id.btnPhoto, R.id.btnpaishe, R.id.btnLocation}) {
			View b = findViewById(id);
			if (IMGlobalSetting.mapEditViewBtnIdToSendPlugin.containsKey(id)) {
				b.setOnClickListener(this);
			} else {
				b.setVisibility(GONE);
			}
		}
	}

	public void setOnEditListener(OnEditListener l) {
		mListener = l;
	}

	/** Closes the emoticon and plugin panels; bHideInputMethod also closes the keyboard. */
	public void hideAllPullUpView(boolean bHideInputMethod) {
		mPullUp.setVisibility(GONE);
		if (bHideInputMethod) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}

	private void showPullUp(View area) {
		boolean bShown = mPullUp.getVisibility() == VISIBLE && area.getVisibility() == VISIBLE;
		hideAllPullUpView(true);
		if (!bShown) {
			mExpressionArea.setVisibility(area == mExpressionArea ? VISIBLE : GONE);
			mPluginArea.setVisibility(area == mPluginArea ? VISIBLE : GONE);
			mPullUp.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.im_btn_send) {
			String text = mEditText.getText().toString();
			if (text.trim().length() > 0 && mListener != null) {
				mEditText.setText("");
				mListener.onSendText(text);
			}
		} else if (id == R.id.im_btn_voice) {
			boolean bVoice = mButtonRecord.getVisibility() != VISIBLE;
			mButtonRecord.setVisibility(bVoice ? VISIBLE : GONE);
			mEditText.setVisibility(bVoice ? GONE : VISIBLE);
			hideAllPullUpView(true);
		} else if (id == R.id.im_btn_expression) {
			if (mExpressionArea.getChildCount() == 0) {
				for (Class<?> c : IMGlobalSetting.editViewExpProviders) {
					try {
						mExpressionArea.addView(((IMGlobalSetting.ExpressionProvider) c.newInstance())
								.createView(getContext(), mEditText));
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}
			showPullUp(mExpressionArea);
		} else if (id == R.id.im_btn_more) {
			showPullUp(mPluginArea);
		} else if (mListener != null && IMGlobalSetting.mapEditViewBtnIdToSendPlugin.containsKey(id)) {
			mListener.onSendPlugin(IMGlobalSetting.mapEditViewBtnIdToSendPlugin.get(id));
		}
	}

	/** Hold to record, release to send; under a second is dropped. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mRecordFile = new File(getContext().getCacheDir(), "im_voice_" + System.currentTimeMillis() + ".amr");
			try {
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setOutputFile(mRecordFile.getAbsolutePath());
				mRecorder.prepare();
				mRecorder.start();
				mRecordStart = System.currentTimeMillis();
				mButtonRecord.setText(R.string.im_release_to_send);
			} catch (Exception e) {
				mRecorder.release();
				mRecorder = null;
				ToastManager.getInstance(getContext()).show(R.string.im_toast_record_fail);
			}
		} else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& mRecorder != null) {
			int seconds = (int) ((System.currentTimeMillis() - mRecordStart) / 1000);
			mButtonRecord.setText(R.string.im_hold_to_talk);
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				seconds = 0;
			}
			mRecorder.release();
			mRecorder = null;
			if (seconds < 1 || event.getAction() == MotionEvent.ACTION_CANCEL) {
				mRecordFile.delete();
				ToastManager.getInstance(getContext()).show(R.string.im_toast_record_short);
			} else if (mListener != null) {
				mListener.onSendVoice(mRecordFile.getAbsolutePath(), seconds);
			}
		}
		return false;
	}
}
