/*
 * Drives the profile screen, UserInfoActivity, under Robolectric against the server store that
 * StandInRule holds. Each test logs in, opens the profile from the more tab and works its pickers:
 * avatar, sex, area, school, grade and class, signature and tags. It then checks both the labels
 * shown and the stored user row. The pickers hand their choices back through static setters on
 * UserInfoActivity, so freshPicks clears them before every test. Steps that start network work are
 * followed by standIn.waitIdle() so replies land first, while the tests that tap twice before
 * waiting check how late replies are handled.
 */
package com.garbenor.fangli;

import static com.garbenor.fangli.AccountUi.back;
import static com.garbenor.fangli.AccountUi.press;
import static com.garbenor.fangli.AccountUi.tap;
import static com.garbenor.fangli.AccountUi.tapRow;
import static com.garbenor.fangli.AccountUi.titleRight;
import static com.garbenor.fangli.AccountUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.SelectAreaActivity;
import com.garbenor.fangli.activity.TabMoreActivity;
import com.garbenor.fangli.activity.UserInfoActivity;
import com.garbenor.fangli.view.PullDownListView;
import com.garbenor.fanglijy.R;
import com.garbenor.standin.Account;
import com.garbenor.standin.StandInRule;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * JUnit makes a new test object, and so a new rule, for each test method; the rule supplies
	 * logIn, tab, open, waitIdle and the server store used throughout.
	 */
	@Rule
	public StandInRule standIn = new StandInRule();

	/** The pickers' hand-back statics start unset, as in a new process (a screen left by a test is not destroyed). */
	@Before
	public void freshPicks() {
		// Every setter gets null, so a value picked in an earlier test in the same JVM cannot
		// prefill this test's labels or its save.
		UserInfoActivity.setPrivonceInfoe(null, null, null);
		UserInfoActivity.setSchoolDate(null);
		UserInfoActivity.setGrade_ClassDate(null, null);
		UserInfoActivity.setLabelDate(null);
		UserInfoActivity.setintoDate(null);
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
	 * not in the activity's layout.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Every account here uses the password 123456; the cast at the end fails if the more tab's
	 * profile row started anything other than UserInfoActivity.
	 */
	private UserInfoActivity openProfile(String phone) {
		MainActivity main = (MainActivity) standIn.logIn(phone, "123456");
		TabMoreActivity more = standIn.tab(main, TabMoreActivity.class);
		tap(more, R.id.user_info);
		return (UserInfoActivity) standIn.open(main);
	}

	@Test
	public void editProfileWithPickersAndSave() throws Exception {
		UserInfoActivity ui = openProfile("13800000002");
		// User 10002 is the account behind phone 13800000002, as the stored-row checks at the end
		// show; the old avatar is kept so the end can see the upload replaced it.
		String oldAvatar = Account.user(standIn.server().store, "10002").get("avatar").getAsString();

		// Avatar: from the album, cropped, uploaded.
		tap(ui, R.id.info_headpic_layout);
		// The avatar tap shows a popup window, and its album button starts the pick intent read
		// next.
		shadowOf(ui.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_headpic_select)
				.performClick();
		Intent pick = shadowOf(ui).getNextStartedActivity();
		File png = new File(ui.getCacheDir(), "me.png");
		// A 40x40 RGB PNG written to the cache dir serves as the picked image.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(ui).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// Returning the album result makes the screen start a crop intent; no cropper runs, so the
		// test writes the image itself to the path in the crop's "output" extra before returning
		// RESULT_OK.
		Intent crop = shadowOf(ui).getNextStartedActivity();
		Files.copy(png.toPath(), new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath());
		shadowOf(ui).receiveResult(crop, Activity.RESULT_OK, null);
		standIn.waitIdle();

		// Sex, then the area: Shanghai.
		tap(ui, R.id.info_sex_layout);
		// Item 1 of the sex dialog; the stored row is checked below to hold gender "2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		tap(ui, R.id.location_layout);
		Activity area = standIn.open(ui);
		tapRow(area, R.id.privonce_listview, 2);
		// Waits for the chosen province's cities and districts to load before OK is tapped.
		standIn.waitIdle();
		tap(area, R.id.select_ok);
		// The label joins province, city and district with hyphens.
		back(ui, area);
		assertEquals("上海市-上海市-徐汇区", text(ui, R.id.userinfo_location));

		// School: the area's schools, then a search.
		tap(ui, R.id.info_school_layout);
		Activity school = standIn.open(ui);
		// PullDownListView wraps a plain ListView in mListView; rows are counted without its
		// header and footer views.
		ListView schools = ((PullDownListView) school.findViewById(R.id.listView_school)).mListView;
		// Exactly one school is listed for the picked area before any search.
		assertEquals(1, schools.getAdapter().getCount() - schools.getHeaderViewsCount() - schools.getFooterViewsCount());
		tap(school, R.id.right);
		type(school, R.id.school_search_et, "实验");
		tap(school, R.id.school_search_bt);
		standIn.waitIdle();
		// Position 1 of the ListView, counted with its header views.
		tapRow(schools, 1);
		back(ui, school);
		assertEquals("方里实验中学", text(ui, R.id.userinfo_school));

		// Grade, then class.
		tap(ui, R.id.info_class_layout);
		Activity grade = standIn.open(ui);
		// Row 1 picks the grade; once waitIdle has let the classes load into the same list, row 0
		// is a class, which together give 初二(1)班.
		tapRow(grade, R.id.grade_tv, 1);
		standIn.waitIdle();
		tapRow(grade, R.id.grade_tv, 0);
		back(ui, grade);
		assertEquals("初二(1)班", text(ui, R.id.userinfo_class));

		// Signature: saved at once.
		tap(ui, R.id.info_signature_layout);
		Activity sign = standIn.open(ui);
		type(sign, R.id.signature_edit, "喜欢读书");
		titleRight(sign);
		standIn.waitIdle();
		back(ui, sign);
		assertEquals("喜欢读书", text(ui, R.id.userinfo_signature));
		// The signature reaches the stored row at once, before the profile's own save below.
		assertEquals("喜欢读书", Account.user(standIn.server().store, "10002").get("intro").getAsString());

		// Tags: one added, shown at once.
		tap(ui, R.id.location_label);
		Activity tags = standIn.open(ui);
		// This button opens a dialog whose view is the EditText filled in next.
		tap(tags, R.id.upDate);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("画画");
		press(DialogInterface.BUTTON_POSITIVE);
		// 100 ms of main-looper time lets the grid show the new tag beside the one already there,
		// 2 children in all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, ((GridView) tags.findViewById(R.id.Personality)).getChildCount());
		tap(tags, R.id.returns);
		back(ui, tags);
		// The tags come back joined by a comma, the existing tag first.
		assertEquals("足球,画画", text(ui, R.id.userinfo_label));

		type(ui, R.id.user_nikname, "明明");
		// One save sends every field edited above together with the typed nickname.
		titleRight(ui);
		standIn.waitIdle();
		assertEquals("资料上传成功", ShadowToast.getTextOfLatestToast());
		// Each pick is checked in the stored row: sex item 1 as gender "2", and the grade and
		// class split into school_grade_name and grade_name.
		JsonObject u = Account.user(standIn.server().store, "10002");
		assertNotEquals(oldAvatar, u.get("avatar").getAsString());
		assertEquals("明明", u.get("nickname").getAsString());
		assertEquals("2", u.get("gender").getAsString());
		assertEquals("310104", u.get("area_id").getAsString());
		assertEquals("方里实验中学", u.get("school_name").getAsString());
		assertEquals("初二", u.get("school_grade_name").getAsString());
		assertEquals("初二(1)班", u.get("grade_name").getAsString());
		assertEquals("足球,画画", u.get("tags").getAsString());
		// The app's local user copy is updated by the save as well.
		assertEquals("初二(1)班", FLApplication.getLocalUser().getGrade_name());
	}

	/** A teacher's save keeps the subject and the e-mail: both still show after the next login. */
	@Test
	public void teacherSaveKeepsSubjectAndEmail() {
		UserInfoActivity ui = openProfile("13800000001");
		// Saves without editing anything.
		titleRight(ui);
		standIn.waitIdle();
		assertEquals("资料上传成功", ShadowToast.getTextOfLatestToast());
		// Opening the profile again logs in anew, so the mailbox shown comes from the server
		// rather than from the earlier screen.
		ui = openProfile("13800000001");
		assertEquals("zhang@fangli.test", text(ui, R.id.userinfo_Mailbox));
		MainActivity main = (MainActivity) standIn.logIn("13800000001", "123456");
		// The subject is read from the class line of the more tab after a fresh login.
		assertEquals("英语", text(standIn.tab(main, TabMoreActivity.class), R.id.user_info_class));
	}

	/** A city tapped before the new province's cities arrive does not end the picker. */
	@Test
	public void areaPickerTapBeforeCitiesArrive() {
		UserInfoActivity ui = openProfile("13800000002");
		tap(ui, R.id.location_layout);
		Activity area = standIn.open(ui);
		((ListView) area.findViewById(R.id.privonce_listview)).performItemClick(null, 2, 2);
		((ListView) area.findViewById(R.id.city_listview)).performItemClick(null, 1, 1);
		standIn.waitIdle();
		tap(area, R.id.select_ok);
		back(ui, area);
		// The result is the same as if only the province had been picked.
		assertEquals("上海市-上海市-徐汇区", text(ui, R.id.userinfo_location));
	}

	/** Cities or districts that arrive after the province or city was changed back stay with their own place. */
	@Test
	public void areaPickerListsArrivingLateAreNotTaken() {
		// A second city under province 11 with one district of its own, so that a reply meant for
		// that city could be told apart from the first city's.
		JsonObject city = new JsonObject(), district = new JsonObject();
		city.addProperty("id", "1102");
		city.addProperty("province_id", "11");
		city.addProperty("name", "北京郊区");
		district.addProperty("id", "110229");
		district.addProperty("city_id", "1102");
		district.addProperty("name", "延庆区");
		StudyHomeworkTest.addRow(standIn, "cities", city);
		StudyHomeworkTest.addRow(standIn, "areas", district);
		UserInfoActivity ui = openProfile("13800000002");
		tap(ui, R.id.location_layout);
		Activity area = standIn.open(ui);
		ListView provinces = (ListView) area.findViewById(R.id.privonce_listview);
		provinces.performItemClick(null, 2, 2);
		// The province goes to row 2 and back to row 1 before either city list arrives; waitIdle
		// then lets both replies land.
		provinces.performItemClick(null, 1, 1);
		standIn.waitIdle();
		ListView cities = (ListView) area.findViewById(R.id.city_listview);
		cities.performItemClick(null, 2, 2);
		// The same back and forth on the city list, with the added city in row 2.
		cities.performItemClick(null, 1, 1);
		standIn.waitIdle();
		tap(area, R.id.select_ok);
		back(ui, area);
		// The label keeps the first city and district rather than the added 北京郊区 or 延庆区.
		assertEquals("北京市-北京市-东城区", text(ui, R.id.userinfo_location));
	}

	/** A search that finds no school leaves no school of the last list to pick. */
	@Test
	public void schoolSearchWithoutMatchShowsNoSchool() {
		UserInfoActivity ui = openProfile("13800000002");
		tap(ui, R.id.info_school_layout);
		Activity school = standIn.open(ui);
		ListView schools = ((PullDownListView) school.findViewById(R.id.listView_school)).mListView;
		tap(school, R.id.right);
		type(school, R.id.school_search_et, "没有这所学校");
		tap(school, R.id.school_search_bt);
		standIn.waitIdle();
		// Nothing is left besides the header and footer views.
		assertEquals(0, schools.getAdapter().getCount() - schools.getHeaderViewsCount() - schools.getFooterViewsCount());
	}

	/** A second grade tapped before the classes arrive is not taken as the class. */
	@Test
	public void gradeTapBeforeClassesArrive() {
		UserInfoActivity ui = openProfile("13800000002");
		tap(ui, R.id.info_class_layout);
		Activity grade = standIn.open(ui);
		ListView grades = (ListView) grade.findViewById(R.id.grade_tv);
		grades.performItemClick(null, 1, 1);
		// The second tap still hits the grade list, since the classes have not arrived, and must
		// not close the picker.
		grades.performItemClick(null, 0, 0);
		assertFalse(grade.isFinishing());
		standIn.waitIdle();
		// After waitIdle, the list holds classes and row 0 is a class.
		tapRow(grade, R.id.grade_tv, 0);
		back(ui, grade);
		assertEquals("初二(1)班", text(ui, R.id.userinfo_class));
	}

	/**
	 * The count asserted is before + 1, so exactly one toast must have been shown since before was
	 * taken.
	 */
	private static void toasted(String text, int before) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void profileChecksShowTheirMessagesAndOpenNothing() {
		// Blanks user 10004's gender, area and school fields under the store's own lock.
		synchronized (standIn.server().store) {
			for (String k : new String[] { "gender", "province_id", "city_id", "area_id", "school_id" }) {
				standIn.server().store.user("10004").addProperty(k, "");
			}
		}
		UserInfoActivity ui = openProfile("13800000004");
		// With no gender the area tap shows a toast instead of opening the picker.
		tap(ui, R.id.location_layout);
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		// n is the count before the first toast, so toasted(x, n + 1) asserts n + 2 toasts, one
		// more than at the gender toast, and the class tap brings it to n + 3.
		int n = ShadowToast.shownToastCount() - 1;
		tap(ui, R.id.info_school_layout);
		toasted("请先选择省份", n + 1);
		tap(ui, R.id.info_class_layout);
		toasted("请先选择学校", n + 2);
		// None of the three taps started an activity.
		assertNull(shadowOf(ui).getNextStartedActivity());

		// The school list's search needs a key.
		tap(ui, R.id.info_sex_layout);
		// Item 0 sets a gender, so the area tap now opens the picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		tap(ui, R.id.location_layout);
		Activity area = standIn.open(ui);
		// OK is tapped without picking any row.
		tap(area, R.id.select_ok);
		back(ui, area);
		tap(ui, R.id.info_school_layout);
		Activity school = standIn.open(ui);
		tap(school, R.id.right);
		n = ShadowToast.shownToastCount();
		// An empty search key gives one toast and no search.
		tap(school, R.id.school_search_bt);
		toasted("不能为空,请输入要搜索的关键字", n);

		// A school without classes has no grade to pick.
		tapRow(((PullDownListView) school.findViewById(R.id.listView_school)).mListView, 1);
		back(ui, school);
		assertEquals("东城第一中学", text(ui, R.id.userinfo_school));
		tap(ui, R.id.info_class_layout);
		Activity grade = standIn.open(ui);
		assertEquals("请先选择学校", ShadowToast.getTextOfLatestToast());
		// The grade picker opens, toasts and finishes at once because this school has no classes.
		assertTrue(grade.isFinishing());

		// A tag of 8 characters is refused.
		tap(ui, R.id.location_label);
		Activity tags = standIn.open(ui);
		tap(tags, R.id.upDate);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("一二三四五六七八");
		n = ShadowToast.shownToastCount();
		press(DialogInterface.BUTTON_POSITIVE);
		toasted("标签长度为1到7个字", n);
		// The tag is not added, and this user's grid stays empty.
		assertEquals(0, ((GridView) tags.findViewById(R.id.Personality)).getAdapter().getCount());
	}

	/** A stored gender opens the area picker; a new avatar keeps the unsaved nickname. */
	@Test
	public void storedGenderOpensAreaAndNewAvatarKeepsEdits() {
		UserInfoActivity ui = openProfile("13800000004");
		// The nickname is typed but not saved.
		type(ui, R.id.user_nikname, "刚刚");
		tap(ui, R.id.info_headpic_layout);
		shadowOf(ui.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_headpic_select)
				.performClick();
		assertNotNull(shadowOf(ui).getNextStartedActivity());
		// The pause and resume an album trip causes must not reload the profile over the typed
		// nickname.
		new Instrumentation().callActivityOnPause(ui);
		new Instrumentation().callActivityOnResume(ui);
		assertEquals("刚刚", text(ui, R.id.user_nikname));

		tap(ui, R.id.location_layout);
		assertTrue(standIn.open(ui) instanceof SelectAreaActivity);
	}
}
