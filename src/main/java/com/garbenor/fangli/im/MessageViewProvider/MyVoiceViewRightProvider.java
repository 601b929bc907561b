/*
 * Gives the right-side voice row the same extra tip image as the left-side provider, created,
 * bound and refreshed through the same three hooks on top of VoiceViewRightProvider's own
 * behaviour.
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
import com.garbenor.im.ui.messageviewprovider.VoiceViewRightProvider;

public class MyVoiceViewRightProvider extends VoiceViewRightProvider{

	public MyVoiceViewRightProvider(Context context, IMMessageViewProvider.OnViewClickListener viewClickListener) {
		super(context, viewClickListener);
	}
	@Override
    protected void onUpdateView(CommonViewProvider.CommonViewHolder viewHolder, XMessage xm) {
    	super.onUpdateView(viewHolder, xm);
    	// The cast works because onCreateViewHolder returns MyTextViewHolder; the base holder type
    	// alone has no mtip field.
    	MyTextViewHolder holder = (MyTextViewHolder)viewHolder;
    	// Picks whose id drives the tip: the local user when the message is the device user's own,
    	// otherwise the message's user id.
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
        // Runs after the base binding; findViewById returns null when the row layout has no
        // R.id.tip view, and that null is what onUpdateView later passes to setTip.
        holder.mtip = (ImageView) view.findViewById(R.id.tip);
    }

    protected static class MyTextViewHolder extends VoiceViewLeftProvider.VoiceViewHolder {
        public ImageView mtip;
        
    }

}
