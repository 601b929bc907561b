/*
 * Collects a user's profile (role, sex, name, nickname, birthday, region, school, grade and class)
 * and submits it as a registration request. Region, school and grade are chosen in other screens,
 * which write their choice into this class's static fields through the static setters.
 * onActivityResult then reads those fields, refreshes the labels and clears any choices that
 * depend on them. The chackrfi flag, set by setUserMaeege before launch, picks one of two paths:
 * when false, the user's current info is fetched on create and the User object carries role and
 * school; when true, the local roleid and the static selections feed HTTP_Reg directly.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.adapter.wheeladapte.JudgeDate;
import com.garbenor.fangli.adapter.wheeladapte.ScreenInfo;
import com.garbenor.fangli.adapter.wheeladapte.WheelMain;
import com.garbenor.fangli.modle.ErrorBean;
import com.garbenor.fangli.modle.IdNameBean;
import com.garbenor.fangli.modle.SchoolItem;
import com.garbenor.fangli.modle.SchoolModle;
import com.garbenor.fangli.modle.Sex;
import com.garbenor.fangli.modle.User;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class RFillInInformationActivity extends XBaseActivity implements
		View.OnClickListener 
{
	/**
	 * Static so setUserMaeege can fill them before the activity exists; onCreate builds the User
	 * from userid, and onDestroys clears them.
	 */
	private static String userid;
	private static String Iphone;
	private static String pwd;
	/**
	 * False means an existing user id whose info is fetched on create; true means a fresh
	 * registration driven by roleid and the static selections.
	 */
	private static boolean chackrfi;

	private WheelMain wheelMain;
	/**
	 * Set by the grade screen through setGrade_ClassDate; both are cleared whenever the school or
	 * the region changes, because a grade belongs to one school.
	 */
	private static SchoolItem gradeDate; // 年级级别
	private static SchoolItem classDate; // 班级级别

	/**
	 * Written by the school list screen before it returns, then read in onActivityResult.
	 */
	private static SchoolItem schoolDate; // 学校
	/**
	 * Written by the area screen through setPrivonceDate; schoolData needs cityDate set before it
	 * opens the school list.
	 */
	private static IdNameBean privonceDate; // 省
	private static IdNameBean cityDate; // 市
	private static IdNameBean areaDate; // 区

	private EditText nameEditText;
	private LinearLayout locationtv,
			birthdaytv;
	private TextView  gradeNameTextView, sexTextView,
			roleTextView, locationtvv, schoolTextView, gradeTextView,
			birthdaytvv;
	private RelativeLayout avatarLayout;
	private LinearLayout sexLayout, roleLayout, schoolLayout, gradeLayout;			
	private User user;
	private ImageView avatar;
	private String url, thumUrl;
	private EditText nickname;
	private boolean gender;
	/**
	 * sexid is "1" for male and "2" for female; roleid is "1" for student, "3" for teacher and "2"
	 * for parent; both are sent as-is in HTTP_Reg.
	 */
	private String sexid,roleid;

	/**
	 * Read from the launch intent extras; used for the IM login after a successful registration on
	 * the chackrfi path.
	 */
	private String phone, pass;
	
	/**
	 * Tells onActivityResult which picker has returned.
	 */
	public final  int REQUESTCODE_SELECT_SCHOOL = 1;
	public final  int REQUESTCODE_SELECT_AREA    = 2;
	public final  int REQUESTCODE_SELECT_GRADE   = 3;
	
	/**
	 * Same pattern that birthdaySelect checks with JudgeDate before parsing the birthday label.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	public static void setSchoolDate(SchoolItem schooldate) {
		schoolDate = schooldate;
	}
	
	/**
	 * Grade and class always travel together; onActivityResult shows classDate's name when a grade
	 * is present.
	 */
	public static void setGrade_ClassDate(SchoolItem grade, SchoolItem classes) {
		gradeDate = grade;
		classDate = classes;
	}
	
	public static void setPrivonceDate(IdNameBean prov, IdNameBean cty, IdNameBean area){
		privonceDate = prov;
		cityDate = cty;
		areaDate = area;
	}
	
	/**
	 * Same effect as setGrade_ClassDate under the region setter's name.
	 */
	public static void setPrivonceDate(SchoolItem grade,SchoolItem classes){
		gradeDate = grade;
		classDate = classes;
	}
	
	/**
	 * Must run before the activity starts, since onCreate reads userid and chackrfi straight away.
	 */
	public static void setUserMaeege(String user, boolean ischackrfi, String iphone,  String passworld){
		userid = user;
		chackrfi = ischackrfi;
		Iphone = iphone;
		pwd = passworld;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ACTIVITY", getClass().getName());
		super.onCreate(savedInstanceState);
		
		// Subscribes to avatar upload results; the listener is removed again in onDestroy.
		addAndManageEventListener(EventCode.HTTP_PostFile);
		
		init();
		// User is created after init so that every click handler that touches it has an object to
		// work on.
		user = new User(userid);

		// Only the existing-account path fetches current info; the reply reaches onEventRunEnd as
		// HTTP_GetUserInfor and fills the form through UserInfo.
		if (!chackrfi){
			pushEvent(FLEventCode.HTTP_GetUserInfor, userid);
		}
	}

	public void init() {
		
		// Extras written by launch().
		phone = getIntent().getStringExtra("phone");
		pass = getIntent().getStringExtra("pass");

		this.addTextButtonInTitleRight(R.string.ok);
		
		roleTextView = (TextView) findViewById(R.id.role_tv_v);
		avatar = (ImageView) findViewById(R.id.avatar);
		nameEditText = (EditText) findViewById(R.id.name_et);
		nickname = (EditText) findViewById(R.id.nickname_et);
		
		sexTextView = (TextView) findViewById(R.id.sex_tv_v);
		
		birthdaytvv = (TextView) findViewById(R.id.birthday_tv_v);
		
		// Defaults the birthday label to today in GMT+8. Time.month counts from 0, so month 2 is
		// shown as 3, and no zero padding is added, so the fifth day appears as "5".
		Time time1 = new Time("GMT+8");
		time1.setToNow();
		int year = time1.year;
		int month = time1.month+1;
		int day = time1.monthDay;
		birthdaytvv.setText(String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day));
		
		locationtvv = (TextView) findViewById(R.id.location_tv_v);
		schoolTextView = (TextView) findViewById(R.id.school_vt_v);
		gradeTextView = (TextView) findViewById(R.id.grade_tv);
		gradeNameTextView = (TextView) findViewById(R.id.grade_tv_v);

		avatarLayout = (RelativeLayout) findViewById(R.id.layout_avatar);
		roleLayout = (LinearLayout) findViewById(R.id.layout_role);
		sexLayout = (LinearLayout) findViewById(R.id.layout_sex);
		birthdaytv = (LinearLayout) findViewById(R.id.birthday_layout);
		locationtv = (LinearLayout) findViewById(R.id.layout_location);
		
		schoolLayout = (LinearLayout) findViewById(R.id.layout_school);
		gradeLayout = (LinearLayout) findViewById(R.id.layout_grade);

		avatarLayout.setOnClickListener(this);
		birthdaytv.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		roleLayout.setOnClickListener(this);

		schoolLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		locationtv.setOnClickListener(this);
	}
	
	/**
	 * Fills the form from a fetched user. Role "2" (parent) and "1" (student) show the grade row;
	 * "3" (teacher) hides it.
	 */
	private void UserInfo(User user){
		if (user!= null){
			if(user.getAvatar_thumb()!=null){
				XApplication.setBitmapEx(avatar,
						user.getAvatar_thumb(), R.drawable.default_user_icon);
			}

			if (user.getRole().equals("2")) {
				gradeLayout.setVisibility(View.VISIBLE);
				roleTextView.setText(R.string.parent);
			} else if(user.getRole().equals("1")) {
				roleTextView.setText(R.string.student);
				gradeLayout.setVisibility(View.VISIBLE);
			} else if (user.getRole().equals("3")) {
				roleTextView.setText(R.string.teacher);
				gradeLayout.setVisibility(View.GONE);
			}

			sexTextView.setText(user.getGender().equals(Sex.MALE) ? R.string.man
					: R.string.woman);

			// The literal text "null" is shown as an empty field, so later validation still asks
			// for it.
			if (user.getName().equals("null")) {
				nameEditText.setText("");
			} else {
				nameEditText.setText(user.getName());
			}

			if (user.getSchool_name().equals("null")) {
				schoolTextView.setText("");
			} else {
				schoolTextView.setText(user.getSchool_name());
			}
			
		}
		
	}

	/**
	 * Hides the soft keyboard left open by the text fields before a dialog or picker covers the
	 * screen.
	 */
	private void tapHideKeyboard(View view){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	@Override
	public void onClick(View v) {
		// Each row is matched by identity against the view stored in init.
		if (v == avatarLayout) {
			choosePhoto(true, getString(R.string.photo));
			tapHideKeyboard(v);
		} else if (v == sexLayout) {
			showSexDialog();
			tapHideKeyboard(v);
		} else if (v == roleLayout) {
			showRoleDialog();
			tapHideKeyboard(v);
		} else if (v == schoolLayout) {
			schoolData();
		} else if (v == gradeLayout) {
			gradeData();
		} else if (v == birthdaytv) {
			birthdaySelect();
			tapHideKeyboard(v);
		} else if (v == locationtv) {
			// The area screen reports back through setPrivonceDate, and the result then arrives
			// with REQUESTCODE_SELECT_AREA.
			SelectAreaActivity.launch(this, REQUESTCODE_SELECT_AREA);
		} 
	}
	
	/**
	 * Opens the school list for the chosen province, city and district. If no city has been picked
	 * yet, a toast asks for the region instead.
	 */
	private void schoolData() {
		if (cityDate != null) {
			
			if (cityDate!=null){
				user.setCity_id(cityDate.getId());
			}
		SchooListActivity.launchActivity(this,privonceDate.getName(),
					cityDate.getName(), areaDate.getName(),
					privonceDate.getId(), cityDate.getId(), areaDate.getId(),
					REQUESTCODE_SELECT_SCHOOL);
		} else {
			mToastManager.show(R.string.privonce_null);
		}
	}

	/**
	 * Opens GradeActivity for the selected school. Every role other than "3" is passed as "1", so
	 * parents get the same grade list as students. The existing-account path takes the school id
	 * from User and must pass schoolNull; the registration path needs both roleid and schoolDate.
	 */
	private void gradeData() {
		String sch = schoolTextView.getText().toString();
		
		if (!chackrfi) { 
			
			if (schoolDate!=null){
				user.setSchool_id(schoolDate.getId());

			}

			if (schoolNull(user.getRole(), user.getSchool_id(), sch)) {
				
				if (user.getRole().equals("3")) {
					GradeActivity.setRole_School(user.getRole(),
							user.getSchool_id());
					Intent intent = new Intent(
							this,
							GradeActivity.class);
					startActivityForResult(intent, REQUESTCODE_SELECT_GRADE);

				} else {
					String a_Role = "1";
					GradeActivity.setRole_School(a_Role, user.getSchool_id());
					Intent intent = new Intent(
							this,
							GradeActivity.class);
					startActivityForResult(intent, REQUESTCODE_SELECT_GRADE);
				}
			}
		} else if (roleid != null && schoolDate != null){
			if (roleid.equals("3")) {
				GradeActivity.setRole_School(roleid, schoolDate.getId());
				Intent intent = new Intent(
						this,
						GradeActivity.class);
				startActivityForResult(intent, REQUESTCODE_SELECT_GRADE);

			} else {
				String a_Role = "1";
				GradeActivity.setRole_School(a_Role, schoolDate.getId());
				Intent intent = new Intent(
						this,
						GradeActivity.class);
				startActivityForResult(intent, REQUESTCODE_SELECT_GRADE);
			}
		} else {
			mToastManager.show(R.string.no_school);
		}
	}

	/**
	 * Each picker fills the static fields itself before returning, so this only reads them; the
	 * resultCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQUESTCODE_SELECT_SCHOOL:
			
			if (schoolDate != null) {
				schoolTextView.setText(schoolDate.getName());
				
				// A new school makes the earlier grade and class invalid.
				gradeNameTextView.setText("");
				classDate = null;
				gradeDate = null;
			}
			
			break;
		case REQUESTCODE_SELECT_AREA:
			
			if ((privonceDate != null) && (cityDate != null) && (areaDate != null)) {
				
				locationtvv.setText(privonceDate.getName() + "-" + cityDate.getName() + "-" + areaDate.getName());
				
				// A new region makes the school and everything below it invalid.
				schoolDate = null;
				schoolTextView.setText("");

				gradeDate = null;
				classDate = null;

			}
			
			break;
		case REQUESTCODE_SELECT_GRADE:
			
			
			if (gradeDate != null && classDate.getId() != null) {
				gradeNameTextView.setText(classDate.getName());
			} else {
				gradeNameTextView.setText("");
				
			}
			
			break;
		default:
			break;
		}
	}
	

	/**
	 * Seeds the wheel picker from the birthday label; if the label is not a yyyy-MM-dd date, the
	 * calendar stays at the current time. Confirming writes wheelMain.getTime() back into the
	 * label.
	 */
	public void birthdaySelect() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater
				.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = birthdaytvv.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0 and is passed to the picker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(this)
				.setTitle(R.string.xuanzhe)
				.setView(timepickerview)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								birthdaytvv
										.setText(wheelMain.getTime());
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	/**
	 * Handles three results: avatar upload, registration and the profile fetch.
	 */
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		int code = event.getEventCode();
		
		if (code == EventCode.HTTP_PostFile) {
			
			if (event.isSuccess()) {
				// Index 0 holds the full image URL and index 1 the thumbnail; both are kept for
				// HTTP_Reg and stored on the User.
				url = (String) event.getReturnParamAtIndex(0);
				thumUrl = (String) event.getReturnParamAtIndex(1);

				XApplication.setBitmapEx(avatar,
						thumUrl, R.drawable.default_user_icon);
				user.setAvatar(url);
				user.setAvatar_thumb(thumUrl);
			} else {
				mToastManager.show(R.string.upload_fail);
			}
			
		} else if (code == FLEventCode.HTTP_Reg) {
			
			if (event.isSuccess()) {
				
				// The existing-account path logs into IM with the static phone, the password and
				// this activity's user id. The registration path uses the intent's phone and pass
				// with the returned user's id.
				if (!chackrfi) {
					
					User user = (User) event.getReturnParamAtIndex(0);
					FLVCardProvider.getInstance_2().UpdataUser(user);

					FLApplication.imLogin(Iphone, this.user.getUserid(), pwd); 
					
					MainActivity.launch(this);
					
					finish();

				} else {
					
					User user = (User) event.getReturnParamAtIndex(0);
					FLVCardProvider.getInstance_2().UpdataUser(user);
					
					FLApplication.imLogin(phone, user.getId(),pass);
					
					MainActivity.launch(this);
					finish();
				}
			} else {
				
				// On failure, index 0 may hold an ErrorBean; without a message, the event's own
				// failure text is shown.
				ErrorBean errorBean = (ErrorBean)event.getReturnParamAtIndex(0);
				if (errorBean != null && errorBean.getErrorMsg() != null) {
					Toast.makeText(this, errorBean.getErrorMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, event.getFailMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
		} else if (code == FLEventCode.HTTP_GetUserInfor) {
			
			if (event.isSuccess()) {
				// Replaces the local User with the fetched one so that later role and school
				// checks read server values.
				user = (User) event.getReturnParamAtIndex(0);
				UserInfo(user);
			}
			
		}
		
	}

	/**
	 * Reads every label, then validates. On the existing-account path it first copies the school
	 * and grade ids into User; on the registration path it pushes HTTP_Reg.
	 */
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		String name = nameEditText.getText().toString().trim();
		String nikname = nickname.getText().toString().trim();
		String birthday = birthdaytvv.getText().toString();
		String role = roleTextView.getText().toString();
		String sex = sexTextView.getText().toString();
		String local = locationtvv.getText().toString();
		String sch = schoolTextView.getText().toString();
		String grade = gradeNameTextView.getText().toString();

		if (!chackrfi) {

			if (schoolDate!=null){
				user.setSchool_id(schoolDate.getId());
			}
			
			if ((gradeDate!=null) && (classDate!=null)){
				user.setSchool_grade_id(gradeDate.getId());
				user.setGrade_id(classDate.getId());

			}

			if (msgIsOk(role, nikname, name, sex, birthday, local, sch)) {
				if (!user.getRole().equals("3")) {
					msgOk(grade);
				}
			}

		} else {
			
			if (msgIsOk(role, nikname, name, sex, birthday, local, sch)){
				// Teachers send class id "0" and no grade id. Other roles must also have a grade
				// label, then send the class id plus the grade id as a trailing parameter.
				if (roleid.equals("3")) {
					String clsId = "0";
					pushEvent(FLEventCode.HTTP_Reg, url, thumUrl, name,
							nikname, sexid, roleid, schoolDate.getId(), clsId,
							privonceDate.getId(), cityDate.getId(), areaDate.getId(),
							birthday);
				} else{
					if (msgOk(grade)) {
						pushEvent(FLEventCode.HTTP_Reg, 
									url, 
									thumUrl, 
									name,
									nikname, 
									sexid, 
									roleid, 
									schoolDate.getId(),
									classDate.getId(),
									privonceDate.getId(),
									cityDate.getId(),
									areaDate.getId(), 
									birthday,
									gradeDate.getId());
					}
				}
			}


		}
	}

	/**
	 * Checks the fields in a fixed order and toasts only the first one that is empty; it returns
	 * true only when all seven have text.
	 */
	private boolean msgIsOk(String role, String nikname, String name,
			String sex, String birthday, String local, String sch) {
		boolean isok = false;
		if (TextUtils.isEmpty(role)) {
			mToastManager.show(R.string.role_null);
		} else if (TextUtils.isEmpty(nikname)) {
			mToastManager.show(R.string.nikname_null);
		}else if (TextUtils.isEmpty(name)) {
			mToastManager.show(R.string.name_null);
		} else if (TextUtils.isEmpty(sex)) {
			mToastManager.show(R.string.sex_null);
		} else if (TextUtils.isEmpty(birthday)) {
			mToastManager.show(R.string.birthday_null);
		} else if (TextUtils.isEmpty(local)) {
			mToastManager.show(R.string.privonce_null);
		} else if (TextUtils.isEmpty(sch)) {
			mToastManager.show(R.string.school_null);
		}else {
			isok = true;
		}

		return isok;
	}

	private boolean msgOk(String grade) {
		
		if (TextUtils.isEmpty(grade)) {
			mToastManager.show(R.string.grade_null);
			return false;
		} else {
			return true;
		}
		
	}

	/**
	 * A school id of "0" counts as no school, the same as an empty one.
	 */
	private boolean schoolNull(String role, String id_2, String sch) {
		boolean isok = false;
		if (TextUtils.isEmpty(role)) {
			mToastManager.show(R.string.role_null);
		} else if (TextUtils.isEmpty(id_2) || id_2.equals("0")) {
			mToastManager.show(R.string.school_grade_null);
		} else if (TextUtils.isEmpty(sch)) {
			mToastManager.show(R.string.school_grade_null);
		}else {
			isok = true;
		}
		return isok;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.register_fillin_information;
		// Gives the screen a back button and the fill-in-information title.
		ba.mAddBackButton = true;
	}

	private void showSexDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		MenuItemAdapter adapter = new MenuItemAdapter(this);
		adapter.addItem(new MenuItemAdapter.MenuItem(0, R.string.man));
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.woman));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the list position: 0 gives male with sexid "1", 1 gives female with
				// sexid "2".
				if (which == 0) {
					sexTextView.setText(getString(R.string.man));
					sexid = "1";
					gender = true;
				} else if (which == 1) {
					sexTextView.setText(getString(R.string.woman));
					sexid = "2";
					gender = false;
				}
			}
		});
		builder.setTitle(R.string.sex);
		builder.create().show();
	}

	private void showRoleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		MenuItemAdapter adapter = new MenuItemAdapter(this);
		adapter.addItem(new MenuItemAdapter.MenuItem(0, R.string.student));
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.teacher));
		adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.parent));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					roleTextView.setText(R.string.student);
					gradeTextView.setText(R.string.grade);
					gradeLayout.setVisibility(View.VISIBLE);


					roleid = "1";
				} else if (which == 1) {
					roleTextView.setText(R.string.teacher);
					gradeLayout.setVisibility(View.GONE);

					roleid = "3";
				} else if (which == 2) {
					roleTextView.setText(R.string.parent);
					gradeLayout.setVisibility(View.VISIBLE);

					roleid = "2";
				}

				// Copies the role into User only on the existing-account path, and only when User
				// already has a role.
				if (!chackrfi && user.getRole()!=null && roleid!=null){
						user.setRole(roleid);
				}
			

			}
		});
		builder.setTitle(R.string.role);
		builder.create().show();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeEventListener(EventCode.HTTP_PostFile);
		onDestroys();
	}
	
	/**
	 * Clears the static selections so a later launch does not start with this session's choices.
	 */
	private void onDestroys(){
		userid = null;
		Iphone = null;
		pass = null;
		pwd = null;
			
		schoolDate= null;
		privonceDate=null;
		cityDate=null;
		areaDate=null;
			
		gradeDate=null;
		classDate=null;
	}


	@Override
	protected void onSetCropExtra(Intent it) {
		super.onSetCropExtra(it);
		// Asks the crop step for a square (1:1) avatar.
		it.putExtra("aspectX", 1);
		it.putExtra("aspectY", 1);
	}
	
	/**
	 * Only phone and pass travel in the intent; userid and chackrfi must be set separately through
	 * setUserMaeege.
	 */
	public static void launch(Activity activity, SchoolModle schoolModle, String phone, String pass) {
		Intent intent = new Intent(activity, RFillInInformationActivity.class);
		intent.putExtra("schoolModle", schoolModle);
		intent.putExtra("phone", phone);
		intent.putExtra("pass", pass);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onPictureChoosed(String cache, String url) {
		super.onPictureChoosed(cache, url);

		// Uploads the chosen image from its local cache path; the reply returns as HTTP_PostFile
		// in onEventRunEnd.
		pushEvent(EventCode.HTTP_PostFile, 6, cache);
	}

}
