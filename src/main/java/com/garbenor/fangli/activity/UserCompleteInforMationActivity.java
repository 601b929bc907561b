/*
 * Collects a new user's role and nickname and submits them as the HTTP_Reg request. The phone and
 * password come in through launch's Intent extras and are kept for the IM login after success.
 * Tapping one of three role images sets roleid to "1", "2" or "3" and shows only that image's
 * check mark. The title's right button checks the input with msgIsOk before pushing the event. On
 * success onEventRunEnd stores the returned User, logs in, opens MainActivity and closes this
 * screen; on failure it shows an error toast.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.modle.ErrorBean;
import com.garbenor.fangli.modle.User;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

/**
 * 用户昵称和角色设置
 */
public class UserCompleteInforMationActivity extends XBaseActivity implements
		View.OnClickListener {
	private ImageView students;
	private ImageView talk_add_check1;
	private ImageView parents;
	private ImageView talk_add_check2;
	private ImageView teacher;
	private ImageView talk_add_check3;
	private EditText nikname;
	private String roleid;
	/**
	 * Read from the "moder" extra; the school flag passed to launch.
	 */
	private boolean student, parent, teachers;
	private boolean chackrfi;
	private String phone, pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercompleteinformatio);
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.students:// 学生

			// Role codes sent to the server: student 1, parent 2, teacher 3; the matching check
			// mark is shown and the other two hidden.
			roleid = "1";
			setImageView(talk_add_check1, talk_add_check2, talk_add_check3);
			break;
		case R.id.parents:// 家长
			roleid = "2";
			setImageView(talk_add_check2, talk_add_check1, talk_add_check3);
			break;
		case R.id.teacher:// 老师
			roleid = "3";
			setImageView(talk_add_check3, talk_add_check1, talk_add_check2);
			break;
		}

	}

	/**
	 * 初始化
	 */
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.on_data;
		ba.mAddBackButton = true;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// 保存用户信息
		String name = nikname.getText().toString();
		// Nothing is sent until a role has been tapped and a nickname entered.
		if (msgIsOk(roleid,name )) {
			pushEvent(FLEventCode.HTTP_Reg,name, roleid);
		}
	}

	/**
	 * For example, no role shows role_null; role "2" with name "   " shows nikname_null; role "2"
	 * with name " a " passes. Only a name made of spaces alone is rejected, so tabs count as text.
	 */
	private boolean msgIsOk(String role,String nicknames) {
		boolean isOk = false;
		if (TextUtils.isEmpty(role)) {
			mToastManager.show(R.string.role_null);
		}else if (TextUtils.isEmpty(nicknames)
				|| nicknames.matches(" +")) {
			mToastManager.show(R.string.nikname_null);
		}else{
			isOk=true;
		}
		return isOk;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		int code=event.getEventCode();
		
		// 注册回调
		if (code==FLEventCode.HTTP_Reg) {
			if(event.isSuccess()){
			User userinfo = (User)event.getReturnParamAtIndex(0);
			// 新增角色和用户名
			FLVCardProvider.getInstance_2().UpdataUser(userinfo);
			// Phone and password are the ones passed to launch, so launch must be called with the
			// credentials just registered.
			FLApplication.imLogin(phone, userinfo.getId(), pass);
			MainActivity.launch(this);
			finish();
			}
			else{
				// On failure the first return param is read as an ErrorBean; if it or its message
				// is null, the event's own fail message is shown instead.
				ErrorBean errorBean = (ErrorBean) event.getReturnParamAtIndex(0);
				if(errorBean!=null && errorBean.getErrorMsg()!=null){
					Toast.makeText(this, errorBean.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, event.getFailMessage(), Toast.LENGTH_SHORT).show();
				}
				
				
			}
		}
		
	}

	/**
	 * 跳转界面
	 */
	public static void launch(Activity activity, boolean schoolModle,
			String phone, String pass) {
		Intent intent = new Intent(activity,
				UserCompleteInforMationActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("pass", pass);
		intent.putExtra("moder", schoolModle);
		activity.startActivity(intent);
	}

	private void init() {
		// The extra keys here must match those written in launch.
		phone = this.getIntent().getStringExtra("phone");
		pass = this.getIntent().getStringExtra("pass");
		chackrfi = this.getIntent().getBooleanExtra("moder", false);
		addTextButtonInTitleRight(R.string.ok);

		students = (ImageView) findViewById(R.id.students);
		parents = (ImageView) findViewById(R.id.parents);
		teacher = (ImageView) findViewById(R.id.teacher);
		talk_add_check1 = (ImageView) findViewById(R.id.talk_add_check1);
		talk_add_check2 = (ImageView) findViewById(R.id.talk_add_check2);
		talk_add_check3 = (ImageView) findViewById(R.id.talk_add_check3);
		nikname = (EditText) findViewById(R.id.nikname_et);
		students.setOnClickListener(this);
		parents.setOnClickListener(this);
		teacher.setOnClickListener(this);
	}

	private void setImageView(ImageView visible, ImageView invisible1,
			ImageView invisible2) {
		// Exactly one check mark is visible after each role tap.
		visible.setVisibility(View.VISIBLE);
		invisible1.setVisibility(View.INVISIBLE);
		invisible2.setVisibility(View.INVISIBLE);
	}
}
