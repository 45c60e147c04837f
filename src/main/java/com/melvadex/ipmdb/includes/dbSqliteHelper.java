/*
 * Keeps the app's data in one SQLite database: settings, favorites, dashboards, widgets, list sync
 * times and a fixed chart catalogue. Every static method goes through the helper built most
 * recently. Selections are held in static fields, and later saves and queries read them.
 * setCurrentFavInfos fills CUR_FAV_NOTES_ID, which dashboard saves, dashboard lists and dashboard
 * sync keys depend on. Each SaveDashBoardNames call sets the dashboard id that the
 * SaveDashBoardWidgetInfos calls after it attach to. The small query helpers turn a missing row or
 * a NULL value into "" or 0, so callers never see an empty cursor for single values.
 */
package com.melvadex.ipmdb.includes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvadex.ipmdb.DashBoard;
import com.melvadex.ipmdb.Favorite;
import com.melvadex.ipmdb.Widget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The app's store: server settings, favorites, dashboards, widgets, sync times and the chart
 * catalogue. The static members work on the database of the most recently built helper, so
 * adapters and background threads can use them.
 */
public class dbSqliteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ipmdb.db";
	/**
	 * Raising this makes onUpgrade drop and recreate every table, which loses all saved settings,
	 * favorites, dashboards and widgets.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Set by each constructor call, and every static query goes through it. A helper must
	 * therefore be built before any static method runs.
	 */
	private static dbSqliteHelper current;
	/**
	 * The row id returned by the last dashboard insert in this process. It is 0 until a dashboard
	 * is saved, and -1 after a failed insert.
	 */
	private static long lastDashboardId = 0;

	/**
	 * The settings cursor from getServerSettingsInfo, left open on its first row for other code to
	 * read. It is closed only when the next call replaces it.
	 */
	public static Cursor dataModel;
	public static String settings_ServerName = "";
	public static String settings_ServerUserName = "";
	public static String settings_ServerPassword = "";
	public static String settings_NotesDbName = "";
	public static String settings_CheckStatus = "";

	/**
	 * The chosen favorite's notes id. Dashboard and widget saves, getDashBoardNames, getAllDsbGUID
	 * and the dsb sync key all read it, so it must be set before they run.
	 */
	public static String CUR_FAV_NOTES_ID = null;
	public static String CUR_FAV_DB_NAME = "";
	public static String CUR_FAV_DB_TITLE = "";
	public static String CUR_FAV_SERVER_NAME = "";

	/**
	 * Filled by setDashboardNamesInfo from the dashboard row that matches a GUID.
	 */
	public static String CUR_DSB_ID = "";
	public static String CUR_DSB_GUI = "";
	public static int CUR_DSB_LAYOUTID = 0;
	public static String CUR_DSB_NAME = "";
	public static String CUR_DSB_REAL_NAME = "";

	public static int isfavpage = 0;

	// Chart catalogue: categories, then the listed charts (their ids are the N of the drawables
	// chart_N), then the multi-series forms, which are not listed and point at their listed type.
	// data_kind is the data a chart holds, accepts the kinds it can show.
	private static final String[] CATEGORIES = { "Column Charts", "Bar Charts", "Pie and Doughnut Charts",
			"Line and Area Charts", "Gauges", "Funnel Charts", "Other Charts" };
	/**
	 * Each row gives, in the charts table's column order: _id, cat_id (a 1-based index into
	 * CATEGORIES), chart_js_name, display name, data_kind, accepts and base_id. Rows with cat_id 0
	 * match no category, so getChartsInfoByCatId never lists them. Their base_id names the listed
	 * row; for example, 104 MSLine points to 12 Line.
	 */
	private static final Object[][] CHARTS = {
			{ 1, 1, "Column2D", "Column 2D", "single", "single,multi", null },
			{ 2, 1, "Column3D", "Column 3D", "single", "single,multi", null },
			{ 3, 1, "StackedColumn2D", "Stacked Column 2D", "multi", "multi", null },
			{ 4, 1, "StackedColumn3D", "Stacked Column 3D", "multi", "multi", null },
			{ 5, 2, "Bar2D", "Bar 2D", "single", "single,multi", null },
			{ 6, 2, "StackedBar2D", "Stacked Bar 2D", "multi", "multi", null },
			{ 7, 2, "StackedBar3D", "Stacked Bar 3D", "multi", "multi", null },
			{ 8, 3, "Pie2D", "Pie 2D", "single", "single", null },
			{ 9, 3, "Pie3D", "Pie 3D", "single", "single", null },
			{ 10, 3, "Doughnut2D", "Doughnut 2D", "single", "single", null },
			{ 11, 3, "Doughnut3D", "Doughnut 3D", "single", "single", null },
			{ 12, 4, "Line", "Line", "single", "single,multi", null },
			{ 13, 4, "Spline", "Spline", "single", "single,multi", null },
			{ 14, 4, "Area2D", "Area 2D", "single", "single,multi", null },
			{ 15, 4, "SplineArea", "Spline Area", "single", "single,multi", null },
			{ 16, 5, "AngularGauge", "Angular Gauge", "gauge", "gauge", null },
			{ 17, 5, "AngularGauge2", "Angular Gauge, reversed", "gauge", "gauge", null },
			{ 18, 5, "AngularGauge3", "Angular Gauge, 5 bands", "gauge", "gauge", null },
			{ 19, 5, "AngularGauge4", "Angular Gauge, 5 bands reversed", "gauge", "gauge", null },
			{ 20, 6, "Funnel", "Funnel", "single", "single", null },
			{ 21, 6, "Funnel2", "Funnel, sliced", "single", "single", null },
			{ 22, 7, "Waterfall2D", "Waterfall 2D", "single", "single", null },
			{ 23, 7, "MSStackedColumn2DLineDY", "Stacked Column and Line, dual Y", "msstackeddy", "msstackeddy", null },
			{ 24, 7, "StackedColumn3DLineDY", "Stacked Column 3D and Line, dual Y", "stackeddy", "stackeddy", null },
			{ 101, 0, "MSColumn2D", "Multi-series Column 2D", "multi", "multi", 1 },
			{ 102, 0, "MSColumn3D", "Multi-series Column 3D", "multi", "multi", 2 },
			{ 103, 0, "MSBar2D", "Multi-series Bar 2D", "multi", "multi", 5 },
			{ 104, 0, "MSLine", "Multi-series Line", "multi", "multi", 12 },
			{ 105, 0, "MSSpline", "Multi-series Spline", "multi", "multi", 13 },
			{ 106, 0, "MSArea", "Multi-series Area", "multi", "multi", 14 },
			{ 107, 0, "MSSplineArea", "Multi-series Spline Area", "multi", "multi", 15 } };

	/**
	 * Only records itself as current. The database file is opened or created on first use, through
	 * getWritableDatabase.
	 */
	public dbSqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		current = this;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs once, when the database file is first made. After creating the tables it seeds the
		// chart catalogue, which nothing in this class changes later.
		db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, server_name TEXT, notes_db_name TEXT, user_id TEXT, "
				+ "password TEXT, server_sessiontime INTEGER, protocol_type TEXT, updated_date TEXT)");
		db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, fav_title TEXT, fav_server_name TEXT, fav_db_name TEXT, "
				+ "fav_error_code TEXT, updated_date TEXT, fav_notes_id INTEGER)");
		db.execSQL("CREATE TABLE dashboards (_id INTEGER PRIMARY KEY AUTOINCREMENT, fav_id INTEGER, db_name TEXT, db_guid TEXT, "
				+ "db_layout_id INTEGER, ref_datetime TEXT)");
		db.execSQL("CREATE TABLE widgets (_id INTEGER PRIMARY KEY AUTOINCREMENT, dsb_id INTEGER, fav_id INTEGER, "
				+ "dsb_widget_pos INTEGER, dsb_widget_gui TEXT)");
		db.execSQL("CREATE TABLE sync_times (list_key TEXT PRIMARY KEY, sync_time TEXT)");
		db.execSQL("CREATE TABLE chart_categories (_id INTEGER PRIMARY KEY, cat_name TEXT)");
		db.execSQL("CREATE TABLE charts (_id INTEGER PRIMARY KEY, cat_id INTEGER, chart_js_name TEXT, chart_disp_name TEXT, "
				+ "data_kind TEXT, accepts TEXT, base_id INTEGER)");
		for (int i = 0; i < CATEGORIES.length; i++) {
			// Category ids are 1-based, so Column Charts is 1 and Other Charts is 7, matching the
			// cat_id values used in CHARTS.
			db.execSQL("INSERT INTO chart_categories VALUES (?, ?)", new Object[] { i + 1, CATEGORIES[i] });
		}
		for (Object[] chart : CHARTS) {
			// Each CHARTS row binds straight to the seven columns in order, and a null base_id is
			// stored as NULL.
			db.execSQL("INSERT INTO charts VALUES (?, ?, ?, ?, ?, ?, ?)", chart);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped, user data included, before onCreate rebuilds the schema and the
		// catalogue.
		for (String table : new String[] { "settings", "favorites", "dashboards", "widgets", "sync_times", "chart_categories", "charts" }) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}

	private static SQLiteDatabase db() {
		return current.getWritableDatabase();
	}

	private static String now() {
		// Local time in a fixed-width, year-first format, so the stored texts sort by time and can
		// be shown as they are.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String queryString(String sql, String... args) {
		Cursor cr = db().rawQuery(sql, args);
		try {
			// Gives "" both when no row matches and when the first column is NULL, so callers
			// cannot tell those two cases apart.
			return (cr.moveToFirst() && !cr.isNull(0)) ? cr.getString(0) : "";
		} finally {
			cr.close();
		}
	}

	/** The first column of every row, in order. */
	private static Vector<String> queryColumn(String sql, String... args) {
		Vector<String> values = new Vector<String>();
		Cursor cr = db().rawQuery(sql, args);
		// Rows come back in the query's ORDER BY. A NULL value adds a null element.
		while (cr.moveToNext()) {
			values.add(cr.getString(0));
		}
		cr.close();
		return values;
	}

	private static int queryInt(String sql, String... args) {
		String value = queryString(sql, args);
		// Example: COUNT(*) always returns a row, so "3" gives 3. A missing row gives "" and so 0.
		// Non-numeric text would throw NumberFormatException.
		return value.length() > 0 ? Integer.parseInt(value) : 0;
	}

	// ---------------------------------------------------------------- settings

	public void getServerSettingsInfo() {
		// callers keep reading dataModel, so only the one it replaces is closed
		if (dataModel != null)
			dataModel.close();
		// Only the settings row with the lowest _id is copied into the static fields. When the
		// table is empty, every field is reset to "".
		dataModel = db().rawQuery("SELECT * FROM settings ORDER BY _id", null);
		if (dataModel.moveToFirst()) {
			settings_ServerName = dataModel.getString(dataModel.getColumnIndex("server_name"));
			settings_NotesDbName = dataModel.getString(dataModel.getColumnIndex("notes_db_name"));
			settings_ServerUserName = dataModel.getString(dataModel.getColumnIndex("user_id"));
			settings_ServerPassword = dataModel.getString(dataModel.getColumnIndex("password"));
			settings_CheckStatus = dataModel.getString(dataModel.getColumnIndex("protocol_type"));
		} else {
			settings_ServerName = "";
			settings_NotesDbName = "";
			settings_ServerUserName = "";
			settings_ServerPassword = "";
			settings_CheckStatus = "";
		}
	}

	public void settingsSave(ContentValues cv) {
		db().insert("settings", null, cv);
	}

	public void settingsUpdate(ContentValues cv) {
		// There is no WHERE clause, so every settings row is updated, including the first row that
		// getServerSettingsInfo reads.
		db().update("settings", cv, null, null);
	}

	public static void settingsUpdateSessiontimeout(int timeout) {
		ContentValues cv = new ContentValues();
		cv.put("server_sessiontime", timeout);
		db().update("settings", cv, null, null);
	}

	/** The HTTP timeout in milliseconds; 0 (no timeout) while no server is set up. */
	public static int getSessionTimeutDbVal() {
		// queryInt gives 0 both for an empty table and for a NULL column.
		return queryInt("SELECT server_sessiontime FROM settings ORDER BY _id LIMIT 1");
	}

	// ---------------------------------------------------------------- favorites

	public static void SaveFavNames(Favorite fav) {
		ContentValues cv = new ContentValues();
		cv.put("fav_title", fav.FavTitle);
		cv.put("fav_server_name", fav.FavServerName);
		cv.put("fav_db_name", fav.FavDbName);
		cv.put("fav_error_code", fav.FavErrorCode);
		cv.put("updated_date", now());
		// fav_notes_id is the key through which setCurrentFavInfos, dashboards.fav_id and
		// widgets.fav_id find this favorite.
		cv.put("fav_notes_id", fav.FavNotesId);
		db().insert("favorites", null, cv);
	}

	public static void emptyFavListTble() {
		// Clears favorites only. Their dashboards and widgets are removed through the ...ByFavID
		// delete methods.
		db().delete("favorites", null, null);
	}

	public List<String> getDashBoardFavorites() {
		return queryColumn("SELECT fav_title FROM favorites ORDER BY _id");
	}

	public Vector<String> getFavNotesId() {
		return queryColumn("SELECT fav_notes_id FROM favorites ORDER BY _id");
	}

	public void setCurrentFavInfos(int notesId) {
		Cursor cr = db().rawQuery("SELECT fav_notes_id, fav_db_name, fav_title, fav_server_name FROM favorites WHERE fav_notes_id = ?",
				new String[] { String.valueOf(notesId) });
		// When no favorite matches, the CUR_FAV fields keep their previous values.
		if (cr.moveToFirst()) {
			CUR_FAV_NOTES_ID = cr.getString(0);
			CUR_FAV_DB_NAME = cr.getString(1);
			CUR_FAV_DB_TITLE = cr.getString(2);
			CUR_FAV_SERVER_NAME = cr.getString(3);
		}
		cr.close();
	}

	public Cursor checkFavData() {
		// The caller owns the returned cursor and must close it. The same holds for every method
		// here that returns a Cursor.
		return db().rawQuery("SELECT * FROM favorites ORDER BY _id", null);
	}

	public static int getUserDsbCountforFav(int notesId) {
		// The notes id is compared with dashboards.fav_id, which SaveDashBoardNames fills from
		// CUR_FAV_NOTES_ID.
		return queryInt("SELECT COUNT(*) FROM dashboards WHERE fav_id = ?", String.valueOf(notesId));
	}

	// ---------------------------------------------------------------- dashboards and widgets

	public static void SaveDashBoardNames(DashBoard dsb) {
		ContentValues cv = new ContentValues();
		// If CUR_FAV_NOTES_ID is null, fav_id is stored as NULL, and "fav_id = ?" queries never
		// match that dashboard.
		cv.put("fav_id", CUR_FAV_NOTES_ID);
		cv.put("db_name", dsb.DsbName);
		cv.put("db_guid", dsb.DsbGuid);
		cv.put("db_layout_id", dsb.DsbLayoutId);
		// Widgets saved afterwards take this id, so each dashboard must be saved directly before
		// its own widgets.
		lastDashboardId = db().insert("dashboards", null, cv);
	}

	/** The widget belongs to the dashboard saved last. */
	public static void SaveDashBoardWidgetInfos(Widget widget) {
		ContentValues cv = new ContentValues();
		cv.put("dsb_id", lastDashboardId);
		cv.put("fav_id", CUR_FAV_NOTES_ID);
		cv.put("dsb_widget_pos", widget.DsbWidgetPos);
		cv.put("dsb_widget_gui", widget.DsbWidgetGuid);
		db().insert("widgets", null, cv);
	}

	/** Deletes that favorite's dashboards; 0 deletes all of them. */
	public static void deleteDashboardNamesByFavID(int favId) {
		if (favId == 0)
			db().delete("dashboards", null, null);
		else
			db().delete("dashboards", "fav_id = ?", new String[] { String.valueOf(favId) });
	}

	/** Deletes that favorite's widgets; 0 deletes all of them. */
	public static void deleteWidgetInforByFavID(int favId) {
		if (favId == 0)
			db().delete("widgets", null, null);
		else
			db().delete("widgets", "fav_id = ?", new String[] { String.valueOf(favId) });
	}

	public Cursor getDbsNamesDataByFavUID(int favId) {
		// Same rows and order as checkDsbData, but this one takes the id as an int.
		return db().rawQuery("SELECT * FROM dashboards WHERE fav_id = ? ORDER BY _id", new String[] { String.valueOf(favId) });
	}

	public List<String> getDashBoardNames() {
		return queryColumn("SELECT db_name FROM dashboards WHERE fav_id = ? ORDER BY _id", CUR_FAV_NOTES_ID);
	}

	public Vector<String> getdsbGUIDByFavUID(String favId) {
		return queryColumn("SELECT db_guid FROM dashboards WHERE fav_id = ? ORDER BY _id", favId);
	}

	/** The GUIDs of the current favorite's dashboards, in list order. */
	public static Vector<String> getAllDsbGUID() {
		// Goes through the last-built helper's instance method, using the current favorite's id.
		return current.getdsbGUIDByFavUID(CUR_FAV_NOTES_ID);
	}

	public static Cursor getDbsNamesDataByGUID(String guid) {
		return db().rawQuery("SELECT _id, db_guid, db_name FROM dashboards WHERE db_guid = ?", new String[] { guid });
	}

	public Cursor checkDsbData(String favId) {
		return db().rawQuery("SELECT * FROM dashboards WHERE fav_id = ? ORDER BY _id", new String[] { favId });
	}

	public void setDashboardNamesInfo(String guid) {
		Cursor cr = db().rawQuery("SELECT _id, db_guid, db_layout_id, db_name FROM dashboards WHERE db_guid = ?", new String[] { guid });
		if (cr.moveToFirst()) {
			CUR_DSB_ID = cr.getString(0);
			CUR_DSB_GUI = cr.getString(1);
			CUR_DSB_LAYOUTID = cr.getInt(2);
			CUR_DSB_NAME = cr.getString(3);
			// Both name fields start out as the stored db_name.
			CUR_DSB_REAL_NAME = cr.getString(3);
		}
		cr.close();
	}

	public static Cursor getWidgetGuidByDsbIdWidgetPos(String dsbId, int pos) {
		// Both values are bound as text. The INTEGER affinity of dsb_id and dsb_widget_pos still
		// lets "5" match 5.
		return db().rawQuery("SELECT dsb_widget_gui FROM widgets WHERE dsb_id = ? AND dsb_widget_pos = ?",
				new String[] { dsbId, String.valueOf(pos) });
	}

	/** The line shown under a dashboard row: when its chart data was last refreshed. */
	public static String getRefDateTimeFrDsbData(int dsbId) {
		String refreshed = queryString("SELECT ref_datetime FROM dashboards WHERE _id = ?", String.valueOf(dsbId));
		// A NULL ref_datetime, or no dashboard with that id, gives "" from queryString and so the
		// not-downloaded text.
		return refreshed.length() > 0 ? "Last refreshed : " + refreshed : "Not downloaded yet";
	}

	public static void updateRefDateTimeFrDsbData(int dsbId) {
		ContentValues cv = new ContentValues();
		cv.put("ref_datetime", now());
		// Stamps the current time from now() on the single dashboard row with that id.
		db().update("dashboards", cv, "_id = ?", new String[] { String.valueOf(dsbId) });
	}

	public static void updateRefDateTimeByGUID(String guid, String datetime) {
		ContentValues cv = new ContentValues();
		cv.put("ref_datetime", datetime);
		// The caller's text is stored unchanged, on every dashboard row that shares the GUID.
		db().update("dashboards", cv, "db_guid = ?", new String[] { guid });
	}

	// ---------------------------------------------------------------- list sync times

	/** "fav" is the favorites list, "dsb" the current favorite's dashboard list. */
	private static String syncKey(String list) {
		// Example: with CUR_FAV_NOTES_ID "12", "dsb" becomes "dsb:12". Each favorite thus keeps
		// its own dashboard sync time, while "fav" keeps one global row.
		return list.equals("fav") ? list : list + ":" + CUR_FAV_NOTES_ID;
	}

	public String getLastSysncDateTime(String list) {
		// Gives "" before the list has been synced even once.
		return queryString("SELECT sync_time FROM sync_times WHERE list_key = ?", syncKey(list));
	}

	public void updateSyncDateTimeFavDsbList(String list) {
		ContentValues cv = new ContentValues();
		cv.put("list_key", syncKey(list));
		cv.put("sync_time", now());
		// replace inserts, or overwrites on the list_key primary key, so each list keeps exactly
		// one row.
		db().replace("sync_times", null, cv);
	}

	// ---------------------------------------------------------------- chart catalogue

	/** "FC_Column3D" gives "Column3D"; "" for a movie the catalogue does not know. */
	public static String getChartJsName(String movie) {
		// The FC_ prefix is added in SQL to the stored name rather than stripped from the
		// argument, so a movie name without it never matches.
		return queryString("SELECT chart_js_name FROM charts WHERE 'FC_' || chart_js_name = ?", movie);
	}

	public static Cursor getAllChartTypes() {
		return db().rawQuery("SELECT _id, cat_name FROM chart_categories ORDER BY _id", null);
	}

	public static Cursor getChartsInfoByCatId(String catId) {
		// Multi-series rows have cat_id 0, so they never appear in any category's list.
		return db().rawQuery("SELECT _id, chart_js_name, chart_disp_name FROM charts WHERE cat_id = ? ORDER BY _id", new String[] { catId });
	}

	/** The catalogue id of the chart a movie shows; 0 when unknown. */
	public static int getChartChartsIdByChartJsName(String movie) {
		// Matches listed and multi-series rows alike, so FC_MSColumn3D gives 102, not its listed
		// 2.
		return queryInt("SELECT _id FROM charts WHERE 'FC_' || chart_js_name = ?", movie);
	}

	/** The listed catalogue id of a chart type; a multi-series type gives its listed form. */
	public static int getChartChartsIdByChartName(String type) {
		// Example: "MSColumn3D" gives its base_id 2, and "Column3D" gives its own _id 2. An
		// unknown name gives 0.
		return queryInt("SELECT COALESCE(base_id, _id) FROM charts WHERE chart_js_name = ?", type);
	}

	/** 1 where the current chart's data can be shown as that chart, else 0. */
	public static int getChartEnableDisableValue(int curChartId, String chartId) {
		// Both lists are wrapped in commas so that only whole items match. For current 102
		// (data_kind multi) and target 14 (accepts "single,multi"), ",single,multi," LIKE
		// "%,multi,%" holds, giving 1. For target 8 (accepts "single") it gives 0. Without the
		// commas, kind stackeddy (24) would match inside msstackeddy (23). Unknown ids give 0, and
		// since _id is unique the count is never above 1.
		return queryInt("SELECT COUNT(*) FROM charts c, charts t WHERE c._id = ? AND t._id = ? "
				+ "AND (',' || t.accepts || ',') LIKE ('%,' || c.data_kind || ',%')", String.valueOf(curChartId), chartId);
	}
}
