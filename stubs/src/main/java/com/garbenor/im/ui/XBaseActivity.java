// Stand-in for the maker's chat framework class com.garbenor.im.ui.XBaseActivity: the activity base of the
// chat framework; adds the default answer to a refused friend request.
package com.garbenor.im.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.fanglijy.R;

import org.jivesoftware.smack.XMPPException;

public class XBaseActivity extends BaseActivity {

	/**
	 * For a failed EventCode.IM_AddFriendApply: 405 (the user takes no friends) is told; 407 (the user
	 * wants a verification text) asks for it and sends it with IM_AddFriendVerify; anything else shows
	 * the failure.
	 */
	public void handleAddFriendApplyEvent(final Event event, Context context) {
		Exception e = event.getFailException();
		int code = e instanceof XMPPException && ((XMPPException) e).getXMPPError() != null
				? ((XMPPException) e).getXMPPError().getCode() : 0;
		if (code == 405) {
			mToastManager.show(R.string.im_toast_friend_forbid);
		} else if (code == 407) {
			final EditText editText = new EditText(context);
			new AlertDialog.Builder(context).setTitle(R.string.im_friend_verify_title)
				.setMessage(R.string.im_friend_verify_message).setView(editText)
				.setPositiveButton(R.string.im_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pushEvent(EventCode.IM_AddFriendVerify, event.getParamAtIndex(0), editText.getText().toString());
					}
				})
				.setNegativeButton(R.string.im_cancel, null).show();
		} else {
			mToastManager.show(event.getFailMessage() == null ? getString(R.string.im_toast_fail) : event.getFailMessage());
		}
	}
}
