/*
 * Tests the archive flow. A dialog picks a date and one of the attraction names the service holds
 * for that day, and the archive screen lists one attraction's waits for one day. Waits are posted
 * through the service wrappers before the app opens, so today's archive holds those posts.
 */
package jp.melvono.inoe.latency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import service.Service_UsjWaiterService;

public class ArchiveTest extends AppTest {

	/**
	 * The intent carries the attraction name. setup() shows the dialog, which fetches the day's
	 * names in the background, so the helper waits for that fetch before returning.
	 */
	private static USJ_SetArchiveDialog openDialog(String attractionName) throws InterruptedException {
		Intent intent = USJ_SetArchiveDialog.GenerateIntent(RuntimeEnvironment.getApplication(), attractionName);
		USJ_SetArchiveDialog dialog = Robolectric.buildActivity(USJ_SetArchiveDialog.class, intent).setup().get();
		waitForNames();
		return dialog;
	}

	/** Waits until the latest dialog is the names' progress dialog and is dismissed: a picked date starts the fetch only once the looper runs. */
	private static void waitForNames() throws InterruptedException {
		// Both checks are needed. Testing only for a dismissed dialog could pass on an earlier
		// dialog before the names' progress dialog has appeared.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(USJ_SetArchiveDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void archiveDialogOffersTheDaysNamesAndOpensTheArchive() throws Exception {
		// Both posts land on today, the date the dialog opens with.
		Service_UsjWaiterService.SetWaitTime(1, "コースター", 30, "");
		Service_UsjWaiterService.SetWaitTime(1, "シアター", 15, "");
		USJ_SetArchiveDialog dialog = openDialog("コースター");
		// The dialog shows dates as yyyy/MM/dd but passes yyyyMMdd to the archive screen, as
		// checked at the end.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(dialog, R.id.dateText));
		assertEquals("コースター", text(dialog, R.id.attractionText)); // in that day's names: kept

		dialog.findViewById(R.id.attractionButton).performClick();
		AlertDialog names = ShadowAlertDialog.getLatestAlertDialog();
		// Names are listed in posting order, the order the service returns them.
		assertEquals(Arrays.asList("コースター", "シアター"), Arrays.asList(shadowOf(names).getItems()));
		// Picking index 1 replaces the attraction shown in the dialog.
		shadowOf(names).clickOnItem(1);
		assertEquals("シアター", text(dialog, R.id.attractionText));

		dialog.findViewById(R.id.ok).performClick();
		// OK starts the archive screen with the picked name and the date in its compact form.
		Intent archive = shadowOf(dialog).getNextStartedActivity();
		assertEquals(USJ_WaiterArchive.class.getName(), archive.getComponent().getClassName());
		assertEquals("シアター", archive.getStringExtra("attraction"));
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), archive.getStringExtra("targetDate"));
	}

	@Test
	public void aDateWithoutNamesClearsThePickAndWarnsButNotOnFirstOpen() throws Exception {
		// Nothing is posted in this test, so today has no names and the name passed in is dropped.
		USJ_SetArchiveDialog dialog = openDialog("ボート");
		assertEquals("", text(dialog, R.id.attractionText));
		// The first load shows no toast even though the day is empty.
		assertNull(ShadowToast.getTextOfLatestToast());

		// Yesterday has no posts either, so picking it produces the warning.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		dialog.findViewById(R.id.dateButton).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
		// Confirming the picker starts the names fetch, which only runs once waitForNames idles
		// the looper.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForNames();
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(yesterday.getTime()), text(dialog, R.id.dateText));
		assertEquals("この日のデータはありません", ShadowToast.getTextOfLatestToast());

		// With no attraction chosen, OK shows a toast asking for one and starts nothing.
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("アトラクションを選んでください", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(dialog).getNextStartedActivity());
	}

	@Test
	public void archiveScreenListsTheDayAndReloadsFromItsMenu() throws Exception {
		// Two posts for the same attraction today give two rows, listed in posting order.
		Service_UsjWaiterService.SetWaitTime(1, "コースター", 30, "");
		Service_UsjWaiterService.SetWaitTime(1, "コースター", 45, "");
		Date today = new Date();
		Intent intent = USJ_WaiterArchive.GenerateIntent(RuntimeEnvironment.getApplication(), "コースター",
				new SimpleDateFormat("yyyyMMdd").format(today));
		USJ_WaiterArchive archive = Robolectric.buildActivity(USJ_WaiterArchive.class, intent).setup().get();
		ListView list = archive.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("30分", "45分"), column(list, "WAIT"));
		// Row times are shown as hours and minutes, HH:mm.
		assertTrue(column(list, "DATE").get(0).matches("\\d\\d:\\d\\d"));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(today) + " のアーカイブ",
				((TextView) archive.findViewById(R.id.timeText)).getText().toString());
		// The archive screen hides the sort button and puts one ad banner into ad1.
		assertEquals(View.GONE, archive.findViewById(R.id.sortButton).getVisibility());
		assertEquals(1, ((ViewGroup) archive.findViewById(R.id.ad1)).getChildCount());

		// A third post of -1 is listed as stopped once the screen reloads.
		Service_UsjWaiterService.SetWaitTime(1, "コースター", -1, "");
		RoboMenu menu = new RoboMenu(archive);
		// The options menu is built by hand through RoboMenu, since no real menu is shown. Its
		// first item reloads the screen.
		archive.onCreateOptionsMenu(menu);
		assertEquals("再読み込み", menu.getItem(0).getTitle().toString());
		archive.onOptionsItemSelected(menu.getItem(0));
		// The adapter already exists, so the wait is for the row count to reach the new total of
		// three.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("30分", "45分", "休止中"), column(list, "WAIT"));
	}
}
