// Stand-in for the maker's chat framework class com.garbenor.im.VCardProvider: users' names and avatars,
// loaded with EventCode.IM_LoadVCard (param 0 the user id, return 0 the app's user object) and bound to views
// when they arrive. The app's module (registered under this class's name) says how to read its objects.
package com.garbenor.im;

import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.fanglijy.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class VCardProvider implements EventManager.OnEventListener {

	private static final VCardProvider sDefault = new VCardProvider();

	private final Map<String, Object> mVCards = new HashMap<String, Object>();
	private final Set<String> mLoading = new HashSet<String>();
	/** Views waiting for a vCard: the user id (and the default name). */
	private final WeakHashMap<TextView, String[]> mNameViews = new WeakHashMap<TextView, String[]>();
	private final WeakHashMap<ImageView, String> mAvatarViews = new WeakHashMap<ImageView, String>();

	public static VCardProvider getInstance() {
		Object o = IMKernel.getInstance().getModule(VCardProvider.class.getName());
		return o == null ? sDefault : (VCardProvider) o;
	}

	public void setName(TextView tv, String id) {
		setName(tv, id, null);
	}

	/** The user's name, defaultName until the vCard is there; a null id only stops a pending bind of tv. */
	public void setName(TextView tv, String id, String defaultName) {
		if (id == null) {
			mNameViews.remove(tv);
			return;
		}
		Object vcard = getVCard(id);
		String name = vcard == null ? null : onGetName(vcard);
		tv.setText(name == null ? defaultName : name);
		if (vcard == null) {
			mNameViews.put(tv, new String[]{id, defaultName});
			requestVCard(id);
		} else {
			mNameViews.remove(tv);
		}
	}

	/** The user's avatar, a default picture until the vCard is there; a null id only stops a pending bind of iv. */
	public void setAvatar(ImageView iv, String id) {
		if (id == null) {
			mAvatarViews.remove(iv);
			return;
		}
		Object vcard = getVCard(id);
		XApplication.setBitmapEx(iv, vcard == null ? null : onGetAvatarUrl(vcard), R.drawable.im_default_avatar);
		if (vcard == null) {
			mAvatarViews.put(iv, id);
			requestVCard(id);
		} else {
			mAvatarViews.remove(iv);
		}
	}

	protected synchronized Object getVCard(String id) {
		return mVCards.get(id);
	}

	protected synchronized void putVCard(String id, Object vcard) {
		mVCards.put(id, vcard);
	}

	/** Starts loading the vCard unless it is loading already. */
	protected void requestVCard(String id) {
		synchronized (this) {
			if (!mLoading.add(id)) {
				return;
			}
		}
		AndroidEventManager.getInstance().pushEventEx(EventCode.IM_LoadVCard, this, id);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if (event.getEventCode() != EventCode.IM_LoadVCard) {
			return;
		}
		String id = (String) event.getParamAtIndex(0);
		synchronized (this) {
			mLoading.remove(id);
		}
		Object vcard = event.isSuccess() ? event.getReturnParamAtIndex(0) : null;
		if (vcard != null) {
			putVCard(id, vcard);
			for (Map.Entry<TextView, String[]> e : new HashMap<TextView, String[]>(mNameViews).entrySet()) {
				if (id.equals(e.getValue()[0])) {
					setName(e.getKey(), id, e.getValue()[1]);
				}
			}
			for (Map.Entry<ImageView, String> e : new HashMap<ImageView, String>(mAvatarViews).entrySet()) {
				if (id.equals(e.getValue())) {
					setAvatar(e.getKey(), id);
				}
			}
		}
		onVCardLoaded(id, vcard != null);
	}

	/** Hook: a load has ended (on the main thread). */
	protected void onVCardLoaded(String id, boolean bSuccess) {
	}

	/** Hook: the name in the app's vCard object. */
	protected String onGetName(Object vcard) {
		return null;
	}

	/** Hook: the avatar URL in the app's vCard object. */
	protected String onGetAvatarUrl(Object vcard) {
		return null;
	}
}
