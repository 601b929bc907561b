/*
 * Exercises the study tab's problem list and problem detail screens against the StandInRule
 * server, using the list, row and store helpers of StudyHomeworkTest. Each test seeds problem rows
 * and opens the problem list from the study tab. It then filters, searches, pages, posts, marks,
 * shares or deletes. Checks cover both the ProblemItem rows read from the list and the rows left
 * in the server's problems table.
 */
package com.garbenor.fangli;

import static com.garbenor.fangli.StudyHomeworkTest.addRow;
import static com.garbenor.fangli.StudyHomeworkTest.byText;
import static com.garbenor.fangli.StudyHomeworkTest.fromStudyTab;
import static com.garbenor.fangli.StudyHomeworkTest.mainList;
import static com.garbenor.fangli.StudyHomeworkTest.root;
import static com.garbenor.fangli.StudyHomeworkTest.row;
import static com.garbenor.fangli.StudyHomeworkTest.rows;
import static com.garbenor.fangli.StudyHomeworkTest.settle;
import static com.garbenor.fangli.StudyHomeworkTest.str;
import static com.garbenor.fangli.StudyHomeworkTest.tapItem;
import static com.garbenor.fangli.StudyHomeworkTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.fangli.activity.AllProblemActivity;
import com.garbenor.fangli.activity.EditPostActivity1;
import com.garbenor.fangli.activity.ProblemDetailActivity;
import com.garbenor.fangli.modle.ProblemItem;
import com.garbenor.fangli.modle.WorkCommentItem;
import com.garbenor.fanglijy.R;
import com.garbenor.standin.StandInRule;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyProblemTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	@Test
	public void problemsFilterSearchLoadMoreAndUpload() throws Exception {
		for (int i = 0; i < 6; i++) {
			// Six problems by user 10003 in course "2", one second apart; with them, the first
			// page shows 8 rows.
			JsonObject p = StudyHomeworkTest.post("93" + i, "10003", "2", "方程" + i, 1441300000L + i);
			addRow(standIn, "problems", p);
		}
		AllProblemActivity all = (AllProblemActivity) fromStudyTab(standIn, "13800000002", R.id.study_errorproblem);
		ListView list = mainList(all);
		assertEquals(8, rows(list, ProblemItem.class).size());
		all.findViewById(R.id.searchBtn).performClick();
		// Searching with empty input only raises the input_null toast.
		assertEquals(str(R.string.input_null), ShadowToast.getTextOfLatestToast());
		// 数学, 全部
		tapItem((ListView) all.findViewById(R.id.leftlv), 2);
		tapItem((ListView) all.findViewById(R.id.rightlv), 0);
		settle(standIn, 600);
		// Five math rows on the first page, then 7 once the footer loads the next page, every one
		// with course 数学.
		assertEquals(5, rows(list, ProblemItem.class).size());
		list.findViewById(R.id.fw_footer_content).performClick();
		standIn.waitIdle();
		List<ProblemItem> maths = rows(list, ProblemItem.class);
		assertEquals(7, maths.size());
		for (ProblemItem p : maths) {
			assertEquals("数学", p.getCourse());
		}
		((EditText) all.findViewById(R.id.search_input)).setText("移项");
		all.findViewById(R.id.searchBtn).performClick();
		settle(standIn, 600);
		// Searching 移项 puts problem 721 first.
		assertEquals("721", rows(list, ProblemItem.class).get(0).getId());

		byText(root(all), str(R.string.upload)).performClick();
		EditPostActivity1 edit = (EditPostActivity1) standIn.open(all);
		StudyHomeworkTest.chooseCourse(standIn, edit, 0, 1, 1);
		((EditText) edit.findViewById(R.id.editText_content)).setText("分数方程怎么去分母？");
		byText(root(edit), str(R.string.response_submit)).performClick();
		standIn.waitIdle();
		// Submitting finishes the editor. After the list reloads, the new post is on top, and the
		// server stored it with uid 10002, the logged-in user.
		assertTrue(edit.isFinishing());
		settle(standIn, 600);
		ProblemItem top = rows(list, ProblemItem.class).get(0);
		assertEquals("分数方程怎么去分母？", top.getContent());
		assertEquals("10002", row(standIn, "problems", top.getId()).get("uid").getAsString());
	}

	@Test
	public void problemDetailShowsCommentsMarksKnownSharesAndDeletes() {
		AllProblemActivity all = (AllProblemActivity) fromStudyTab(standIn, "13800000002", R.id.study_errorproblem);
		ListView list = mainList(all);
		ProblemItem p721 = null;
		// Keeps the last row whose id is 721; if none matches, p721 stays null and tapRow gets
		// null.
		for (ProblemItem p : rows(list, ProblemItem.class)) {
			p721 = p.getId().equals("721") ? p : p721;
		}
		tapRow(list, p721);
		ProblemDetailActivity d = (ProblemDetailActivity) standIn.open(all);
		settle(standIn, 100);
		assertEquals("一元一次方程移项时为什么要变号？", ((TextView) d.findViewById(R.id.info)).getText().toString());
		List<WorkCommentItem> cs = rows(mainList(d), WorkCommentItem.class);
		assertEquals(1, cs.size());
		assertEquals("10001", cs.get(0).getUserId());

		d.findViewById(R.id.isknow).performClick();
		standIn.waitIdle();
		assertTrue(row(standIn, "problems", "721").get("known_by").toString().contains("10002"));
		// Marking known writes 10002 into known_by on the server, and it also sets is_know to "1"
		// on the very ProblemItem object read from the list.
		assertEquals("1", p721.getIs_know());

		d.findViewById(R.id.share).performClick();
		ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
		share.findViewById(R.id.share_qq).performClick();
		settle(standIn, 100);
		// Picking QQ closes the share dialog and leaves no dialog showing.
		assertTrue(!share.isShowing() && !ShadowDialog.getLatestDialog().isShowing());

		d.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		standIn.waitIdle();
		assertTrue(d.isFinishing());
		assertNull(row(standIn, "problems", "721"));
		// Confirming the delete finishes the detail screen and removes row 721 from the server,
		// leaving one row in the list.
		assertEquals(1, rows(list, ProblemItem.class).size());
	}
	@Test
	public void problemDetailShowsAnAfternoonTimeAndUndoesAFailedMark() {
		// Calendar.set keeps the current milliseconds; dividing by 1000 drops them, so the row's
		// time is in whole seconds. The expected text "09-06 15:30" is a month-day and 24-hour
		// clock format.
		Calendar c = Calendar.getInstance();
		c.set(2015, Calendar.SEPTEMBER, 6, 15, 30, 0);
		addRow(standIn, "problems", StudyHomeworkTest.post("931", "10002", "2", "下午问的题", c.getTimeInMillis() / 1000));
		AllProblemActivity all = (AllProblemActivity) fromStudyTab(standIn, "13800000002", R.id.study_errorproblem);
		ListView list = mainList(all);
		for (ProblemItem p : rows(list, ProblemItem.class)) {
			if (p.getId().equals("931")) {
				tapRow(list, p);
			}
		}
		ProblemDetailActivity d = (ProblemDetailActivity) standIn.open(all);
		settle(standIn, 100);
		assertEquals("09-06 15:30", ((TextView) d.findViewById(R.id.time)).getText().toString());
		// the problem is deleted meanwhile: marking it fails
		JsonObject problem = row(standIn, "problems", "931");
		synchronized (standIn.server().store) {
			standIn.server().store.table("problems").remove(problem);
		}
		TextView know = (TextView) d.findViewById(R.id.isknow);
		String before = know.getText().toString();
		know.performClick();
		standIn.waitIdle();
		assertEquals(before, know.getText().toString());
	}
}
