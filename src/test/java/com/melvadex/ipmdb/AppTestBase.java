/*
 * Shared Robolectric setup and helpers for end-to-end tests. Each test gets a freshly emptied fake
 * external storage folder and a running server stub, then drives the real activities as a user
 * would. The helpers chain: signIn fills in Settings, and openFavorite follows it to the favorites
 * and then the dashboard list. openDashboard and openWidgetChart each go one screen deeper.
 * Screens finish their work on background threads and the main looper, so each step waits with
 * waitFor, which idles the looper while it polls.
 */
package com.melvadex.ipmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvadex.ipmdb.includes.FolderManagement;
import com.melvadex.ipmdb.includes.dbSqliteHelper;
import com.melvadex.ipmdb.stub.DominoStub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs the real activities as the manifest joins them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Dashboard GUIDs as the stub data serves them. Tests strip the braces to build file paths.
	 */
	static final String SALES_GUID = "{A1B2C3D4-0000-4000-8000-000000000001}";
	static final String REGIONAL_GUID = "{A1B2C3D4-0000-4000-8000-000000000007}";

	DominoStub server;

	@Before
	public void mountStorageAndStartServer() throws Exception {
		// one card for the whole run, since the app keeps its paths in static fields
		File card = new File("target/sdcard").getAbsoluteFile();
		// Emptied first so that files from an earlier test cannot satisfy a later test's checks.
		FolderManagement.DeleteFullFolder(card);
		card.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// dbSqliteHelper keeps the chosen favorite in a static field that survives between tests
		// in the same run, so it is reset here.
		dbSqliteHelper.CUR_FAV_NOTES_ID = null;
		// Serves the files under stubs/data. signIn later reads the port back with server.port().
		server = DominoStub.start(0, new File("stubs/data"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most 30 seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1500 rounds of 20 ms each. Every round idles the main looper first, so posted work
		// runs, then sleeps so background threads can make progress.
		for (int waited = 0; waited < 30000; waited += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so its first layout and
		// start-up work exist when it returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one started last, as Android would. */
	static Activity follow(Activity from) throws Exception {
		// getNextStartedActivity also removes the intent from the queue, so a second call on the
		// same activity sees the next started one.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	static Intent waitForStart(Activity from) throws InterruptedException {
		final Intent[] next = new Intent[1];
		// The one-element array carries the intent out of the lambda, which can capture only
		// effectively final locals.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Saves the settings through the Settings screen and waits until it opens the favorites. */
	Intent signIn(String user, String password) throws Exception {
		Settings settings = start(Settings.class, new Intent());
		((EditText) settings.findViewById(R.id.edit_bx_servername)).setText("127.0.0.1:" + server.port());
		((EditText) settings.findViewById(R.id.edit_bx_username)).setText(user);
		((EditText) settings.findViewById(R.id.edit_bx_password)).setText(password);
		settings.findViewById(R.id.setting_save_btn).performClick();
		return waitForStart(settings);
	}

	/** Signs in as demo, syncs the favorites and opens the dashboards of the one with that title. */
	DashboardLists openFavorite(String title) throws Exception {
		FavoriteLists favorites = (FavoriteLists) start(FavoriteLists.class, signIn("demo", "demo123"));
		waitFor(() -> texts(favorites.findViewById(R.id.fav_listview)).contains(title));
		clickRow(favorites, texts(favorites.findViewById(R.id.fav_listview)).indexOf(title));
		DashboardLists dashboards = (DashboardLists) follow(favorites);
		// Ends once a digit follows the label's prefix, so a label without a time does not end the
		// wait.
		waitFor(() -> ((TextView) dashboards.findViewById(R.id.sync_time_txt)).getText().toString().startsWith("Last updated : 2"));
		return dashboards;
	}

	/** Opens the dashboard of that list row, as a user taps it, and waits for its download. */
	Activity openDashboard(int row, Class<? extends Activity> expected) throws Exception {
		DashboardLists dashboards = openFavorite("Sales Dashboards");
		// Called only to lay out the list, so that clickRow finds the row's child view.
		texts(dashboards.findViewById(R.id.fav_listview));
		clickRow(dashboards, row);
		Intent next = shadowOf(dashboards).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		Activity screen = start(expected, next);
		// A widget dashboard loads its pages into the widget table's WebViews, while a
		// single-chart dashboard uses chart_webview.
		View content = screen.findViewById(expected == DashboardWidget.class ? R.id.widg_table_outer : R.id.chart_webview);
		waitFor(() -> pages(content).size() > 0);
		return screen;
	}

	static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis();
		// Two down-up pairs at the same point, 100 ms apart, close enough together to register as
		// a double tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 110, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	static String page(Activity screen, int id) {
		return shadowOf((WebView) screen.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	/** Opens the chart of that widget position from the widgets page of Sales Overview. */
	DashboardChart openWidgetChart(int position) throws Exception {
		DashboardWidget widgets = (DashboardWidget) openDashboard(1, DashboardWidget.class);
		doubleTap(position == 0 ? widgets.web0 : widgets.web1);
		Intent next = shadowOf(widgets).getNextStartedActivity();
		// DashboardChart needs this origin and the widget position to know which widget it shows
		// and where double-tap returns to.
		assertEquals("DSB_WIDG_LAY", next.getStringExtra("pagefrm"));
		assertEquals(position, next.getIntExtra("widg_pos", -1));
		return start(DashboardChart.class, next);
	}

	static void clickRow(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.fav_listview);
		// Only laid-out children exist, so callers lay the list out through texts first. The
		// position also serves as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** The texts of the list rows (their fav_list_row views), in order. */
	static List<String> texts(View list) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<String>();
		ListView listView = (ListView) list;
		// The list is measured and laid out at 320 by 470 so that it creates its row views. Rows
		// below that height are not counted.
		listView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 320, 470);
		for (int i = 0; i < listView.getChildCount(); i++)
			texts.add(((TextView) listView.getChildAt(i).findViewById(R.id.fav_list_row)).getText().toString());
		return texts;
	}

	/** The pages of the WebViews below the view, in layout order. */
	static List<String> pages(View view) {
		List<String> pages = new ArrayList<String>();
		// WebViews never loaded with data add nothing, so callers can poll until the count grows.
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
			pages.add(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				pages.addAll(pages(((ViewGroup) view).getChildAt(i)));
		return pages;
	}
}
