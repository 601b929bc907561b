/*
 * Search step of adding a friend. The button click and the keyboard's search action both run
 * search. search trims the typed key and, if anything is left, opens ShowSearchResult with it; an
 * empty key only shows a toast.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

/**
 * Add a friend: the typed key (account or nickname) is searched in ShowSearchResult, where a
 * user is opened and added.
 */
public class AddFriendActivity extends XBaseActivity implements View.OnClickListener {
	private EditText mEditSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditSearch = (EditText) findViewById(R.id.search_input);
		mEditSearch.setHint(R.string.addfriend_hint);
		Button searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setText(R.string.addfriend_search);
		searchBtn.setOnClickListener(this);
		// The keyboard path is needed because the search key on the keyboard does not press
		// searchBtn.
		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed. Other actions, such as done or next, return
				// false and get their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.addfriend_title;
		ba.mActivityLayoutId = R.layout.activity_addfriend;
	}

	@Override
	public void onClick(View v) {
		// searchBtn is the only view given this listener, so any click here means search.
		search();
	}

	private void search() {
		String key = mEditSearch.getText().toString().trim();
		// A key of only spaces trims to empty, so it is rejected the same as no input.
		if (key.length() == 0) {
			mToastManager.show(R.string.addfriend_key_null);
		} else {
			ShowSearchResult.lunchActivity(this, key);
		}
	}

	public static void lunchActivity(Activity act) {
		act.startActivity(new Intent(act, AddFriendActivity.class));
	}
}
