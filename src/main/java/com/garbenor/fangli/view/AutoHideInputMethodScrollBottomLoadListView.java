/*
 * Gives the bottom-loading list the same keyboard handling as the other list views here:
 * finger-down inside the list hides the soft keyboard, and a click on the bound EditText shows it.
 * The class does not declare View.OnClickListener itself, so the setOnClickListener(this) call and
 * the onClick override rely on ScrollBottomLoadListView already providing that interface.
 * SetEditText must run before either path has any effect.
 */
package com.garbenor.fangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garbenor.view.ScrollBottomLoadListView;

//解决输入法弹出先回起来修改
public class AutoHideInputMethodScrollBottomLoadListView extends ScrollBottomLoadListView{
	
	private EditText view;  
    private InputMethodManager mInputMethodManager;  
	
	public void SetEditText(EditText view) {  
        this.view = view;  
        this.view.setOnClickListener(this);  
        mInputMethodManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
    }  
  
	    /**
	     * The hide happens before the base class handles the event, and its return value is passed
	     * through, so bottom-load scrolling is left as it was.
	     */
	    @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {  
	        // 点击在触摸到view的时候 隐藏软键盘  
	        if (ev.getAction() == MotionEvent.ACTION_DOWN && view != null) {  
	            hideINputMethod();  
	        }  
	        return super.onInterceptTouchEvent(ev);  
	    }  

	    @Override
	    public void onClick(View v) {    
	        if (v == view) { 
	            showInputMethod();    
	        }    
	    }    
	    
	    //输入法 显示    
	    private void showInputMethod() {    
	        if (view != null) {    
	            view.setFocusableInTouchMode(true);    
	            view.requestFocus();    
	            mInputMethodManager.showSoftInput(view, 0);    
	        }    
	    }    
	    
	    //输入法 隐藏    
	    private void hideINputMethod(){    
	        // With no field bound, the hide is skipped; mInputMethodManager is only set together
	        // with the field.
	        if (view != null) {    
	            view.setFocusableInTouchMode(false);    
	            view.clearFocus();    
	            // The window token comes from the field, so the field must be attached to a window
	            // for the hide request to find it.
	            if(mInputMethodManager.isActive()) {  
	                mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);   
	            }  
	        }    
	    }    
  
    public AutoHideInputMethodScrollBottomLoadListView(Context context) {  
        super(context);  
    }  
  
    public AutoHideInputMethodScrollBottomLoadListView(Context context,
			AttributeSet attrs) {
    	super(context, attrs);
	}

}
