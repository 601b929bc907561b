/*
 * Runs a phone registration screen where the user enters a phone number, a password and an SMS
 * verification code. The "get code" button checks the input and pushes HTTP_GetVerify. A reply of
 * "1" starts a 60-second countdown on that button, driven by a Timer whose ticks are posted to the
 * handler. The register button checks the input and the code, then pushes HTTP_SetPassWord. On
 * success the returned user id is stored; when isReg is set, a success dialog shows and, 3 seconds
 * later, the handler opens the info-completion screen with the phone and password and finishes.
 * onDestroy cancels both timers and drops pending handler messages.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garbenor.core.Event;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.ErrorBean;
import com.garbenor.fangli.modle.SchoolModle;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

//验证手机时的操作类
 @SuppressLint({ "HandlerLeak", "ResourceAsColor" })
public class PhoneVerificationActivity extends XBaseActivity implements View.OnClickListener{

	private EditText phoneEditText; //手机号码
	 private String sms ,pass ,pwd , code;
	 // Static, so it is shared by every instance and read by launch(); it holds whatever number
	 // the last onClick trimmed from the phone field.
	 private static String phone;
	 
	 private EditText  setPasswor;
	private ImageButton showPasswrod;
	private EditText userverification;
	private Button userhint ,userText; //获取验证码和注册协议按钮
	private CheckBox userDeal;  //同意使用注册协议
	private Button userregister;  //注册按钮
	// passwordShown true means the password is shown in clear text. isReg comes from the intent and
	// decides whether the success dialog and jump happen.
	private boolean isReg = false , passwordShown = true;
	// timer drives the per-second countdown; timers fires once for the delayed jump after a
	// successful registration.
	private Timer timer , timers;
	private SchoolModle modle;  // 对于的模型
	// Holds the button label from before the countdown so the handler can put it back when the
	// count reaches 0.
	private String  btnMsg = "";
	private Dialog dialog;
	 // Seconds left in the countdown, decremented on the Timer thread through getInt().
	 private int  time;
	 
	 // Handler message codes; toRfillInforMsg sends the literal 2, which matches
	 // WHAT_TO_RFILLINFORMSG.
	 private final int WHAT_TO_SHOW_TIME = 1 , WHAT_TO_RFILLINFORMSG = 2;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ACTIVITY", getClass().getName());
		// False when the launching intent carries no "isReg" extra, in which case a successful
		// registration shows no dialog and does not move on.
		isReg = getIntent().getBooleanExtra("isReg", false);
		super.onCreate(savedInstanceState);
	    
		// Registers for HTTP_GetVerify results, which arrive in onEventRunEnd.
		addAndManageEventListener(FLEventCode.HTTP_GetVerify);
		
		initialize();
		
		
	}
	 
	
	 
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		if (timers != null) {
			timers.cancel();
		}
		// Removes queued messages so a pending WHAT_TO_RFILLINFORMSG cannot open the next screen
		// after this one is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// 组件的初始化
	private void initialize() {
		phoneEditText = (EditText)findViewById(R.id.phone_number);
		setPasswor= (EditText)findViewById(R.id.user_password_pwd);
		showPasswrod = (ImageButton)findViewById(R.id.show_pwd);
		userverification=(EditText)findViewById(R.id.user_verification);
		userhint = (Button)findViewById(R.id.user_hint);
		userDeal = (CheckBox)findViewById(R.id.user_deal);
		// The agreement box starts ticked; register refuses to proceed while it is unticked.
		userDeal.setChecked(true);
		userregister = (Button)findViewById(R.id.user_register);
		userText = (Button)findViewById(R.id.user_text);
		// setFlags replaces all other paint flags, so only underline stays set.
		userText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		userhint.setOnClickListener(this);
		showPasswrod.setOnClickListener(this);
		userregister.setOnClickListener(this);
		userText.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// Every click rereads all three fields, so each check below sees the current text.
		phone = phoneEditText.getText().toString().trim();
		pwd = setPasswor.getText().toString().intern();
		code = userverification.getText().toString();
		if (v==showPasswrod) {  //小眼睛
			passwordShown = passwordShown ? false : true;
			showPasswordState();
		    }else if (v==userhint) {  // 获取验证码
		    	// Getting a code needs a valid phone and password, a phone with no inner spaces
		    	// and an alphanumeric password; each failed check shows its own toast.
		    	if(phoneIsOk(phone,pwd)){
		    		if (indexOf(phone)) {
			    		if (indexisOf(pwd)) {
			    			pushEvent(FLEventCode.HTTP_GetVerify, phone,"1");
				}else{
					mToastManager.show(R.string.char_null);
				}
			}  
		}
	    }else if (v==userregister) {   //注册按钮
	    	if (userDeal.isChecked()) {
	    	// Registration uses the same checks as getting a code and also requires a non-empty
	    	// verification code.
	    	if (pwdIsOk(phone, pwd , code)) {
	    		if (indexisOf(pwd)) {
	    				pushEvent(FLEventCode.HTTP_SetPassWord,phone,pwd,code,"1");
	    				// Runs right after the event is pushed, before any server result has
	    				// arrived.
	    				RFillInInformationActivity.setUserMaeege(null,passwordShown,null,null);
				}
			}
	    	}else{
	    		mToastManager.show(R.string.gouxun);
			}
 }else if (v==userText) {    //注册协议
	 UseraGreementActivity.launch(this);
       }
	}
    //判断电话号码时候存在空格	
	private boolean indexOf(String phone){
		// The phone is already trimmed by onClick, so only inner spaces fail here, e.g. "123
		// 4567890".
		if (phone.trim().indexOf(" ")!=-1) {
			mToastManager.show(R.string.Null_character);
			return false;
		}
		return true;
	}
	//判断密码是否只包含字母和数字
	private boolean indexisOf(String pass){
		// Needs at least one character, all ASCII letters or digits: "abc123" passes, "abc_123"
		// fails.
		if(pass.matches("^[a-zA-Z0-9]+$")){
		    return true;
		}
		mToastManager.show(R.string.char_null);
		return false;
	}
	
    
    //获取验证码后倒数计时
     private void postpone(){
		            // Starts from 60 and disables the button so no second request can be sent
		            // during the countdown.
		            time = 60;
		            btnMsg = userhint.getText().toString();
		            userhint.setEnabled(false);
		            timer = new Timer();
		            userhint.setBackgroundResource(R.drawable.button_reg);
		            // First tick after 1 ms, then one every 1000 ms. The ticks post 60, 59 … 0,
		            // and the tick that reads 0 also sends WHAT_TO_SHOW_TIME, so the countdown
		            // lasts about 60 seconds. The Timer thread changes no views itself; it goes
		            // through the handler.
		            timer.scheduleAtFixedRate(new TimerTask() {
                     @Override
		            public void run() {
		            int i = getInt();
		             handler.post(new ButtonTextFresh(i));
		             if (i == 0) {
				            Message msg = new Message();
		                    msg.what = WHAT_TO_SHOW_TIME;
		                    handler.sendMessage(msg);
		                    }
		                 }
		              }, 1, 1000);
     }
     
     private int getInt() {
    	    // Post-decrement returns the value before lowering it: the first call returns 60 and
    	    // leaves 59.
    	    return time--;
    }
     
     //验证码倒计时的按钮文字刷新
     class ButtonTextFresh implements Runnable{
    	   private int iMsg;
           public ButtonTextFresh(int iMsg) {
    	   this.iMsg = iMsg;
   }
           @Override
           public void run() {
    	                userhint.setText("("+iMsg+")秒后在注册");
   }
   }
     
     Handler handler = new Handler(){
    	    public void handleMessage(Message msg) {
    	    switch (msg.what) {
    	    case WHAT_TO_SHOW_TIME:
    	            // Stops the ticks and restores the button's enabled state, label and
    	            // background.
    	            timer.cancel();
    	            userhint.setEnabled(true);
    	            userhint.setText(btnMsg);
    	            userhint.setBackgroundResource(R.drawable.reg_longin);
    	            
                    break;
    	            case WHAT_TO_RFILLINFORMSG:  // 注册成功
    	            // Reached 3 seconds after registration succeeds; closes the success dialog
    	            // before leaving.
    	            timers.cancel();
    	            if (dialog != null && dialog.isShowing()) {
     		                dialog.dismiss();
     	            }
    	            // Passes the phone and password read at the last click to the info-completion
    	            // screen.
    	            UserCompleteInforMationActivity.launch(PhoneVerificationActivity.this, true,phone,pwd);
    	            finish();
                    }
    	    }
   };
     @Override
     protected void onInitAttribute(BaseAttribute attribute) {
         super.onInitAttribute(attribute);
         attribute.mTitleTextStringId = R.string.register_mobilephone_verification;
         attribute.mAddBackButton = true;
            
     }
     
     // Checks run in order and stop at the first failure. The phone must be exactly 11 characters,
     // and the password 6 to 16 characters inclusive; an empty or wrong-length password shows the
     // same no_pwd toast.
     private boolean phoneIsOk(String phone, String pwd) {
 		if (TextUtils.isEmpty(phone)) {
 			mToastManager.show(R.string.no_phonenum);
 			return false;
 		} else if (phone.length() != 11) {
 			mToastManager.show(R.string.bad_phone);
 			return false;
 		} else if (TextUtils.isEmpty(pwd)) {
 			mToastManager.show(R.string.no_pwd);
 			return false;
 	    } else if (!(pwd.length() <= 16 && pwd.length() >= 6)) {
 			mToastManager.show(R.string.no_pwd);
 			return false;
 	    }
 		return true;
 	}
       
       
      @Override
     public void onEventRunEnd(Event event) {
 		super.onEventRunEnd(event);
 		if (event.getEventCode() == FLEventCode.HTTP_GetVerify) {
 			 if (event.isSuccess()) {
 				// Only the reply "1" starts the countdown and shows the sent toast; any other
 				// value does nothing.
 				sms = (String)event.getReturnParamAtIndex(0);
                  if ("1".equals(sms)) {     
                	  postpone();
                	  mToastManager.show(R.string.phone_one);
	                            }
				}else{
					// On failure the first return param is cast to ErrorBean and its message is
					// toasted, or the event's fail message when there is none.
					ErrorBean err = (ErrorBean) event.getReturnParamAtIndex(0);
					Toast.makeText(this, err != null ? err.getErrorMsg() : event.getFailMessage(),
							Toast.LENGTH_SHORT).show();
				}

		} else if (event.getEventCode() == FLEventCode.HTTP_SetPassWord) {
			 if (event.isSuccess()) {
				String userid = (String) event.getReturnParamAtIndex(0);
				// The returned user id is stored application-wide before any dialog or jump.
				FLApplication.setUserID(userid);
				if (isReg) {
					// The dialog is created once and reused; the isShowing check keeps a second
					// success from showing it twice.
					if (dialog == null) {
						dialog = new DialogForSuccess(this);
					}
					if (!dialog.isShowing()) {
						dialog.show();
					}
					toRfillInforMsg();
				}
			} else {
				ErrorBean err = (ErrorBean) event.getReturnParamAtIndex(0);
				Toast.makeText(this, err != null ? err.getErrorMsg() : event.getFailMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
      // 注册成功弹出一个对应的和提示对话框
      	private class DialogForSuccess extends Dialog {

      		public DialogForSuccess(Context context, int theme) {
      			super(context, theme);
      		}

      		public DialogForSuccess(Context context) {
      			super(context);
      		}

      		@Override
      		protected void onCreate(Bundle savedInstanceState) {
      			// The no-title feature has to be requested before content is set, so this call
      			// comes before setContentView.
      			requestWindowFeature(Window.FEATURE_NO_TITLE);
      			super.onCreate(savedInstanceState);
      			setContentView(R.layout.dialog_diertdialog);
      		}
      	}
      //注册成功后延时跳转到完善资料页
       private void toRfillInforMsg(){

              // One-shot task that posts message 2 to the main thread after 3000 ms.
              timers = new Timer();
              TimerTask task = new TimerTask() {
                      public void run() {
                              handler.sendEmptyMessage(2);
                      }
               };
               timers.schedule(task, 3000);
       }
       //小眼睛的图片切换
      private void showPasswordState(){
    	  // When shown, the field uses the visible-password variation with the reg_eyes icon;
    	  // otherwise the text-password type masks the input and the reg_eye icon is used.
    	  if (passwordShown) {
    		showPasswrod.setBackgroundResource(R.drawable.reg_eyes);
    		setPasswor.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else{
	 		setPasswor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	 		showPasswrod.setBackgroundResource(R.drawable.reg_eye);
		   }
       }
      
       // Same order as phoneIsOk, except a wrong-length phone shows no_phonenum and an empty code
       // is rejected last.
       private boolean pwdIsOk(String phone, String pwd, String code) {
      		if (TextUtils.isEmpty(phone)) {
      			mToastManager.show(R.string.no_phonenum);
      			return false;
      		} else if (phone.length() != 11) {
      			mToastManager.show(R.string.no_phonenum);
      			return false;
      		} else if (TextUtils.isEmpty(pwd)) {
      			mToastManager.show(R.string.no_pwd);
      			return false;
      		} else if (!(pwd.length() <= 16 && pwd.length() >= 6)) {
      			mToastManager.show(R.string.no_pwd);
      			return false;
      	    } 
              else if (TextUtils.isEmpty(code)) {
                      mToastManager.show(R.string.no_codenum);
                      return false;
      						} 
      		return true;
      	}
       

       //操作类的加载
       public static void launch(Activity launchActivity, boolean isReg) {
              // Sends isReg and the current static phone value to the new screen.
              Intent intent=new Intent(launchActivity, PhoneVerificationActivity.class);
              intent.putExtra("isReg", isReg);
              intent.putExtra("phone", phone);
              launchActivity.startActivity(intent);
       }
       

}
