/*
 * Shows a modal progress dialog that downloads the file at a URL as soon as it is constructed,
 * then opens the file as an Android package for installation. The constructor works out the file
 * name from the URL, prepares the directory and starts an AsyncTask. The task's background step
 * streams bytes to disk and publishes progress to the UI, and its final step on the UI thread acts
 * on a status string. The cancel button and the worker share an AtomicBoolean, and the worker
 * writes mStatus and hands it back as the task's result.
 */
package com.garbenor.fangli.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.fanglijy.R;
import com.garbenor.utils.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadDialog extends Dialog {
	/**
	 * These are the outcome strings stored in mStatus. FAIL is the default, so any exception in
	 * the worker, which is swallowed, ends as a failure.
	 */
	private static final String FAIL = "fail";
	private static final String SUCCESS = "success";
	private static final String CANCEL = "cancel";
	private TextView mTextMsg;
	private Activity mActivity;
	private String mUrl;
	private ProgressBar mProgressBar;
	private TextView mTextPercent;
	private TextView mTextPercentMB;
	private String mFilePath;
	private String mFileName;
	private Button mCancelBtn;
	private AtomicBoolean mCancel ;
	private DownLoadStatusListener mDownLoadStatusListener;
	private String mStatus;
	public DownloadDialog(Activity context, String url,DownLoadStatusListener downLoadStatusListener) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_download);
		setCanceledOnTouchOutside(false);
		// Back and outside touch are both disabled, so the cancel button is the only way to end
		// the dialog before the task finishes.
		setCancelable(false);
		mDownLoadStatusListener = downLoadStatusListener ;
		mStatus = FAIL ;
		mCancel = new AtomicBoolean(false);
		// The name is everything after the last slash, e.g. .../app/demo.apk gives demo.apk.
		mFileName = url.substring(url.lastIndexOf("/")+1) ;
		this.mActivity = context;
		this.mUrl = url;
		mProgressBar = (ProgressBar) findViewById(R.id.pb);
		mTextMsg = (TextView) findViewById(R.id.tvMsg);
		mTextPercent = (TextView) findViewById(R.id.percent);
		mTextPercentMB = (TextView)findViewById(R.id.percent_mb);
		mCancelBtn = (Button)findViewById(R.id.cancel_btn);
		mTextMsg.setText(mActivity.getString(R.string.download_start, mFileName));
		mCancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mCancel != null){
					// This only raises the flag; the worker checks it on each loop pass, so the
					// download stops at the next chunk it reads.
					mCancel.set(true);
				}
			}
		});
		String tmpDir = new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append("/xuexibang/data/").append(XApplication.getApplication().getPackageName()).append("/files/Download/tmp")
				.toString();
		FileHelper.checkOrCreateDirectory(tmpDir);
		// Dropping the trailing /tmp means the file is written to .../files/Download, not to the
		// tmp directory checked below.
		mFilePath = tmpDir.substring(0,tmpDir.length()-4) ;
		File downFile = new File(tmpDir, mFileName);
		if(downFile.exists()){  //如果有同名文件
			downFile.delete();
		}
		onStartDownload(); 
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@SuppressLint("SdCardPath")
	protected void onStartDownload() {
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... aurl) {
				int count;
				InputStream input = null;
				OutputStream output = null;
				try {
					URL url = new URL(aurl[0]);
					URLConnection conexion = url.openConnection();
					conexion.connect();
					int lenghtOfFile = conexion.getContentLength();
					input = new BufferedInputStream(conexion.getInputStream());
					output = new FileOutputStream(mFilePath + File.separator + mFileName);
					byte data[] = new byte[1024];
					long total = 0;
					while ((count = input.read(data)) != -1) {
						// The flag is checked after a read but before the write, so the chunk read
						// when cancel was pressed is discarded.
						if(mCancel.get()){
							break ;
						}
						total += count;
						// Percent is total*100/length, e.g. 512000 of 2048000 bytes gives 25. The
						// length and the bytes so far travel as strings for the MB label.
						publishProgress("" + (int) ((total * 100) / lenghtOfFile),""+lenghtOfFile,""+total);
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
					if(mCancel.get()){
						mStatus = CANCEL ;
					}else{
						mStatus = SUCCESS;
					}
				} catch (Exception e) {
				} finally {
					try {
						if (output != null) output.close();
					} catch (Exception e) {
					}
					try {
						if (input != null) input.close();
					} catch (Exception e) {
					}
				}
				return mStatus;
			}
			protected void onProgressUpdate(String... progress) {
				mProgressBar.setProgress(Integer.valueOf(progress[0]));
				mTextPercent.setText(Integer.valueOf(progress[0]) + "%");
				float len = Float.valueOf(progress[1]);
				float current = Float.valueOf(progress[2]);
				// Both byte counts are shown in MB with two decimals, e.g. 1572864 of 3145728
				// gives 1.50MB/3.00MB. The total uses #.00, so a size under 1 MB has no leading
				// zero.
				mTextPercentMB.setText(new StringBuilder()
				.append(new DecimalFormat("0.00").format((float)current / (float)1024 / (float)1024)).append("MB/")
				.append(new DecimalFormat("#.00").format((float)len / (float)1024 / (float)1024)).append("MB").toString()) ;
			}
			@Override
			protected void onPostExecute(String status) {
				if(SUCCESS.equals(status)){
					File file = new File(mFilePath + File.separator + mFileName);
					install(file);
				}else{
					if(FAIL.equals(status)){
						mDownLoadStatusListener.onFail();
					}else if(CANCEL.equals(status)){
						// On cancel the code only resets the flag; unlike a failure, it calls no
						// listener method.
						mCancel.set(false);
					}
				}
				// The dialog is dismissed in every outcome, after the install request or the
				// failure callback.
				dismiss() ;
			};
		}.execute(mUrl);
	}
	protected void install(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The file is passed by file URI with the APK MIME type, which routes it to the system
		// package installer; the NEW_TASK flag starts the installer as its own task.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mActivity.startActivity(intent);
	}
	
	public interface DownLoadStatusListener{
		public void onSuccess() ;
		public void onFail() ;
		public void onCancel() ;
	}
}
