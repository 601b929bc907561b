package com.garbenor.fangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabHost;

import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.TabMoreActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	@Test
	public void completeProfileLogsInToChatAndOpensMain() {
		Activity main = standIn.logIn("13800000002", "123456");
		assertTrue(main instanceof MainActivity);
		assertEquals("10002", IMKernel.getLocalUser());
		TabHost tabs = ((MainActivity) main).getTabHost();
		assertNotNull(standIn.tab((MainActivity) main, TabMoreActivity.class));
	}
}
