/*
 * Adds a sender tip image to the library's left-side voice message row. A subclass holder carries
 * the extra ImageView: onCreateViewHolder creates it, onSetViewHolder finds it in the row after
 * the base binding, and onUpdateView refreshes it through FLVCardProvider after the base update.
 */
package com.garbenor.fangli.im.MessageViewProvider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.im.ui.messageviewprovider.VoiceViewLeftProvider;

public class MyVoiceViewLeftProvider extends VoiceViewLeftProvider{

	public MyVoiceViewLeftProvider(Context context, IMMessageViewProvider.OnViewClickListener viewClickListener) {
		super(context, viewClickListener);
		
	}
	@Override
    protected void onUpdateView(CommonViewProvider.CommonViewHolder viewHolder, XMessage xm) {
    	super.onUpdateView(viewHolder, xm);
    	
    	// The cast holds only for holders made by onCreateViewHolder below; a holder of any other
    	// type would throw ClassCastException here.
    	MyTextViewHolder holder = (MyTextViewHolder)viewHolder;
    	// Own messages take the tip from the local user, and other messages take it from the
    	// sender id carried by the message.
    	if(xm.isFromSelf()){
    		FLVCardProvider.getInstance_2().setTip(holder.mtip,
        			IMKernel.getLocalUser());
    	}else{
    		FLVCardProvider.getInstance_2().setTip(holder.mtip,
        			xm.getUserId());
    	}
    }

    @Override
    protected CommonViewProvider.CommonViewHolder onCreateViewHolder() {
        return new MyTextViewHolder();
    }

    @Override
    protected void onSetViewHolder(View view, CommonViewProvider.CommonViewHolder viewHolder,
            XMessage xm) {
    	super.onSetViewHolder(view, viewHolder, xm);
        MyTextViewHolder holder = (MyTextViewHolder)viewHolder;
        holder.mtip = (ImageView) view.findViewById(R.id.tip);
    }

    protected static class MyTextViewHolder extends VoiceViewLeftProvider.VoiceViewHolder {
        public ImageView mtip;
        
    }

}
