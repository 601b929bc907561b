/*
 * Shows a bottom pop-up menu for picking a picture, with take-photo, choose-picture and cancel
 * buttons. The photo and choose buttons share the caller's click listener, which tells them apart
 * by view, while cancel only closes the window. It fills the screen width, takes focus and has a
 * transparent background. A touch listener on the inflated view closes the window when the user
 * lifts a finger above the menu panel.
 */
package com.garbenor.fangli.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.garbenor.fanglijy.R;

public class MSelectPicPopWindow extends PopupWindow {
    private Button mBtnPhoto, mBtnSelect, mBtnCancel;
    private View mMenuView;
 
    public MSelectPicPopWindow(Context context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The content view is inflated with no parent, so its size comes from setWidth and
        // setHeight below.
        mMenuView = inflater.inflate(R.layout.view_bottom_popup, null);
        mBtnPhoto = (Button) mMenuView.findViewById(R.id.btn_headpic_photo);
        mBtnSelect = (Button) mMenuView.findViewById(R.id.btn_headpic_select);
        mBtnCancel = (Button) mMenuView.findViewById(R.id.btn_headpic_cancel);
        //取消按钮
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        //设置按钮监听
        mBtnSelect.setOnClickListener(itemsOnClick);
        //设置按钮监听
        mBtnPhoto.setOnClickListener(itemsOnClick);
        //设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        //设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        //设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        //设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.popup_animation);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        //设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
             
            public boolean onTouch(View v, MotionEvent event) {
                 
                // The panel's top edge within the inflated view marks where the outside area ends.
                int height = mMenuView.findViewById(R.id.popup_layout).getTop();
                int y=(int) event.getY();
                // Only a finger lift counts: if the panel starts at 300 and the finger lifts at y
                // 120, the window closes, while a lift at 350 does not.
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }               
                // Every touch on this view is consumed, whether it is inside the panel or not.
                return true;
            }
        });

    }
 
}
