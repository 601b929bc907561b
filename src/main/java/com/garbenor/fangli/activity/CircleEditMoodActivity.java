/*
 * Composes and sends a post made of text with inline expression images and up to nine photo slots.
 * onCreate reads the type, name and infor extras, empties the choosepic cache folder, then init
 * and photoLayout wire up the views. Photos arrive from the camera (onPictureChoosed), the album
 * picker (onActivityResult request 10) or the ACTION_IMAGEMOOD broadcast (through handler). Each
 * source fills slots in arrayListBtn and appends paths to pathArrayList. Sending uploads the
 * photos one at a time through HTTP_PostFile, chained in onEventRunEnd, and posts HTTP_PostMoments
 * once every URL is back; the clickable flag blocks input while a request's progress dialog is up.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.NameObject;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.HttpUtil_id_name;
import com.garbenor.fangli.modle.PraiseList;
import com.garbenor.fangli.view.PhotoButton;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so express.postDelayed(this) can reveal the expression panel,
 * OnItemClickListener for the expression grids, and OnPageChangeListener to keep the page
 * indicator in step with the pager.
 */
@SuppressLint("ResourceAsColor")
public class CircleEditMoodActivity extends XBaseActivity implements Runnable,View.OnClickListener,ViewPager.OnPageChangeListener,AdapterView.OnItemClickListener{

	/**
	 * type decides which views show and which arguments HTTP_PostMoments gets; infor is passed
	 * only for type "3".
	 */
	private String type,infor;
	
	private EditText contentEditText;
	
	/**
	 * True only after run() has shown the express panel; every path that hides the panel resets
	 * it, so the toggle in showOrHideExpress stays in step with what is on screen.
	 */
	private Boolean expressvisible = false;
	private FrameLayout express=null;
	
	private ImageView pic=null;
	
	private ViewPager viewPager = null; 
	private PageIndicator indicator=null;
	
	private String name;
	
	private InputMethodManager mInputMethodManager = null;
	
	private PhotoButton user_image_view01,user_image_view02,user_image_view03,
			user_image_view04,user_image_view05,user_image_view06,user_image_view07,
			user_image_view08,user_image_view09;
	
	private LinearLayout user_image_ll02,user_image_ll03;
	
	/**
	 * The nine PhotoButtons in the order photoLayout adds them; a button's index here is its slot
	 * number.
	 */
	private ArrayList<PhotoButton> arrayListBtn = new ArrayList<PhotoButton>();
	/**
	 * Number of filled slots, which is also the index of the next empty slot; clearPhoto resets it
	 * to 0.
	 */
	private int photoNum = 0;
	/**
	 * Turns false when photoNum reaches 9, after which tapping an empty slot does nothing.
	 */
	private boolean canAddPhoto = true;
	
	private ImageView shareImageView;
	
	private LinearLayout choose_layout,course_layout,linearlayout;
	private String course_id = "";
	
	private TextView choose_tv,textview_choose_title;
	
	private GridView course_gv;
	
	private FindGradeAdapter adapter;
	
	/**
	 * Local paths of the chosen photos in slot order; uploads follow this order and sendNum
	 * indexes into it.
	 */
	private ArrayList<String> pathArrayList = new ArrayList<String>();
	
	private String deletePath;
	
	/**
	 * Server URLs from each successful HTTP_PostFile, kept parallel with thumburls so index i
	 * pairs a picture with its thumbnail in the posted JSON.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	private ArrayList<String> thumburls = new ArrayList<String>();
	
	/**
	 * Toggled by shareImageView; for types "1" and "2" it picks the share flag "1" instead of "0".
	 */
	private boolean isShare = true;
	
	/**
	 * False while a progress dialog is up; back, send, clicks and expression picks are all ignored
	 * meanwhile.
	 */
	private boolean clickable = true;
	
	/**
	 * Number of uploads started so far in the current send; also the index of the next path to
	 * upload.
	 */
	private int sendNum = 0;
	
	private RelativeLayout linearlayout_choose;
	
	/**
	 * Course list from HTTP_PraiseList; once loaded, later opens of the chooser reuse it instead
	 * of requesting again.
	 */
	private PraiseList praiseList;
	
	private MoodBroadcastReceiver myReceiver;
	public static final String ACTION_IMAGEMOOD="ACTION_IMAGEMOOD";
	
	/**
	 * Cache folder that holds copies of camera photos, named by timestamp; emptied at every
	 * onCreate.
	 */
	private File file = new File(SystemUtils.getExternalCachePath(XApplication.getApplication())+File.separator+"choosepic");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", getClass().getName());
		addAndManageEventListener(FLEventCode.HTTP_PostMoments);
		Intent data = getIntent();
		type = data.getStringExtra("type");
		name = data.getStringExtra("name");
		infor = data.getStringExtra("infor");
		
		// Deletes files left in the folder by an earlier session before it is recreated.
		if(file.exists()){
			for(File f:file.listFiles()){
				f.delete();
			}
		}
		file.mkdirs();
		// init reads type with equals, so the launching intent must carry a "type" extra or this
		// throws.
		init();
		
		//注册广播
		if (myReceiver == null) {
			myReceiver = new MoodBroadcastReceiver();
			IntentFilter myFilter = new IntentFilter();
			myFilter.addAction(ACTION_IMAGEMOOD);
			registerReceiver(myReceiver, myFilter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	/**
	 * Carries infor and name as well; for type "3", name becomes the initial text and infor is
	 * sent with the post.
	 */
	public static void launch(Activity a, String type,String infor,String name){
		Intent intent = new Intent(a, CircleEditMoodActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("infor", infor);
		intent.putExtra("name", name);
		a.startActivity(intent);
	}
	/**
	 * Type-only launch; name stays null, and init calls name.length() for type "3", so this suits
	 * the other types.
	 */
	public static void launch(Activity a, String type){
		Intent intent = new Intent(a, CircleEditMoodActivity.class);
		intent.putExtra("type", type);
		a.startActivity(intent);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		// Type "1" shows the new-post title; every other type shows the edit title.
		if("1".equals(type)){
			ba.mTitleTextStringId = R.string.new_action;
		}else{
			ba.mTitleTextStringId = R.string.edit;
		}
	}
	
	@Override
	protected void onSetCropExtra(Intent cropIntent)
	{
		super.onSetCropExtra(cropIntent);
		// Requests a square 1:1 crop.
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
	}

	@Override
	public void onBackPressed() {
		// With no text and no photos the screen closes at once; otherwise the user must confirm
		// losing the draft.
		if(clickable){
			String content = contentEditText.getText().toString().trim();
			if(TextUtils.isEmpty(content)&&pathArrayList.size()<=0){
				super.onBackPressed();
			}else{
				showDeleteDialog();
			}
		}
	}
	@Override
	protected View onCreateBackButton() {
		// Replaces the usual back arrow with a transparent text button labelled cancel; the offset
		// below places it 8dip from the top on the left.
		Button btn = new Button(this);
		btn.setText(R.string.cancel);
		btn.setTextColor(getResources().getColor(R.color.white));
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setTextSize(15);
		btn.setSingleLine();
		btn.setGravity(Gravity.CENTER);
		return btn;
	}
	@Override
	protected RelativeLayout.LayoutParams onCreateBackButtonLayoutParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = SystemUtils.dipToPixel(this, 8);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		return lp;
	}
	private void init() {
		// The send button added here is handled in onTitleRightButtonClicked.
		addTextButtonInTitleRight(R.string.send_action);
		
		contentEditText = (EditText) findViewById(R.id.content);
		contentEditText.setOnClickListener(this);
		contentEditText.clearFocus();
		
		linearlayout_choose = (RelativeLayout) findViewById(R.id.linearlayout_choose);
		course_layout = (LinearLayout)findViewById(R.id.linearlayout_choose_typte);
		user_image_ll02 = (LinearLayout) findViewById(R.id.user_image_ll02);
		user_image_ll03 = (LinearLayout) findViewById(R.id.user_image_ll03);
		
		linearlayout = (LinearLayout)findViewById(R.id.linearlayout);
		
		textview_choose_title = (TextView)findViewById(R.id.textview_choose_title);
		choose_tv =(TextView) findViewById(R.id.choose_tv);
		choose_layout = (LinearLayout)findViewById(R.id.choose_layout);
		
		// Alpha 150 of 255 makes the course overlay background partly see-through.
		course_layout.getBackground().setAlpha(150);//设置背景透明度

		course_gv = (GridView) findViewById(R.id.course_gv);

		// Type "3" preloads the passed name and puts the cursor after it.
		if(type.equals("3")){
			contentEditText.setText(name+"");
			contentEditText.setSelection(name.length());
		}
		
		// INVISIBLE rather than GONE keeps the row's space in the layout for the other types.
		linearlayout.setVisibility(type.equals("1")||type.equals("2")?View.VISIBLE:View.INVISIBLE);
		linearlayout_choose.setVisibility(type.equals("4")?View.VISIBLE:View.GONE);
		
		linearlayout_choose.setOnClickListener(this);
		choose_layout.setOnClickListener(this);
		course_layout.setOnClickListener(this);
		
		adapter = new FindGradeAdapter();
		course_gv.setAdapter(adapter);
		
		// Must run after course_gv is assigned, because photoLayout sets its item listener.
		photoLayout();
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Type "4" cannot be sent until a course has been picked in the grid.
		if(type.equals("4") &&  course_id.equals("")){
			Toast.makeText(this, getString(R.string.pleaseChooseCourse), Toast.LENGTH_SHORT).show();
		}else{
			if(clickable){
			expressvisible = false;
			express.setVisibility(View.GONE);
			
			// Clears results of any earlier failed attempt so this send starts counting from zero.
			urls.clear();
			thumburls.clear();
			sendNum = 0;
			// Starts only the first upload; onEventRunEnd starts each next one when the previous
			// returns, so at most one upload runs at a time.
			if(pathArrayList.size()>0){
				pushEvent(EventCode.HTTP_PostFile, "4", pathArrayList.get(0));
				sendNum++;
			}
			// Text-only path: the pictures argument is the empty JSON array "[]".
			if(pathArrayList.size()==0){
				String editStr = contentEditText.getText().toString().trim();
				if(!TextUtils.isEmpty(editStr)){
					// With isShare true, types "1" and "2" post here with share flag "1"; types
					// "3", "4" and "5" are posted by the chain below with flag "0" plus their own
					// extra arguments (infor for "3", course_id for "4").
					if(isShare){
						if(type.equals("1")||type.equals("2")){
							pushEvent(FLEventCode.HTTP_PostMoments, type, "1", editStr.trim(), "[]");
						}
					}else{
						pushEvent(FLEventCode.HTTP_PostMoments, type, "0", editStr.trim(), "[]");
					}
					if(type.equals("3")){
						pushEvent(FLEventCode.HTTP_PostMoments, type, "0", editStr.trim(), "[]",infor,"");
					}else if(type.equals("4")){
						pushEvent(FLEventCode.HTTP_PostMoments, type, "0", editStr.trim(), "[]","",course_id);
					}else if(type.equals("5")){
						
						pushEvent(FLEventCode.HTTP_PostMoments, type, "0", editStr.trim(), "[]");
					}
				}else{
					mToastManager.show(R.string.please_action);
				}
			}
		}
		}
	}
	/**
	 * Posted 200 ms after the keyboard is hidden, so the panel appears once the keyboard has gone.
	 */
	@Override
	public void run() {
		//表情
		expressvisible = true;
		express.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Toggles the expression panel: when hidden, it closes the keyboard and shows the panel later
	 * through run(); when shown, it hides it at once.
	 */
	private void showOrHideExpress(){
		if(!expressvisible){ //表情不显示时
			if(mInputMethodManager.isActive()){//如果已显示键盘
					
				mInputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
			}
			express.postDelayed(this, 200);
		}else{
			//隐藏表情
			expressvisible = false;
			express.setVisibility(View.GONE);
		}
	}
		
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			// Request 10 is the album picker: each NameObject id carries a file path. Request 20
			// is the full-screen viewer, which can ask to delete the photo it shows.
			if(requestCode==10){
				// The picked paths go through setPic with isdelete false, so they are added after
				// the existing photos.
				ArrayList<NameObject> arrayList = (ArrayList<NameObject>) data.getSerializableExtra("pics");
				ArrayList<String> paths = new ArrayList<String>();
				for(NameObject o:arrayList){
					paths.add(o.getId());
				}
				setPic(paths,false);
			}else if(requestCode==20){
				boolean delete = data.getBooleanExtra("delete", false);
				if(delete){
					deletePhoto(data.getStringExtra("path"));
				}
			}
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(clickable){
			Integer nRes = (Integer)parent.getItemAtPosition(position);
			// Resource id 0 is the delete key that ExpressionPagerAdapter adds to the end of each
			// page.
			if(nRes == 0){
				int nIndex = contentEditText.getSelectionStart();

				// With the cursor at position 0 there is nothing to delete.
				if(nIndex > 0){
					Editable editable = contentEditText.getEditableText();
					ImageSpan[] spans = editable.getSpans(0, contentEditText.length(), ImageSpan.class);
					int s,e;
					boolean bDelete = false;
					// If an expression span ends right at the cursor, its whole coded text is
					// removed at once; otherwise a single character before the cursor is removed.
					for(ImageSpan imageSpan : spans){
						s = editable.getSpanStart(imageSpan);
						e = editable.getSpanEnd(imageSpan);
						if(e == nIndex){
							editable.delete(s, e);
							bDelete = true;
							break;
						}
					}
					
					if(bDelete == false){
						editable.delete(nIndex - 1, nIndex);
					}
				}
			}else{
				try{
					// The span's underlying text is the expression's coding string, so the posted
					// text carries codes while the field shows the image.
					SpannableStringBuilder ssb = new SpannableStringBuilder(ExpressionCoding.getCodingByResId(nRes));
					Drawable d = parent.getContext().getResources().getDrawable(nRes);
					
					// Scales the image to 60%, e.g. a 40x40 drawable is drawn at 24x24.
					d.setBounds(0, 0, (int)(d.getIntrinsicWidth() * 0.6),(int)(d.getIntrinsicHeight() *0.6));
					
					ssb.setSpan(new ImageSpan(d), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Appends at the end of the text, not at the cursor.
					contentEditText.append(ssb);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		// Keeps the dot indicator on the page the pager shows.
		indicator.setPageCurrent(arg0);
	}
	
	/**
	 * Fills slots starting at photoNum with the given paths. isdelete true means the paths are
	 * already in pathArrayList (redraw after a delete), so they are not added again. Example:
	 * photoNum 2 and three paths fill slots 2, 3 and 4, reveal slot 5 as the add button, set
	 * photoNum to 5 and show row two.
	 */
	private void setPic(ArrayList<String> arrayList,boolean isdelete){
		for(int i=0;i<arrayList.size();i++){
			
			// Checks the incoming list size alone; the checks after the loop use the new total.
			if(arrayList.size()>3){
				user_image_ll02.setVisibility(View.VISIBLE);
			}
			
			if(arrayList.size()>7){
				user_image_ll03.setVisibility(View.VISIBLE);
			}
			
			String path = arrayList.get(i);
			// Throws if photoNum plus the list size passes nine; the album picker is asked for at
			// most 9 minus the current count.
			PhotoButton photoView = arrayListBtn.get(photoNum+i);
			photoView.setHasPhoto(true);
			photoView.setVisibility(View.VISIBLE);
			photoView.setPath(path);
			// Reveals the next slot as the add button, unless the last slot was just filled.
			if(photoNum+i+1<9){
				arrayListBtn.get(photoNum+i+1).setVisibility(View.VISIBLE);
			}
			
			XApplication.setBitmapEx(photoView, path, R.drawable.chat_img);
			if(!isdelete)
			pathArrayList.add(path);
			
		}
		photoNum += arrayList.size();
		
		if(photoNum>3){
			user_image_ll02.setVisibility(View.VISIBLE);
		}
			
		if(photoNum>7){
			user_image_ll03.setVisibility(View.VISIBLE);
		}
		
		if(photoNum==9){
			canAddPhoto = false;
		}
	}
	
	/**
	 * Resets every slot, removes the first path equal to filePath, then redraws the survivors from
	 * slot 0 so the gap closes.
	 */
	private void deletePhoto(String filePath){
		clearPhoto();
		for(String object:pathArrayList){
			if(object.equals(filePath)){
				pathArrayList.remove(object);
				// Leaving the loop right after remove avoids the ConcurrentModificationException
				// the next iteration would throw.
				break;
			}
		}
		// isdelete true keeps setPic from appending to the list it is iterating over.
		setPic(pathArrayList,true);
	}
	
	/**
	 * Hides all slots, then shows only the first as the add button with both extra rows collapsed.
	 */
	private void clearPhoto(){
		photoNum = 0;
		canAddPhoto = true;
		for(PhotoButton b:arrayListBtn){
			b.setVisibility(View.INVISIBLE);
			b.setImageResource(R.drawable.group_add_photo);
			b.setHasPhoto(false);
		}
		user_image_ll02.setVisibility(View.GONE);
		user_image_ll03.setVisibility(View.GONE);
		user_image_view01.setVisibility(View.VISIBLE);
		user_image_view01.setImageResource(R.drawable.group_add_photo);
	}
	@Override
	protected void onPictureChoosed(final String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		PhotoButton photoView = arrayListBtn.get(photoNum);
		photoView.setHasPhoto(true);
		if(photoNum+1<9){
			arrayListBtn.get(photoNum+1).setVisibility(View.VISIBLE);
		}
		try{
		// If the thumbnail runs out of memory the slot keeps its default image, but the photo is
		// still recorded and uploaded.
		Bitmap bitmap = UtilMethod.getImageThumbnail(filePath, 300, 300);
		photoView.setImageBitmap(bitmap);
		}catch(OutOfMemoryError e){
			
		}
		File chooseFile = new File(file.getAbsolutePath()+File.separator+System.currentTimeMillis()+".jpg");
		FileHelper.copyFile(chooseFile.getAbsolutePath(), filePath);
		photoView.setPath(chooseFile.getAbsolutePath());
		pathArrayList.add(chooseFile.getAbsolutePath());
		photoNum++;
		if(photoNum>3){
			user_image_ll02.setVisibility(View.VISIBLE);
		}
			
		if(photoNum>7){
			user_image_ll03.setVisibility(View.VISIBLE);
		}
		
		if(photoNum==9){
			canAddPhoto = false;
		}
	}
	
	/**
	 * The button labelled sure is the negative one and leaves the screen; the one labelled cancel
	 * keeps editing.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.cancel_newaction))
				.setNegativeButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						superBack();
					}
				})
				.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});

		builder.create().show();
	}
	/**
	 * Calls the superclass directly, because this class's onBackPressed would just show the dialog
	 * again.
	 */
	private void superBack(){
		super.onBackPressed();
	}
	@Override
	protected void showXProgressDialog() {
		super.showXProgressDialog();
		// Locks input and the text field while a request runs; dismissXProgressDialog undoes both.
		clickable  = false;
		contentEditText.setFocusable(false);
	}
	@Override
	protected void dismissXProgressDialog() {
		super.dismissXProgressDialog();
		clickable  = true;
		contentEditText.setFocusable(true);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int ncode = event.getEventCode();
		// Each returned upload adds its URLs and starts the next one. Example with three photos:
		// the send starts #0 (sendNum 1), result 1 starts #1, result 2 starts #2, and result 3
		// finds urls.size() 3 equal to pathArrayList.size(), so the post is built. A failed upload
		// stops the chain and leaves partial URLs until the next send clears them.
		if(ncode == EventCode.HTTP_PostFile){
			if(!event.isSuccess()){
				mToastManager.show(R.string.upload_fail);
				return;
			}
			String purl = (String)event.getReturnParamAtIndex(0);
			String thumb_purl = (String)event.getReturnParamAtIndex(1);
			urls.add(purl);
			thumburls.add(thumb_purl);
			if(pathArrayList.size()>sendNum){
				pushEvent(EventCode.HTTP_PostFile, "4", pathArrayList.get(sendNum));
				sendNum++;
			}
			
			if(urls.size()==pathArrayList.size()&&thumburls.size()==pathArrayList.size()){
				// Builds [{"pic":url,"thumbpic":thumb},...] in upload order, which matches slot
				// order.
				JSONArray picsJsonArray = new JSONArray();		
				for(int i=0;i<urls.size();i++){
					 JSONObject jsonObject = new JSONObject();
					 try {
							jsonObject.put("pic", urls.get(i));
							jsonObject.put("thumbpic", thumburls.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					 picsJsonArray.put(jsonObject);
				}
				String editStr = contentEditText.getText().toString().trim();
				// A photo-only post gets a fixed caption in place of empty text.
				if(TextUtils.isEmpty(editStr)){
					editStr = "分享了图片";
				}
				if(isShare){
					if(type.equals("1")||type.equals("2")){
						pushEvent(FLEventCode.HTTP_PostMoments, type, "1", editStr.trim(), picsJsonArray.toString());
					}
				}else{
					pushEvent(FLEventCode.HTTP_PostMoments, type, "0", editStr.trim(), picsJsonArray.toString());
				}
				if(type.equals("3")){
					pushEvent(FLEventCode.HTTP_PostMoments, type, "0", editStr.trim(), picsJsonArray.toString(),infor,"");
				}else if(type.equals("4")){
					// Repeats the course check made before sending, so a type "4" post is never
					// built without a course.
					if(course_id.equals("")){
						Toast.makeText(this, "请选择科目", Toast.LENGTH_SHORT).show();
						return;
					}
					pushEvent(FLEventCode.HTTP_PostMoments, type, "0", editStr.trim(), picsJsonArray.toString(),"",course_id);
				}else if(type.equals("5")){
					
					pushEvent(FLEventCode.HTTP_PostMoments, type, "0", editStr.trim(), picsJsonArray.toString());
				}
			} 
		}else if(ncode == FLEventCode.HTTP_PostMoments){
			if(event.isSuccess()){
				ToastManager.getInstance(this).show(R.string.send_dynamic_ok);
				// Sets a static flag on the list screen that matches the type, then closes this
				// screen.
				if("3".equals(type)){
					TopicListActivity.isPostFind = true;
				}else if("4".equals(type)){
					FindTheGradeListActivity.isPostFind = true;
				}else{
					FindListActivity.isPostFind = true;
				}
				finish();
			}else{
				mToastManager.show(R.string.error);
			}
		}else if(ncode == FLEventCode.HTTP_PraiseList){
			if(event.isSuccess()){
				// Caches the course list so later opens of the chooser skip the request.
				praiseList = (PraiseList) event.getReturnParamAtIndex(0);
				adapter.replaceAll(praiseList.course_list);
			}
		}
	}
	@Override
	protected void choosePhoto(boolean bCrop, String title) {
		// Overrides the base chooser with a two-item menu: position 0 opens the camera and
		// position 1 opens the album.
		mIsChoosePhotoCrop = bCrop;
		
		Context context = getDialogContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		MenuItemAdapter adapter = new MenuItemAdapter(context);
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.photograph));
		adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.choose_from_albums));

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					launchCamera(false,mIsChoosePhotoCrop);
				}else if(which == 1){
					// Album picker limited to the free slots (e.g. 4 photos allows 5 more);
					// request code 10 is handled in onActivityResult.
					PhotoPicActivity.launch(CircleEditMoodActivity.this, "2", 9-pathArrayList.size(), 10);
				}
			}
		});

		if(title != null){
			builder.setTitle(title);
		}

		builder.create().show();
	}
	@Override
	public void onClick(View v) {
		if(clickable){
			// Tapping a photo slot first hides both the keyboard and the expression panel.
			if(v instanceof PhotoButton){
				if(mInputMethodManager.isActive()){
					mInputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
				}
				expressvisible = false;
				express.setVisibility(View.GONE);
				
				PhotoButton photoView = (PhotoButton)v;
				// A filled slot opens the full-screen viewer at its index. An empty slot offers to
				// add photos.
				if(photoView.isHasPhoto()){
					deletePath = photoView.getPath();
					FullViewPictureActivity.launchForResult(this, pathArrayList, arrayListBtn.indexOf(photoView), 20);
				}else{
					if(canAddPhoto){
						choosePhoto(false, getString(R.string.add_photo));//照相或从相册
					}
				}
			}else if(v==pic){
				showOrHideExpress();
			}else if(v==contentEditText){
				expressvisible = false;
				express.setVisibility(View.GONE);
			}else if(v == shareImageView){
				// Flips the share check icon and isShare together.
				if(isShare){
					shareImageView.setImageResource(R.drawable.talk_add_unchesked);
					isShare = false;
				}else{
					shareImageView.setImageResource(R.drawable.talk_add_checked);
					isShare = true;
				}
			}else if(v==linearlayout_choose){
				// Opens the course overlay, using the cached list or requesting it with an empty
				// argument, and hides the keyboard.
				if(praiseList!=null){
					adapter.replaceAll(praiseList.course_list);
				}else{
					pushEvent(FLEventCode.HTTP_PraiseList, "");
				}
				course  = false;
				course_layout.setVisibility(View.VISIBLE);
				InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}else if(v ==  choose_layout){
				course  = true;
				course_layout.setVisibility(View.GONE);
				InputMethodManager();
			}else if(v == course_layout){
				course  = true;
				course_layout.setVisibility(View.GONE);
				InputMethodManager();
			}
		}
		
	}
	
	private boolean course = true;
	/**
	 * Binds the nine slots in order, so the order of the add calls sets each slot's index in
	 * arrayListBtn.
	 */
	private void photoLayout() {
		user_image_view01 = (PhotoButton) findViewById(R.id.user_image_view01);
		user_image_view02 = (PhotoButton) findViewById(R.id.user_image_view02);
		user_image_view03 = (PhotoButton) findViewById(R.id.user_image_view03);
		user_image_view04 = (PhotoButton) findViewById(R.id.user_image_view04);
		user_image_view05 = (PhotoButton) findViewById(R.id.user_image_view05);
		user_image_view06 = (PhotoButton) findViewById(R.id.user_image_view06);
		user_image_view07 = (PhotoButton) findViewById(R.id.user_image_view07);
		user_image_view08 = (PhotoButton) findViewById(R.id.user_image_view08);
		user_image_view09 = (PhotoButton) findViewById(R.id.user_image_view09);
		user_image_view01.setOnClickListener(this);
		user_image_view02.setOnClickListener(this);
		user_image_view03.setOnClickListener(this);
		user_image_view04.setOnClickListener(this);
		user_image_view05.setOnClickListener(this);
		user_image_view06.setOnClickListener(this);
		user_image_view07.setOnClickListener(this);
		user_image_view08.setOnClickListener(this);
		user_image_view09.setOnClickListener(this);
		arrayListBtn.add(user_image_view01);
		arrayListBtn.add(user_image_view02);
		arrayListBtn.add(user_image_view03);
		arrayListBtn.add(user_image_view04);
		arrayListBtn.add(user_image_view05);
		arrayListBtn.add(user_image_view06);
		arrayListBtn.add(user_image_view07);
		arrayListBtn.add(user_image_view08);
		arrayListBtn.add(user_image_view09);
		// Context menus are registered for every slot, although whether one opens depends on code
		// not in this class.
		registerForContextMenu(user_image_view01);
		registerForContextMenu(user_image_view02);
		registerForContextMenu(user_image_view03);
		registerForContextMenu(user_image_view04);
		registerForContextMenu(user_image_view05);
		registerForContextMenu(user_image_view06);
		registerForContextMenu(user_image_view07);
		registerForContextMenu(user_image_view08);
		registerForContextMenu(user_image_view09);
		express = (FrameLayout)findViewById(R.id.express);
		pic = (ImageView) findViewById(R.id.pic);
		pic.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.vpExpression); 
		indicator = (PageIndicator) findViewById(R.id.pageIndicator);
		express.setVisibility(View.GONE);
		viewPager.setOnPageChangeListener(this);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		shareImageView = (ImageView) findViewById(R.id.ivShare);
		shareImageView.setOnClickListener(this);

		int []nResIds = ExpressionCoding.getExpressionResIds();
		// Pages of 23 expressions, rounded up: 50 expressions give 2 full pages with 4 left over,
		// so 3 pages.
		int nPageCount = nResIds.length / 23;
		if (nResIds.length % 23 > 0){
			++nPageCount;
		}
		
		// The pager and the indicator get the same page count.
		CommonPagerAdapter pagerAdapter = new ExpressionPagerAdapter(this);
		pagerAdapter.setPageCount(nPageCount);
		indicator.setSelectColor(0xFF6F8536);
		indicator.setNormalColor(0xFFAFAFAF);
		indicator.setPageCount(nPageCount);
		indicator.setPageCurrent(0);
		viewPager.setAdapter(pagerAdapter);
		
		course_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a course stores its id, closes the overlay, shows the name in both
				// labels and refocuses the text field.
				Object item = parent.getItemAtPosition(position);
				if(item!=null){
					HttpUtil_id_name h = (HttpUtil_id_name) item;
					course_id = h.id;
					course = true;
					course_layout.setVisibility(View.GONE);
					textview_choose_title.setText(h.name);
					choose_tv.setText(h.name);
					InputMethodManager();
				}
			}
		});
		
	}
	/**
	 * Restores the focusability that showXProgressDialog removes and requests focus; it does not
	 * itself open the keyboard.
	 */
	private void InputMethodManager() {
		contentEditText.setFocusable(true);
		contentEditText.setFocusableInTouchMode(true);
		contentEditText.requestFocus();
	}
	/**
	 * Builds one GridView per expression page, reusing a view's grid and adapter through its tag.
	 */
	protected class ExpressionPagerAdapter extends CommonPagerAdapter{
		
		public Context mContext  = null;
		
		public ExpressionPagerAdapter(Context pContext){
			mContext = pContext;
		}

		@Override
		protected View getView(View convertView, int nPos) {
			View resultView = convertView;
			
			ExpressionImageAdapter imageAdapter = null;
			if(convertView == null){
				Context context = mContext;
				GridView gridView = new GridView(context);
				
				gridView.setColumnWidth(SystemUtils.dipToPixel(context, 32));
				gridView.setNumColumns(8);
				gridView.setVerticalSpacing(SystemUtils.dipToPixel(context, 10));
				gridView.setCacheColorHint(0);
				gridView.setSelector(new ColorDrawable(0));
				gridView.setStretchMode(GridView.STRETCH_SPACING);
				int nPaddingHorizontal = SystemUtils.dipToPixel(context, 10);
				gridView.setPadding(nPaddingHorizontal, nPaddingHorizontal, nPaddingHorizontal, 0);
				
				imageAdapter = new ExpressionImageAdapter(context);
				gridView.setAdapter(imageAdapter);
				gridView.setOnItemClickListener(CircleEditMoodActivity.this);
				
				gridView.setTag(imageAdapter);
				resultView = gridView;
			}else{
				imageAdapter = (ExpressionImageAdapter) convertView.getTag();
			}
			int startIndex = 0,endIndex = 0;
			
			int []nResIds = ExpressionCoding.getExpressionResIds();
			
			// Page nPos covers [nPos*23, nPos*23+23), clipped to the array: with 50 expressions,
			// page 2 gets indexes 46 to 49.
			startIndex = nPos * 23;
			endIndex = startIndex + 23;
			if(endIndex > nResIds.length){
				endIndex = nResIds.length; 
			}
			
			imageAdapter.clear();
			// 23 expressions plus the delete key make 24 cells, which fill three rows in the 8
			// columns.
			for(int nIndex = startIndex;nIndex < endIndex;++nIndex){
				imageAdapter.addItem(nResIds[nIndex]);
			}
			// trailing delete key on every page
			imageAdapter.addItem(0);
			
			return resultView;
		}
		
	}
	/**
	 * Square image cells, 32dip unless setImageSize changes it; id 0 draws the delete icon.
	 */
	protected static class ExpressionImageAdapter extends SetBaseAdapter<Integer>{
		
		private Context mContext;
		private int mSize;
		
		public ExpressionImageAdapter(Context pContext){
			mContext = pContext;
			mSize = SystemUtils.dipToPixel(pContext, 32);
		}
		
		public void setImageSize(int nSize){
			mSize = nSize;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = new ImageView(mContext);
				convertView.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
			}
			
			Integer nRes = getItem(position);
			ImageView iv = (ImageView)convertView;

			if(nRes == 0){
				iv.setImageResource(R.drawable.emotion_del);
			}else{
				iv.setImageResource(nRes);
			}
			
			return convertView;
		}
		
	}
	/**
	 * Shows a course name and highlights it in green when its id matches the chosen course_id.
	 */
	class HoderView{
		
		private TextView course_name;
		public HoderView(View convertView){
			course_name = (TextView)convertView.findViewById(R.id.course_name);
		}
		public void setTextShow(HttpUtil_id_name modle_gradeOrCourse){
			if(course_id.equals(modle_gradeOrCourse.id)){
				course_name.setText(modle_gradeOrCourse.name);
				course_name.setBackgroundColor(0xFF00BD95);
			}else{
				course_name.setText(modle_gradeOrCourse.name);
				course_name.setBackgroundColor(Color.WHITE);
			}
		}
	}
	
	/**
	 * Inflates adapter_findgrade rows and keeps a HoderView in each row's tag for reuse.
	 */
	private class FindGradeAdapter extends SetBaseAdapter<HttpUtil_id_name>
	{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoderView holderView;
			if(convertView==null){
				convertView = LayoutInflater.from(CircleEditMoodActivity.this).inflate(R.layout.adapter_findgrade, null);
				holderView = new HoderView(convertView);
				convertView.setTag(holderView);
			}else{
				holderView = (HoderView) convertView.getTag();

			}
			HttpUtil_id_name h = getItem(position);
			holderView.setTextShow(h);
			return convertView;
		}
	}
	
	/**
	 * Passes ACTION_IMAGEMOOD on to handler, which loads the selected photos.
	 */
	private class MoodBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals(ACTION_IMAGEMOOD)){
				Log.i("info", "           接受广播                   ");
				handler.sendEmptyMessage(MSG_IMAGEMOOD);
			}
		}
		
	}
	
	public static final int MSG_IMAGEMOOD=1;
	/**
	 * Reads the chosen paths from the values of PhotoGridActivity's adapter map, in the map's
	 * iteration order, and appends them through setPic.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_IMAGEMOOD:
				ArrayList<String> paht_set = new ArrayList<String>();
				Collection<String> col= PhotoGridActivity.getAdapter().map.values();
				Iterator<String> i =col.iterator();
				int deix =0;
				while(i.hasNext()){
					String paht = i.next();
					// deix always equals the list size, so add at deix appends.
					paht_set.add(deix, paht);
					deix +=1;
				}
				setPic(paht_set,false);
				
				break;
			}
		}
		
	};
	}
