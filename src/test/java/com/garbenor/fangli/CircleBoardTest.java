/*
 * Robolectric tests of the Find tab's board screens, run against the in-process server that
 * StandInRule supplies. Each test seeds or edits the rule's server store and opens the Find tab
 * for a phone number. It clicks a view, turns the started intent into a live activity with
 * standIn.open, and after waitIdle asserts on list rows or on server rows. The tests cover board
 * paging and pull-to-refresh, the grade and help boards, the profile-completion dialog, praising,
 * copying and deleting a row, and topics. The boardList and item helpers are also used by
 * CircleEditMoodTest.
 */
package com.garbenor.fangli;

import static com.garbenor.fangli.FindTabTest.addMoods;
import static com.garbenor.fangli.FindTabTest.clickText;
import static com.garbenor.fangli.FindTabTest.count;
import static com.garbenor.fangli.FindTabTest.findTab;
import static com.garbenor.fangli.FindTabTest.list;
import static com.garbenor.fangli.FindTabTest.loadMore;
import static com.garbenor.fangli.FindTabTest.next;
import static com.garbenor.fangli.FindTabTest.pull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.fangli.activity.FindListActivity;
import com.garbenor.fangli.activity.FindTheGradeListActivity;
import com.garbenor.fangli.activity.TabFindActivity;
import com.garbenor.fangli.activity.UserInfoActivity;
import com.garbenor.fangli.modle.Commendlist;
import com.garbenor.fangli.modle.Http_FindNew_Item;
import com.garbenor.fangli.modle.Http_TopicList_Item;
import com.garbenor.fanglijy.R;
import com.garbenor.standin.StandInRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CircleBoardTest {
	/**
	 * JUnit builds a new test instance for each test, so each test gets its own rule and its own
	 * server store.
	 */
	@Rule
	public StandInRule standIn = new StandInRule();

	/**
	 * Unwraps the board's find_list view into its ListView through FindTabTest.list.
	 */
	static ListView boardList(Activity board) {
		return list(board.findViewById(R.id.find_list));
	}

	/**
	 * FindTabTest.row turns n into the adapter position of the n-th row of that class, so other
	 * rows in the list don't shift the index.
	 */
	static Http_FindNew_Item item(ListView lv, int n) {
		return (Http_FindNew_Item) lv.getItemAtPosition(FindTabTest.row(lv, Http_FindNew_Item.class, n));
	}

	@Test
	public void boardsBrowseRefreshLoadMoreAndTheGradeBoards() {
		// Adds 25 moods to the mood with id 1 already in the store, 26 in all. The first page
		// shows 20, load more adds the other 6, and the oldest one, id 1, ends up at index 25.
		addMoods(standIn, "10001", 25);
		TabFindActivity find = findTab(standIn, "13800000002");
		// next drains whatever the tab has started, so later calls see only the intent from the
		// click that follows.
		next(find);
		find.findViewById(R.id.froum).performClick();
		Activity board = standIn.open(find);
		ListView lv = boardList(board);
		assertEquals(20, count(lv, Http_FindNew_Item.class));
		// Position 0 is a header rather than a mood; its comment field shows the total of 26, not
		// the 20 on the page.
		View header = lv.getAdapter().getView(0, null, lv);
		assertEquals("26", ((TextView) header.findViewById(R.id.comment)).getText().toString());
		loadMore(lv);
		standIn.waitIdle();
		assertEquals(26, count(lv, Http_FindNew_Item.class));
		assertEquals("1", item(lv, 25).id);
		// Pull-to-refresh reloads only the first page, so the list drops back from 26 rows to 20.
		pull(board.findViewById(R.id.find_list));
		standIn.waitIdle();
		assertEquals(20, count(lv, Http_FindNew_Item.class));

		// Only the intent is checked for the grade board; it is never opened as an activity.
		find.findViewById(R.id.the_same_grade).performClick();
		Intent grade = shadowOf(find).getNextStartedActivity();
		assertEquals(FindListActivity.class.getName(), grade.getComponent().getClassName());
		assertEquals("5", grade.getStringExtra("infor"));
		find.findViewById(R.id.inquisitive).performClick();
		Activity help = standIn.open(find);
		assertEquals(FindTheGradeListActivity.class, help.getClass());
		assertEquals("解方程时移项为什么要变号？", item(boardList(help), 0).content);
	}

	@Test
	public void incompleteProfileIsSentToTheProfile() {
		// A blank grade_id makes the profile incomplete. The grade button then starts nothing
		// (next returns null) and shows a dialog, whose 去完善 button starts UserInfoActivity.
		standIn.server().store.user("10004").addProperty("grade_id", "");
		TabFindActivity find = findTab(standIn, "13800000004");
		next(find);
		find.findViewById(R.id.the_same_grade).performClick();
		assertEquals(null, next(find));
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去完善");
		Intent profile = shadowOf(find).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());

		find.findViewById(R.id.inquisitive).performClick();
		Activity help = standIn.open(find);
		// Posting from the help board goes through the same profile check.
		help.findViewById(R.id.right).performClick();
		assertEquals(null, next(help));
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去完善");
		assertEquals(UserInfoActivity.class.getName(), next(help));
	}

	@Test
	public void praiseUnpraiseDeleteOwnSeePraisersAndCopy() {
		// addMoods returns the ids of the moods it creates. The single new mood sits at row 0 and
		// mood 1 at row 1.
		String mine = addMoods(standIn, "10002", 1).get(0);
		TabFindActivity find = findTab(standIn, "13800000002");
		next(find);
		find.findViewById(R.id.froum).performClick();
		Activity board = standIn.open(find);
		ListView lv = boardList(board);
		int at = FindTabTest.row(lv, Http_FindNew_Item.class, 1);
		assertEquals("1", ((Http_FindNew_Item) lv.getItemAtPosition(at)).id);
		View row = lv.getAdapter().getView(at, null, lv);
		// Mood 1 starts out praised by this user, so the first click unpraises it and empties its
		// praises array on the server. The second click praises it again, and the count reads 1.
		assertEquals("已赞", ((TextView) row.findViewById(R.id.praise)).getText().toString());
		row.findViewById(R.id.praise).performClick();
		standIn.waitIdle();
		// getView with a null convertView builds a fresh row, so re-fetching shows the adapter's
		// state after each change.
		row = lv.getAdapter().getView(at, null, lv);
		assertEquals("赞", ((TextView) row.findViewById(R.id.praise)).getText().toString());
		assertEquals(0, standIn.server().store.row("moods", "id", "1").getAsJsonArray("praises").size());
		row.findViewById(R.id.praise).performClick();
		standIn.waitIdle();
		row = lv.getAdapter().getView(at, null, lv);
		assertEquals("已赞", ((TextView) row.findViewById(R.id.praise)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.tex_prices)).getText().toString());

		// Tapping the praise count opens the list of praisers.
		row.findViewById(R.id.tex_prices).performClick();
		Activity praisers = standIn.open(board);
		ListView pl = list(praisers.findViewById(R.id.commend));
		assertEquals(1, count(pl, Commendlist.class));
		assertEquals("小明", ((Commendlist) pl.getItemAtPosition(0)).getNickname());

		// A long press on the text opens a menu whose first item copies the text to the clipboard.
		row.findViewById(R.id.text).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager cm = (ClipboardManager) board.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("今天美术课画了一只猫，大家看看像不像？", cm.getPrimaryClip().getItemAt(0).getText().toString());

		int own = FindTabTest.row(lv, Http_FindNew_Item.class, 0);
		assertEquals(mine, ((Http_FindNew_Item) lv.getItemAtPosition(own)).id);
		// Deleting is confirmed with the dialog's negative button. Afterwards the store row is
		// gone and mood 1 moves up to index 0.
		lv.getAdapter().getView(own, null, lv).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		standIn.waitIdle();
		assertEquals(null, standIn.server().store.row("moods", "id", mine));
		assertEquals("1", item(lv, 0).id);
	}

	@Test
	public void topicsLikeOneReadItsMoodsAndPostIntoIt() {
		TabFindActivity find = findTab(standIn, "13800000002");
		next(find);
		// tv4 opens the topic list, which starts with the 4 topics seeded in the store.
		find.findViewById(R.id.tv4).performClick();
		Activity topics = standIn.open(find);
		ListView tl = list(topics.findViewById(R.id.topic));
		assertEquals(4, count(tl, Http_TopicList_Item.class));
		View row = tl.getAdapter().getView(1, null, tl);
		assertEquals("校园生活", ((TextView) row.findViewById(R.id.headline)).getText().toString());
		// Liking a topic writes a topic_likes row on the server and sets is_like on the list item
		// itself, without a reload.
		row.findViewById(R.id.like).performClick();
		standIn.waitIdle();
		assertEquals("10002", standIn.server().store.row("topic_likes", "topic_id", "2").get("user_id").getAsString());
		assertEquals(1, ((Http_TopicList_Item) tl.getItemAtPosition(1)).is_like);

		// Tapping topic 0 opens its moods. Posting from there prefills the editor with the topic
		// name, so the saved content is the name plus the appended text.
		FindTabTest.tapRow(tl, 0);
		Activity topic = standIn.open(topics);
		assertEquals("读书分享推荐《小王子》，适合初一同学读。", item(boardList(topic), 0).content);
		topic.findViewById(R.id.right).performClick();
		Activity edit = standIn.open(topic);
		EditText text = (EditText) edit.findViewById(R.id.content);
		assertEquals("读书分享", text.getText().toString());
		text.append("：我在读《西游记》");
		CircleEditMoodTest.send(edit);
		standIn.waitIdle();
		// onResume is called directly to trigger the reload that puts the new mood at the top.
		ReflectionHelpers.callInstanceMethod(topic, "onResume");
		standIn.waitIdle();
		assertEquals("读书分享：我在读《西游记》", item(boardList(topic), 0).content);
	}

	@Test
	public void allTopicsLoadMoreKeepsTheFirstPage() {
		// Adds topics 5 to 22, 18 more, to the 4 seeded, 22 in all. The first page shows 20, load
		// more appends 2, and row 0 is unchanged, so the first page is extended rather than
		// replaced.
		for (int i = 5; i <= 22; i++) {
			JsonObject t = new JsonObject();
			t.addProperty("topic_id", "" + i);
			t.addProperty("name", "话题" + i);
			t.addProperty("introduction", "");
			t.addProperty("logo", "");
			standIn.server().store.table("topics").add(t);
		}
		TabFindActivity find = findTab(standIn, "13800000002");
		next(find);
		find.findViewById(R.id.tv4).performClick();
		Activity topics = standIn.open(find);
		ListView tl = list(topics.findViewById(R.id.topic));
		assertEquals(20, count(tl, Http_TopicList_Item.class));
		loadMore(tl);
		standIn.waitIdle();
		assertEquals(22, count(tl, Http_TopicList_Item.class));
		assertEquals("读书分享", ((Http_TopicList_Item) tl.getItemAtPosition(0)).name);
	}
}
