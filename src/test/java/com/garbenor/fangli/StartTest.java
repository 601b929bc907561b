/*
 * Runs StartActivity under Robolectric and follows where it leads. It covers the start picture
 * fetched from the server, the guide on a first start, and the move to LoginActivity, or to
 * MainActivity when a chat login is stored. It also covers a back press during the splash and the
 * update offer and download. The SettingUtil flag isfirststartapp decides between guide and direct
 * move, so later-start tests set it false first. Each test prints what it reached.
 */
package com.garbenor.fangli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.fangli.activity.LoginActivity;
import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.StartActivity;
import com.garbenor.fangli.view.DownloadDialog;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.standin.StandInRule;
import com.garbenor.standin.Store;
import com.google.gson.JsonObject;
import com.melrolin.xuexibang.util.SettingUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The app's start (StartActivity), as `mvn -q test -Dtest=StartTest` shows it: each test prints where it gets. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	/** Launches StartActivity and lets its start picture load and its two chained 1500 ms delays pass. */
	private StartActivity start() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		standIn.waitIdle();
		// 3100 ms covers the two 1500 ms delays, 3000 ms, with 100 ms to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		return start;
	}

	private static String shows(Activity a) {
		// The activity's simple class name followed by its title in brackets.
		return a.getClass().getSimpleName() + " (" + a.getTitle() + ")";
	}

	@Test
	public void firstStartShowsPictureAndGuideThenOpensLogin() {
		StartActivity start = start();
		// the stand-in's startup.png (seed colour ff9933), not the placeholder strat_page
		Bitmap pic = ((BitmapDrawable) start.findViewById(R.id.frame_layout).getBackground()).getBitmap();
		// The pixel is read as ARGB, fully opaque ff followed by ff9933.
		assertEquals(0xffff9933, pic.getPixel(1, 1));
		assertEquals(View.VISIBLE, start.findViewById(R.id.start_scrollView).getVisibility());
		// A first start waits on the guide and starts nothing by itself.
		assertNull(shadowOf(start).peekNextStartedActivity());
		System.out.println("first start: StartActivity shows the start picture from HTTP_GetBeginImg ("
				+ Integer.toHexString(pic.getPixel(1, 1)) + ") and the guide: "
				+ ((TextView) start.findViewById(R.id.start_guide)).getText());
		start.findViewById(R.id.start_page_bt).performClick();
		Activity login = standIn.open(start);
		assertTrue(login instanceof LoginActivity);
		// Leaving through the guide button clears the first-start flag.
		assertFalse(SettingUtil.getSetting_Boo(start, "isfirststartapp", true));
		System.out.println("guide button -> " + shows(login) + ", update offered: "
				+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void laterStartOpensLoginOrWithStoredLoginMain() throws Exception {
		SettingUtil.setSetting_Boo(RuntimeEnvironment.getApplication(), "isfirststartapp", false);
		StartActivity start = start();
		assertEquals(View.GONE, start.findViewById(R.id.start_scrollView).getVisibility());
		// A later start hides the guide and finishes on its own.
		assertTrue(start.isFinishing());
		Activity login = standIn.open(start);
		assertTrue(login instanceof LoginActivity);
		System.out.println("later start, no stored login: StartActivity -> " + shows(login));

		// a login stores the chat login; the next run of the app (FLApplication.onCreate: imStart) logs in again
		((EditText) login.findViewById(R.id.uid_et)).setText("13800000002");
		((EditText) login.findViewById(R.id.pwd_et)).setText("123456");
		login.findViewById(R.id.login_bt).performClick();
		standIn.waitIdle();
		assertTrue(standIn.open(login) instanceof MainActivity);
		// Kept so the next start can be shown to offer a new dialog.
		AlertDialog loginUpdate = ShadowAlertDialog.getLatestAlertDialog();
		IMKernel.getInstance().logout();
		FLApplication.setUserID(null);
		// Logs chat out and clears userID, then imStart logs in again from the stored chat login,
		// as FLApplication.onCreate does in a new run.
		FLApplication.imStart();
		start = start();
		Activity main = standIn.open(start);
		assertTrue(main instanceof MainActivity);
		assertTrue(IMKernel.getInstance().waitIdle(5000));
		assertTrue(IMKernel.getInstance().isConnected());
		assertEquals("10002", IMKernel.getLocalUser());
		// The new start offered its own update dialog.
		assertNotSame(loginUpdate, ShadowAlertDialog.getLatestAlertDialog());
		System.out.println("later start, stored login: StartActivity -> " + shows(main) + ", chat user "
				+ IMKernel.getLocalUser() + " connected, update offered: "
				+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void backDuringSplashOpensNothing() {
		SettingUtil.setSetting_Boo(RuntimeEnvironment.getApplication(), "isfirststartapp", false);
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		standIn.waitIdle();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		// Back and destroy before the delays fire leave no started activity.
		assertNull(shadowOf(c.get()).peekNextStartedActivity());
		System.out.println("back during the start picture: StartActivity opens nothing");
	}

	@Test
	public void updateOfferedWhenNewerAndDownloaded() throws Exception {
		SettingUtil.setSetting_Boo(RuntimeEnvironment.getApplication(), "isfirststartapp", false);
		JsonObject version = standIn.server().store.value("version").getAsJsonObject();
		String newer = version.get("version").getAsString();
		// A server version of 1.0 is not newer, so no update dialog appears.
		version.addProperty("version", "1.0");
		standIn.open(start());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The saved version is put back, so the offer appears again.
		version.addProperty("version", newer);
		LoginActivity login = (LoginActivity) standIn.open(start());
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 v" + newer, shadowOf(update).getTitle().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the download dialog show.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
		Intent install = null;
		// Polls up to 500 times at 10 ms, about 5 s, for the installer intent.
		for (int i = 0; i < 500 && install == null; i++) {
			Thread.sleep(10);
			standIn.waitIdle();
			install = shadowOf(login).getNextStartedActivity();
		}
		assertNotNull("the download ends in the installer", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		String url = version.get("url").getAsString();
		// The installed file's bytes equal the store's file, found by the url with FILE_BASE cut
		// off.
		assertArrayEquals(standIn.server().store.file(url.substring(Store.FILE_BASE.length())),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		System.out.println("update " + newer + " downloaded to " + install.getData().getPath());
	}
}
