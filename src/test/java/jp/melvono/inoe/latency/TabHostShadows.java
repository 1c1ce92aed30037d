/*
 * Robolectric shadows that leave TabHost, TabSpec, ActivityGroup and TabActivity to their real
 * framework code. A LocalActivityManager replacement builds each tab's activity once through
 * Robolectric and keeps at most one of those activities resumed, pausing the shown tab before
 * another is shown. AppTest registers all five classes in its @Config.
 */
package jp.melvono.inoe.latency;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for tab content. Robolectric's own shadows of these classes never put tabs
 * into the TabWidget; these let the real framework code run, and LocalActivityManager starts,
 * pauses and resumes the tab activities the way Android's ActivityThread would.
 */
public class TabHostShadows {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivityManager {
		/**
		 * Controllers are kept by tab id, so returning to a tab reuses its activity instead of
		 * building another.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private ActivityController<? extends Activity> current;
		/**
		 * True while current is resumed. It turns repeated pause or resume calls into no-ops.
		 */
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> next = started.get(id);
			// Switching tabs pauses the shown activity first. Re-selecting the shown tab skips the
			// pause, and the resume below then does nothing.
			if (next != current) {
				dispatchPause(false);
			}
			if (next == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// setup() leaves the new activity resumed, which the flag records so that the
				// resume below does not repeat it.
				next = Robolectric.buildActivity(type, intent).setup();
				started.put(id, next);
				resumed = true;
			}
			current = next;
			// Resumes a reused activity that was paused while another tab was shown.
			dispatchResume();
			// TabHost puts the returned window's view into its content area.
			return next.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			// Pauses only a resumed activity, so a second pause in a row does nothing.
			if (resumed) {
				current.pause();
				resumed = false;
			}
		}

		@Implementation
		protected void dispatchResume() {
			// Before any tab has started there is nothing to resume.
			if (current != null && !resumed) {
				current.resume();
				resumed = true;
			}
		}
	}
}
