/*
 * Tests the main tab's options menu and the web screen. The menu's first three items open the web
 * screen on fixed park pages, and the fourth opens the archive dialog with an empty attraction
 * name. The web screen test covers going back through WebView history, handing the page to a
 * browser, intercepting links with the app-specific scheme, and closing.
 */
package jp.melvono.inoe.latency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MenuWebTest extends AppTest {

	@Test
	public void mainMenuOpensTheParkPagesAndTheArchiveDialog() throws Exception {
		USJ_WaiterTab tab = startApp().get();
		RoboMenu menu = new RoboMenu(tab);
		tab.onCreateOptionsMenu(menu);
		// Four items: three pages, then the archive.
		assertEquals(4, menu.size());
		assertEquals("本日のパーク", menu.getItem(0).getTitle().toString());
		assertEquals("アーカイブ", menu.getItem(3).getTitle().toString());
		Calendar now = Calendar.getInstance();
		// The monthly page's path ends in the year and a two-digit month. Calendar months start at
		// 0, hence the +1, so March gives 03.
		String[] urls = {"http://www.usj.co.jp/schedule/realtime/realtime_index.html",
				String.format("http://s.usj.co.jp/parkguide/schedule/%d%02d.html", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1),
				"http://s.usj.co.jp/parkguide/schedule/jogaibi.html"};
		for (int i = 0; i < urls.length; i++) {
			tab.onOptionsItemSelected(menu.getItem(i));
			// Each selection starts exactly one activity, and it is taken off the queue here
			// before the next item is tried.
			Intent web = shadowOf((Activity) tab).getNextStartedActivity();
			assertEquals(USJ_Web.class.getName(), web.getComponent().getClassName());
			assertEquals(urls[i], web.getStringExtra("url"));
		}
		tab.onOptionsItemSelected(menu.getItem(3));
		Intent archive = shadowOf((Activity) tab).getNextStartedActivity();
		assertEquals(USJ_SetArchiveDialog.class.getName(), archive.getComponent().getClassName());
		// Opened from the menu, the archive dialog gets an empty attraction name rather than a
		// row's name.
		assertEquals("", archive.getStringExtra("attractionName"));
	}

	@Test
	public void webScreenLoadsGoesBackHandsOnToABrowserAndCloses() throws Exception {
		String first = "http://www.example.com/a.html";
		// The web screen loads the URL from its intent at once and places one ad banner in ad1.
		USJ_Web screen = Robolectric.buildActivity(USJ_Web.class, USJ_Web.GenerateIntent(RuntimeEnvironment.getApplication(), first)).setup().get();
		WebView web = screen.findViewById(R.id.web);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(first, shadow.getLastLoadedUrl());
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.ad1)).getChildCount());

		// the page and a link followed from it
		shadow.pushEntryToHistory(first);
		shadow.pushEntryToHistory("http://www.example.com/b.html");
		// With two history entries, back steps the WebView back instead of leaving, and the key is
		// reported as handled.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadow.getGoBackInvocations());
		// The browser button sends an ACTION_VIEW intent whose data is the first page.
		screen.findViewById(R.id.openBrowserButton).performClick();
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(first, browser.getDataString());
		// After one step back no history is left, so this press does not go back again and the
		// count stays at one.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadow.getGoBackInvocations());

		// A link with the app-specific scheme is intercepted and answered with a toast saying that
		// map display is not supported. Plain http links are left to the WebView.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "usjguideapp://map?id=1"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("地図表示には対応しておりません。"));
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/c.html"));

		// The close button finishes the screen.
		screen.findViewById(R.id.closeButton).performClick();
		assertTrue(screen.isFinishing());
	}
}
