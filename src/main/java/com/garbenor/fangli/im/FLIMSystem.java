package com.garbenor.fangli.im;

import android.content.Context;
import android.content.Intent;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMSystem;
import com.garbenor.im.RecentChat;
import com.garbenor.im.RecentChatManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's part of the chat service: the blacklist runners (GetBlackMember_IM returns [0] the blocked ids
 * as a Set; CheckeIdInBlack_IM(id) succeeds only when id is blocked; AddIdToBlack_IM and
 * DeleteIdFromBlack_IM take a List of ids), the relay's pushes turned into the IMPush_* events or, for a
 * notice, into a notice row (activity type 31) of the recent chats, and the "com.fangli.NET_BROADCAST"
 * broadcast (extra "connected") when the chat connection comes or goes.
 */
public class FLIMSystem extends IMSystem {

	private Context mContext;

	@Override
	public void onInitial(Context context) {
		mContext = context;
		EventManager.OnEventRunner runner = new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				int code = event.getEventCode();
				IMKernel kernel = IMKernel.getInstance();
				if (code == FLEventCode.GetBlackMember_IM) {
					JSONArray items = kernel.request("black_list").optJSONArray("items");
					Set<String> ids = new LinkedHashSet<String>();
					for (int i = 0; items != null && i < items.length(); ++i) {
						ids.add(items.getString(i));
					}
					event.addReturnParam(ids);
					event.setSuccess(true);
				} else if (code == FLEventCode.CheckeIdInBlack_IM) {
					event.setSuccess("true".equals(kernel.request("black_check", "id", event.getParamAtIndex(0))
							.optString("black")));
				} else {
					StringBuilder ids = new StringBuilder();
					for (Object id : (List<?>) event.getParamAtIndex(0)) {
						ids.append(ids.length() > 0 ? "," : "").append(id);
					}
					kernel.request(code == FLEventCode.AddIdToBlack_IM ? "black_add" : "black_remove", "ids", ids);
					event.setSuccess(true);
				}
			}
		};
		AndroidEventManager manager = AndroidEventManager.getInstance();
		manager.registerEventRunner(FLEventCode.GetBlackMember_IM, runner);
		manager.registerEventRunner(FLEventCode.CheckeIdInBlack_IM, runner);
		manager.registerEventRunner(FLEventCode.AddIdToBlack_IM, runner);
		manager.registerEventRunner(FLEventCode.DeleteIdFromBlack_IM, runner);
	}

	@Override
	public void onConnectionChanged(boolean bConnected) {
		mContext.sendBroadcast(new Intent("com.fangli.NET_BROADCAST").putExtra("connected", bConnected));
	}

	/** Push items: "push" names the kind; a notice carries id, name, pic, content and time. */
	@Override
	public void onReceivePush(JSONObject item) {
		String push = item.optString("push");
		int code = 0;
		if ("circle_action".equals(push)) {
			code = FLEventCode.IMPush_CircleAction;
		} else if ("circle_new".equals(push)) {
			code = FLEventCode.IMPush_CircleNew;
		} else if ("work_answer".equals(push)) {
			code = FLEventCode.IMPush_WorkAnswer;
		} else if ("listen_work".equals(push)) {
			code = FLEventCode.IMPush_ListenWork;
		} else if ("new_grade".equals(push)) {
			code = FLEventCode.IMPush_NewGrade;
		} else if ("praised".equals(push)) {
			code = FLEventCode.IMPush_Praised;
		} else if ("notice".equals(push)) {
			RecentChat rc = new RecentChat(item.optString("id"), item.optString("name"), 31);
			rc.setExtraObj(item.optString("pic", null));
			rc.setContent(item.optString("content"));
			rc.setTime(item.optLong("time", System.currentTimeMillis()));
			RecentChatManager.getInstance().putRecentChat(rc, true);
		}
		if (code != 0) {
			AndroidEventManager.getInstance().pushEvent(code, item);
		}
	}
}
