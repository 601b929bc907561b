/*
 * Binds CircleReview comments to adapter_circlereview rows. Each row shows an avatar, a nickname
 * with a gender icon, a line joining school grade, relative time and province, an optional first
 * picture, and the comment text with expressions. A review that replies to another user gets a
 * prefix and the target's name, and a span colours that name. The ViewHolder caches views and also
 * does the binding. Its constructor makes the adapter the click listener of the avatar and the
 * picture, and setValue tags both with the review so onClick can hand it to the
 * OnChildViewClickListener.
 */
package com.garbenor.fangli.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.modle.CircleReview;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ExpressionCoding;

public class CircleReviewAdapter extends SetBaseAdapter<CircleReview> implements View.OnClickListener {

	/**
	 * Receives the adapter, the clicked view's tag (the bound CircleReview for the avatar or
	 * picture), the view id and the view.
	 */
	public interface OnChildViewClickListener {
		void onChildViewClicked(BaseAdapter baseAdapter, Object obj, int id, View view);
	}
	
	protected Context mContext;
	private OnChildViewClickListener mOnChildViewClickListener;
	
	public CircleReviewAdapter(Context context, OnChildViewClickListener listener) {
		mContext = context;
		mOnChildViewClickListener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_circlereview, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CircleReview circleReview = (CircleReview) getItem(position);
		holder.setValue(circleReview);
		return convertView;
	}
	
	public class ViewHolder {
		protected CircleImageView avatarImageView;
		protected ImageView roleImageView;
		protected TextView nameTextView;
		protected TextView timeTextView;
		protected TextView infoTextView;
		protected ImageView image;
		/**
		 * Holds the first picture's thumbnail URL from the latest bind and is read only within
		 * setValue.
		 */
		private String pohot;
		
		public ViewHolder(View view) {
			avatarImageView = (CircleImageView) view.findViewById(R.id.ivAvatar);
			roleImageView = (ImageView) view.findViewById(R.id.ivRole);
			nameTextView = (TextView) view.findViewById(R.id.tvName);
			timeTextView = (TextView) view.findViewById(R.id.tvTime);
			infoTextView = (TextView) view.findViewById(R.id.tvInfo);
			image = (ImageView) view.findViewById(R.id.image);
			avatarImageView.setOnClickListener(CircleReviewAdapter.this);
			image.setOnClickListener(CircleReviewAdapter.this);
		}
		
		public void setValue(CircleReview circleReview){
			XApplication.setBitmapEx(avatarImageView, circleReview.getUpic(), R.drawable.default_user_icon);
			avatarImageView.setTag(circleReview);
			// The role icon is hidden on every bind.
			roleImageView.setVisibility(View.GONE);
			nameTextView.setText(circleReview.getNicname());
			// A gender of "2" picks the woman icon and other non-null values the man icon. A null
			// gender clears the drawable left by a recycled row.
			if(circleReview.getGender()!=null){
				if("2".equals(circleReview.getGender())){
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.woman);
					nameTextView.setCompoundDrawablesWithIntrinsicBounds(null,  null, drawable, null);
				}else {
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.man);
					nameTextView.setCompoundDrawablesWithIntrinsicBounds(null,  null, drawable, null);
				}
			}else {
				nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			// If the time is not numeric, Long.valueOf throws and the catch shows the raw time
			// string in place of the combined line. Any other exception raised while building the
			// line falls back the same way.
			try {
				timeTextView.setText(circleReview.getSchool_grade()+"  "+FLUtils.getTimeShow(Long.valueOf(circleReview.getTime()), false)+"  来自"+circleReview.getProvince_abbr());
			} catch (Exception e) {
				timeTextView.setText(circleReview.getTime());
			}
			// Only the first picture of pic_items is displayed, and its thumb value must be
			// non-null because toString is called on it.
			if(circleReview.getPic_items()!=null && circleReview.getPic_items().size()>0){
				pohot = circleReview.getPic_items().get(0).getThumb_pic().toString();
				image.setVisibility(View.VISIBLE);
				XApplication.setBitmapEx(image, pohot, R.drawable.default_user_icon);
				image.setTag(circleReview);
			}else{
				image.setVisibility(View.GONE);
			}
			
			// A review without reply_user_id shows its info directly. Otherwise the text starts
			// with the reply prefix and the target name. A usable info (non-null, non-empty, not
			// "null") is appended after a colon. A picture with no usable info appends the fixed
			// picture caption instead. With neither, only the prefix and the name remain.
			if (TextUtils.isEmpty(circleReview.getReply_user_id())) {
				infoTextView.setText(ExpressionCoding.spanMessage(mContext, circleReview.getInfo(), 0.6f, 0));

			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("回复 ");
				sb.append(circleReview.getReply_user_name());
				if(circleReview.getPic_items()!=null && circleReview.getPic_items().size()>0){
					if(circleReview.getInfo()!=null && !circleReview.getInfo().equals("null") && !TextUtils.isEmpty(circleReview.getInfo()) ){
						sb.append(":");
						sb.append(circleReview.getInfo());
					}else{
						sb.append(": 回复了图片");
					}
				}else
				if(circleReview.getInfo()==null || circleReview.getInfo().equals("null") || TextUtils.isEmpty(circleReview.getInfo())){
				}else{
					sb.append(":");
					sb.append(circleReview.getInfo());
				}
				SpannableStringBuilder ssb = ExpressionCoding.spanMessage(mContext, sb.toString(), 0.6f, 0);
				// The prefix "回复 " is three characters long, so the name starts at index 3. For a
				// name "Li" the coloured range is 3 to 5. This relies on spanMessage keeping those
				// characters at the same positions, and reply_user_name must be non-null for
				// length().
				ssb.setSpan(new ForegroundColorSpan(Color.rgb(88, 110, 168)), 3,
						3+circleReview.getReply_user_name().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				infoTextView.setText(ssb);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// A null listener means clicks are ignored.
		if(mOnChildViewClickListener!=null){
			mOnChildViewClickListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}
}
