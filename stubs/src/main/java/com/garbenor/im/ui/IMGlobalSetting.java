// Stand-in for the maker's chat framework class com.garbenor.im.ui.IMGlobalSetting: the app's chat settings.
package com.garbenor.im.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.garbenor.im.MessageFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMGlobalSetting {

	/** A panel of the chat edit view that puts emoticons into its text field. */
	public interface ExpressionProvider {
		View createView(Context context, EditText editText);
	}

	/** Tapping a failed message asks before sending it again (else it is sent again at once). */
	public static boolean msgReSendDialog;
	/** ExpressionProvider classes (no-argument constructors), one panel each. */
	public static List<Class<?>> editViewExpProviders = new ArrayList<Class<?>>();
	/** Edit view button id to the plugin it sends. */
	public static Map<Integer, SendPlugin> mapEditViewBtnIdToSendPlugin = new HashMap<Integer, SendPlugin>();
	/** Whether the framework's own picture view has a title. */
	public static boolean viewPictureActivityShowTitle;
	public static MessageFactory msgFactory = new MessageFactory();
}
