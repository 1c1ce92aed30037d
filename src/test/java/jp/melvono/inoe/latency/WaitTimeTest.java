/*
 * Tests the wait-time tab. The list comes from the service, or from the waittime.json server when
 * the service cannot be reached. The tab also covers the sort cycle, the row menu, posting and
 * deleting a report through USJ_SetTimeDialog, and the saved ad flag that chooses the ad layout.
 * The posting tests drive the dialog by hand. They pause the tab, build the dialog from the intent
 * the list started for a result, then pass its result back and resume the tab, which reloads the
 * list.
 */
package jp.melvono.inoe.latency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jp.melvono.inoe.ad.Connect;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import service.Service_UsjWaiterService;

public class WaitTimeTest extends AppTest {

	@Test
	public void startShowsTwoTabsAndTappingTheShownTabReloadsIt() throws Exception {
		USJ_WaiterTab tab = startApp().get();
		TabWidget tabs = tab.getTabHost().getTabWidget();
		// The widget has three children, but only two are visible; the third exists hidden.
		assertEquals(3, tabs.getChildCount());
		assertEquals("待ち時間", ((TextView) tabs.getChildAt(0).findViewById(R.id.textview)).getText().toString());
		assertEquals("スケジュール", ((TextView) tabs.getChildAt(1).findViewById(R.id.textview)).getText().toString());
		assertEquals(View.GONE, tabs.getChildAt(2).getVisibility());
		USJ_WaiterActivity waiter = (USJ_WaiterActivity) tab.getCurrentActivity();
		// The tab runs the USJ_WaiterActivity_ subclass, not the base class itself.
		assertTrue(waiter instanceof USJ_WaiterActivity_);

		Object before = waiter.list.getAdapter();
		// Tapping the tab already shown keeps the same activity yet reloads it, which shows up as
		// a new adapter.
		tabs.getChildAt(0).performClick();
		assertEquals(waiter, tab.getCurrentActivity());
		waitFor(() -> waiter.list.getAdapter() != before);

		tabs.getChildAt(1).performClick();
		// The second button moves the tab host to the USJ_Schedule_ subclass.
		assertTrue(tab.getCurrentActivity() instanceof USJ_Schedule_);
	}

	@Test
	public void waitListShowsTheServiceRowsWithReportedWaitsInRed() throws Exception {
		// A user report for the boat, posted before the app starts, appears as SUB_WAIT beside the
		// official value.
		Service_UsjWaiterService.SetWaitTime(1, "ボート", 45, "");
		USJ_WaiterActivity waiter = (USJ_WaiterActivity) startApp().get().getCurrentActivity();
		assertTrue(waiter.timeText.getText().toString().matches("待ち時間 【\\d\\d時\\d\\d分現在】"));
		assertEquals("取得しました\n並び順：公式表示順", ShadowToast.getTextOfLatestToast());
		// The default order follows the service's own order, as the toast reports.
		assertEquals(Arrays.asList("コースター", "ボート", "メリーゴーラウンド", "恐竜ツアー", "シアター"), column(waiter.list, "NAME"));
		assertEquals(Arrays.asList("30分", "10分", "[公式情報なし]", "休止中", "10分"), column(waiter.list, "WAIT"));
		assertEquals(Arrays.asList("", "45分", "", "", ""), column(waiter.list, "SUB_WAIT"));
		// A row with only the official value is drawn blue, and a row with a user report is drawn
		// red.
		assertEquals(Color.BLUE, waitColour(waiter, 0));
		assertEquals(Color.RED, waitColour(waiter, 1));
		// With the ad flag off, one plain banner goes into ad1.
		assertEquals(1, ((ViewGroup) waiter.findViewById(R.id.ad1)).getChildCount());
	}

	private static int waitColour(USJ_WaiterActivity waiter, int row) {
		View item = waiter.list.getAdapter().getView(row, null, waiter.list);
		return ((TextView) item.findViewById(R.id.time)).getCurrentTextColor();
	}

	@Test
	public void sortButtonGoesByWaitThenByNameThenBack() throws Exception {
		Service_UsjWaiterService.SetWaitTime(1, "ボート", 45, "");
		USJ_WaiterActivity waiter = (USJ_WaiterActivity) startApp().get().getCurrentActivity();
		View sort = waiter.findViewById(R.id.sortButton);

		Object before = waiter.list.getAdapter();
		sort.performClick();
		// Each click reloads and installs a new adapter. Waiting for that new object ensures the
		// order checked below is the new one.
		waitFor(() -> waiter.list.getAdapter() != before);
		// 10 < 30 < archived 10 (+1000) < no official info (2000) < stopped
		assertEquals(Arrays.asList("シアター", "コースター", "ボート", "メリーゴーラウンド", "恐竜ツアー"), column(waiter.list, "NAME"));
		// The label and the toast both follow the mode the click moved to.
		assertEquals("時間↓", waiter.sortModeText.getText().toString());
		assertEquals("取得しました\n並び順：待ち時間順", ShadowToast.getTextOfLatestToast());

		Object second = waiter.list.getAdapter();
		sort.performClick();
		waitFor(() -> waiter.list.getAdapter() != second);
		// The second click sorts by name.
		assertEquals(Arrays.asList("コースター", "シアター", "ボート", "メリーゴーラウンド", "恐竜ツアー"), column(waiter.list, "NAME"));
		assertEquals("名前↓", waiter.sortModeText.getText().toString());

		Object third = waiter.list.getAdapter();
		sort.performClick();
		waitFor(() -> waiter.list.getAdapter() != third);
		// The third click returns to the initial order, labelled as area order.
		assertEquals(Arrays.asList("コースター", "ボート", "メリーゴーラウンド", "恐竜ツアー", "シアター"), column(waiter.list, "NAME"));
		assertEquals("エリア順", waiter.sortModeText.getText().toString());
	}

	@Test
	public void withoutServiceRowsTheListComesFromWaittimeJsonGroupedByWait() throws Exception {
		// With the service unreachable, the list is read from the waittime.json server instead.
		System.setProperty(Connect.BASE_URL_PROPERTY, "http://localhost:1");
		USJ_WaiterActivity waiter = (USJ_WaiterActivity) startApp().get().getCurrentActivity();
		// Rows are grouped by wait: timed waits first, then no official info, then stopped. The
		// theatre's area E moves up among the timed waits.
		assertEquals(Arrays.asList("コースター", "ボート", "シアター", "メリーゴーラウンド", "恐竜ツアー"), column(waiter.list, "NAME"));
		assertEquals(Arrays.asList("30分", "10分", "10分", "[公式情報なし]", "休止中"), column(waiter.list, "WAIT"));
		assertEquals(Arrays.asList("A", "B", "E", "C", "D"), column(waiter.list, "AREA"));
		assertTrue(waiter.timeText.getText().toString().matches("待ち時間 【\\d\\d時\\d\\d分現在】"));
	}

	@Test
	public void closedParkGivesOneRowAndABrokenJsonShowsTheRawText() throws Exception {
		System.setProperty(Connect.BASE_URL_PROPERTY, "http://localhost:1");
		// Closing at 00:00 makes the park closed, and the fallback then gives a single row with no
		// WAIT value.
		editData("\"Close\": \"24:00\"", "\"Close\": \"00:00\"");
		USJ_WaiterActivity waiter = (USJ_WaiterActivity) startApp().get().getCurrentActivity();
		assertEquals(1, waiter.list.getAdapter().getCount());
		assertEquals(null, column(waiter.list, "WAIT").get(0));
		// Here the hour and minute may have a single digit.
		assertTrue(waiter.timeText.getText().toString().matches("待ち時間 【\\d\\d?時\\d\\d?分現在】"));

		// The port-80 server is stopped first to free the port, then replaced by one that returns
		// HTML instead of JSON.
		waittime.stop(0);
		waittime = HttpServer.create(new InetSocketAddress(80), 0);
		waittime.createContext("/", exchange -> {
			byte[] body = "<html>メンテナンス中</html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		waittime.start();
		// The sort button triggers a reload whose text cannot be parsed, so the raw text is shown
		// in place of the list.
		waiter.findViewById(R.id.sortButton).performClick();
		waitFor(() -> waiter.textArea.getVisibility() == View.VISIBLE);
		assertEquals("<html>メンテナンス中</html>", waiter.alterText.getText().toString());
		assertEquals(View.GONE, waiter.listArea.getVisibility());
		assertEquals("待ち時間を取得できませんでした", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowMenuOffersWhatTheRowAllows() throws Exception {
		USJ_WaiterActivity waiter = (USJ_WaiterActivity) startApp().get().getCurrentActivity();
		// The menu lists only the actions the row allows, and the coaster's row allows all three.
		AlertDialog menu = rowMenu(waiter, 0);
		assertEquals(Arrays.asList("PCサイト", "待ち時間を投稿", "アーカイブ"), Arrays.asList(shadowOf(menu).getItems()));
		shadowOf(menu).clickOnItem(0);
		Intent web = shadowOf(waiter).getNextStartedActivity();
		assertEquals(USJ_Web.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.com/coaster.html", web.getStringExtra("url"));

		// The menu closes after a pick, so a fresh menu is opened to choose the archive entry,
		// which passes the row's name.
		shadowOf(rowMenu(waiter, 0)).clickOnItem(2);
		Intent archive = shadowOf(waiter).getNextStartedActivity();
		assertEquals(USJ_SetArchiveDialog.class.getName(), archive.getComponent().getClassName());
		assertEquals("コースター", archive.getStringExtra("attractionName"));

		// no PC page, and archived
		assertEquals(Arrays.asList("待ち時間を投稿"), Arrays.asList(shadowOf(rowMenu(waiter, 1)).getItems()));
	}

	private static AlertDialog rowMenu(USJ_WaiterActivity waiter, int row) {
		// Position and id are both given the row index.
		waiter.list.performItemClick(null, row, row);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens USJ_SetTimeDialog from the row menu, as the tab (paused meanwhile) starts it. */
	private static USJ_SetTimeDialog postDialog(ActivityController<USJ_WaiterTab> app, int row) {
		USJ_WaiterActivity waiter = (USJ_WaiterActivity) app.get().getCurrentActivity();
		AlertDialog menu = rowMenu(waiter, row);
		// The post entry is found by label because its index differs by row: 1 for the coaster, 0
		// for the boat.
		shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf("待ち時間を投稿"));
		// The tab is paused, as it would be when the dialog activity covers it.
		app.pause();
		// The list started the dialog for a result, and that intent is used here to build a real
		// dialog activity.
		Intent intent = shadowOf(waiter).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(USJ_SetTimeDialog.class, intent).setup().get();
	}

	/** Hands the dialog's result back to the list and resumes the tab. */
	private static void returnFrom(ActivityController<USJ_WaiterTab> app, USJ_SetTimeDialog dialog) {
		USJ_WaiterActivity waiter = (USJ_WaiterActivity) app.get().getCurrentActivity();
		// Passes the dialog's intent and result code to the list's result handler, which decides
		// whether to reload.
		shadowOf(waiter).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), null);
		// The tab resumes after the result is delivered, in that order.
		app.resume();
	}

	@Test
	public void postingAWaitStoresTheOnedayIdAndReloadsTheList() throws Exception {
		ActivityController<USJ_WaiterTab> app = startApp();
		USJ_WaiterActivity waiter = (USJ_WaiterActivity) app.get().getCurrentActivity();
		USJ_SetTimeDialog dialog = postDialog(app, 0);
		TextView time = dialog.findViewById(R.id.time);
		assertEquals("コースター の待ち時間", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The dialog starts from the row's official wait, 30 for the coaster, and plus adds 5.
		assertEquals("30", time.getText().toString());
		dialog.findViewById(R.id.plus).performClick();
		assertEquals("35", time.getText().toString());
		dialog.findViewById(R.id.ok).performClick();
		// The dialog finishes only after its background post succeeds, so this wait covers the
		// network call.
		waitFor(dialog::isFinishing);
		// A successful post stores the service's day id in the app's settings under ONEDAY_ID.
		String onedayId = UsjWaiterUtil.getStringEnv(dialog, "ONEDAY_ID", "");
		assertEquals(23, onedayId.length());

		returnFrom(app, dialog);
		// After the reload, the coaster row shows the new report tagged with the stored id.
		waitFor(() -> "35分".equals(column(waiter.list, "SUB_WAIT").get(0)));
		assertEquals(onedayId, column(waiter.list, "ONEDAY_ID").get(0));
	}

	@Test
	public void plusAndMinusStayWithinZeroTo999AndStoppedSendsMinusOne() throws Exception {
		ActivityController<USJ_WaiterTab> app = startApp();
		USJ_WaiterActivity waiter = (USJ_WaiterActivity) app.get().getCurrentActivity();
		USJ_SetTimeDialog dialog = postDialog(app, 2); // no official wait: stopped, 0
		CheckBox stop = dialog.findViewById(R.id.stopCheck);
		TextView time = dialog.findViewById(R.id.time);
		// A row with no official wait opens as stopped at 0, with plus disabled while stopped.
		assertTrue(stop.isChecked());
		assertFalse(dialog.findViewById(R.id.plus).isEnabled());
		assertEquals("0", time.getText().toString());
		stop.setChecked(false);
		assertTrue(dialog.findViewById(R.id.plus).isEnabled());
		// Minus at 0 stays at 0. Plus at 995 stays at 995, since 1000 would pass 999.
		dialog.findViewById(R.id.minus).performClick();
		assertEquals("0", time.getText().toString());
		time.setText("995");
		dialog.findViewById(R.id.plus).performClick();
		assertEquals("995", time.getText().toString());
		// With stopped checked, -1 is sent whatever the number shows, and the row then shows the
		// stopped label.
		stop.setChecked(true);
		dialog.findViewById(R.id.ok).performClick();
		waitFor(dialog::isFinishing);
		returnFrom(app, dialog);
		waitFor(() -> "休止中".equals(column(waiter.list, "SUB_WAIT").get(2)));
	}

	@Test
	public void aRefusedPostShowsTheErrorAndKeepsTheDialog() throws Exception {
		USJ_SetTimeDialog dialog = postDialog(startApp(), 0);
		// Renaming the attraction in the stub data after the dialog opened makes the service
		// refuse the post with an error that the dialog shows.
		editData("コースター", "ジェットコースター");
		dialog.findViewById(R.id.ok).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("送信できませんでした"));
		assertEquals("送信できませんでした：ERR:unknown attraction コースター", ShadowToast.getTextOfLatestToast());
		// A refused post keeps the dialog open and stores no id.
		assertFalse(dialog.isFinishing());
		assertEquals("", UsjWaiterUtil.getStringEnv(dialog, "ONEDAY_ID", ""));
	}

	@Test
	public void onlyOnesOwnReportCanBeDeleted() throws Exception {
		Service_UsjWaiterService.SetWaitTime(1, "ボート", 45, "");
		ActivityController<USJ_WaiterTab> app = startApp();
		USJ_WaiterActivity waiter = (USJ_WaiterActivity) app.get().getCurrentActivity();
		USJ_SetTimeDialog dialog = postDialog(app, 0);
		assertEquals(View.GONE, dialog.findViewById(R.id.del).getVisibility()); // no id stored yet
		dialog.findViewById(R.id.ok).performClick();
		waitFor(dialog::isFinishing);
		returnFrom(app, dialog);
		// Waits until the coaster row shows this test's own report.
		waitFor(() -> !"".equals(column(waiter.list, "SUB_WAIT").get(0)));

		// The boat's report was posted under a different day id, so its dialog hides delete.
		USJ_SetTimeDialog others = postDialog(app, 1);
		assertEquals(View.GONE, others.findViewById(R.id.del).getVisibility());
		// This dialog is closed without using returnFrom, so the tab is resumed by hand.
		others.finish();
		app.resume();

		USJ_SetTimeDialog own = postDialog(app, 0);
		assertEquals(View.VISIBLE, own.findViewById(R.id.del).getVisibility());
		// Delete asks for confirmation first, and the positive button sends the deletion.
		own.findViewById(R.id.del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(own::isFinishing);
		returnFrom(app, own);
		// After the deletion the coaster row has no report again.
		waitFor(() -> "".equals(column(waiter.list, "SUB_WAIT").get(0)));
	}

	@Test
	public void theAdChangeSavedAfterALoadPicksTheAdLayoutNextTime() throws Exception {
		// With the service's ad-change flag on, the first load saves AD_CHANGE. The wait screen
		// was laid out before that save, so it keeps the plain banner in ad1 only.
		editData("\"IsAdChange\": false", "\"IsAdChange\": true");
		ActivityController<USJ_WaiterTab> app = startApp();
		USJ_WaiterActivity waiter = (USJ_WaiterActivity) app.get().getCurrentActivity();
		assertEquals("AD", ((TextView) ((ViewGroup) waiter.findViewById(R.id.ad1)).getChildAt(0)).getText().toString());
		assertEquals(0, ((ViewGroup) waiter.findViewById(R.id.ad2)).getChildCount());
		assertTrue(UsjWaiterUtil.getBooleanEnv(waiter, "AD_CHANGE", false));

		// The schedule activity is first created now, after the save, so it shows the named ad in
		// ad2 as well as the banner in ad1.
		app.get().getTabHost().getTabWidget().getChildAt(1).performClick();
		USJ_Schedule schedule = (USJ_Schedule) app.get().getCurrentActivity();
		assertEquals("AD_arashi", ((TextView) ((ViewGroup) schedule.findViewById(R.id.ad2)).getChildAt(0)).getText().toString());
		assertEquals(1, ((ViewGroup) schedule.findViewById(R.id.ad1)).getChildCount());

		app.get().getTabHost().getTabWidget().getChildAt(0).performClick();
		// The post dialog is also created after the save and shows the named ad in ad2.
		USJ_SetTimeDialog dialog = postDialog(app, 0);
		assertEquals("AD_arashi", ((TextView) ((ViewGroup) dialog.findViewById(R.id.ad2)).getChildAt(0)).getText().toString());
	}
}
