/*
 * Binds WorkItem records to rows of the adapter_workitem layout, recycling rows through a tagged
 * ViewHolder. Besides the content, voice view, subject label, thumbnail and is-known icon, each
 * row shows the grade and the commenting teacher with a prefixed comment time. It also shows a
 * comment count whose block is hidden when the count is zero, and a red marker when has_new reads
 * as 1. Optional views are reset in both branches so recycled rows don't keep earlier values.
 * replaceAll replaces the contents of the inherited mListObject.
 */
package com.garbenor.fangli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.modle.PicUrl;
import com.garbenor.fangli.modle.ProblemItem;
import com.garbenor.fangli.modle.WorkItem;
import com.garbenor.fangli.view.EXTextView;
import com.garbenor.fangli.view.VoiceView;
import com.garbenor.fanglijy.R;

import java.util.Collection;
import java.util.List;

public class AllWorkAdapter extends SetBaseAdapter<WorkItem>{
	final int defaultResId = R.drawable.default_pic_126;
	private Context context;
	public AllWorkAdapter(Context context) {
		super();
		this.context=context;
	}
	/**
	 * The list is cleared first, so a null collection leaves the adapter empty.
	 */
	public void replaceAll(Collection<WorkItem> collection) {
		mListObject.clear();
		if (collection != null) {
			mListObject.addAll(collection);
		}
	}
	/**
	 * Returns indexOf plus one, matched through equals, so an object not in the list yields 0.
	 */
	public int getIndex(ProblemItem question){
		return mListObject.indexOf(question)+1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_workitem,null);
			holder.relativelayout=(RelativeLayout)convertView.findViewById(R.id.relativelayout);
			holder.title=(TextView)convertView.findViewById(R.id.work_title);
			holder.info = (TextView)convertView.findViewById(R.id.work_info);
			holder.time = (TextView)convertView.findViewById(R.id.work_time);
			holder.issue=(TextView)convertView.findViewById(R.id.student_issue);
			holder.picNo = (TextView)convertView.findViewById(R.id.work_picSum);
			holder.iv_work=(ImageView)convertView.findViewById(R.id.iv_work);
			holder.isKnow=(ImageView)convertView.findViewById(R.id.work_isknow);
			holder.i1 = (ImageView) convertView.findViewById(R.id.work_img1);
			holder.iv_red =(ImageView) convertView.findViewById(R.id.iv_red);
			holder.comSum=(TextView)convertView.findViewById(R.id.work_cmmentsum);
			holder.teacher=(TextView)convertView.findViewById(R.id.work_teacher);
			holder.grade=(TextView)convertView.findViewById(R.id.grade_work);
			holder.subject = (EXTextView)convertView.findViewById(R.id.subject);
			holder.voiceView=(VoiceView)convertView.findViewById(R.id.voiceview);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		WorkItem iteminfo = (WorkItem)getItem(position);
		FLUtils.expressionParse(holder.title, iteminfo.getTitle());
		// Content that is null, empty or the literal text "null" counts as missing. The voice view
		// is initialised in both branches. The else branch clears the issue text so that a reused
		// row doesn't show the previous item's question.
		if(iteminfo.getContent()!=null && !iteminfo.getContent().equals("") && !iteminfo.getContent().equals("null")){
			FLUtils.expressionParse(holder.issue, iteminfo.getContent());
			holder.voiceView.initData(iteminfo.getAudio() ,iteminfo.getAudioTime(),false,holder.voiceView);
			holder.info.setVisibility(View.VISIBLE);
		}else{
			holder.info.setVisibility(View.GONE);
			FLUtils.expressionParse(holder.issue, "");
			holder.voiceView.initData(iteminfo.getAudio() ,iteminfo.getAudioTime(),false,holder.voiceView);
		}
		// A null time is replaced by a single space. A non-null value must be numeric, or
		// Long.parseLong throws for the whole row.
		if(iteminfo.getTime()!=null)
			setTime(holder.title, Long.parseLong(iteminfo.getTime()),false);
		else
			holder.title.setText(" ");
		setGrade(holder, iteminfo);
		setSubStyle(holder, iteminfo);
		loadThumbImage(holder, iteminfo.getPiclist());
		setIsKnow(holder.isKnow,iteminfo.getIs_know());
		// The teacher name and comment time are set only when the name is not the literal text
		// "null", and cleared otherwise. The name must be non-null, and comm_time must parse as a long.
		if(!iteminfo.getComName().equals("null")){
			holder.teacher.setText(iteminfo.getComName());
			setTime(holder.time, Long.parseLong(iteminfo.getComm_time()),true);
		}else{
			holder.teacher.setText("");
			holder.time.setText("");
		}
		// comSum is made visible on every bind, while a zero count hides relativelayout and
		// iv_work instead. In that case comSum's text is not rewritten.
		holder.comSum.setVisibility(View.VISIBLE);
		if(iteminfo.getComSum()==0)
		{
			holder.relativelayout.setVisibility(View.GONE);
			holder.iv_work.setVisibility(View.GONE);
		}else{
			holder.relativelayout.setVisibility(View.VISIBLE);
			holder.iv_work.setVisibility(View.VISIBLE);
			holder.comSum.setText(new StringBuilder(String.valueOf(iteminfo.getComSum())).toString());
		}
		// String.valueOf turns the flag into text whatever type getHas_new returns. Only text
		// exactly equal to 1 shows iv_red, and a null reference becomes "null" instead of
		// throwing.
		if("1".equals(String.valueOf(iteminfo.getHas_new())))
		{
			holder.iv_red.setVisibility(View.VISIBLE);
		}else{
			holder.iv_red.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * With showStr true, the "MM-dd HH:mm" text is inserted into the reComat format string. With
	 * false, the bare formatted time is set.
	 */
	private void setTime(TextView t,long time,boolean showStr){
		if(showStr)
			t.setText(context.getString(R.string.reComat, FLUtils.formatDate(time, "MM-dd HH:mm")));
		else
			t.setText(FLUtils.formatDate(time, "MM-dd HH:mm"));
		
	}
	/**
	 * Only "1" selects the known icon and every other value selects the unknown one. A null value
	 * throws.
	 */
	private void setIsKnow(ImageView img,String isKnow){
		if(isKnow.equals("1")){
			img.setImageResource(R.drawable.study_icon_know);
		}else{
			img.setImageResource(R.drawable.study_icon_no_know);
		}
	}
	private void setSubStyle(ViewHolder holder, WorkItem info){
		holder.subject.setText(info.getCourse());
		FLUtils.setTextBackground(holder.subject, info.getColor());
	}
	private void setGrade(ViewHolder holder, WorkItem grade){
		holder.grade.setText(grade.getGrade());
	}
	/**
	 * Loads only the first picture's thumbnail but shows the count of all pictures through picSum.
	 * An empty list hides both views, and a null list throws.
	 */
	private void loadThumbImage(ViewHolder holder, List<PicUrl> list) {
		if (list.size() > 0) {
			holder.picNo.setVisibility(View.VISIBLE);
			holder.i1.setVisibility(View.VISIBLE);
			holder.picNo.setText(context.getString(R.string.picSum, list.size()));
			XApplication.setBitmapEx(holder.i1 ,list.get(0).getThumbUrl(),defaultResId);
		} else {
			holder.i1.setVisibility(View.GONE);
			holder.picNo.setVisibility(View.GONE);
		}
	}
	
	private class ViewHolder {
		EXTextView subject;//标签
		TextView title;//标题
		TextView info;//内容
		TextView picNo;//照片
		TextView issue;//问题
		TextView time;//时间
		TextView grade;//年级
		TextView teacher;//老师
		TextView comSum;//评论
		RelativeLayout relativelayout;//评论布局
		ImageView iv_work;
		ImageView iv_red;
		ImageView isKnow;
		ImageView i1;
		VoiceView voiceView;
	}
}
