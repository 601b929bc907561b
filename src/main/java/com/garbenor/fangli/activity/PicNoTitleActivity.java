/*
 * Shows images from URLs full screen in a ViewPager, started either with a list and a position or
 * with a single URL. The title bar is hidden, but its text still tracks "current/total" as pages
 * change. Each page builds a layout holding a GestureImageView, plus a centred ProgressBar while
 * its bitmap downloads through XApplication.loadBitmap. Tapping a page closes the screen with a
 * slide animation. The title's right button saves the current page's bitmap to the system image
 * store. Failed HTTP_DownloadBitmap events show a toast.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.UrlBitmapDownloadCallback;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.modle.PicUrl;
import com.garbenor.fangli.view.android.GestureImageView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class PicNoTitleActivity extends XBaseActivity implements ViewPager.OnPageChangeListener{
    
    private ViewPager mViewPager;
    private MyAdapter mAdapter;
    //获取当前屏幕的宽和高
    private int screenW;
    private int screenH;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ACTIVITY", getClass().getName());
        addTextButtonInTitleRight(R.string.save);
        context =this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
        String picurl=getIntent().getStringExtra("picurl");
        
        List<PicUrl> urls=(ArrayList<PicUrl>)getIntent().getSerializableExtra("urls");
        // Without a list, the single "picurl" is wrapped as a one-item list; with neither extra,
        // the list stays empty.
        if(urls == null || urls.size() == 0){
            urls = new ArrayList<PicUrl>();
            if(!TextUtils.isEmpty(picurl)){
                PicUrl pp = new PicUrl();
				pp.setPicUrl(picurl);
				urls.add(pp);
            }
        }
        int position=getIntent().getIntExtra("position", 0);
        mViewPager = (ViewPager) findViewById(R.id.vp);
        mAdapter = new MyAdapter();
        mAdapter.mUrls.addAll(urls);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(position);
        // If picurl appears in the list, its first matching index overrides the position extra.
        if(!TextUtils.isEmpty(picurl))
            for(int k=0;k<urls.size();k++){
                if(picurl.equals(urls.get(k).getPicUrl())){
                    mViewPager.setCurrentItem(k);
                    break;
                }
            }
        // Page index is zero-based, so the third of five images shows "3/5".
        mTextViewTitle.setText(mViewPager.getCurrentItem()+1+"/"+urls.size());
        // INVISIBLE hides the title bar but keeps its layout space.
        mRelativeLayoutTitle.setVisibility(View.INVISIBLE);
        addAndManageEventListener(EventCode.HTTP_DownloadBitmap);
    }
    
    @Override
    protected void onInitAttribute(BaseAttribute attribute) {
        super.onInitAttribute(attribute);
        // Placeholder text, replaced in onCreate once the image count is known.
        attribute.mTitleText = "1/1";
        attribute.mAddBackButton = true;
    }

    
    /**
     * Closes with the same left-to-right animation as onBackPressed.
     */
    private void titleChange() {
        
        finish();
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {
        
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        
    }


    @Override
    public void onPageSelected(int arg0) {
        mTextViewTitle.setText(arg0+1+"/"+mAdapter.getCount());
    }
    
    
    @Override
    protected void onTitleRightButtonClicked(View v) {
        super.onTitleRightButtonClicked(v);
        // loadBitmap with a null callback returns the bitmap only when it is already available;
        // null means the image is still downloading, so only the toast shows.
        String url=mAdapter.mUrls.get(mViewPager.getCurrentItem()).getPicUrl();
        if(!TextUtils.isEmpty(url)){
            Bitmap bmp=XApplication.loadBitmap(url, null);
            if(bmp!=null){
                // The title gets the current time in milliseconds so each saved image has its own
                // name; the success toast shows only when the insert returns a non-null result.
                if(MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "fangfli"+System.currentTimeMillis(), "fangli")!=null){
                    mToastManager.show(R.string.save_success);
                }
            }else{
                mToastManager.show(R.string.toast_pic_is_downloading);
            }
        }
    }

    /**
     * The list and position go in a Bundle that onCreate reads back under the keys "urls" and
     * "position".
     */
    public static void launch(Activity act,ArrayList<PicUrl> urls,int position) {
        Intent i=new Intent(act, PicNoTitleActivity.class);
        Bundle b=new Bundle();
        b.putSerializable("urls", urls);
        b.putSerializable("position", position);
        i.putExtras(b);
        act.startActivity(i);
        act.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
        
    }
    //单张大图显示
    public static void launch(Activity act,String url) {
        Intent i=new Intent(act, PicNoTitleActivity.class);
        i.putExtra("picurl", url);
        act.startActivity(i);
        act.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
        
    }
    
    
    private class MyAdapter extends CommonPagerAdapter implements View.OnClickListener{
        private List<PicUrl> mUrls = new ArrayList<PicUrl>();
        //使进度条居中的大小、左边距和上边距
        private int dip = SystemUtils.dipToPixel(context, 40);
        private int leftm = screenW / 2 - dip / 2;
        private int topm = screenH / 2 - dip / 2;
        @Override
        protected View getView(View v, int nPos) {
            // Each call builds a new page layout; the view passed in is not reused.
            RelativeLayout rv = new RelativeLayout(context);
            rv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            final GestureImageView iv = new GestureImageView(PicNoTitleActivity.this);
            iv.setOnClickListener(this);
           
            iv.setLayoutParams(new RelativeLayout.LayoutParams(rv.getLayoutParams()));
            
            final ProgressBar pb = new ProgressBar(context);
            RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(dip, dip);
            lpp.topMargin = topm;
            lpp.leftMargin = leftm;
            // Taps on both the layout and the image go to onClick, which closes the screen.
            rv.setOnClickListener(this);
            pb.setLayoutParams(lpp);
            rv.addView(iv);
            String url = mUrls.get(nPos).getPicUrl();
            
            // Returns the bitmap at once when it is available. Otherwise the callback runs after
            // the download, hides the bar and loads the bitmap again, falling back to
            // default_pic_126 if it is still null.
            Bitmap bitmap = XApplication.loadBitmap(url, new UrlBitmapDownloadCallback() {
                @Override
                public void onBitmapDownloadSuccess(final String url) {
                    pb.setVisibility(View.GONE);
                    Bitmap bimta = XApplication.loadBitmap(url, null);
                    if (bimta != null) {
                        iv.setImageBitmap(bimta);
                    } else {
                        iv.setImageResource(R.drawable.default_pic_126);
                    }
                }
            });
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            } else {
                // The progress bar is added only while the bitmap is missing; the download
                // callback hides it.
                rv.addView(pb);
            }
            
            return rv;
        }
    
        @Override
        public int getCount() {
            return mUrls.size();
        }
        
        public void onClick(View v){
            
            titleChange();
        }
    
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
    }

    @Override
    public void onEventRunEnd(Event event) {
        int i=event.getEventCode();
        if(i==EventCode.HTTP_DownloadBitmap){
            // Only failed downloads are reported; success needs no action here because each page's
            // callback sets its image.
            if(!event.isSuccess()){
                mToastManager.show(R.string.bottom_load_fail);
            }
        }
    }
    
}
