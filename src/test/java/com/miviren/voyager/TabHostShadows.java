/*
 * Robolectric shadows that let the framework's tab classes run their own code in tests, while each
 * tab's embedded activity is started through a Robolectric ActivityController. TabActivity's
 * shadow returns the TabHost that the framework stored in mTabHost. The three empty shadows
 * replace Robolectric's defaults so the real methods run. EmbeddedActivities keeps one controller
 * per tab id: the first startActivity for an id builds the activity and drives it to resumed, and
 * later calls reuse it. dispatchDestroy then takes every started activity down in start order.
 */
package com.miviren.voyager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test host for the main screen's tabs (use with {@code @Config(shadows = ...)}). Robolectric's
 * own shadows replace TabActivity.getTabHost() with a detached TabHost that shows no content, and
 * its LocalActivityManager cannot launch embedded activities (its ActivityThread has no system
 * context). These let the framework's TabActivity, ActivityGroup, TabHost and TabSpec code run as
 * written, and start each tab's activity with Robolectric, with the group as its parent (created,
 * started, resumed), handing its window to the TabHost as the framework does.
 */
public final class TabHostShadows {
	private TabHostShadows() {
	}

	/** The TabHost of the activity's own layout, as TabActivity.onContentChanged found it. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowTabActivity {
		@RealObject
		private TabActivity real;

		@Implementation
		@Override
		protected TabHost getTabHost() {
			// Reads the field as it stands without creating any content first, so this returns
			// null until the activity's content view has been set.
			return (TabHost) ReflectionHelpers.getField(real, "mTabHost");
		}
	}

	/**
	 * These shadows have no method overrides, so every method of ActivityGroup, TabHost and
	 * TabSpec runs the framework's own code.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class EmbeddedActivities {
		@RealObject
		private LocalActivityManager real;
		/**
		 * Holds one controller per tab id; LinkedHashMap keeps first-start order, which
		 * dispatchDestroy follows.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		/**
		 * Id passed to the latest startActivity; null until the first call.
		 */
		private String current;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			// A repeat start of the same id skips creation and returns the already running
			// activity's window; the new intent is then not used.
			ActivityController<? extends Activity> controller = started.get(id);
			if (controller == null) {
				try {
					// The class is loaded from the intent's component name, so the intent must
					// name an explicit component; an unknown class becomes
					// IllegalArgumentException.
					controller = Robolectric.buildActivity(
							Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				// The parent is set before create(), so the embedded activity already has the
				// LocalActivityManager's owning group as getParent() during onCreate.
				shadowOf(controller.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
				started.put(id, controller);
				// Steps run in the framework's launch order, with no saved state passed to
				// postCreate.
				controller.create().start().postCreate(null).resume();
			}
			current = id;
			// TabHost uses this window's decor view as the tab's content.
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> controller = started.get(id);
			return controller == null ? null : controller.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : getActivity(current);
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> controller : started.values()) {
				// The finishing flag is not consulted; every started activity is paused, stopped
				// and destroyed.
				controller.pause().stop().destroy();
			}
			// Afterwards a startActivity builds fresh activities. current is kept, so getCurrentId
			// still gives the old id while getCurrentActivity gives null.
			started.clear();
		}
	}
}
