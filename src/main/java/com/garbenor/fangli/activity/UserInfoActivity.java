/*
 * Shows and edits the signed-in user's profile. loadView copies the locally stored User into the
 * row widgets, and tapping a row opens a dialog, a popup or another activity for that field. Picks
 * made in other activities come back through the static setters and are shown in onActivityResult
 * or through the handler. They are copied into mUser only when the title's save button is pressed,
 * which pushes HTTP_ChangeUserInfoi. onEventRunEnd handles the avatar upload, the save reply and
 * the fresh user requested in onCreate, while mIsFromMore decides whether onResume reloads the
 * views and onDestroy clears the shared static state.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.adapter.MenuItemAdapter.MenuItem;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.adapter.wheeladapte.ScreenInfo;
import com.garbenor.fangli.adapter.wheeladapte.WheelMain;
import com.garbenor.fangli.modle.IdNameBean;
import com.garbenor.fangli.modle.SchoolItem;
import com.garbenor.fangli.modle.User;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Handler below is an anonymous inner subclass that holds the activity, and this annotation
 * silences that lint warning.
 */
@SuppressLint("HandlerLeak")
public class UserInfoActivity extends XBaseActivity implements OnClickListener {
	
	/*
	 * mUser 当前用户的信息
	 * 
	 */
	private boolean mIsFromMore = false;//是否从更多页面进入，返回时判断使用
	/**
	 * Reset from FLApplication.getLocalUser() on every loadView, replaced by the server copy on
	 * HTTP_GetUserInfor, and edited in place by the pickers and the save button before it is sent.
	 */
	private User mUser;
	
	
	private RelativeLayout mLayoutHeadPic;
	private RelativeLayout nikname_layout;
	private RelativeLayout mLayoutName;
	private RelativeLayout mLayoutSex;
	private RelativeLayout birthday_layout;
	private RelativeLayout mLayoutSignature;
	private RelativeLayout mLayoutRole;
	private RelativeLayout location_layout;
	private RelativeLayout location_label;
	private RelativeLayout mLayoutSchool;
	private RelativeLayout mLayoutClass;
	private RelativeLayout info_Mailbox_layout;
	
	private CircleImageView mImageHeadPic;//个人信息头像
	
	private EditText mTextName;//真实姓名
	private EditText user_nikname;//昵称
	private TextView mTextSex;//性别
	private TextView mTextSignature;//介绍
	private TextView mTextRole;//角色
	private TextView userinfo_birthday;//出生年月
	private TextView userinfo_location;//家乡
	private TextView userinfo_label;//标签
	private TextView mTextSchool;//学校
	private TextView mTextClass;//班级
	private TextView mTextInfoClass;//班级
	private EditText userinfo_Mailbox;//邮箱 
	private TextView userinfo_phone;//手机
	private View mViewDivideLine; // 班级分割线
	
	/**
	 * Comma-joined hobby labels built in onActivityResult; it stays null until labels are picked,
	 * and save overwrites the user's tags only when it is non-null.
	 */
	private StringBuffer tgs ;
	/**
	 * Static, so launch(Activity, String) can set it before the instance exists; it is read after
	 * a successful save, and onDestroy sets it to "", which matches neither branch.
	 */
	private static String type ; /* 判断跳转活动  4  跳转到双圈更新信息成功   5 跳转到发现页面更新信息成功   */
	
	private SelectPicPopupWindow mPopupWindow;
	private WheelMain wheelMain;
	private String name;// 真实姓名
	private String nikname;//昵称
	private String gender;//性别 1 男 2 女
	private String mIntro;//介绍
	private String email;//邮箱
	private String userNikname;
	
	private static List<String> labelDate;
	
	private String mXPicUrl; // 远程头像
	private String mPicUrl; // 缩略图
	private boolean mHasHeadPic;
	/**
	 * Filled from the birthday text on save and copied into mUser only when the save reply reports
	 * success.
	 */
	private String birthday;
	
	/* 地配   */
	private static IdNameBean privonceDate;
	/**
	 * All three area statics must be non-null for the location text to change or for schoolxuanzhe
	 * to use the new area; each is null until setPrivonceInfoe runs and again after onDestroy.
	 */
	private static IdNameBean cityDate;
	private static IdNameBean areaDate;
	
	/* 学校  */
	private static SchoolItem schoolDate;
	
	/* 接收修改后的签名  */
	private static String intoData;
	
	/* 年级   班级    **/ 
	
	private static SchoolItem gradeDate ;
	/**
	 * Grade and class work as a pair: save sends their ids only when both are set, and the class
	 * text updates only when both came back.
	 */
	private static SchoolItem classDate ;
	
	

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		// Gives the base activity the title string and asks it for a back button.
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.user_info_title;
		ba.mAddBackButton = true;
	}
	
	@Override
	protected void onResume() {
		// Reloads the views from the local user only while mIsFromMore is true; each branch that
		// opens a picker clears it first, so coming back from the picker does not overwrite the
		// shown pick with stored values.
		super.onResume();
		if(mIsFromMore){
			loadView();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		addTextButtonInTitleRight(R.string.save);
		// Only the avatar upload code is registered here, and onDestroy removes it again.
		addAndManageEventListener(EventCode.HTTP_PostFile);
		// initView must run before loadView, which writes into the views that initView looks up.
		initView();
		loadView();
		// Asks for the server copy of the user by the local id; the reply is handled in
		// onEventRunEnd under HTTP_GetUserInfor.
		pushEvent(FLEventCode.HTTP_GetUserInfor,FLApplication.getLocalUser().getId());
	}
	
	/*
	 * 省份 传递地区Id    市  传递市的 Id       地区 传递地区的id  
	 * 学校重新选择
	 */
	
	public static void setPrivonceInfoe(IdNameBean privonce , IdNameBean city ,IdNameBean area){
		// Static setter, so the area picker can store its result before onActivityResult reads it;
		// the values outlive this instance until onDestroy clears them.
		privonceDate = privonce;
		cityDate = city;
		areaDate = area;
		
	}
	
	/*
	 * 拿到选择的学校信息 
	 */
	
	public static void setSchoolDate(SchoolItem school){
		// Read both by onActivityResult for the school text and by gradeData and save for the
		// school id.
		schoolDate = school;
	}
	
	
	public static void setintoDate(String into){
		// Read on REQUESTCODE_SELECT_SIGNATURE; an empty or null string is ignored there.
		intoData = into ;
	}
	
	public static void setLabelDate(List<String> label){
		// Joined into tgs when the PERSOnNALITY request returns.
		labelDate = label;
	}
	
	public static void setGrade_ClassDate(SchoolItem grade, SchoolItem classs){
		// Both must be non-null for the class text to update after REQUESTCODE_SELECT_GRADE.
		gradeDate = grade;
		classDate = classs;
	}
	

	private void initView() {
		mLayoutHeadPic = (RelativeLayout) findViewById(R.id.info_headpic_layout);
		nikname_layout = (RelativeLayout) findViewById(R.id.nikname_layout);
		mLayoutName = (RelativeLayout) findViewById(R.id.info_name_layout);
		mLayoutSex = (RelativeLayout) findViewById(R.id.info_sex_layout);
		birthday_layout = (RelativeLayout) findViewById(R.id.birthday_layout);
		mLayoutSignature = (RelativeLayout) findViewById(R.id.info_signature_layout);
		mLayoutRole = (RelativeLayout) findViewById(R.id.info_role_layout);
		location_layout = (RelativeLayout) findViewById(R.id.location_layout);
		location_label = (RelativeLayout) findViewById(R.id.location_label);
		mLayoutSchool = (RelativeLayout) findViewById(R.id.info_school_layout);
		mLayoutClass = (RelativeLayout) findViewById(R.id.info_class_layout);
		info_Mailbox_layout = (RelativeLayout) findViewById(R.id.info_Mailbox_layout);
		
		// Every row sends its click to onClick, which tells the rows apart by view identity.
		mLayoutHeadPic.setOnClickListener(this);
		mLayoutName.setOnClickListener(this);
		mLayoutSex.setOnClickListener(this);
		mLayoutSignature.setOnClickListener(this);
		mLayoutRole.setOnClickListener(this);
		birthday_layout.setOnClickListener(this);
		mLayoutSchool.setOnClickListener(this);
		location_layout.setOnClickListener(this);
		location_label.setOnClickListener(this);
		mLayoutClass.setOnClickListener(this);
		nikname_layout.setOnClickListener(this);
		info_Mailbox_layout.setOnClickListener(this);
		
		mImageHeadPic = (CircleImageView) findViewById(R.id.head_pic);
		mTextName = (EditText) findViewById(R.id.userinfo_name);
		user_nikname = (EditText) findViewById(R.id.user_nikname);
		mTextSex = (TextView) findViewById(R.id.userinfo_sex);
		mTextSignature = (TextView) findViewById(R.id.userinfo_signature);
		mTextRole = (TextView) findViewById(R.id.userinfo_role);
		userinfo_birthday = (TextView) findViewById(R.id.userinfo_birthday);
		userinfo_location = (TextView) findViewById(R.id.userinfo_location);
		userinfo_label = (TextView) findViewById(R.id.userinfo_label);
		mTextSchool = (TextView) findViewById(R.id.userinfo_school);
		mTextClass = (TextView) findViewById(R.id.userinfo_class);
		mTextInfoClass = (TextView) findViewById(R.id.info_class);
		userinfo_phone = (TextView) findViewById(R.id.userinfo_phone);
		userinfo_Mailbox = (EditText) findViewById(R.id.userinfo_Mailbox);
		mViewDivideLine = findViewById(R.id.divide_line);
		
		mImageHeadPic.setOnClickListener(this);
		// A missing "more" extra counts as true, so launch(Activity) and launch(Activity, String)
		// also turn on the onResume reload and the back animation.
		mIsFromMore = getIntent().getBooleanExtra("more", true);
	}

	
	public static void launch(Activity activity,boolean more) {
		Intent intent = new Intent(activity, UserInfoActivity.class);
		intent.putExtra("more", more);
		activity.startActivity(intent);
	}
	
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, UserInfoActivity.class);
		activity.startActivity(intent);
	}
	
	public static void launch(Activity activity , String aiwenbang){
		// The code stored here decides which screen a successful save opens.
		type = aiwenbang;
		Intent intent = new Intent(activity, UserInfoActivity.class);
		activity.startActivity(intent);
	}
	
	private void tapHideKeyboard(View v){//点击隐藏软键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	
	public void onClick(View v) {
		// The row click always opens the photo popup, while the image click below does so only
		// when no avatar is stored.
		if (v == mLayoutHeadPic) {
			mIsFromMore = false;
			initPopupWindow();
			tapHideKeyboard(v);
		}else if(v == nikname_layout){
			user_nikname.setCursorVisible(true);
			userNikname = user_nikname.getText().toString();
		}else if (v == location_layout) { // 所在地 
			// The area picker opens only when mUser has a gender, picked or stored; otherwise a
			// sex_null toast shows.
			if (schoolNull(mUser.getGender())) { 
				mIsFromMore = false;
				SelectAreaActivity.launch(this,REQUESTCODE_SELECT_AREA);    //选择 所在地
			}
			tapHideKeyboard(v);
		}else if (v == birthday_layout) { // 出生年月
			birthdaySelect();
			tapHideKeyboard(v);
		}else if (v == mLayoutName) { // 姓名
		}else if (v == mLayoutSex) { // 性别
			showSexDialog();
			tapHideKeyboard(v);
		}else if (v == mLayoutSignature) { // 介绍
			mIsFromMore = false;
			// The current text is handed to SignatureActivity; the edited text comes back through
			// setintoDate and REQUESTCODE_SELECT_SIGNATURE.
			String infor = mTextSignature.getText().toString();
			SignatureActivity.launch(this, infor,REQUESTCODE_SELECT_SIGNATURE);   //选择 修改签名 填写更改描述
		}else if (v == mLayoutRole) { // 角色
			tapHideKeyboard(v);
		}else if (v == info_Mailbox_layout) { // 邮箱
			userinfo_Mailbox.setCursorVisible(true);
		}else if (v == location_label) {  // 爱好 标签
			mIsFromMore = false;
			PersonalityActivity.launch(this,PERSOnNALITY);      //选择性格
		}else if(v == mLayoutSchool){
			schoolxuanzhe();  // 学校
			tapHideKeyboard(v);
		}else if (v == mLayoutClass) { // 班级
			gradeData();
			tapHideKeyboard(v);
		}else if (v == mImageHeadPic) { // 头像
			tapHideKeyboard(v);
			mIsFromMore = false;
			// With an avatar already stored, tapping the image shows it full-size; otherwise it
			// goes straight to the take/choose popup.
			if (mHasHeadPic) {
				PicNoTitleActivity.launch(this, mXPicUrl); 
			} else {
				initPopupWindow();
			}
		}
	}
	/**
	 *  年级   年级数据源
	 */
	private void gradeData(){
		mIsFromMore = false;
		String school = mTextSchool.getText().toString();
		// A freshly picked school wins over the stored one and is written into mUser before the
		// check.
		if(schoolDate != null){
			mUser.setSchool_id(schoolDate.getId());
		}
		
		if(schoolNull(mUser.getSchool_id(), school)){
		// Teachers (role "3") pass their own role to GradeActivity; every other role, for example
		// a parent with "2", is sent as "1".
		if(mUser.getRole().equals("3")){
			GradeActivity.setRole_School(mUser.getRole(),mUser.getSchool_id());
			Intent intent = new Intent(this,GradeActivity.class);
			startActivityForResult(intent, REQUESTCODE_SELECT_GRADE);
		}else{
			String role = "1";
			GradeActivity.setRole_School(role,mUser.getSchool_id());
			Intent intent = new Intent(this,GradeActivity.class);
			startActivityForResult(intent, REQUESTCODE_SELECT_GRADE);
			}
		}
	}
	
	/**
	 * Returns true only when the given gender is non-empty; otherwise shows the sex_null toast.
	 */
	private boolean schoolNull(String sch){
		boolean isOk = true;
		if(!(TextUtils.isEmpty(sch))){
			isOk = true;
		}else{
			mToastManager.show(R.string.sex_null);
			isOk = false;
		}
		return isOk;
	}
	
	/**
	 * Returns false and shows the no_school toast only when the first argument, the school id, is
	 * empty; the second argument is not read.
	 */
	private boolean schoolNull(String school , String  sch){
		boolean isOk = true;
		if(TextUtils.isEmpty(school)){
			mToastManager.show(R.string.no_school);
			isOk = false;
		}else{
			isOk = true;
		}
		return isOk;
	}
	
	/**
	 * 选择性别
	 */
	private void showSexDialog() {
		Builder builder = new AlertDialog.Builder(this);
		MenuItemAdapter adapter = new MenuItemAdapter(this);
		adapter.addItem(new MenuItem(0, R.string.man));
		adapter.addItem(new MenuItem(1, R.string.woman));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item position maps to the stored code: 0 gives "1" (man) and 1 gives "2"
				// (woman). The choice goes into mUser at once, and save sends that value as the
				// gender.
				if (which == 0) {
					mTextSex.setText(getString(R.string.man));
					gender = "1";
				} else if(which ==1){
					mTextSex.setText(getString(R.string.woman));
					gender = "2";
				}
				mUser.setGender(gender);
			}
		});
		builder.setTitle(R.string.sex);
		builder.create().show();
	}
	
	
	/**
	 * 选择出生日期
	 */
	private void birthdaySelect() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		View timepickerview = mInflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		// The wheel starts at today's date from the device calendar; Calendar.MONTH is zero-based
		// and is passed to WheelMain as it is.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(this)
				.setTitle(R.string.xuanzhe)
				.setView(timepickerview)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// Only the TextView changes here; the date reaches the server when
								// save reads this text back.
								userinfo_birthday.setText(wheelMain.getTime());
							}
						}).setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							// Cancel leaves the shown date unchanged.
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	
	private void initPopupWindow() {
		// A new popup is built on each call and anchored at the bottom of the root layout; its
		// take and choose buttons go to itemsOnClick, which dismisses it through mPopupWindow.
		mPopupWindow = new SelectPicPopupWindow(this, itemsOnClick);
		mPopupWindow.showAtLocation((View) findViewById(R.id.user_info_activity),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Bottom sheet with take-photo, choose-picture and cancel buttons, full width and as tall as
	 * its content.
	 */
	class SelectPicPopupWindow extends PopupWindow {
		private Button mBtnPhoto, mBtnSelect, mBtnCancel;
		private View mMenuView;

		public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.view_bottom_popup, null);
			mBtnPhoto = (Button) mMenuView.findViewById(R.id.btn_headpic_photo);
			mBtnSelect = (Button) mMenuView.findViewById(R.id.btn_headpic_select);
			mBtnCancel = (Button) mMenuView.findViewById(R.id.btn_headpic_cancel);
			// 取消按钮
			mBtnCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			mBtnSelect.setOnClickListener(itemsOnClick);
			mBtnPhoto.setOnClickListener(itemsOnClick);

			// 设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.MATCH_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置SelectPicPopupWindow弹出窗体可点击
			this.setFocusable(true);
			this.setAnimationStyle(R.style.popup_animation);
			// 实例化一个ColorDrawable颜色为透明
			ColorDrawable dw = new ColorDrawable(0x00);
			// 设置SelectPicPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touches above the top edge of popup_layout dismiss the popup on finger-up.
					// For example, with that top at 200, a tap at y 150 dismisses and a tap at y
					// 250 does not. Returning true consumes every touch on mMenuView.
					int height = mMenuView.findViewById(R.id.popup_layout).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});

		}
	}

	
	
	
	/**
	 * Request codes passed to the child activities and matched in onActivityResult.
	 */
	private final int REQUESTCODE_SELECT_SCHOOL = 1;    /* 选择学校*/					
	private final int REQUESTCODE_SELECT_AREA = 2;      /* 选择地区*/
	private final int PERSOnNALITY = 3;                 /*  爱好  */  
	private final int REQUESTCODE_SELECT_GRADE = 4;     /* 选择年级班级*/ 
	private final int REQUESTCODE_SELECT_SIGNATURE = 5; /* 修改签名*/
	
	/**
	 * Handler message codes; they share numbers with the request codes but are compared only
	 * inside the handler.
	 */
	private final int MSG_WHAT_UPDATE_LABEL = 1; /*  更新标签控件 */
	private final int what_to_loaddata = 2;      /*  重新加载页面数据      */
	private final int MSG_WHAT_UPDATE_SCHOOL = 3;/* 更新学校控件*/
	private final int MSG_WHAT_CLASS = 4;        /* 更新班级控件 */  
	private final int MSG_WHAT_SIGNURE = 5;      /* 更新签名控件   */  
	
	
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// resultCode is not checked: each case shows whatever the child activity left in the
		// matching static field, so an earlier stored pick can be shown again.
		switch (requestCode) {
			case REQUESTCODE_SELECT_AREA:/*选择地配的返回数据 */
				if(privonceDate != null && cityDate != null && areaDate!= null){
					// Joins the three names with hyphens, so names A, B and C give "A-B-C".
					userinfo_location.setText(new StringBuilder().append(privonceDate.getName()).append("-").append(cityDate.getName()).append("-").append(areaDate.getName()).toString());
				}
				break;
			case REQUESTCODE_SELECT_SCHOOL:/*选择学校返回数据 */
				
				if(schoolDate != null){
					handler.sendEmptyMessage(MSG_WHAT_UPDATE_SCHOOL);
				}
				
				break;
				/*选择爱好 返回数据 */
			case PERSOnNALITY://更新 标签 
				if(labelDate != null){
				 tgs = new StringBuffer();
				// Joins with commas and no trailing comma, so ["x", "y", "z"] gives "x,y,z" and an
				// empty list gives "".
				for(int i = 0; i < labelDate.size();i++){  
					String s = labelDate.get(i).toString();
					if(i != labelDate.size() -1){
					tgs.append(s + ",");
					}else{
						tgs.append(s);
					}
				}
					handler.sendEmptyMessage(MSG_WHAT_UPDATE_LABEL);
				}
				break;
			case REQUESTCODE_SELECT_GRADE:
				if(gradeDate != null && classDate != null){
					handler.sendEmptyMessage(MSG_WHAT_CLASS);
				}
				break;
			case REQUESTCODE_SELECT_SIGNATURE:
				if(!TextUtils.isEmpty(intoData)){
					handler.sendEmptyMessage(MSG_WHAT_SIGNURE);
				}
				break;
		}
	}
		
	/**
	 * Created with the no-argument constructor while the activity is built, so it uses that
	 * thread's looper; each case reads the static or field value at the time it handles the
	 * message.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_WHAT_UPDATE_LABEL:
					userinfo_label.setText(tgs.toString());
					break;
				case what_to_loaddata:
					loadView();
					break;
				case MSG_WHAT_UPDATE_SCHOOL:
					mTextSchool.setText(schoolDate.getName());
					break;
				case MSG_WHAT_CLASS:
					mTextClass.setText(classDate.getName());
					break;
				case MSG_WHAT_SIGNURE:
					mTextSignature.setText(intoData);
					break;
				default:
					break;
			}
		};
	};
	
	
	/**
	 * 加载视图和数据
	 */
	private void loadView() {
		// Always restarts from the stored local user, so edits that have not been saved are
		// dropped from the views.
		mUser = FLApplication.getLocalUser();
		if (mUser != null) {
			mXPicUrl = mUser.getAvatar();
			mPicUrl = mUser.getAvatar_thumb();
			// The literal string "null" counts as no avatar, as does anything UtilMethod.isNull
			// rejects.
			if(mPicUrl.equals("null") || UtilMethod.isNull(mPicUrl)){
				mHasHeadPic = false;
			}else{
				mHasHeadPic = true;
			}
			if (mHasHeadPic) {
				XApplication.setBitmapEx(mImageHeadPic, mPicUrl, R.drawable.default_user_icon);
			} else {
				mImageHeadPic.setImageResource(R.drawable.default_user_icon);
			}
			
			user_nikname.setText(mUser.getNickName());
			userinfo_phone.setText(mUser.getBindphone());    //手机
			// Name, birthday, school and email map both the literal "null" and empty to "".
			mTextName.setText(((mUser.getName().equals("null") || TextUtils.isEmpty(mUser.getName()))?"":mUser.getName()));  //真实姓名
			userinfo_birthday.setText(((mUser.getBirthday().equals("null") || TextUtils.isEmpty(mUser.getBirthday()))?"":mUser.getBirthday())); //出生年月
			// Location shows "province-city-area" only when the province name is set; the city and
			// area names are not checked.
			userinfo_location.setText(((!mUser.getProvince_name().equals("null") && !TextUtils.isEmpty(mUser.getProvince_name()))?mUser.getProvince_name()+"-"+mUser.getCity_name()+"-"+mUser.getArea_name() : "")); //家乡
			if (mUser.getGender().equals("1")) {   //性别		
				mTextSex.setText(R.string.man);
			} else if (mUser.getGender().equals("2")) {
				mTextSex.setText(R.string.woman);
			}else{
				mTextSex.setText("");
			}
			mIntro = mUser.getIntro();
			mTextSignature.setText(mIntro);    //个性签名
		
			mTextSchool.setText((("null".equals(mUser.getSchool_name())||TextUtils.isEmpty(mUser.getSchool_name()))?"":mUser.getSchool_name()));	  //所属学校

			mTextClass.setText(mUser.getGrade_name()); // 班级
			
			String role = mUser.getRole();   // 角色
			
			// Role codes: "2" (parent) shows the class row, "1" is a student, and "3" (teacher)
			// hides the class row and its divider; any other value leaves the role text unchanged.
			if (role.equals("2")) {
				mLayoutClass.setVisibility(View.VISIBLE);
				mTextRole.setText(R.string.parent);
			}else if (role.equals("1")) {
				if (mUser.getRole()!=null && !(mUser.getRole().equals("null"))) {
					mTextRole.setText(R.string.student);
				}
			}else if (role.equals("3")) {
				if (mUser.getRole()!=null) {
					mTextRole.setText(R.string.teacher);
				}
				mLayoutClass.setVisibility(View.GONE);
				mViewDivideLine.setVisibility(View.GONE);
			}
			
			userinfo_Mailbox.setText((("null".equals(mUser.getEmail())||TextUtils.isEmpty(mUser.getEmail()))?"":mUser.getEmail()));        //邮箱
			userinfo_label.setText(UtilMethod.isNull(mUser.getTags()) ? "":mUser.getTags());//标签
		}

	}
	
	
	
	private void schoolxuanzhe(){   /*点击学校的时候    因为先选地配   后选学校  所以  需要先判断 地配  有没有数据  有的話就  进入  学校列表 选择  ，   否则 提示   先选择地配*/
		mIsFromMore = false;
		// Passes when all three area picks exist, or when the user already stores province, city
		// and area ids plus a province name.
		if((cityDate != null && privonceDate != null && areaDate != null) || (!TextUtils.isEmpty(mUser.getCity_id()) && !TextUtils.isEmpty(mUser.getProvince_id()) && !TextUtils.isEmpty(mUser.getProvince_name()) && !TextUtils.isEmpty(mUser.getArea_id()))){
			// New picks replace the stored area in mUser, so both the school list and a later save
			// use them.
			if(cityDate != null && privonceDate != null && areaDate != null){
				mUser.setProvince_id(privonceDate.getId());
				mUser.setProvince_name(privonceDate.getName());
				mUser.setCity_id(cityDate.getId());
				mUser.setCity_name(cityDate.getName());
				mUser.setArea_id(areaDate.getId());
				mUser.setArea_name(areaDate.getName());
			}
			SchooListActivity.launchActivity(this, mUser.getProvince_name(), mUser.getCity_name(), mUser.getArea_name(),mUser.getProvince_id(),mUser.getCity_id(), mUser.getArea_id(),REQUESTCODE_SELECT_SCHOOL);
		}else{
			mToastManager.show(R.string.privonce_null);
		}
	}
	
	
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		// Starts the upload; the reply arrives in onEventRunEnd under HTTP_PostFile.
		pushEvent(EventCode.HTTP_PostFile, 6, filePath);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.HTTP_PostFile) {
			if (event.isSuccess()) {
				// Return parameter 0 is the full avatar URL and 1 is the thumbnail. Both go into
				// mUser, and mHasHeadPic now makes image taps open the full-size view.
				mXPicUrl = (String) event.getReturnParamAtIndex(0);
				mPicUrl = (String) event.getReturnParamAtIndex(1);
				XApplication.setBitmapEx(mImageHeadPic, mPicUrl, R.drawable.default_user_icon);
				mUser.setAvatar(mXPicUrl);
				mUser.setAvatar_thumb(mPicUrl);
				mHasHeadPic = true;
			} else {
				mToastManager.show(R.string.upload_fail);
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_ChangeUserInfoi){
			if(event.isSuccess()){
				TabFindActivity.isUpdateSelfData = true;   // 通知发现页面刷新个人数据  
				// 请求更新个人信息成功   
				boolean ok =  (Boolean)event.getReturnParamAtIndex(0);
				// ok is the server's result flag. Only then are the picked values merged into
				// mUser, each guarded so an unpicked field keeps its stored value, before the user
				// is stored locally.
				if(ok){
					mToastManager.show(R.string.upload_data);
					if(!TextUtils.isEmpty(birthday)){
						mUser.setBirthday(birthday);
					}
					if(!TextUtils.isEmpty(nikname)){
						mUser.setNickName(nikname);
					}
					
					if(privonceDate != null){
						mUser.setProvince_name(privonceDate.getName());
					}
					if(cityDate != null){
						mUser.setCity_name(cityDate.getName());
					}
					
					if(areaDate != null){
						mUser.setArea_name(areaDate.getName());
					}
					
					if(!TextUtils.isEmpty(email)){
						mUser.setEmail(email);
					}
					
					if(labelDate != null){
						mUser.setTags(tgs.toString());
					}
					
					if(schoolDate != null){
						mUser.setSchool_name(schoolDate.getName());
					}
					
					if(classDate != null){
						mUser.setGrade_name(classDate.getName());
					}
					
					if(gradeDate != null){
						mUser.setSchool_grade_name(gradeDate.getName());
					}
					
					if(!TextUtils.isEmpty(name)){
						mUser.setName(name);
					}
					FLVCardProvider.getInstance_2().UpdataUser(mUser);
				}
			
			
			if(type != null){   /*判断type 是否 不为null  我们目前的朋友圈   发布跳转到此页面没有参数传递的    加 if判断*/
				// After any successful reply, type "4" or "5" opens the matching screen and closes
				// this one; any other value stays here.
				if(type.equals("4")){
					CircleEditMoodActivity.launch(this,type);
					finish();
				}else if(type.equals("5")){
					FindListActivity.launch(this, type);
					finish();
				}
			}
			}
			else {  /*请求数据失败   提示数据上传失败*/
				mToastManager.show(R.string.upload_fail);
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_GetUserInfor){  /*请求个人的详细信息返回数据  */
			if(event.isSuccess()){
				// Replaces mUser with the server copy and stores it locally.
				mUser = (User)event.getReturnParamAtIndex(0);
				FLVCardProvider.getInstance_2().UpdataUser(mUser);
			}
		}
	}

	
	@Override
	protected void onSetCropExtra(Intent intent) {
		super.onSetCropExtra(intent);
		// Asks the crop step for a 1:1 square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUser = null;
		// Clearing the statics stops old picks from carrying into the next UserInfoActivity; type
		// becomes "", so a later save does not navigate.
		type = "";
		mUser = null;
		privonceDate = null;
		cityDate = null;
		areaDate = null;
		labelDate = null;
		schoolDate = null;
		gradeDate = null;
		classDate = null;
		intoData = null;
		removeEventListener(EventCode.HTTP_PostFile);
		
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-back animation runs only while mIsFromMore is still true.
		if(mIsFromMore){
			overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
		}
	}


	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
	
		
		// Reads the edited text fields at press time; these and the picks below are what gets
		// sent.
		name = mTextName.getText().toString().trim();   /*  姓名  */
		nikname = user_nikname.getText().toString().trim();  /* 昵称  */
		birthday = userinfo_birthday.getText().toString();   /*  出生年月  */
		String infor = mTextSignature.getText().toString();  /* 个性签名   */
		mTextSignature.getText().toString();
		String email = userinfo_Mailbox.getText().toString();  /*    邮箱   */
		// A non-empty email is kept only if emailErr accepts it; otherwise mUser's email becomes
		// "" and a toast shows, but the save still goes ahead.
		if(!UtilMethod.isNull(email)){
			 mUser.setEmail(emailErr(email) ? email : "");
		 }
		// Picked ids replace the stored ones in mUser; for unpicked fields, mUser's current values
		// are sent.
		if(privonceDate != null){/*  省份 */
			mUser.setProvince_id(privonceDate.getId());
		}
		if(cityDate != null){  /*   市   */
			mUser.setCity_id(cityDate.getId());
		}
		
		if(areaDate != null){ /*  地区  */
			mUser.setArea_id(areaDate.getId());
		}
		
		if(tgs != null){    /*  标签(爱好) */
			mUser.setTags(tgs.toString());
		}
		
		if(schoolDate != null){ /*  所属学校  */
			mUser.setSchool_id(schoolDate.getId());
		}
		
		// Grade and class ids are written only as a pair.
		if(gradeDate != null && classDate != null){  /* 班级  */
			mUser.setGrade_id(classDate.getId());
			mUser.setSchool_grade_id(gradeDate.getId());
		}

		// Arguments are positional; the reply is handled in onEventRunEnd under
		// HTTP_ChangeUserInfoi.
		pushEvent(FLEventCode.HTTP_ChangeUserInfoi, mUser.getAvatar(), mUser.getAvatar_thumb(), mUser.getGender(), infor, mUser.getCover(), nikname, mUser.getProvince_id(), mUser.getCity_id(), mUser.getArea_id(), birthday, mUser.getEmail(), mUser.getTags(), name, mUser.getSchool_id(), mUser.getSchool_grade_id(), mUser.getGrade_id(), 0);
	}
	
	private boolean emailErr(String email) { /* 判断邮箱验证 */
		String check = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		boolean isMatched = matcher.matches();
		if(isMatched){
			return true;
		}
		mToastManager.show(R.string.email_ok_err);
		return false;
	}
	
	
	
	
	/**
	 * 头像弹出菜单中拍照、选图按钮的点击事件
	 * 
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			// Dismisses first, then starts the camera or the picture picker; the chosen file comes
			// back through onPictureChoosed.
			mPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_headpic_photo:
				launchCamera(false, true);
				break;
			case R.id.btn_headpic_select:
				launchPictureChoose(true);
				break;
			default:
				break;
			}
		}
	};
	
	

}
