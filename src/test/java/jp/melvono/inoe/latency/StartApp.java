package jp.melvono.inoe.latency;

import android.widget.ListView;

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
		ListView list = waiter.list;
		System.out.println(waiter.timeText.getText() + "  " + waiter.sortModeText.getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println(column(list, "NAME").get(i) + "  " + column(list, "WAIT").get(i) + "  " + column(list, "SUB_WAIT").get(i)
					+ " " + column(list, "SUB_DATE").get(i));
		}
	}
}
