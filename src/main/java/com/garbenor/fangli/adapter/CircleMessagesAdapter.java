/*
 * Shows CircleMessage notifications as rows of adapter_circlemessages. Each row has an avatar, a
 * nickname with a gender icon, either a picture thumbnail or text content, the message with
 * expressions, and a comment-style time. getView recycles rows through a ViewHolder whose
 * constructor registers the adapter as the avatar's click listener. setValue tags the avatar with
 * the bound item, so onClick can pass that item, the view id and the view to the
 * OnChildViewClickListener given at construction.
 */
package com.garbenor.fangli.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.modle.CircleMessage;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ExpressionCoding;

public class CircleMessagesAdapter extends SetBaseAdapter<CircleMessage> implements View.OnClickListener {
	
	/**
	 * Receives the adapter, the clicked view's tag, the view's id and the view itself. For the
	 * avatar, the tag is the CircleMessage bound to that row.
	 */
	public interface OnChildViewClickListener {
		void onChildViewClicked(BaseAdapter baseAdapter, Object obj, int id, View view);
	}
	
	protected Context mContext;
	private OnChildViewClickListener mOnChildViewClickListener;
	
	/**
	 * The listener may be null, in which case onClick does nothing.
	 */
	public CircleMessagesAdapter(Context context,OnChildViewClickListener listener){
		mContext = context;
		mOnChildViewClickListener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View mView = null;
		if(convertView == null){
			mView = LayoutInflater.from(mContext).inflate(R.layout.adapter_circlemessages, null);
			viewHolder = new ViewHolder(mView);
			mView.setTag(viewHolder);
		}else{
			mView = convertView;
			viewHolder = (ViewHolder) mView.getTag();
		}
		Object item = getItem(position);
		CircleMessage ci = (CircleMessage)item;
		setValue(viewHolder, ci);
		return mView;
	}
	
	public void setValue(ViewHolder viewHolder, CircleMessage item) {
		XApplication.setBitmapEx(viewHolder.avatar, item.getUpic(), R.drawable.default_user_icon);
		// The tag is reset on every bind because a recycled avatar would otherwise hand the
		// previous item to onClick.
		viewHolder.avatar.setTag(item);
		viewHolder.name.setText(item.getUnickname());
		Drawable drawable = null;
		// A gender of "2" shows the woman icon and any other non-null value the man icon. A null
		// gender removes the right-hand drawable so a recycled row loses its old icon.
		if(item.getGender()!=null){
			if("2".equals(item.getGender())){
				drawable = mContext.getResources().getDrawable(R.drawable.woman);
				viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			} else {
				drawable = mContext.getResources().getDrawable(R.drawable.man);
				viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			}
		} else {
			viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		
		if(!TextUtils.isEmpty(item.getPic())){
			viewHolder.thumbpic.setVisibility(View.VISIBLE);
			XApplication.setBitmapEx(viewHolder.thumbpic, item.getPic(),R.drawable.chat_img);
		}else{
			viewHolder.thumbpic.setVisibility(View.GONE);
		}
		
		// Text content is shown only when there is no picture and the content is non-empty. A
		// message with both a picture and text shows just the picture.
		if(TextUtils.isEmpty(item.getPic()) && !TextUtils.isEmpty(item.getContent())){
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(item.getContent());
		}else{
			viewHolder.content.setVisibility(View.GONE);
		}
		
		// A null or empty info falls back to a fixed Chinese caption saying a picture was sent as
		// the reply.
		if(!TextUtils.isEmpty(item.getInfo())){
			viewHolder.msg.setText(ExpressionCoding.spanMessage(mContext, item.getInfo(), 0.6f, 0));
		}else{
			viewHolder.msg.setText("回复了图片");
		}
		viewHolder.time.setText(FLUtils.getCommentTime(item.getTime()));
		
	}
	
	
	public class ViewHolder{
		protected CircleImageView avatar;
		protected ImageView role;
		protected TextView name;
		protected TextView msg;
		protected TextView time;
		protected TextView content;//圈子消息内容
		protected ImageView thumbpic;//消息图片

		
		public ViewHolder(View view) {
			avatar = (CircleImageView)view.findViewById(R.id.avatar);
			role= (ImageView)view.findViewById(R.id.role);
			name = (TextView)view.findViewById(R.id.name);
			msg = (TextView)view.findViewById(R.id.msg);
			time = (TextView)view.findViewById(R.id.time);
			content = (TextView)view.findViewById(R.id.content);
			thumbpic = (ImageView)view.findViewById(R.id.thumbpic);
			// All rows share the adapter as one listener, and the view's tag tells the items
			// apart.
			avatar.setOnClickListener(CircleMessagesAdapter.this);
		}
	}

	@Override
	public void onClick(View v) {
		if(mOnChildViewClickListener!=null){
			mOnChildViewClickListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}
}
