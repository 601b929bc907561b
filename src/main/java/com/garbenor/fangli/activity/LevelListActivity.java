/*
 * Shows the levels of one course in a list and lets the user download each level, or open its
 * practice, run or rank screens. onCreate requests the level list as an event and subscribes to
 * download events. onEventRunEnd fills levleidToLevle from the network result, or from the
 * database when that fails, merges in download progress and stored content, then hands the list to
 * the adapter. Download events change the shared Level objects in the map and refresh the adapter,
 * and MyViewHolder.updateView redraws each row from those flags.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLDownLevelHelper;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.adapter.CommonBaseAdapter;
import com.garbenor.fangli.adapter.ViewHolder;
import com.garbenor.fangli.modle.Level;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.List;

public class LevelListActivity extends XBaseActivity implements
		CommonBaseAdapter.CommonBaseAdaperInterface {

	/**
	 * Required course id; when it is missing or empty the activity finishes without building its
	 * list.
	 */
	private String courseid;
	private ListView lv;
	private CommonBaseAdapter mCommonBaseAdapter;
	/**
	 * One past the highest sort among levels whose isdo flag is set; it only ever grows. Rows
	 * whose sort is above it are shaded. Done levels with sorts 1 and 2 give 3, so level 3 is
	 * unshaded and level 4 is shaded.
	 */
	private int lastlevle = 1;
	/**
	 * Optional level id from lunchDownActivity; its download starts automatically once the level
	 * list has been loaded.
	 */
	private String downlevelid;
	/**
	 * Holds the same Level objects that are given to the adapter, so changing an entry here
	 * changes the row drawn for it after notifyDataSetChanged.
	 */
	private HashMap<String, Level> levleidToLevle = new HashMap<String, Level>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ACTIVITY", getClass().getName());
		if (getIntent().hasExtra("courseid")) {
			courseid = getIntent().getStringExtra("courseid");
		}
		// super.onCreate runs on both branches because the platform requires it even when the
		// activity finishes at once.
		if (TextUtils.isEmpty(courseid)) {
			super.onCreate(savedInstanceState);
			finish();
		} else {
			if (getIntent().hasExtra("nextlevelid")) {
				downlevelid = getIntent().getStringExtra("nextlevelid");
			}
			super.onCreate(savedInstanceState);
			lv = (ListView) findViewById(R.id.lv);
			mCommonBaseAdapter = new CommonBaseAdapter();
			mCommonBaseAdapter.setOnBaseAdaperInterface(this);
			lv.setAdapter(mCommonBaseAdapter);
			// The result arrives later in onEventRunEnd, which also dismisses the progress dialog
			// shown below.
			pushEvent(FLEventCode.HTTP_GetLevelList, courseid);
			addAndManageEventListener(FLEventCode.Down_LevelHasAddToDownList);
			addAndManageEventListener(FLEventCode.Down_DownLevelFail);
			addAndManageEventListener(FLEventCode.Down_DownLevelSuccess);
			addAndManageEventListener(FLEventCode.Down_percentChanged);
			addAndManageEventListener(FLEventCode.Down_LevelContentNoexit);
			addAndManageEventListener(FLEventCode.RunSuccess);
			showXProgressDialog();
			// A 70dp margin in pixels; updateView subtracts it from the screen width to get the
			// full length of the progress bar.
			dpToPix = SystemUtils.dipToPixel(this, 70);
		}

	}

	/**
	 * Events for another course or an unknown level are ignored. Clearing downing brings the
	 * download button back, and netfail chooses which failure toast is shown.
	 */
	protected void doLevelHasAddToDownList(String courseid, String levleid,
			boolean netfail) {
		if (this.courseid.equals(courseid)) {
			if (levleidToLevle.containsKey(levleid)) {
				Level level = levleidToLevle.get(levleid);
				level.downing = false;
				mCommonBaseAdapter.notifyDataSetChanged();
				if (netfail) {
					mToastManager.show(getString(R.string.toast_downlevelfail,
							level.getTitle()));
				} else {
					mToastManager.show(getString(
							R.string.toast_adddownlistfail, level.getTitle()));
				}
			}
		}
	}

	protected void doDownLevelFail(String courseid, String levleid) {
		if (this.courseid.equals(courseid)) {
			if (levleidToLevle.containsKey(levleid)) {
				Level level = levleidToLevle.get(levleid);
				level.downing = false;
				mToastManager.show(getString(R.string.toast_downlevelfail,
						level.getTitle()));
				mCommonBaseAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Copies the downloaded content into the existing object rather than replacing it, so the
	 * adapter keeps drawing the same instance.
	 */
	protected void doDownLevelSuccess(String courseid, String levleid,
			Level level) {
		if (this.courseid.equals(courseid)) {
			if (levleidToLevle.containsKey(levleid)) {
				Level old = levleidToLevle.get(levleid);
				old.downing = false;
				old.hasedowned = true;
				old.setContent_list(level.getContent_list());
				mCommonBaseAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Clears both flags so the row returns to its plain download state.
	 */
	protected void doDownLevelContentNoexit(String courseid, String levleid) {
		if (this.courseid.equals(courseid)) {
			if (levleidToLevle.containsKey(levleid)) {
				Level old = levleidToLevle.get(levleid);
				old.downing = false;
				old.hasedowned = false;
				mCommonBaseAdapter.notifyDataSetChanged();
				mToastManager.show(getString(R.string.toast_downlevelnoexit,
						old.getTitle()));
			}
		}
	}

	/**
	 * The stored percent sets the width of the progress bar the next time the row is drawn.
	 */
	protected void doPercentChanged(String courseid, String levleid,
			int percent) {
		if (this.courseid.equals(courseid)) {
			if (levleidToLevle.containsKey(levleid)) {
				Level level = levleidToLevle.get(levleid);
				level.persent = percent;
				mCommonBaseAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Marks the levels that the download helper is already fetching for this course, so reopened
	 * rows show their progress. It does not refresh the adapter; callers do that through
	 * replaceAll afterwards.
	 */
	@SuppressWarnings("unchecked")
	protected void checkDownStatu() {
		if (levleidToLevle.size() > 0) {
			List<Level> donwingLevels = (List<Level>) FLDownLevelHelper
					.getInstance().GetDowningCourseAllLevel(courseid);
			if (donwingLevels != null) {
				for (Level item : donwingLevels) {
					if (levleidToLevle.containsKey(item.getLevel_id())) {
						Level data = levleidToLevle.get(item.getLevel_id());
						data.downing = true;
						data.persent = item.persent;
					}
				}
			}
		}
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == FLEventCode.HTTP_GetLevelList) {
			if (event.isSuccess()) {
				List<Level> levlesnew = (List<Level>) event
						.getReturnParamAtIndex(0);
				// Each level is indexed by id, and finished levels push lastlevle past their sort.
				for (Level item : levlesnew) {
					levleidToLevle.put(item.getLevel_id(), item);
					if (item.getIsdo()) {
						if(lastlevle<=item.getSort())
							lastlevle = item.getSort() + 1;
					}
				}
				// Runs before replaceAll so the first draw already shows rows that are
				// downloading.
				checkDownStatu();
				// A synchronous read of the stored levels. A stored level with content marks the
				// fresh object as downloaded and gives it that content.
				List<Level> levlesold = (List<Level>) mEventManager.runEvent(
						FLEventCode.DB_ReadLevel, this.courseid)
						.getReturnParamAtIndex(0);
				if(levlesold!=null){
					for (Level item : levlesold) {
						if (levleidToLevle.containsKey(item.getLevel_id())) {
							if (item.getContent_list() != null) {
								levleidToLevle.get(item.getLevel_id()).hasedowned = true;
								levleidToLevle.get(item.getLevel_id())
										.setContent_list(item.getContent_list());
							}
						}
					}
				}
				// Saves the fresh objects, which by now carry any content merged from the
				// database.
				pushEvent(FLEventCode.DB_SaveLevel, levlesnew, this.courseid);
				dismissXProgressDialog();
				mCommonBaseAdapter.replaceAll(levlesnew);
				// The automatic download starts only after the list exists, and only if the
				// requested id is one of its levels.
				if (!TextUtils.isEmpty(downlevelid)) {
					if (levleidToLevle.containsKey(downlevelid)) {
						Level data = levleidToLevle.get(downlevelid);
						FLDownLevelHelper.getInstance().DownLevel(courseid,
								data.getLevel_id());
						data.downing = true;
						data.persent = 0;
						mCommonBaseAdapter.notifyDataSetChanged();
					}
				}
			} else {
				// Without a network result the stored levels are shown instead; a level counts as
				// downloaded when its content list is present.
				List<Level> levlesold = (List<Level>) mEventManager.runEvent(
						FLEventCode.DB_ReadLevel, this.courseid)
						.getReturnParamAtIndex(0);
				if(levlesold!=null){
					for (Level item : levlesold) {
						levleidToLevle.put(item.getLevel_id(), item);
						item.hasedowned = item.getContent_list() != null;
						if (item.getIsdo()) {
							if(lastlevle<=item.getSort())
								lastlevle = item.getSort() + 1;
						}
					}
					checkDownStatu();
				}
				dismissXProgressDialog();
				mCommonBaseAdapter.replaceAll(levlesold);
				if (!TextUtils.isEmpty(downlevelid)) {
					if (levleidToLevle.containsKey(downlevelid)) {
						Level data = levleidToLevle.get(downlevelid);
						FLDownLevelHelper.getInstance().DownLevel(courseid,
								data.getLevel_id());
						data.downing = true;
						data.persent = 0;
						mCommonBaseAdapter.notifyDataSetChanged();
					}
				}
			}
		} else if (event.getEventCode() == FLEventCode.Down_LevelHasAddToDownList) {
			// Download events carry the course id, the level id, then a value that depends on the
			// event.
			String courseid = (String) event.getParamAtIndex(0);
			String levleid = (String) event.getParamAtIndex(1);
			boolean netfail = (Boolean) event.getParamAtIndex(2);
			doLevelHasAddToDownList(courseid, levleid, netfail);
		} else if (event.getEventCode() == FLEventCode.Down_DownLevelFail) {
			String courseid = (String) event.getParamAtIndex(0);
			String levleid = (String) event.getParamAtIndex(1);
			doDownLevelFail(courseid, levleid);
		} else if (event.getEventCode() == FLEventCode.Down_DownLevelSuccess) {
			String courseid = (String) event.getParamAtIndex(0);
			String levleid = (String) event.getParamAtIndex(1);
			Level levle = (Level) event.getParamAtIndex(2);
			doDownLevelSuccess(courseid, levleid, levle);
		} else if (event.getEventCode() == FLEventCode.Down_percentChanged) {
			String courseid = (String) event.getParamAtIndex(0);
			String levleid = (String) event.getParamAtIndex(1);
			int percent = (Integer) event.getParamAtIndex(2);
			doPercentChanged(courseid, levleid, percent);
		} else if (event.getEventCode() == FLEventCode.Down_LevelContentNoexit) {
			String courseid = (String) event.getParamAtIndex(0);
			String levleid = (String) event.getParamAtIndex(1);
			doDownLevelContentNoexit(courseid, levleid);
		} else if (event.getEventCode() == FLEventCode.RunSuccess) {
			// Reloads the list after a run so the rows can reflect the new results.
			pushEvent(FLEventCode.HTTP_GetLevelList, this.courseid);
		}
	}

	/**
	 * Opens the list for a course without starting any download.
	 */
	public static void lunchActivity(Activity activity, String courseid) {
		Intent intent = new Intent(activity, LevelListActivity.class);
		intent.putExtra("courseid", courseid);
		activity.startActivity(intent);
	}

	/**
	 * Opens the list and asks it to download nextlevelid once the levels have loaded.
	 */
	public static void lunchDownActivity(Activity activity, String courseid,
			String nextlevelid) {
		Intent intent = new Intent(activity, LevelListActivity.class);
		intent.putExtra("courseid", courseid);
		intent.putExtra("nextlevelid", nextlevelid);
		activity.startActivity(intent);
	}

	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Gives the screen a back button and the level-list title.
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.listencourse_levlelist;
	}

	@Override
	public View createItemView() {
		return LayoutInflater.from(this).inflate(R.layout.adapter_level, null);
	}

	@Override
	public ViewHolder createItemHolder(View view) {
		return new MyViewHolder(view);
	}

	@Override
	public boolean checkeCreateNewView(View convertView) {
		// Any non-null convertView is reused; a new row is inflated only when none is passed in.
		return convertView == null;
	}

	/**
	 * Holds one row's views. Each clickable view is tagged with the row's Level in updateView, so
	 * a single onClick can tell both which control was pressed and which level it belongs to.
	 */
	class MyViewHolder extends ViewHolder implements View.OnClickListener {
		private ImageView pic;
		private TextView name;
		private TextView socre;
		private ImageView pic1;
		private ImageView pic2;
		private ImageView pic3;
		private TextView down;
		private TextView run;
		private TextView work;
		private LinearLayout cando;
		private FrameLayout process;
		private ImageView protop;
		private FrameLayout shadow;

		public MyViewHolder(View view) {
			super(view);
			pic = (ImageView) view.findViewById(R.id.pic);
			name = (TextView) view.findViewById(R.id.name);
			socre = (TextView) view.findViewById(R.id.socre);
			pic1 = (ImageView) view.findViewById(R.id.pic1);
			pic2 = (ImageView) view.findViewById(R.id.pic2);
			pic3 = (ImageView) view.findViewById(R.id.pic3);
			down = (TextView) view.findViewById(R.id.down);
			cando = (LinearLayout) view.findViewById(R.id.cando);
			run = (TextView) view.findViewById(R.id.run);
			work = (TextView) view.findViewById(R.id.work);
			process = (FrameLayout) view.findViewById(R.id.process);
			protop = (ImageView) view.findViewById(R.id.protop);
			shadow = (FrameLayout) view.findViewById(R.id.shadow);
			down.setOnClickListener(this);
			socre.setOnClickListener(this);
			pic1.setOnClickListener(this);
			pic2.setOnClickListener(this);
			pic3.setOnClickListener(this);
			work.setOnClickListener(this);
			run.setOnClickListener(this);
		}

		@Override
		public void updateView(Object data) {
			final Level item = (Level) data;
			if (item != null) {
				down.setTag(item);
				socre.setTag(item);
				pic1.setTag(item);
				pic2.setTag(item);
				pic3.setTag(item);
				work.setTag(item);
				run.setTag(item);
				// The default picture is passed in case the level's picture cannot be shown.
				XApplication.setBitmapEx(pic, item.getPic(),
						R.drawable.default_pt);
				name.setText("lv" + item.getSort() + " " + item.getTitle());
				SpannableString ss = new SpannableString(getString(
						R.string.listencourse_goodsocre, item.getScore()));
				// Colours the text from index 7 to the end in orange.
				ss.setSpan(new ForegroundColorSpan(Color.rgb(252, 152, 41)), 7,
						ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				socre.setText(ss);
				// All stars are reset to grey first because recycled rows keep the images of the
				// level they showed before; a star count outside 1 to 3 leaves all three grey.
				pic1.setImageResource(R.drawable.course_star_grey);
				pic2.setImageResource(R.drawable.course_star_grey);
				pic3.setImageResource(R.drawable.course_star_grey);
				// cases fall through so every star up to the count is lit
				switch (item.getStar()) {
				case 3:
					pic3.setImageResource(R.drawable.course_star_orange);
				case 2:
					pic2.setImageResource(R.drawable.course_star_orange);
				case 1:
					pic1.setImageResource(R.drawable.course_star_orange);
					break;
				}

				// A row is in one of three states: downloaded shows the practice and run controls,
				// downloading shows the progress bar, and anything else shows the download button.
				if (item.hasedowned) {
					down.setVisibility(View.GONE);
					cando.setVisibility(View.VISIBLE);
					process.setVisibility(View.GONE);
				} else {
					cando.setVisibility(View.GONE);
					if (item.downing) {
						down.setVisibility(View.GONE);
						process.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams params = protop.getLayoutParams();
						// Multiplying before dividing keeps integer precision. With a screen 1080
						// pixels wide, a 210 pixel margin and 50 percent, the width is 870 * 50 /
						// 100 = 435 pixels.
						params.width = (XApplication.getScreenWidth() - dpToPix)
								* item.persent / 100;
						protop.setLayoutParams(params);
						protop.invalidate();
					} else {
						down.setVisibility(View.VISIBLE);
						process.setVisibility(View.GONE);
					}
				}
				// Levels up to lastlevle are open; later ones are covered by the shade.
				if (lastlevle >= item.getSort()) {
					shadow.setVisibility(View.GONE);
				} else {
					shadow.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onClick(View v) {
			final Level data = (Level) v.getTag();
			// Downloading needs confirmation first; only the positive button starts it.
			if (v == down && data != null) {
				showYesNoDialog(R.string.yes, R.string.no,
						R.string.listencourse_downlevel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (DialogInterface.BUTTON_POSITIVE == which) {
									FLDownLevelHelper.getInstance().DownLevel(
											courseid, data.getLevel_id());
									// The row switches to a progress bar at zero straight away,
									// before any progress event arrives.
									data.downing = true;
									data.persent = 0;
									mCommonBaseAdapter.notifyDataSetChanged();
								}
							}
						});
			} else if ((v == socre || v == pic1 || v == pic2 || v == pic3)
					&& data != null) {
				RankListActivity
						.lunch(LevelListActivity.this, courseid, data.getLevel_id());
			} else if (v == work) {
				PractiseActivity.lunch(LevelListActivity.this, courseid,
						data.getLevel_id());
			} else if (v == run) {
				RunActivity
						.lunch(LevelListActivity.this, courseid, data.getLevel_id());
			}
		}
	}

	/**
	 * Set in onCreate, before any row can be drawn.
	 */
	private int dpToPix;

}
