package com.garbenor.fangli;

import android.widget.ImageView;

import com.garbenor.fangli.modle.User;
import com.garbenor.fanglijy.R;
import com.garbenor.im.VCardProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's vCards: User objects loaded with IM_LoadVCard (the user data request) or handed in with
 * UpdataUser. Names are nicknames, avatars the thumbnails, and the tip is the role badge (1 student,
 * 2 parent, otherwise teacher, as on the profile screen).
 */
public class FLVCardProvider extends VCardProvider {

	/** Hears that a user's data have been loaded. */
	public interface OnLoadUserInfoOverLinstener {
		void LoadUserInfoOverCallBack(String id);
	}

	/** Listeners by user id; Boolean.TRUE ones are told of failed loads too. */
	private final Map<String, Map<OnLoadUserInfoOverLinstener, Boolean>> mListeners = new HashMap<String, Map<OnLoadUserInfoOverLinstener, Boolean>>();
	private final WeakHashMap<ImageView, String> mTipViews = new WeakHashMap<ImageView, String>();

	/** The registered provider (IMKernel module of VCardProvider). */
	public static FLVCardProvider getInstance_2() {
		return (FLVCardProvider) VCardProvider.getInstance();
	}

	/** The same as getInstance_2. */
	public static FLVCardProvider getInstance() {
		return getInstance_2();
	}

	/**
	 * The user held now, or null. bLoad loads the user again anyway and tells l when the load ends,
	 * whatever its result; without bLoad a user not held yet is loaded and l is told once it is there.
	 */
	public User loadUserInfo(String id, boolean bLoad, OnLoadUserInfoOverLinstener l) {
		User user = (User) getVCard(id);
		if (bLoad || (user == null && l != null)) {
			if (l != null) {
				Map<OnLoadUserInfoOverLinstener, Boolean> ls = mListeners.get(id);
				if (ls == null) {
					ls = new HashMap<OnLoadUserInfoOverLinstener, Boolean>();
					mListeners.put(id, ls);
				}
				ls.put(l, bLoad);
			}
			requestVCard(id);
		}
		return user;
	}

	public void UpdataUser(User user) {
		putVCard(user.getId(), user);
	}

	/** bReload loads the user's data again first. */
	public void setAvatar(ImageView iv, String id, boolean bReload) {
		if (bReload && id != null) {
			requestVCard(id);
		}
		setAvatar(iv, id);
	}

	/** The user's role badge; nothing for a null id. */
	public void setTip(ImageView iv, String id) {
		User user = id == null ? null : (User) getVCard(id);
		if (user == null) {
			iv.setImageDrawable(null);
			if (id != null) {
				mTipViews.put(iv, id);
				requestVCard(id);
			}
			return;
		}
		mTipViews.remove(iv);
		iv.setImageResource("1".equals(user.getRole()) ? R.drawable.talk_icon_studente
				: "2".equals(user.getRole()) ? R.drawable.talk_icon_parente : R.drawable.talk_icon_teathere);
	}

	@Override
	protected void onVCardLoaded(String id, boolean bSuccess) {
		if (bSuccess) {
			for (Map.Entry<ImageView, String> e : new HashMap<ImageView, String>(mTipViews).entrySet()) {
				if (id.equals(e.getValue())) {
					setTip(e.getKey(), id);
				}
			}
		}
		Map<OnLoadUserInfoOverLinstener, Boolean> ls = mListeners.remove(id);
		if (ls != null) {
			List<OnLoadUserInfoOverLinstener> told = new ArrayList<OnLoadUserInfoOverLinstener>();
			for (Map.Entry<OnLoadUserInfoOverLinstener, Boolean> e : ls.entrySet()) {
				if (bSuccess || e.getValue()) {
					told.add(e.getKey());
				}
			}
			for (OnLoadUserInfoOverLinstener l : told) {
				l.LoadUserInfoOverCallBack(id);
			}
		}
	}

	@Override
	protected String onGetName(Object vcard) {
		User user = (User) vcard;
		return user.getNickName() != null && user.getNickName().length() > 0 ? user.getNickName() : user.getName();
	}

	@Override
	protected String onGetAvatarUrl(Object vcard) {
		User user = (User) vcard;
		return user.getAvatar_thumb() != null && user.getAvatar_thumb().length() > 0 ? user.getAvatar_thumb()
				: user.getAvatar();
	}
}
