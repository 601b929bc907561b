/*
 * Shows one problem's details in a list header, with its comments as the list rows. The problem id
 * is kept in a static field that launch sets before starting the screen. A pull-to-refresh request
 * fills the header and replaces the comments. Bottom loading then pages in more comments, using
 * the offset returned by the previous page. Marking the problem known or not known updates the
 * screen at once and is reverted if the request fails. Deleting asks for confirmation first, and a
 * successful delete closes the screen. While a request is pending, clicks on the header are
 * ignored.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.ShareDialog;
import com.garbenor.fangli.adapter.WorkCommentAdapter;
import com.garbenor.fangli.httprunner.ProblemOperationRunner;
import com.garbenor.fangli.httprunner.WorkOperationRunner;
import com.garbenor.fangli.modle.PicUrl;
import com.garbenor.fangli.modle.ProblemItem;
import com.garbenor.fangli.view.EXTextView;
import com.garbenor.fangli.view.VoiceView;
import com.garbenor.fangli.view.XSquareImageView;
import com.garbenor.fanglijy.R;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.view.SquareImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProblemDetailActivity extends BottomLoadActivity implements
		View.OnClickListener, ShareDialog.OnShareDialogClickListener {
	/**
	 * Static, so launch can set it before the activity exists; it is shared by every instance and
	 * saved in onSaveInstanceState so a recreated process, which starts with the empty default,
	 * can get it back.
	 */
	private static String problemId = "";
	private Context context;
	private View head;
	private TextView share;
	private TextView toknow;
	private TextView save;
	private TextView delete;// 删除
	private EXTextView subject;
	private TextView time;
	private TextView title;
	private TextView grade;
	private TextView info;
	private TextView bottomLoadTextView;

	

	private ShareDialog shareDialog;

	
	private XSquareImageView i1;
	private SquareImageView i2;
	private SquareImageView i3;
	private SquareImageView i4;
	private SquareImageView i5;
	private SquareImageView i6;
	private SquareImageView i7;
	private SquareImageView i8;
	private SquareImageView i9;

	private View imgArea1;
	private View imgArea2;
	private View imgArea3;
	private VoiceView voiceView;
	private ImageView isKnowTitle;

	private WorkCommentAdapter comAdapter;
	private final int defaultResId = R.drawable.default_pic_126;
	/**
	 * Page size sent with both the detail refresh and the more-comments request.
	 */
	private final int size = 5;
	/**
	 * Set when a refresh, bottom load or delete is sent, and cleared when an event ends; onClick
	 * does nothing while it is true.
	 */
	private boolean isLoading = false;
	private boolean hasmore = false;

	private ProblemItem detail;// 问题详情
	/**
	 * Comes from the "position" extra, staying -1 when the extra is absent; it is passed with the
	 * know and delete requests.
	 */
	private int position = -1;
	

	// *******************************************************生命周期***********************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restores the id before anything else runs, so later requests use it and not the empty
		// default.
		if (savedInstanceState != null && savedInstanceState.getString("problemId") != null) {
			problemId = savedInstanceState.getString("problemId");
		}
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", this.getClass().getName());
		context = this;
		detail = new ProblemItem();
		position = getIntent().getIntExtra("position", position);
		init();
		
		// Pairs each request code with the runner that performs it; the listener calls below
		// subscribe this screen to the same four codes so their end callbacks arrive here.
		mEventManager.registerEventRunner(FLEventCode.HTTP_ProblemDel,  new ProblemOperationRunner());
		mEventManager.registerEventRunner(FLEventCode.HTTP_ProblemDetail,  new ProblemOperationRunner());
		mEventManager.registerEventRunner(FLEventCode.HTTP_ProblemKnow,  new ProblemOperationRunner());
		mEventManager.registerEventRunner(FLEventCode.HTTP_WorkMoreCom,  new WorkOperationRunner());
		
		addAndManageEventListener(FLEventCode.HTTP_ProblemDetail);
		addAndManageEventListener(FLEventCode.HTTP_ProblemDel);
		addAndManageEventListener(FLEventCode.HTTP_ProblemKnow);
		addAndManageEventListener(FLEventCode.HTTP_WorkMoreCom);

	}

	private void init() {
		bottomLoadTextView = (TextView) findViewById(R.id.tv);
		bottomLoadTextView.setTextColor(getResources().getColor(R.color.normal_gray));
		bottomLoadTextView.setVisibility(View.INVISIBLE);
		
		mListView.addHeaderView(addHeadView());
		// The header stays hidden until a successful refresh fills it in updateHeadView.
		head.setVisibility(View.GONE);
		// Bottom loading is not automatic here.
		mListView.setIsAutoLoad(false);
		mListView.showBottomView();
		
		comAdapter = new WorkCommentAdapter(this, false);
		
		mListView.setOnItemClickListener(this);
		
		mListView.setAdapter(comAdapter);
		
	}

	private View addHeadView() {
		head = LayoutInflater.from(context).inflate(R.layout.workdetail_head,
				null);
		voiceView = (VoiceView) head.findViewById(R.id.voiceview);
		isKnowTitle = (ImageView) head.findViewById(R.id.classify);
		subject = (EXTextView) head.findViewById(R.id.subject);
		title = (TextView) head.findViewById(R.id.title);
		grade = (TextView) head.findViewById(R.id.gradename);
		grade.setVisibility(View.GONE);
		info = (TextView) head.findViewById(R.id.info);
		time = (TextView) head.findViewById(R.id.time);
		delete = (TextView) head.findViewById(R.id.delete);
		toknow = (TextView) head.findViewById(R.id.isknow);
		save = (TextView) head.findViewById(R.id.save);
		share = (TextView) head.findViewById(R.id.share);
		i1 = (XSquareImageView) head.findViewById(R.id.img1);

		i2 = (SquareImageView) head.findViewById(R.id.img2);
		i3 = (SquareImageView) head.findViewById(R.id.img3);
		i4 = (SquareImageView) head.findViewById(R.id.img4);
		i5 = (SquareImageView) head.findViewById(R.id.img5);
		i6 = (SquareImageView) head.findViewById(R.id.img6);
		i7 = (SquareImageView) head.findViewById(R.id.img7);
		i8 = (SquareImageView) head.findViewById(R.id.img8);
		i9 = (SquareImageView) head.findViewById(R.id.img9);
		
		imgArea1 = head.findViewById(R.id.imgArea1);
		imgArea2 = head.findViewById(R.id.imgArea2);
		imgArea3 = head.findViewById(R.id.imgArea3);

		delete.setText(getString(R.string.delete));
		share.setText(getString(R.string.share));

		i1.setOnClickListener(this);
		i2.setOnClickListener(this);
		i3.setOnClickListener(this);
		i4.setOnClickListener(this);
		i5.setOnClickListener(this);
		i6.setOnClickListener(this);
		i7.setOnClickListener(this);
		i8.setOnClickListener(this);
		i9.setOnClickListener(this);
		delete.setOnClickListener(this);
		toknow.setOnClickListener(this);
		share.setOnClickListener(this);
		// The save action is never shown on this screen.
		save.setVisibility(View.GONE);
		return head;
	}

	@Override
	protected void onResume() {
		super.onResume();
		dismissProgressDialog();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("problemId", problemId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops both the comment audio and the header audio, so playback does not continue after
		// the screen leaves the foreground.
		comAdapter.stopPlay(true);
		voiceView.stopPlay();
	}

	@Override
	protected void onDestroy() {
		voiceView.stop();
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_problemdetail;
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.title_problemdetail;
	}

	// *******************************************************其他方法***********************************************

	/**
	 * 底部文本信息
	 * 
	 * 
	 */
	private void setBottomText(boolean hasmore) {
		// Looked up again if it is missing, since hasmore results can arrive through
		// onBottomLoadEventEnd.
		if (bottomLoadTextView == null) {
			bottomLoadTextView = (TextView) findViewById(R.id.tv);
		}
		// Only the "no more" case changes the text; when more comments remain, the current text is
		// left as it is.
		if (!hasmore) {
			bottomLoadTextView.setText(R.string.nomorecomment);
			bottomLoadTextView.setTextColor(getResources().getColor(
					R.color.normal_gray));
		}
	}

	/**
	 * 更新头部信息
	 */

	private void updateHeadView() {
		head.setVisibility(View.VISIBLE);
		if (detail != null) {
			FLUtils.expressionParse(title, detail.getTitle());
			// A null or empty content hides the info line instead of showing it blank.
			if (detail.getContent() == null || detail.getContent().equals("")) {
				info.setVisibility(View.GONE);
			} else {
				FLUtils.expressionParse(info, detail.getContent());
			}
			// getTime() must hold a decimal number of type long, or parseLong throws.
			time.setText(FLUtils.formatDate(Long.parseLong(detail.getTime()),
					"MM-dd HH:mm"));
			setHeadAudio();
			setSubjectStyle();
			setIsKnow();
			setHeadImg(detail.getPiclist());
		}
	}

	// 设置音频
	private void setHeadAudio() {
		voiceView.initData(detail.getAudio(), detail.getAudioTime(), true,
				voiceView);
	}

	/**
	 * 设置图片
	 * */
	private void setHeadImg(List<PicUrl> list) {

		// Thumbnails fill rows of three: i1 to i3 in imgArea1, i4 to i6 in imgArea2, and i7 to i9
		// in imgArea3. For example, five pictures show i1 to i5, leave i6 invisible, show imgArea2
		// and hide imgArea3. INVISIBLE keeps a slot's space, so a partly filled row keeps the same
		// thumbnail widths. A single picture hides i2 and i3 and turns off the square shape of i1,
		// so it can fill the row alone; a second picture turns the square shape back on.
		if (list.size() == 0) {
			imgArea1.setVisibility(View.GONE);
			imgArea2.setVisibility(View.GONE);
			imgArea3.setVisibility(View.GONE);
		}
		if (list.size() >= 1) {
			i1.setUseSquare(false);
			XApplication.setBitmapEx(i1, list.get(0).getThumbUrl(),
					R.drawable.default_pic_126);
			i1.setVisibility(View.VISIBLE);
			i2.setVisibility(View.GONE);
			i3.setVisibility(View.GONE);
			i4.setVisibility(View.INVISIBLE);
			i5.setVisibility(View.INVISIBLE);
			i6.setVisibility(View.INVISIBLE);
			i7.setVisibility(View.INVISIBLE);
			i8.setVisibility(View.INVISIBLE);
			i9.setVisibility(View.INVISIBLE);
			imgArea1.setVisibility(View.VISIBLE);
			imgArea2.setVisibility(View.GONE);
			imgArea3.setVisibility(View.GONE);
		}
		if (list.size() >= 2) {
			i1.setUseSquare(true);
			XApplication.setBitmapEx(i2, list.get(1).getThumbUrl(),
					R.drawable.default_pic_126);
			i2.setVisibility(View.VISIBLE);
			i3.setVisibility(View.INVISIBLE);
		}
		if (list.size() >= 3) {
			XApplication.setBitmapEx(i3, list.get(2).getThumbUrl(),
					R.drawable.default_pic_126);
			i3.setVisibility(View.VISIBLE);
		}
		if (list.size() >= 4) {
			XApplication.setBitmapEx(i4, list.get(3).getThumbUrl(),
					R.drawable.default_pic_126);
			i4.setVisibility(View.VISIBLE);
			imgArea2.setVisibility(View.VISIBLE);
			imgArea3.setVisibility(View.GONE);
		}
		if (list.size() >= 5) {
			XApplication.setBitmapEx(i5, list.get(4).getThumbUrl(),
					R.drawable.default_pic_126);
			i5.setVisibility(View.VISIBLE);
		}
		if (list.size() >= 6) {
			XApplication.setBitmapEx(i6, list.get(5).getThumbUrl(),
					R.drawable.default_pic_126);
			i6.setVisibility(View.VISIBLE);
		}
		if (list.size() >= 7) {
			XApplication.setBitmapEx(i7, list.get(6).getThumbUrl(),
					R.drawable.default_pic_126);
			i7.setVisibility(View.VISIBLE);
			imgArea3.setVisibility(View.VISIBLE);
		}
		if (list.size() >= 8) {
			XApplication.setBitmapEx(i8, list.get(7).getThumbUrl(),
					R.drawable.default_pic_126);
			i8.setVisibility(View.VISIBLE);
		}
		if (list.size() >= 9) {
			XApplication.setBitmapEx(i9, list.get(8).getThumbUrl(),
					R.drawable.default_pic_126);
			i9.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置科目风格与样式
	 * */

	private void setSubjectStyle() {
		subject.setText(detail.getCourse());
		FLUtils.setTextBackground(subject, detail.getColor());
	}

	/**
	 * 标记为已解决,未解决
	 * */
	private void setIsKnow() {
		// "1" means known: the button then offers toNknow and the header shows the known icon. Any
		// other value takes the second branch.
		if (detail.getIs_know().equals("1")) {
			toknow.setText(R.string.toNknow);
			isKnowTitle.setImageResource(R.drawable.study_icon_know);
		} else {
			isKnowTitle.setImageResource(R.drawable.study_icon_no_know);
			toknow.setText(R.string.toknow);
		}
	}

	// *******************************************************刷新使用***********************************************

	private final int RUN_TYPE = 1;


	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// The offset comes from the last comment page; onBottomLoadEventEnd stores the next one.
		isLoading = true;
		// id,offset,size
		pushEventLoad(FLEventCode.HTTP_WorkMoreCom,
				detail.getSeatWorkId(), detail.getOffset(), size);
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		// A refresh reloads the whole detail, including its first page of comments.
		isLoading = true;
		// id,size
		pushEventRefresh(FLEventCode.HTTP_ProblemDetail, problemId, size);
	}

	// 加载更多完成以后，底部View重置
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		isLoading = false;
		if (event.isSuccess()) {
			if (event.getParamAtIndex(2) != null) {

				// Results are applied only when the request parameter at index 2 is non-null and
				// differs from RUN_TYPE. For example, if that parameter is the page size of 5, the
				// results are applied.
				int type = (Integer) event.getParamAtIndex(2);

				if (type != RUN_TYPE) {
					// The returned values are: index 0, whether more comments remain; index 1, the
					// next offset; index 2, the comments to append.
					hasmore = (Boolean) event.getReturnParamAtIndex(0);
					mListView.hasMoreLoad(hasmore);
					setBottomText(hasmore);
					detail.setOffset((String) event.getReturnParamAtIndex(1));

					ArrayList temp = (ArrayList) event.getReturnParamAtIndex(2);
					comAdapter.addAllItem(temp);
				}
			}
		}

	}

	// 刷新完成时将底部View显示
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		mListView.endRun();// 下拉刷新完成
		// The bottom text is shown after the first refresh ends, whether or not it succeeded.
		bottomLoadTextView.setVisibility(View.VISIBLE);
		if (event.isSuccess()) {

			// Replaces the whole detail object, so the know state, offset and picture list all
			// come from this response.
			detail = (ProblemItem) event.getReturnParamAtIndex(0);
			mListView.hasMoreLoad(detail.isHasmore());
			updateHeadView();
			comAdapter.setServerTime((String) event.getReturnParamAtIndex(1));// 设置服务器时间
			comAdapter.replaceAll(detail.getComlist());
			// No comments shows "no comment". Comments with nothing more to load shows "no more".
			// Otherwise the text is left unchanged.
			if (detail.getComlist().size() == 0) {
				bottomLoadTextView.setText(R.string.nocomment);// 首次刷新为空的提示
			} else {
				if (!detail.isHasmore())
					bottomLoadTextView.setText(R.string.nomorecomment);
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on the comment rows of this list are ignored; item clicks from other views go to
		// the base handling.
		if (parent != mListView) {
			super.onItemClick(parent, view, position, id);
		}
	}

	@Override
	public void onClick(View v) {
		if (!isLoading) {
			// This local picture index hides the field of the same name, which is why the know
			// request uses this.position.
			int position = 0;
			if (v == delete) {
				showDeleteDialog();
			} else if (v == toknow) {

				// Flips the state, sends the new value as the request's third parameter, and
				// updates the screen before any reply. For example, "0" becomes "1" and is sent;
				// if the request fails, onEventRunEnd sets it back.
				if (detail.getIs_know().equals("1")) {
					detail.setIs_know("0");
				} else {
					detail.setIs_know("1");
				}
				pushEvent(FLEventCode.HTTP_ProblemKnow, problemId,
						this.position, detail.getIs_know());
				setIsKnow();
			} else if (v == share) {
				// Shares the first picture's thumbnail when there is one, or null otherwise.
				String imgurl = null;
				if (detail.getPiclist() != null
						&& detail.getPiclist().size() > 0) {
					PicUrl pu = (PicUrl) detail.getPiclist().get(0);
					imgurl = pu.getThumbUrl();
				}

				// The dialog is built once and reused on later taps.
				if (shareDialog == null) {
					shareDialog = new ShareDialog(context, this, false);
				}
				shareDialog.show(imgurl, getString(R.string.share_text_work));
			} else if (v == i1 || v == i2 || v == i3 || v == i4 || v == i5
					|| v == i6 || v == i7 || v == i8 || v == i9) {
				// Maps the tapped thumbnail to its index in the picture list, from i1 at 0 to i9
				// at 8, for the photo viewer.
				if (v == i1) {
					position = 0;
				} else if (v == i2) {
					position = 1;
				} else if (v == i3) {
					position = 2;
				} else if (v == i4) {
					position = 3;
				} else if (v == i5) {
					position = 4;
				} else if (v == i6) {
					position = 5;
				} else if (v == i7) {
					position = 6;
				} else if (v == i8) {
					position = 7;
				} else if (v == i9) {
					position = 8;
				}

				LookPhotoActivity.launch(this,
						detail.getPiclist(), position);

			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		isLoading = false;
		if (event.getEventCode() == FLEventCode.HTTP_ProblemKnow) {
			if (!event.isSuccess()) {
				// Reverts from the value that was sent, not from the current detail. A sent "1"
				// restores "0", and any other sent value restores "1".
				detail.setIs_know("1".equals(event.getParamAtIndex(2)) ? "0" : "1");
				setIsKnow();
			}
		} else if (event.getEventCode() == FLEventCode.HTTP_ProblemDel) {

			if (event.isSuccess()) {
				mToastManager.show(R.string.del_sucess);
				// After a successful delete, the screen closes.
				finish();
			} else {
				mToastManager.show(R.string.del_failed);
			}
		}
	}

	/**
	 * Only the position goes into the intent; the id travels through the static field, so it must
	 * be assigned before startActivity.
	 */
	public static void launch(Activity act, String problemID, int mposition) {
		problemId = problemID;
		Intent it = new Intent(act, ProblemDetailActivity.class);
		it.putExtra("position", mposition);
		act.startActivity(it);
		act.overridePendingTransition(R.anim.right_to_left_in,
				R.anim.right_to_left_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the slide-in animation used by launch.
		overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}

	private void showDeleteDialog() {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Only the positive button acts; isLoading then blocks header clicks until the
				// delete ends.
				case DialogInterface.BUTTON_POSITIVE:
					// id,position
					pushEventEx(FLEventCode.HTTP_ProblemDel, true, false,
							context.getString(R.string.deleting),
							problemId,position);
					isLoading = true;
					break;
				}
			}
		};
		showYesNoDialog(R.string.pwd_ok, R.string.deleteWork, onClickListener);
	}

	
	@Override
	public void OnShareClick(int type) {
		// Shows progress while sharing. Each of the success, failure and cancel callbacks
		// dismisses it, and onResume dismisses it as well.
		showProgressDialog(null,getString(R.string.shareing));
	}

	@Override
	public void ShareFailed(Platform platform, int action, Throwable t) {
		dismissProgressDialog();
	}

	@Override
	public void ShareSuccess(Platform platform, int action,
			HashMap<String, Object> res) {
		dismissProgressDialog();
	}

	@Override
	public void ShareCancle(Platform platform) {
		dismissProgressDialog();
	}
	
}
