/*
 * Drives the settings, favorites and dashboards screens against a local server and checks what
 * each one shows and stores. It covers field checks before any request, one settings row that is
 * updated in place, lists filled by sync and narrowed by the search box, and per-dashboard
 * refresh. It also covers the messages for refused sign-ins, closed ports, empty lists and replies
 * without a usable file. Sign-in and sync finish after the click, so results are polled with
 * waitFor rather than asserted at once.
 */
package com.melvadex.ipmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvadex.ipmdb.includes.dbSqliteHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J4 settings and sign-in, J5 favorites, J6 dashboards, against the server stand-in. */
public class SignInAndListsTest extends AppTestBase {

	/**
	 * Opens a fresh Settings screen, types the three fields and presses save; the caller then
	 * checks or waits for whatever the save started.
	 */
	private Settings fill(String server, String user, String password) {
		Settings settings = start(Settings.class, new Intent());
		((EditText) settings.findViewById(R.id.edit_bx_servername)).setText(server);
		((EditText) settings.findViewById(R.id.edit_bx_username)).setText(user);
		((EditText) settings.findViewById(R.id.edit_bx_password)).setText(password);
		settings.findViewById(R.id.setting_save_btn).performClick();
		return settings;
	}

	private static void waitForToast(String text) throws InterruptedException {
		// Compares the whole text with equals, so spacing must match the app exactly: the sign-in
		// failure has two spaces after the full stop, and the two Connection Failed messages
		// differ by one space.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void settingsSaveOnceAndSignIn() throws Exception {
		String address = "127.0.0.1:" + server.port();
		fill(address, "demo", "");
		// Asserted at once without waiting, because the empty-field check runs on the click itself
		// and no settings row is written.
		assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
		assertEquals(0, dbSqliteHelper.dataModel.getCount());

		Intent favorites = waitForStart(fill(address, "demo", "demo123"));
		assertEquals(FavoriteLists.class.getName(), favorites.getComponent().getClassName());
		assertEquals("settings", favorites.getStringExtra("pgfrom"));

		fill(address, "demo", "wrong");
		waitForToast("Login Failed.  Invalid User Name or Password");
		// Still one row after a later save, and that row holds the rejected password, so the save
		// replaces the stored settings even when the sign-in then fails.
		assertEquals(1, dbSqliteHelper.dataModel.getCount());
		assertEquals("wrong", dbSqliteHelper.settings_ServerPassword);

		int closedPort;
		// Port 0 lets the system pick a free port; closing the socket at the end of the block
		// leaves a port that refuses connections.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		fill("127.0.0.1:" + closedPort, "demo", "demo123");
		waitForToast("Connection Failed. Please check the server and try again");
	}

	@Test
	public void favoritesSyncSearchAndOpen() throws Exception {
		FavoriteLists favorites = (FavoriteLists) start(FavoriteLists.class, signIn("demo", "demo123"));
		ListView list = (ListView) favorites.findViewById(R.id.fav_listview);
		// Favorites arrive from a background sync, so the row count is polled before the texts are
		// compared.
		waitFor(() -> texts(list).size() == 2);
		assertEquals(Arrays.asList("Sales Dashboards", "Operations"), texts(list));
		assertTrue(((TextView) favorites.findViewById(R.id.sync_time_txt)).getText().toString().matches("Last updated : \\d{4}-.*"));

		favorites.findViewById(R.id.image_search).performClick();
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.srch_layout).getVisibility());
		((EditText) favorites.findViewById(R.id.srch)).setText("oP");
		// "oP" keeps only Operations, so the filter ignores case and matches inside the title;
		// "Sales Dashboards" contains no "op".
		assertEquals(Arrays.asList("Operations"), texts(list));
		// Row 0 of the filtered list is Operations, so the click must use the filtered position;
		// its notes ID 2351 and its title become the current favorite.
		clickRow(favorites, 0);
		assertEquals(DashboardLists.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2351", dbSqliteHelper.CUR_FAV_NOTES_ID);
		assertEquals("Operations", dbSqliteHelper.CUR_FAV_DB_TITLE);
	}

	@Test
	public void aUserWithoutFavoritesIsTold() throws Exception {
		FavoriteLists favorites = (FavoriteLists) start(FavoriteLists.class, signIn("guest", "guest123"));
		waitForToast("No Favorites available. Please contact your administrator.");
		assertEquals("No Favorites available.", ((TextView) favorites.findViewById(R.id.sync_time_txt)).getText());
		assertEquals(0, texts(favorites.findViewById(R.id.fav_listview)).size());
	}

	@Test
	public void dashboardsSyncSearchRefreshAndBack() throws Exception {
		DashboardLists dashboards = openFavorite("Sales Dashboards");
		ListView list = (ListView) dashboards.findViewById(R.id.fav_listview);
		assertEquals(Arrays.asList("Regional Revenue", "Sales Overview"), texts(list));
		assertEquals("Sales Dashboards", ((TextView) dashboards.findViewById(R.id.app_home_title)).getText());
		// the widgets of each dashboard are stored with it
		dbSqliteHelper store = new dbSqliteHelper(dashboards);
		// Loads the stored widgets of one dashboard into DashboardWidget: position 1 has a widget,
		// and position 3 has none, which gives an empty GUID.
		store.setDashboardNamesInfo(SALES_GUID);
		assertEquals("8F4E2A1C9B7D4E3FA1C5D7E9F0B2A402", DashboardWidget.getCurDsbWidgetGuid(1));
		assertEquals("", DashboardWidget.getCurDsbWidgetGuid(3));
		store.setDashboardNamesInfo(REGIONAL_GUID);
		assertEquals("8F4E2A1C9B7D4E3FA1C5D7E9F0B2A407", DashboardWidget.getCurDsbWidgetGuid(0));

		((TextView) dashboards.findViewById(R.id.sync_time_txt)).setText("");
		dashboards.findViewById(R.id.fav_sync_btn).performClick();
		// The text was cleared just before, so this wait can only pass once the sync writes a new
		// time.
		waitFor(() -> ((TextView) dashboards.findViewById(R.id.sync_time_txt)).getText().toString().startsWith("Last updated : 2"));
		assertEquals(2, texts(list).size());

		dashboards.findViewById(R.id.image_search).performClick();
		((EditText) dashboards.findViewById(R.id.srch)).setText("sal");
		assertEquals(Arrays.asList("Sales Overview"), texts(list));
		((EditText) dashboards.findViewById(R.id.srch)).setText("");
		assertEquals(2, texts(list).size());

		View row = list.getChildAt(1);
		row.findViewById(R.id.image_sync).performClick();
		waitFor(() -> ((TextView) row.findViewById(R.id.syncText)).getText().toString().startsWith("Last refreshed : 2"));
		// substring(1, 37) drops the first character of SALES_GUID and keeps the 36 after it; the
		// folder 2350 is the same notes ID the test later sets for this favorite.
		File chartData = new File(SplashScreen.CHART_DATA_FILE_LOCATION + "2350/" + SALES_GUID.substring(1, 37)
				+ "/8F4E2A1C9B7D4E3FA1C5D7E9F0B2A401_q1.xml");
		assertTrue(chartData.isFile());

		// a refresh that the server refuses keeps the data, and the row offers refresh again
		dbSqliteHelper.settings_ServerPassword = "changed";
		row.findViewById(R.id.image_sync).performClick();
		waitForToast("Connection Failed.  Please check the server and try again");
		assertTrue(chartData.isFile());
		// getView with no view to reuse builds the row from the adapter's own state, so this
		// checks what a later redraw shows rather than the row that was clicked.
		View rebound = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, rebound.findViewById(R.id.image_sync).getVisibility());
		assertEquals(View.GONE, rebound.findViewById(R.id.dwnprogressimg).getVisibility());

		dashboards.findViewById(R.id.btn_back).performClick();
		Intent back = shadowOf(dashboards).getNextStartedActivity();
		assertEquals(FavoriteLists.class.getName(), back.getComponent().getClassName());
		FavoriteLists favorites = start(FavoriteLists.class, back);
		View sales = ((ListView) favorites.findViewById(R.id.fav_listview)).getChildAt(0);
		assertEquals("2", ((TextView) sales.findViewById(R.id.countnum)).getText());
	}

	@Test
	public void aReplyWithoutAFileToReadIsAFailure() throws Exception {
		// a server that signs in, then answers each command with the reply set here, and each file with an empty page
		String[] reply = { "" };
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler reads reply[0] on each request. An array slot is used because a lambda can
		// capture only effectively final locals, and the test changes the reply between phases.
		empty.createContext("/", ex -> {
			String query = String.valueOf(ex.getRequestURI().getQuery());
			// The Login reply carries the IPMDBConfig heading that a successful sign-in gives; no
			// cookie is set or checked by this server.
			byte[] body = (query.equals("Login") ? "<h2>IPMDBConfig</h2>" : query.equals("openagent") ? reply[0] : "").getBytes();
			// A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of
			// unknown length.
			ex.sendResponseHeaders(200, body.length > 0 ? body.length : -1);
			ex.getResponseBody().write(body);
			ex.close();
		});
		empty.start();
		try {
			FavoriteLists favorites = (FavoriteLists) start(FavoriteLists.class, waitForStart(fill("127.0.0.1:" + empty.getAddress().getPort(), "demo", "demo123")));
			// An empty command reply holds no DOWNLOADFILEPATH, so the favorites sync ends in this
			// message.
			waitFor(() -> ((TextView) favorites.findViewById(R.id.sync_time_txt)).getText().toString().equals("Connection Failed. Please check the server"));
			// a file that comes empty leaves the stored list
			reply[0] = "<DOWNLOADFILEPATH>http://127.0.0.1:" + empty.getAddress().getPort() + "/file</DOWNLOADFILEPATH>";
			// Sets the current favorite directly, since DashboardLists is started here without
			// going through the favorites list.
			dbSqliteHelper.CUR_FAV_NOTES_ID = "2350";
			DashboardLists dashboards = start(DashboardLists.class, new Intent());
			waitFor(() -> ((TextView) dashboards.findViewById(R.id.sync_time_txt)).getText().toString().equals("Connection Failed. Please check the server"));
		} finally {
			empty.stop(0);
		}
	}

	@Test
	public void aDatabaseWithoutDashboardsIsTold() throws Exception {
		FavoriteLists favorites = (FavoriteLists) start(FavoriteLists.class, signIn("demo", "demo123"));
		waitFor(() -> texts(favorites.findViewById(R.id.fav_listview)).size() == 2);
		clickRow(favorites, 1);
		follow(favorites);
		waitForToast("No Dashboards available. Please contact your administrator.");
	}
}
