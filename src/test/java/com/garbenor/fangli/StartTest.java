package com.garbenor.fangli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garbenor.fangli.activity.LoginActivity;
import com.garbenor.fangli.activity.StartActivity;
import com.garbenor.fanglijy.R;
import com.garbenor.standin.StandInRule;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	@Test
	public void firstStartShowsGuideThenOpensLogin() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		standIn.waitIdle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(View.VISIBLE, start.findViewById(R.id.start_scrollView).getVisibility());
		start.findViewById(R.id.start_page_bt).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
