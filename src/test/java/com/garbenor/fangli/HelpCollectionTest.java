/*
 * Drives a logged-in user through the help, about, feedback and my-collection screens under
 * Robolectric, with StandInRule supplying the server whose store each test seeds or reads. Each
 * test calls logIn first, which keeps the main activity and its more tab in fields for the later
 * taps. Screens opened from the more tab are fetched through main, and screens opened from
 * settings are fetched through the settings activity. Pending app work is drained with
 * standIn.waitIdle before the server's tables or the latest toast are checked.
 */
package com.garbenor.fangli;

import static com.garbenor.fangli.AccountUi.press;
import static com.garbenor.fangli.AccountUi.tap;
import static com.garbenor.fangli.AccountUi.titleRight;
import static com.garbenor.fangli.AccountUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.TabMoreActivity;
import com.garbenor.fanglijy.R;
import com.garbenor.standin.StandInRule;
import com.garbenor.standin.Store;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpCollectionTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	private MainActivity main;
	private TabMoreActivity more;

	/**
	 * Logs in with the phone that maps to user id 10002, the id that the feedback and collection
	 * rows below are checked against.
	 */
	private void logIn() {
		main = (MainActivity) standIn.logIn("13800000002", "123456");
		more = standIn.tab(main, TabMoreActivity.class);
	}

	/**
	 * Counts only data rows, because the adapter count includes header and footer views; with one
	 * header, one footer and 20 items the adapter reports 22 and this returns 20.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void helpAndAboutFromTheSettings() {
		logIn();
		tap(more, R.id.more_setting);
		Activity set = standIn.open(main);
		tap(set, R.id.setting_help);
		Activity help = standIn.open(set);
		// The help page is read from the data the WebView last loaded with a base URL, and it must
		// equal the store's "help" value exactly.
		String html = shadowOf((WebView) help.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
		assertEquals(standIn.server().store.value("help").getAsString(), html);
		tap(set, R.id.setting_about);
		Activity about = standIn.open(set);
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void feedbackIsCheckedThenSent() {
		logIn();
		tap(more, R.id.more_response);
		Activity response = standIn.open(main);
		// Each case holds content, contact and the expected toast. The cases are blank content (a
		// single space), an empty contact, a ten-digit number and an incomplete email address.
		String[][] cases = { { " ", "13800000002", "请输入反馈内容" }, { "题目太少", "", "请输入联系方式" },
				{ "题目太少", "1380000000", "联系方式格式不正确" }, { "题目太少", "ming@", "联系方式格式不正确" } };
		for (String[] c : cases) {
			type(response, R.id.response_content_edit, c[0]);
			type(response, R.id.response_contact_edit, c[1]);
			// Counting toasts proves each submit shows exactly one new toast, so a stale toast
			// from the previous case cannot pass the check.
			int n = ShadowToast.shownToastCount();
			titleRight(response);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertEquals(n + 1, ShadowToast.shownToastCount());
		}
		// Draining pending work before reading the feedback table shows that none of the rejected
		// submits reached the server.
		standIn.waitIdle();
		assertTrue(standIn.server().store.table("feedback").isEmpty());

		// The content field still holds its value from the last loop case, so only the contact
		// changes here.
		type(response, R.id.response_contact_edit, "ming@fangli.example");
		titleRight(response);
		standIn.waitIdle();
		assertEquals("反馈成功，感谢你的意见", ShadowToast.getTextOfLatestToast());
		assertTrue(response.isFinishing());
		JsonObject f = standIn.server().store.table("feedback").get(0);
		assertEquals("10002", Store.str(f, "user_id"));
		assertEquals("题目太少", Store.str(f, "content"));
		assertEquals("ming@fangli.example", Store.str(f, "contact"));
	}

	@Test
	public void feedbackTappedTwiceIsSentOnce() {
		logIn();
		tap(more, R.id.more_response);
		Activity response = standIn.open(main);
		type(response, R.id.response_content_edit, "题目太少");
		type(response, R.id.response_contact_edit, "ming@fangli.example");
		titleRight(response);
		// Both taps happen before any pending work runs, so a table size of one requires the
		// second tap to send nothing.
		titleRight(response);
		standIn.waitIdle();
		assertEquals(1, standIn.server().store.table("feedback").size());
	}

	@Test
	public void myCollectionPagesAndRemovesOne() {
		// Seeds 21 collection rows owned by 10002 with rising time values, holding the store's
		// lock while adding, as the other tests do around store access.
		synchronized (standIn.server().store) {
			for (int i = 1; i <= 21; i++) {
				JsonObject c = new JsonObject();
				c.addProperty("collect_id", "c" + i);
				c.addProperty("owner", "10002");
				c.addProperty("type", "1");
				c.addProperty("data", "收藏" + i);
				c.addProperty("uid", "10001");
				c.addProperty("time", 1441152000 + i);
				standIn.server().store.table("collections").add(c);
			}
		}
		logIn();
		tap(more, R.id.more_collection);
		Activity mine = standIn.open(main);
		standIn.waitIdle();
		ListView list = AccountUi.find(mine.findViewById(android.R.id.content), ListView.class);
		// The first page holds 20 rows, and tapping the footer loads the 21st.
		assertEquals(20, rows(list));
		tap(mine, R.id.fw_footer_content);
		standIn.waitIdle();
		assertEquals(21, rows(list));

		int first = list.getHeaderViewsCount();
		// The first data position holds c21, the row with the highest time, so the list is ordered
		// newest first.
		assertEquals("收藏21", ((com.garbenor.fangli.modle.CollectionItem) list.getItemAtPosition(first)).getData());
		// The long click is invoked directly with a null view, and the positive button of the
		// dialog it opens confirms the removal.
		list.getOnItemLongClickListener().onItemLongClick(list, null, first, first);
		press(DialogInterface.BUTTON_POSITIVE);
		standIn.waitIdle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(20, rows(list));
		// row returns null once c21 is deleted, while the other 20 rows of the owner remain.
		assertEquals(null, standIn.server().store.row("collections", "collect_id", "c21"));
		assertEquals(20, standIn.server().store.rows("collections", "owner", "10002").size());
	}
}
