// Stand-in for the maker's chat framework class com.garbenor.im.ui.simpleimpl.GroupChatActivity: the group
// chat screen (extras "id" = group, "name"); follows renames of its group.
package com.garbenor.im.ui.simpleimpl;

import android.os.Bundle;

import com.garbenor.core.Event;
import com.garbenor.core.EventCode;

public class GroupChatActivity extends ChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addAndManageEventListener(EventCode.IM_ChangeGroupChatName);
	}

	@Override
	protected int getFromType() {
		return 2;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.IM_ChangeGroupChatName && event.isSuccess()
				&& mId.equals(event.getParamAtIndex(0))) {
			mName = (String) event.getParamAtIndex(1);
			mTextViewTitle.setText(mName);
		}
	}
}
