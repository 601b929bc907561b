/*
 * Edits the local user's tags, shown as a grid. On create it splits the user's comma-separated
 * tags into list. The add button opens a dialog that appends a tag of 1 to 7 characters, and each
 * cell's button removes its own tag. The back control passes list to UserInfoActivity.setLabelDate
 * before finishing. The adapter reads and writes the outer list field directly, so the activity
 * and the adapter share one list.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.modle.User;
import com.garbenor.fanglijy.R;

import java.util.ArrayList;

public class PersonalityActivity extends FLBaseActivity implements
		View.OnClickListener {
	private GridView personality;// GridView组件对象
	private PersonalityAdapter adapter;
	private ImageView returns;
	private TextView upDate;
	private EditText et;
	private ArrayList<String> list = new ArrayList<String>();
	private User localUser;
	private ImageView bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personality);
		Log.i("ACTIVITY", PersonalityActivity.this.getClass().getName());
		personality = (GridView) findViewById(R.id.Personality);
		returns = (ImageView) findViewById(R.id.returns);
		upDate = (TextView) findViewById(R.id.upDate);
		upDate.setOnClickListener(this);
		returns.setOnClickListener(this);
		adapter = new PersonalityAdapter(this);
		personality.setAdapter(adapter);

		localUser = FLApplication.getLocalUser();
		// Tags are parsed only when UtilMethod.isNull reports them present.
		if (!UtilMethod.isNull(localUser.getTags())) {
			String s = localUser.getTags();
			String[] string = null;
			// Every pass computes the same split, so string ends up as s split on commas; "a,b,"
			// gives ["a","b"], because split drops trailing empty strings.
			for (int i = 0; i <= s.length(); i++) {
				string = s.split(",");
			}
			// Copies the parts in order, so tag j lands at index j.
			for (int j = 0; j <= string.length - 1; j++) {
				String tgs = string[j].toString();
				list.add(j, tgs);
			}
			adapter.addItems(list);
		}

	}

	/*
	 * 内部适配器类
	 */

	class PersonalityAdapter extends BaseAdapter implements View.OnClickListener {
		private Context context;// 该变量表示整个适配类的上下文环境

		public PersonalityAdapter(Context context) {
			this.context = context;
		}

		public void addItem(String s) {
			list.add(s);
			notifyDataSetChanged();
		}

		public void addItems(ArrayList<String> items) {
			// Stores the passed list itself as the shared field, so later adds and removes change
			// that same object.
			list = items;
			notifyDataSetChanged();
		}

		public void removeItem(String s) {
			// remove(Object) drops only the first equal string, so for tags "a","a" one "a"
			// remains.
			list.remove(s);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			TextView tv = null;
			// The cell's TextView is kept as the view tag, so recycled cells skip findViewById for
			// it.
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.adaptre_parsonalit, null);
				tv = (TextView) view.findViewById(R.id.tv_Personali);
				view.setTag(tv);
			} else {
				tv = (TextView) view.getTag();
			}
			// The button is looked up on every call, and its tag holds the cell's text so the
			// click knows which tag to remove.
			bt = (ImageView) view.findViewById(R.id.button1);
			bt.setOnClickListener(this);
			tv.setText(list.get(position).toString());
			bt.setTag(list.get(position));

			return view;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button1) {
				String s = v.getTag().toString();
				// Removes by text, not by position, so with duplicate tags the first equal entry
				// goes, which may not be the tapped cell.
				adapter.removeItem(s);
			}

		}
	}

	@Override
	public void onClick(View v) {
		if (v == returns) {
			// Passes the live list, including all edits made on this screen, before closing.
			UserInfoActivity.setLabelDate(list);
			finish();
		} else if (v == upDate) {
			et = new EditText(this);
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setTitle(R.string.Personality);
			d.setView(et);
			d.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String label = et.getText().toString();
					// Empty input or input longer than 7 characters only shows a toast; "abcdefgh"
					// (8 characters) is rejected, and duplicates are not checked.
					if (label.length() > 7 || TextUtils.isEmpty(label)) {
						Toast.makeText(PersonalityActivity.this,
								R.string.add_p, Toast.LENGTH_SHORT).show();
					} else {
						if (label.equals(label)) {
							adapter.addItem(label);
						} else {
							adapter.addItem(label);
						}
					}
				}
			});
			d.setNegativeButton(R.string.no, null);
			d.show();
		}
	}
	
	/**
	 * Starts the screen with startActivityForResult using the caller's requestCode.
	 */
	public static void launch(Activity ac, int requestCode){
		Intent intent = new Intent(ac, PersonalityActivity.class);
		ac.startActivityForResult(intent, requestCode);
	}

}
