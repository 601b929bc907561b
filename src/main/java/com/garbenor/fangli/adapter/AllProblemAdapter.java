/*
 * Binds a list of ProblemItem records to rows of the adapter_problem layout. getView reuses
 * recycled rows through a ViewHolder kept as the row tag. It then fills the content, voice view,
 * time, subject label, thumbnail and is-known icon through the private helpers. Each optional view
 * is set both visible and hidden in its own branch, so a recycled row never keeps another item's
 * state. The items live in the inherited mListObject, and replaceAll swaps out its whole contents.
 */
package com.garbenor.fangli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.modle.PicUrl;
import com.garbenor.fangli.modle.ProblemItem;
import com.garbenor.fangli.view.EXTextView;
import com.garbenor.fangli.view.VoiceView;
import com.garbenor.fanglijy.R;

import java.util.Collection;
import java.util.List;

public class AllProblemAdapter extends SetBaseAdapter<ProblemItem>{
	private Context context;
	/**
	 * Placeholder drawable passed to setBitmapEx while a thumbnail loads or when it has none.
	 */
	final int defaultResId = R.drawable.default_pic_126;
	public AllProblemAdapter(Context context) {
		super();
		this.context=context;
	}
	/**
	 * The list is cleared before copying, so a null collection leaves the adapter empty rather
	 * than unchanged.
	 */
	public void replaceAll(Collection<ProblemItem> collection) {
		mListObject.clear();
		if (collection != null) {
			mListObject.addAll(collection);
		}
	}
	/**
	 * Gives a 1-based position found through the item's equals. An absent item yields 0, because
	 * indexOf returns -1.
	 */
	public int getIndex(ProblemItem question){
		return mListObject.indexOf(question)+1;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_problem,null);
			holder.subject = (EXTextView)convertView.findViewById(R.id.subject);
			holder.time = (TextView)convertView.findViewById(R.id.problem_time);
			holder.info = (TextView)convertView.findViewById(R.id.problem_info);
			holder.picNo = (TextView)convertView.findViewById(R.id.problem_picSum);
			holder.isKnow=(ImageView)convertView.findViewById(R.id.problem_classify);
			holder.i1 = (ImageView) convertView.findViewById(R.id.problem_img1);
			holder.audioView=(VoiceView)convertView.findViewById(R.id.voiceview);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		ProblemItem iteminfo = (ProblemItem)getItem(position);
		// Content that is null, empty or the literal text "null" hides the info view. Any other
		// content is parsed for expressions and shown.
		if(iteminfo.getContent()!=null && !iteminfo.getContent().equals("") && !iteminfo.getContent().equals("null")){
			FLUtils.expressionParse(holder.info,iteminfo.getContent());
			holder.info.setVisibility(View.VISIBLE);
		}else{
			holder.info.setVisibility(View.GONE);
		}
		String audioUrl = iteminfo.getAudio();
		holder.audioView.initData(audioUrl ,iteminfo.getAudioTime(),false,holder.audioView);
		holder.time.setText(formatDate(iteminfo.getTime(), "MM-dd HH:mm"));
		setSubStyle(holder, iteminfo);
		loadThumbImage(holder, iteminfo.getPiclist());
		setIsKnow(holder.isKnow,iteminfo.getIs_know());
		return convertView;
	}
	
	/**
	 * The time must be text that Long.parseLong accepts. Null or non-numeric text throws
	 * NumberFormatException while the row is being built.
	 */
	private String formatDate(String time, String fm) {
		String res = FLUtils.formatDate(Long.parseLong(time), fm);
		return res;
	}
	/**
	 * Only the exact string "1" selects the known icon and any other value selects the unknown
	 * one. A null value throws, because equals is called on it.
	 */
	private void setIsKnow(ImageView img,String isKnow){
		if(isKnow.equals("1")){
			img.setImageResource(R.drawable.study_icon_know);
		}else{
			img.setImageResource(R.drawable.study_icon_no_know);
		}
	}
	private void setSubStyle(ViewHolder holder, ProblemItem info){
		holder.subject.setText(info.getCourse());
		FLUtils.setTextBackground(holder.subject, info.getColor());
	}
	/**
	 * Only the first picture's thumbnail is loaded, while the count text uses the full size: three
	 * pictures give picSum formatted with 3. The list must not be null.
	 */
	private void loadThumbImage(ViewHolder holder, List<PicUrl> list) {
		if (list.size() > 0) { 
			XApplication.setBitmapEx(holder.i1 ,list.get(0).getThumbUrl(),defaultResId);
			holder.i1.setVisibility(View.VISIBLE);
			holder.picNo.setVisibility(View.VISIBLE);
			holder.picNo.setText(context.getString(R.string.picSum, list.size()));
		} else {
			holder.i1.setVisibility(View.GONE);
			holder.picNo.setVisibility(View.GONE);
		}
	}
	
	private class ViewHolder {
		EXTextView subject;
		TextView  time;
		TextView info;
		TextView picNo;
		ImageView isKnow;
		ImageView i1;
		VoiceView audioView;
	}
}
