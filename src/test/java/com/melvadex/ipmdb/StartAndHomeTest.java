/*
 * Starts the splash, home, help and about screens directly and checks where each one hands control
 * next. The splash unpacks sample chart data before starting home, and each home cell opens its
 * screen with the right extra and finishes home. A reused grid cell is relabelled, favorites
 * refuse to open without mounted storage, and help and about load their pages from the app's
 * assets.
 */
package com.melvadex.ipmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J1 start, J2 home grid, J3 help and about. */
public class StartAndHomeTest extends AppTestBase {

	@Test
	public void splashUnpacksTheSampleDataAndHandsOverToHome() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.melvadex.ipmdb");
		SplashScreen splash = start(SplashScreen.class, launch);
		// The file is checked right after setup, before waiting for the hand-over, so the
		// unpacking must be done by then.
		assertTrue(new File(SplashScreen.CHART_DATA_FILE_LOCATION + "2350/" + SALES_GUID.substring(1, 37)
				+ "/8F4E2A1C9B7D4E3FA1C5D7E9F0B2A401_main.xml").isFile());
		assertEquals(MainActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
	}

	@Test
	public void homeGridOpensEachScreen() throws Exception {
		// Index i pairs cell i with its screen and extra; the first cell passes its extra as
		// pgfrom, and the others pass theirs as action.
		String[] screens = { FavoriteLists.class.getName(), Settings.class.getName(), HomeScreen.class.getName(), HomeScreen.class.getName() };
		String[] extras = { "homepgfav", null, "help", "about" };
		for (int i = 0; i < 4; i++) {
			// A new home each round, because the previous one finished on its click.
			MainActivity home = start(MainActivity.class, new Intent());
			GridView grid = (GridView) home.findViewById(R.id.gridview);
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i], next.getComponent().getClassName());
			assertEquals(extras[i], next.getStringExtra(i == 0 ? "pgfrom" : "action"));
			assertTrue(home.isFinishing());
		}
	}

	@Test
	public void aRecycledGridCellShowsItsOwnLabel() {
		GridView grid = (GridView) start(MainActivity.class, new Intent()).findViewById(R.id.gridview);
		Adapter cells = grid.getAdapter();
		// Position 0's view is passed back as the view to reuse, so the label must be rewritten to
		// Settings rather than kept.
		View cell = cells.getView(1, cells.getView(0, null, grid), grid);
		assertEquals("Settings", ((TextView) cell.findViewById(R.id.grid_item_label)).getText().toString());
	}

	@Test
	public void favoritesWithoutWritableStorageShowTheStorageAlert() {
		MainActivity home = start(MainActivity.class, new Intent());
		// Unmounted only after home has started, so the check must happen at the click.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Storage Problem", shadowOf(alert).getTitle());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void helpAndAboutLoadTheirPagesAndHomeReturns() throws Exception {
		for (String action : new String[] { "help", "about" }) {
			HomeScreen screen = start(HomeScreen.class, new Intent().putExtra("action", action));
			WebView page = (WebView) screen.findViewById(R.id.helpwebview);
			String url = shadowOf(page).getLastLoadedUrl();
			assertEquals("file:///android_asset/www/pages/" + action + "/index.html", url);
			// Opening the asset throws if the page is not packaged, so this proves the loaded URL
			// points at a real file.
			screen.getAssets().open(url.substring("file:///android_asset/".length())).close();
			assertEquals(action.equals("help") ? "Help" : "About", ((TextView) screen.findViewById(R.id.app_home_title)).getText());
			// a followed link stays in the same WebView
			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/www/pages/help/index.html"));
			assertEquals("file:///android_asset/www/pages/help/index.html", shadowOf(page).getLastLoadedUrl());
			screen.findViewById(R.id.btn_home).performClick();
			assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertTrue(screen.isFinishing());
		}
	}
}
