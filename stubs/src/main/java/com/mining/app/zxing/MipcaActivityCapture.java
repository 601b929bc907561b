// Stand-in for the zxing QR-code capture screen com.mining.app.zxing.MipcaActivityCapture (it needs a
// camera): a plain screen that scans nothing. A scan text given in the extra "result" is handed
// back at once as the screen's result (extra "result", RESULT_OK); otherwise it says that no camera
// is available and closes with RESULT_CANCELED when the user leaves.
package com.mining.app.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MipcaActivityCapture extends Activity {

	public static final String EXTRA_RESULT = "result";

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, MipcaActivityCapture.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String given = getIntent().getStringExtra(EXTRA_RESULT);
		if (given != null) {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, given));
			finish();
			return;
		}
		setResult(RESULT_CANCELED);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("没有可用的摄像头，无法扫描二维码");
		setContentView(text);
	}
}
