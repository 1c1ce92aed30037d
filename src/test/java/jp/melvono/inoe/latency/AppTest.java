/*
 * Base class for the Robolectric app tests. Before each test it copies the stub data resource to a
 * temp file and serves it on a free port and on port 80. It also points the app's service base URL
 * at the free port. After each test it stops both servers and deletes the file. Subclasses edit
 * that file during a test, poll the main looper until background loads finish, and read list rows
 * back as string maps.
 */
package jp.melvono.inoe.latency;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.melvono.inoe.ad.Connect;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import usjwaiter.UsjWaiterStub;

/**
 * Runs the app under Robolectric against the stub service (stubs/), started afresh for each test
 * from src/test/resources/stub_data.json, with waittime.json on port 80 (src/test/hosts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
		TabHostShadows.RealActivityGroup.class, TabHostShadows.RealTabActivity.class,
		TabHostShadows.TabActivityManager.class})
public abstract class AppTest {
	// Tests edit this file after the stub has started and expect later responses to follow the
	// edit.
	File data;
	HttpServer service;
	HttpServer waittime;

	@Before
	public void startStub() throws IOException {
		data = File.createTempFile("stub_data", ".json");
		Files.copy(AppTest.class.getResourceAsStream("/stub_data.json"), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		UsjWaiterStub stub = new UsjWaiterStub(data);
		// Port 0 lets the system pick a free port, and its real number is read back for the base
		// URL below.
		service = stub.serve(0);
		// Held in a field so that a test can stop it and bind another server to the same port.
		waittime = stub.serve(80);
		// Set after serve(0) so that the property carries the real port. Tests that need an
		// unreachable service overwrite it afterwards.
		System.setProperty(Connect.BASE_URL_PROPERTY, "http://localhost:" + service.getAddress().getPort());
	}

	@After
	public void stopStub() {
		service.stop(0);
		waittime.stop(0);
		data.delete();
	}

	/** Changes the stub's data file. */
	void editData(String from, String to) throws IOException {
		String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
		// Replaces every occurrence of the text. For example, changing "Close": "24:00" to
		// "Close": "00:00" gives a closed park from then on.
		Files.write(data.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	static ActivityController<USJ_WaiterTab> startApp() throws InterruptedException {
		// setup() runs create, start and resume, and the tab host then shows its first tab's
		// activity.
		ActivityController<USJ_WaiterTab> app = Robolectric.buildActivity(USJ_WaiterTab.class).setup();
		USJ_WaiterActivity waiter = (USJ_WaiterActivity) app.get().getCurrentActivity();
		// Returns only once the wait list has an adapter, so callers can read rows at once.
		waitFor(() -> waiter.list.getAdapter() != null);
		return app;
	}

	/** Lets the app's background tasks finish and the main looper run until done holds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds with a 20 ms sleep each, about ten seconds of sleeping, before the test
		// fails.
		for (int i = 0; i < 500; i++) {
			// Idling runs main-thread work that background loads have posted, such as handing
			// their results to views.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// The sleep gives background threads time to finish their network calls.
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The values under key in the list's rows, top to bottom. */
	@SuppressWarnings("unchecked")
	static List<String> column(ListView list, String key) {
		List<String> values = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is a string map, and a key that is absent gives null in the
			// result.
			values.add(((Map<String, String>) list.getAdapter().getItem(i)).get(key));
		}
		return values;
	}
}
