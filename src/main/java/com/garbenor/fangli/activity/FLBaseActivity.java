package com.garbenor.fangli.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

/**
 * Base of the screens that draw their own title bar (layout fl_titlebar): a left icon, the title
 * text with an optional icon after it, and two right icons, all reporting clicks to one listener
 * by their ids (title_left_iv, title_tv, right, title_right_iv). The bar is the one the screen's
 * layout includes, or one put above the layout on the first call; it replaces the framework
 * title bar.
 */
public class FLBaseActivity extends XBaseActivity {

	protected Context context = this;

	/**
	 * An icon of -1 or 0 is left out; so is the title text for a string id of -1 or 0.
	 */
	protected void initFLTitleView(int leftIcon, int rightIcon, int right2Icon, int titleStringId,
			View.OnClickListener listener) {
		initFLTitleView(leftIcon, rightIcon, right2Icon, titleStringId > 0 ? getString(titleStringId) : null, 0,
				listener);
	}

	/**
	 * titleIcon is drawn after the title text (e.g. an arrow), 0 for none.
	 */
	protected void initFLTitleView(int leftIcon, int rightIcon, int right2Icon, String title, int titleIcon,
			View.OnClickListener listener) {
		View bar = findViewById(R.id.fl_title_bar);
		if (bar == null) {
			bar = addFLTitleBar();
		}
		setTitleIcon((ImageView) bar.findViewById(R.id.title_left_iv), leftIcon, listener);
		setTitleIcon((ImageView) bar.findViewById(R.id.right), rightIcon, listener);
		setTitleIcon((ImageView) bar.findViewById(R.id.title_right_iv), right2Icon, listener);
		TextView tv = (TextView) bar.findViewById(R.id.title_tv);
		tv.setText(title);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, titleIcon > 0 ? titleIcon : 0, 0);
		tv.setOnClickListener(listener);
		if (mRelativeLayoutTitle != null) {
			mRelativeLayoutTitle.setVisibility(View.GONE);
		}
	}

	private void setTitleIcon(ImageView iv, int icon, View.OnClickListener listener) {
		if (icon > 0) {
			iv.setImageResource(icon);
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(listener);
		} else {
			iv.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the title bar above everything the content view holds.
	 */
	private View addFLTitleBar() {
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		View bar = getLayoutInflater().inflate(R.layout.fl_titlebar, root, false);
		root.addView(bar);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			root.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		content.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		return bar;
	}
}
