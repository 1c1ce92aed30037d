/*
 * Tests the schedule tab. Each show gets bars on a 24-hour timeline, past show times are greyed,
 * and the list can be sorted by name. When the day has no shows, the tab loads the official day
 * page in a WebView instead. Opening the row menu for a show with a PC page starts the web screen.
 * Each test reaches the tab by clicking the second tab button after startApp.
 */
package jp.melvono.inoe.latency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScheduleTest extends AppTest {

	private static USJ_Schedule openSchedule(USJ_WaiterTab tab) {
		// The click makes the tab host start or resume the schedule activity through the
		// LocalActivityManager shadow.
		tab.getTabHost().getTabWidget().getChildAt(1).performClick();
		return (USJ_Schedule) tab.getCurrentActivity();
	}

	private static int background(View bar) {
		// Identifies a bar by the drawable resource it was inflated from, e.g. showtime or
		// finishshowtime.
		return shadowOf(bar.getBackground()).getCreatedFromResId();
	}

	@Test
	public void scheduleShowsBarsGreysPassedTimesAndSortsByName() throws Exception {
		// Skipping the first two minutes of the day keeps the expected result fixed: one parade
		// time already passed and one still ahead.
		while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 0 && Calendar.getInstance().get(Calendar.MINUTE) < 2) {
			Thread.sleep(1000); // the 00:00 show ends at 00:01
		}
		USJ_Schedule schedule = openSchedule(startApp().get());
		ListView list = schedule.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// The default order is by nearest time, as the toast reports.
		assertEquals("取得しました\n並び順：時間が近い順", ShadowToast.getTextOfLatestToast());
		assertTrue(((TextView) schedule.findViewById(R.id.time)).getText().toString().matches("\\d{4}/\\d\\d/\\d\\dのショースケジュール"));
		assertEquals(Arrays.asList("パレード", "ウォーターショー"), column(list, "NAME"));

		View top = schedule.findViewById(R.id.topItemView);
		// The top row shows the opening hours as a single showtime bar.
		assertEquals("営業時間", ((TextView) top.findViewById(R.id.name)).getText().toString());
		assertEquals(R.drawable.showtime, background(((ViewGroup) top.findViewById(R.id.backFrame)).getChildAt(0)));

		View parade = list.getAdapter().getView(0, null, list);
		ViewGroup bars = parade.findViewById(R.id.backFrame);
		// There is one bar for each of the parade's two times. 00:00 is minute 0 of the day and
		// has finished. 23:58 is minute 1438 and is still to come.
		assertEquals(2, bars.getChildCount());
		assertEquals(R.drawable.finishshowtime, background(bars.getChildAt(0)));
		assertEquals(R.drawable.showtime, background(bars.getChildAt(1)));
		Spanned times = (Spanned) ((TextView) parade.findViewById(R.id.time)).getText();
		assertEquals("00:00/23:58", times.toString());
		// The grey span covers the passed time together with its slash. A show whose times are all
		// ahead, like the water show, gets no span.
		ForegroundColorSpan[] grey = times.getSpans(0, times.length(), ForegroundColorSpan.class);
		assertEquals(1, grey.length);
		assertEquals(0xFFAAAAAA, grey[0].getForegroundColor());
		assertEquals("00:00/", times.subSequence(times.getSpanStart(grey[0]), times.getSpanEnd(grey[0])).toString());
		Spanned water = (Spanned) ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.time)).getText();
		assertEquals(0, water.getSpans(0, water.length(), ForegroundColorSpan.class).length);

		ViewGroup grid = schedule.findViewById(R.id.timeLineView).findViewById(R.id.backFrame);
		ViewGroup hours = schedule.findViewById(R.id.secondItemView).findViewById(R.id.backFrame);
		// There are 25 grid children, one per hour boundary from 00:00 through 24:00, the stub's
		// closing time.
		assertEquals(25, grid.getChildCount());
		assertEquals("00:00", ((TextView) hours.getChildAt(0)).getText().toString());
		// Hour labels are indexed by hour, so child 13 reads 13:00.
		assertEquals("13:00", ((TextView) hours.getChildAt(13)).getText().toString());
		// The now line shows because the current time falls inside the day's range.
		assertEquals(View.VISIBLE, schedule.findViewById(R.id.nowLine).getVisibility());
		assertEquals(1, ((ViewGroup) schedule.findViewById(R.id.ad1)).getChildCount());

		Object before = list.getAdapter();
		schedule.findViewById(R.id.sort).performClick();
		// Sorting installs a new adapter, so the wait is for a different object, not just a
		// non-null one.
		waitFor(() -> list.getAdapter() != before);
		assertEquals(Arrays.asList("ウォーターショー", "パレード"), column(list, "NAME"));
		assertEquals("名前↓", ((TextView) schedule.findViewById(R.id.sortMode)).getText().toString());
	}

	@Test
	public void withoutShowsTheOfficialPageOpensInTheWebView() throws Exception {
		// With closing set to 00:00 the day has no range to draw. The tab hides the list and loads
		// the official day page, whose query carries the year, month and day without zero padding.
		editData("\"Close\": \"24:00\"", "\"Close\": \"00:00\"");
		USJ_Schedule schedule = openSchedule(startApp().get());
		WebView web = schedule.findViewById(R.id.webArea);
		waitFor(() -> web.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, schedule.findViewById(R.id.listArea).getVisibility());
		assertEquals("スケジュールを取得できませんでした", ShadowToast.getTextOfLatestToast());
		Calendar now = Calendar.getInstance();
		assertEquals("http://www.usj.co.jp/svw/cwc?method=displayScheduleAndRunTime&DATA_YEAR=" + now.get(Calendar.YEAR)
				+ "&DATA_MONTH=" + (now.get(Calendar.MONTH) + 1) + "&DATA_DAY=" + now.get(Calendar.DATE), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aShowWithAPcPageOpensItInTheWebScreen() throws Exception {
		USJ_Schedule schedule = openSchedule(startApp().get());
		ListView list = schedule.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, 1, 1); // no PC page: no menu
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// The parade's menu holds only the PC site entry, and choosing it opens the web screen at
		// that show's page.
		list.performItemClick(null, 0, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("PCサイト"), Arrays.asList(shadowOf(menu).getItems()));
		shadowOf(menu).clickOnItem(0);
		Intent web = shadowOf(schedule).getNextStartedActivity();
		assertEquals(USJ_Web.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.com/parade.html", web.getStringExtra("url"));
	}
}
