package jp.melvono.inoe.latency;

import java.util.List;

import org.junit.Test;

/**
 * Starts the app as its host does, USJ_WaiterTab under Robolectric, against the stub service that
 * the README starts (the setting usjwaiter.url, http://localhost:8080 by default), and prints what
 * the wait-time tab shows. Run it with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {
	@Override
	public void startStub() {
	}

	@Override
	public void stopStub() {
	}

	@Test
	public void start() throws Exception {
		USJ_WaiterActivity waiter = (USJ_WaiterActivity) startApp().get().getCurrentActivity();
		List<String> names = column(waiter.list, "NAME");
		List<String> waits = column(waiter.list, "WAIT");
		List<String> reports = column(waiter.list, "SUB_WAIT");
		System.out.println(waiter.timeText.getText() + "  " + waiter.sortModeText.getText());
		for (int i = 0; i < names.size(); i++) {
			System.out.println(names.get(i) + "  " + waits.get(i) + "  " + reports.get(i));
		}
	}
}
