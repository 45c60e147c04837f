/*
 * Shows the current dashboard as a grid of chart WebViews and exports it as an image or PDF.
 * onCreate reads the caller's extras and, when a dashboard GUID is set, calls
 * checkDashboardDataAvailableSD. That method either renders straight from the unpacked data folder
 * on external storage or, when online, runs an AsyncTask that logs in, downloads and unzips the
 * data and then renders. processwidgetData picks a grid by layout id, fills the shared
 * WidgetSharedData with each slot's chart type and XML name, builds every WebView's page through
 * formWebContent, and builds a hidden page that the export flow captures to PNG or JPEG.
 * Double-tapping a chart hands the shared object to the single-chart screen; most other state
 * lives in static fields of dbSqliteHelper that other screens also set.
 */
package com.melvadex.ipmdb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.melvadex.ipmdb.includes.CompressDecompress;
import com.melvadex.ipmdb.includes.FolderManagement;
import com.melvadex.ipmdb.includes.HttpConnection;
import com.melvadex.ipmdb.includes.Utilities;
import com.melvadex.ipmdb.includes.dbSqliteHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

/**
 * DashBoardWidget will display all the widget charts.
 */
public class DashboardWidget extends Activity {
	/**
	 * Static initialisers copy CUR_DSB_NAME once, when the class is first loaded, so later changes
	 * to that field are not seen here.
	 */
	public static String currentDashboardName = dbSqliteHelper.CUR_DSB_NAME;
	public static String currentDashboardChartType = "Column3D";
	public static String currentXMLFilename = "main";
	/**
	 * Chart types that formWebContent replaces with a text message on API level 10 and below; the
	 * set is fixed and only read.
	 */
	private static final Set<String> UnSupportedChart = new HashSet<String>(
			Arrays.asList(new String[] { "AngularGauge", "Waterfall2D", "Funnel", "MSStackedColumn2DLineDY", "StackedColumn3DLineDY" }));

	/**
	 * encoded_image holds the Base64 text of the exported image; PostAsync reads it when it is
	 * constructed, so it must be set first.
	 */
	String encoded_image, CUR_DSB_WIDG_CHART_TYPE, CUR_DSB_WIDG_CHART_XMLNAME;
	/**
	 * Set by PostAsync to the last DOWNLOADFILEPATH value found in the server reply, then used as
	 * the PDF download URL.
	 */
	String File_urlDownload;

	Utilities util = new Utilities();
	/**
	 * web0 to web3 belong to widget slots 0 to 3; a layout creates only the views for the slots it
	 * uses. expchartexportwebview is the hidden page that the export captures.
	 */
	public WebView web0, web1, web2, web3, expchartexportwebview;
	/**
	 * Chart type and XML name for each slot. It is either received from the chart page in onCreate
	 * or built in processwidgetData, and it is passed on to DashboardChart and DashboardExport.
	 */
	WidgetSharedData wdgshareddataObj;
	HttpConnection httpcon;
	public Thread wdgxmldwnThread = null;
	LinearLayout.LayoutParams layoutParams, layoutParamst, layoutParamsth, layoutParamstfr, web_inner_layParamsone, web_inner_layParamstwo;
	LinearLayout webv_outer_lay, webv_outer_layth, webv_outer_layfr, webv_outer_layt, web_inner_layone, web_inner_laytwo;
	/**
	 * Pixel size of one grid cell: half the screen width by half of the height left below the
	 * header. Wide or tall cells double one of them.
	 */
	int w_liner_lay_width, w_liner_lay_height;
	private String page_from;
	/**
	 * Layout id copied from dbSqliteHelper.CUR_DSB_LAYOUTID in onCreate; processwidgetData
	 * switches on it.
	 */
	int WIDGET_TYPE_NUM = 0, pos = 0;
	int new_webv_outer_lay_width, new_webv_outer_lay_height;
	public ImageButton btnChartType, btnExport, btnDrillBack, dsbbtnHeaderBack, btndsbExport;
	public String NEW_DRILL_FILENAME, NEW_DRILL_FILENAME1, NEW_DRILL_FILENAME2, NEW_DRILL_FILENAME3;
	public String NEW_CHART_TYPE, NEW_CHART_TYPE1, NEW_CHART_TYPE2;
	dbSqliteHelper dbHelper;
	public String NEW_CHART_TYPE3 = null;

	public String webcharttype, webchartxml, newctype, newdrilllevel, newdsb;
	ProgressDialog loadingprg;

	/**
	 * Static, so the Cancel handler, the AsyncTask callbacks, onPause and onDestroy all reach the
	 * same dialog.
	 */
	static ProgressDialog wdgxmldwndialog = null;
	/**
	 * Raw bytes of the exported image file, read just before they are Base64-encoded for the PDF
	 * request.
	 */
	public static byte[] image_byte;
	String img_filename;
	/**
	 * Kept in a field so onDestroy can cancel the download if it has not finished.
	 */
	AsyncTask<String, Integer, Integer> dsbwdjDataDwnTask;
	/**
	 * Gesture detectors, created only for slots whose XML name is not "_main", that is, slots that
	 * have a widget.
	 */
	GestureDetector gs0, gs1, gs2, gs3;
	LinearLayout footer_lay;
	/**
	 * Height in pixels kept free for the header; processwidgetData sets it from the screen height.
	 */
	int header_height;
	int col, row, chart_pos;

	/**
	 * Setup order matters: helpers and the layout first, then the extras, then the render or
	 * download, and only then the header buttons, because onResume relies on dsbbtnHeaderBack
	 * being set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpcon = new HttpConnection();
		dbHelper = new dbSqliteHelper(this);
		setContentView(R.layout.dashboardwidget_new);
		loadingprg = new ProgressDialog(this);
		// The starting Intent must carry a "pagefrm" extra, because page_from is compared with
		// equals here and again in processwidgetData.
		Bundle widjdata = getIntent().getExtras();
		page_from = widjdata.getString("pagefrm");
		// Coming back from a chart page: reuse the widget data passed along
		if (page_from.equals("DSB_WIDG_CHARTPG")) {
			// For any pagefrm value other than this one and "DSB_LIST", wdgshareddataObj stays
			// null, and processwidgetData then dereferences it.
			wdgshareddataObj = (WidgetSharedData) widjdata.getParcelable("wdgdatashareobjKy");
		}
		// Must be copied before the render below, since processwidgetData chooses its layout from
		// this value.
		WIDGET_TYPE_NUM = dbSqliteHelper.CUR_DSB_LAYOUTID;
		// With an empty dashboard GUID nothing is loaded or downloaded, and the screen shows only
		// the header and footer.
		if (dbSqliteHelper.CUR_DSB_GUI.length() > 0) {
			checkDashboardDataAvailableSD("", "");
		}
		handleHeaderFooterbtns();

		// The export WebView is set up here for onActivityResult; exportDashboardToImageWebView
		// looks it up again and loads the export page into it.
		expchartexportwebview = (WebView) findViewById(R.id.chart_webview_export);
		expchartexportwebview.getSettings().setJavaScriptEnabled(true);
		expchartexportwebview.getSettings().setPluginsEnabled(true);
	}

	// convert to dp
	private float dpFromPx(final float px) {
		// Turns pixels into density-independent pixels by dividing by the display density. For
		// example, 360 px at density 2.0 gives 180 dp.
		return px / this.getResources().getDisplayMetrics().density;
	}

	/**
	 * Builds a TableLayout of chart WebViews for the current layout id and appends it to
	 * widg_table_outer. It then builds the hidden export page from the same wdgshareddataObj, so
	 * the shared object must be filled before each layout case runs.
	 */
	public void processwidgetData() {

		Display screenDisplay = getWindowManager().getDefaultDisplay();
		int ScreenWidth = screenDisplay.getWidth();

		// Header height steps by screen height: up to 480 px gives 60, up to 800 px gives 100,
		// anything taller gives 120. A 1280 px screen takes 120.
		if (screenDisplay.getHeight() <= 320) {
			header_height = 60;
		} else if (screenDisplay.getHeight() <= 480 && screenDisplay.getHeight() > 320) {
			header_height = 60;
		} else if (screenDisplay.getHeight() <= 800 && screenDisplay.getHeight() > 480) {
			header_height = 100;
		} else {
			header_height = 120;
		}

		LinearLayout wdjWebOuterLay = (LinearLayout) findViewById(R.id.widg_table_outer);

		TableLayout widgweboutertbl = new TableLayout(getApplicationContext());

		// Usable height below the header. On a 1280 px screen it is 1280 - 120 = 1160, so a cell
		// is 580 px high.
		int ScreenHeight = screenDisplay.getHeight() - header_height;

		float chartWidth;
		float chartHeight;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Example at 720x1280 and density 2.0: a cell is 360x580 px, and the chart div is
			// 360/2 - 17 = 163 dp wide and 580/2 - 10 = 280 dp high, which keeps the div inside
			// its cell.
			w_liner_lay_width = ScreenWidth / 2;
			w_liner_lay_height = ScreenHeight / 2;
			chartWidth = dpFromPx(w_liner_lay_width) - 17;
			chartHeight = dpFromPx(w_liner_lay_height) - 10;
		} else {
			w_liner_lay_width = ScreenWidth / 2;
			w_liner_lay_height = ScreenHeight / 2;
			chartWidth = dpFromPx(w_liner_lay_width) - 17;
			chartHeight = dpFromPx(w_liner_lay_height) - 10;
		}

		// Opened from the dashboard list: read chart types and xml names from the stored widgets
		if (page_from.equals("DSB_LIST")) {
			// Each slot's GUID is looked up twice, once for the type and once for the name. A slot
			// without a stored widget yields an empty GUID, so its XML name becomes "_main", which
			// disables the double tap below and makes formWebContent show "Widget not found".
			wdgshareddataObj = new WidgetSharedData();
			wdgshareddataObj.wsdCtype = getCurDsbWidgetChartType(getCurDsbWidgetGuid(0));
			wdgshareddataObj.wsdCxml = getCurDsbWidgetGuid(0) + "_main";
			wdgshareddataObj.wsdCtype1 = getCurDsbWidgetChartType(getCurDsbWidgetGuid(1));
			wdgshareddataObj.wsdCxml1 = getCurDsbWidgetGuid(1) + "_main";
			wdgshareddataObj.wsdCtype2 = getCurDsbWidgetChartType(getCurDsbWidgetGuid(2));
			wdgshareddataObj.wsdCxml2 = getCurDsbWidgetGuid(2) + "_main";
			wdgshareddataObj.wsdCtype3 = getCurDsbWidgetChartType(getCurDsbWidgetGuid(3));
			wdgshareddataObj.wsdCxml3 = getCurDsbWidgetGuid(3) + "_main";
		}

		// Only ids 0 to 6 build views; any other value appends an empty table.
		switch (WIDGET_TYPE_NUM) {
		case 0:
			// 4 widgets in 2X2 layout
			TableRow trow1 = new TableRow(getApplicationContext());

			// In layout 0, slots 0 and 1 form the first row and slots 2 and 3 the second, each in
			// a cell-sized LinearLayout wrapper.
			webv_outer_lay = new LinearLayout(this);
			layoutParams = new LinearLayout.LayoutParams(w_liner_lay_width, w_liner_lay_height);
			web0 = new WebView(this);
			web0.getSettings().setJavaScriptEnabled(true);
			web0.getSettings().setPluginsEnabled(true);
			web0.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, chartHeight, wdgshareddataObj.wsdCtype, wdgshareddataObj.wsdCxml), "text/html",
					"utf-8", null);
			// A name of exactly "_main" comes from an empty widget GUID, so the slot has no chart
			// to open and gets no touch handler.
			if (!wdgshareddataObj.wsdCxml.equals("_main")) {
				// On a double tap, moveToWidgetPage opens the chart page for slot 0 and finishes
				// this screen.
				gs0 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(0);
						return true;
					}
				});
				gs0.setIsLongpressEnabled(true);
				// Returning the detector's result leaves touches it does not consume to the
				// WebView, so the chart stays scrollable.
				web0.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs0.onTouchEvent(event);
					}
				});
			}
			webv_outer_lay.addView(web0, layoutParams);
			trow1.addView(webv_outer_lay);

			webv_outer_layt = new LinearLayout(this);
			layoutParamst = new LinearLayout.LayoutParams(w_liner_lay_width, w_liner_lay_height);
			web1 = new WebView(this);
			web1.getSettings().setJavaScriptEnabled(true);
			web1.getSettings().setPluginsEnabled(true);
			web1.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, chartHeight, wdgshareddataObj.wsdCtype1, wdgshareddataObj.wsdCxml1), "text/html",
					"utf-8", null);
			if (!wdgshareddataObj.wsdCxml1.equals("_main")) {
				gs1 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(1);
						return true;
					}
				});
				gs1.setIsLongpressEnabled(true);
				web1.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs1.onTouchEvent(event);
					}
				});
			}
			webv_outer_layt.addView(web1, layoutParamst);
			trow1.addView(webv_outer_layt);

			TableRow trowTw = new TableRow(getApplicationContext());
			webv_outer_layfr = new LinearLayout(this);
			layoutParamstfr = new LinearLayout.LayoutParams(w_liner_lay_width, w_liner_lay_height);
			web2 = new WebView(this);
			web2.getSettings().setJavaScriptEnabled(true);
			web2.getSettings().setPluginsEnabled(true);
			web2.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, chartHeight, wdgshareddataObj.wsdCtype2, wdgshareddataObj.wsdCxml2), "text/html",
					"utf-8", null);
			if (!wdgshareddataObj.wsdCxml2.equals("_main")) {
				gs2 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(2);
						return true;
					}
				});
				gs2.setIsLongpressEnabled(true);
				web2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs2.onTouchEvent(event);
					}
				});
			}
			webv_outer_layfr.addView(web2, layoutParamstfr);
			trowTw.addView(webv_outer_layfr);

			webv_outer_layth = new LinearLayout(this);
			layoutParamsth = new LinearLayout.LayoutParams(w_liner_lay_width, w_liner_lay_height);
			web3 = new WebView(this);
			web3.getSettings().setJavaScriptEnabled(true);
			web3.getSettings().setPluginsEnabled(true);
			web3.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, chartHeight, wdgshareddataObj.wsdCtype3, wdgshareddataObj.wsdCxml3), "text/html",
					"utf-8", null);
			if (!wdgshareddataObj.wsdCxml3.equals("_main")) {
				gs3 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(3);
						return true;
					}
				});
				gs3.setIsLongpressEnabled(true);
				web3.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs3.onTouchEvent(event);
					}
				});
			}
			webv_outer_layth.addView(web3, layoutParamsth);
			trowTw.addView(webv_outer_layth);
			widgweboutertbl.addView(trow1);
			widgweboutertbl.addView(trowTw);
			// Runs after the views are built; it reads the same slot fields to write the export
			// page.
			exportDashboardToImageWebView();
			break;
		// Layout 1 has two small charts in the first row and one wide chart in the second. Slot 3
		// is cleared so the object passed on by moveToWidgetPage and exportDashboard carries no
		// fourth widget.
		case 1:
			// 2 small charts in the first row, one wide chart in the second row
			wdgshareddataObj.wsdCtype3 = null;
			wdgshareddataObj.wsdCxml3 = null;
			TableRow trowll = new TableRow(getApplicationContext());

			webv_outer_lay = new LinearLayout(this);
			layoutParams = new LinearLayout.LayoutParams(w_liner_lay_width, w_liner_lay_height);

			web0 = new WebView(this);
			web0.getSettings().setJavaScriptEnabled(true);
			web0.getSettings().setPluginsEnabled(true);
			web0.setVerticalScrollBarEnabled(false);
			web0.setHorizontalScrollBarEnabled(false);
			web0.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, chartHeight, wdgshareddataObj.wsdCtype, wdgshareddataObj.wsdCxml), "text/html",
					"utf-8", null);
			if (!wdgshareddataObj.wsdCxml.equals("_main")) {
				gs0 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(0);
						return true;
					}
				});
				gs0.setIsLongpressEnabled(true);
				web0.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs0.onTouchEvent(event);
					}
				});
			}
			webv_outer_lay.addView(web0, layoutParams);

			webv_outer_layt = new LinearLayout(this);
			layoutParamst = new LinearLayout.LayoutParams(w_liner_lay_width, w_liner_lay_height);
			web1 = new WebView(this);
			web1.setVerticalScrollBarEnabled(false);
			web1.getSettings().setJavaScriptEnabled(true);
			web1.getSettings().setPluginsEnabled(true);
			web1.setHorizontalScrollBarEnabled(false);
			web1.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, chartHeight, wdgshareddataObj.wsdCtype1, wdgshareddataObj.wsdCxml1), "text/html",
					"utf-8", null);
			if (!wdgshareddataObj.wsdCxml1.equals("_main")) {
				gs1 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(1);
						return true;
					}
				});
				gs1.setIsLongpressEnabled(true);
				web1.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs1.onTouchEvent(event);
					}
				});
			}
			webv_outer_layt.addView(web1, layoutParamst);
			// The second small chart's wrapper is nested inside the first one's horizontal layout,
			// so both sit in the single cell of the first row.
			webv_outer_lay.addView(webv_outer_layt, layoutParamst);
			trowll.addView(webv_outer_lay);

			TableRow trowllT = new TableRow(getApplicationContext());
			webv_outer_layth = new LinearLayout(this);
			// A wide cell spans two cell widths, for example 2 × 360 = 720 px.
			layoutParamsth = new LinearLayout.LayoutParams((w_liner_lay_width + w_liner_lay_width), w_liner_lay_height);
			web2 = new WebView(this);
			web2.setVerticalScrollBarEnabled(false);
			web2.setHorizontalScrollBarEnabled(false);
			web2.getSettings().setJavaScriptEnabled(true);
			web2.getSettings().setPluginsEnabled(true);
			// The wide chart width is 2 × chartWidth + 17, which gives back one of the doubled
			// margins. For example, 163 + 163 + 17 = 343 dp, which is 720/2 - 17, so it keeps the
			// same 17 dp margin as a small chart.
			web2.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth + chartWidth + 17, chartHeight, wdgshareddataObj.wsdCtype2, wdgshareddataObj.wsdCxml2),
					"text/html", "utf-8", null);
			if (!wdgshareddataObj.wsdCxml2.equals("_main")) {
				gs2 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(2);
						return true;
					}
				});
				gs2.setIsLongpressEnabled(true);
				web2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs2.onTouchEvent(event);
					}
				});
			}
			webv_outer_layth.addView(web2, layoutParamsth);
			trowllT.addView(webv_outer_layth);
			widgweboutertbl.addView(trowll);
			widgweboutertbl.addView(trowllT);

			exportDashboardToImageWebView();
			break;
		// Layout 2 has a wide chart from slot 0 in the first row and small charts from slots 2 and
		// 3 in the second. Slot 1 is cleared and web1 is never created.
		case 2:
			// one wide chart in the first row, 2 small charts in the second row
			wdgshareddataObj.wsdCtype1 = null;
			wdgshareddataObj.wsdCxml1 = null;
			TableRow trowlu = new TableRow(getApplicationContext());
			webv_outer_layth = new LinearLayout(this);
			layoutParamsth = new LinearLayout.LayoutParams((w_liner_lay_width + w_liner_lay_width), w_liner_lay_height);
			web0 = new WebView(this);
			web0.setVerticalScrollBarEnabled(false);
			web0.setHorizontalScrollBarEnabled(false);
			web0.getSettings().setJavaScriptEnabled(true);
			web0.getSettings().setPluginsEnabled(true);
			web0.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth + chartWidth + 17, chartHeight, wdgshareddataObj.wsdCtype, wdgshareddataObj.wsdCxml),
					"text/html", "utf-8", null);
			if (!wdgshareddataObj.wsdCxml.equals("_main")) {
				gs0 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(0);
						return true;
					}
				});
				gs0.setIsLongpressEnabled(true);
				web0.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs0.onTouchEvent(event);
					}
				});
			}
			webv_outer_layth.addView(web0, layoutParamsth);
			trowlu.addView(webv_outer_layth);

			TableRow trowluT = new TableRow(getApplicationContext());
			webv_outer_lay = new LinearLayout(this);
			layoutParams = new LinearLayout.LayoutParams(w_liner_lay_width, w_liner_lay_height);

			web2 = new WebView(this);
			web2.getSettings().setJavaScriptEnabled(true);
			web2.getSettings().setPluginsEnabled(true);
			web2.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, chartHeight, wdgshareddataObj.wsdCtype2, wdgshareddataObj.wsdCxml2), "text/html",
					"utf-8", null);
			if (!wdgshareddataObj.wsdCxml2.equals("_main")) {
				gs2 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(2);
						return true;
					}
				});
				gs2.setIsLongpressEnabled(true);
				web2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs2.onTouchEvent(event);
					}
				});
			}
			webv_outer_lay.addView(web2, layoutParams);

			webv_outer_layt = new LinearLayout(this);
			layoutParamst = new LinearLayout.LayoutParams(w_liner_lay_width, w_liner_lay_height);
			web3 = new WebView(this);

			web3.getSettings().setJavaScriptEnabled(true);
			web3.getSettings().setPluginsEnabled(true);
			web3.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, chartHeight, wdgshareddataObj.wsdCtype3, wdgshareddataObj.wsdCxml3), "text/html",
					"utf-8", null);
			if (!wdgshareddataObj.wsdCxml3.equals("_main")) {
				gs3 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(3);
						return true;
					}
				});
				gs3.setIsLongpressEnabled(true);
				web3.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs3.onTouchEvent(event);
					}
				});
			}
			webv_outer_layt.addView(web3, layoutParamst);
			webv_outer_lay.addView(webv_outer_layt, layoutParamst);
			trowluT.addView(webv_outer_lay);
			widgweboutertbl.addView(trowlu);
			widgweboutertbl.addView(trowluT);

			exportDashboardToImageWebView();
			break;
		// Layout 3 has a double-height chart from slot 0 on the left and slots 1 and 3 stacked on
		// the right. Slot 2 is cleared.
		case 3:
			// one tall chart in the first column, 2 small charts in the second column
			wdgshareddataObj.wsdCtype2 = null;
			wdgshareddataObj.wsdCxml2 = null;
			TableRow trow = new TableRow(getApplicationContext());

			webv_outer_lay = new LinearLayout(this);
			layoutParams = new LinearLayout.LayoutParams(w_liner_lay_width, (w_liner_lay_height + w_liner_lay_height));

			web0 = new WebView(this);
			web0.getSettings().setJavaScriptEnabled(true);
			web0.getSettings().setPluginsEnabled(true);
			// The doubled height drops twice the 10 dp margin: with a 580 px cell at density 2.0
			// the tall chart is 2 × 280 = 560 dp against a 580 dp cell, so 20 dp.
			web0.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, (chartHeight + chartHeight), wdgshareddataObj.wsdCtype, wdgshareddataObj.wsdCxml), "text/html",
					"utf-8", null);
			if (!wdgshareddataObj.wsdCxml.equals("_main")) {
				gs0 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(0);
						return true;
					}
				});
				gs0.setIsLongpressEnabled(true);
				web0.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs0.onTouchEvent(event);
					}
				});
			}
			webv_outer_lay.addView(web0, layoutParams);
			trow.addView(webv_outer_lay);

			webv_outer_layt = new LinearLayout(this);
			layoutParamst = new LinearLayout.LayoutParams(w_liner_lay_width, (w_liner_lay_height + w_liner_lay_height));
			// Vertical orientation stacks the two inner wrappers, each one cell high, inside the
			// tall right-hand column.
			webv_outer_layt.setOrientation(LinearLayout.VERTICAL);
			web_inner_layone = new LinearLayout(this);
			web_inner_layParamsone = new LinearLayout.LayoutParams(w_liner_lay_width, w_liner_lay_height);

			web1 = new WebView(this);
			web1.getSettings().setJavaScriptEnabled(true);
			web1.getSettings().setPluginsEnabled(true);
			web1.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, chartHeight, wdgshareddataObj.wsdCtype1, wdgshareddataObj.wsdCxml1), "text/html",
					"utf-8", null);
			web_inner_layone.addView(web1, web_inner_layParamsone);
			if (!wdgshareddataObj.wsdCxml1.equals("_main")) {
				gs1 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(1);
						return true;
					}
				});
				gs1.setIsLongpressEnabled(true);
				web1.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs1.onTouchEvent(event);
					}
				});
			}

			web_inner_laytwo = new LinearLayout(this);
			web_inner_layParamstwo = new LinearLayout.LayoutParams(w_liner_lay_width, w_liner_lay_height);

			web3 = new WebView(this);
			web3.getSettings().setJavaScriptEnabled(true);
			web3.getSettings().setPluginsEnabled(true);
			web3.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, chartHeight, wdgshareddataObj.wsdCtype3, wdgshareddataObj.wsdCxml3), "text/html",
					"utf-8", null);
			if (!wdgshareddataObj.wsdCxml3.equals("_main")) {
				gs3 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(3);
						return true;
					}
				});
				gs3.setIsLongpressEnabled(true);
				web3.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs3.onTouchEvent(event);
					}
				});
			}
			web_inner_laytwo.addView(web3, web_inner_layParamstwo);
			webv_outer_layt.addView(web_inner_layone);
			webv_outer_layt.addView(web_inner_laytwo);
			trow.addView(webv_outer_layt);

			widgweboutertbl.addView(trow);
			exportDashboardToImageWebView();
			break;
		// Layout 4 is the mirror of layout 3: slots 0 and 2 are stacked on the left and slot 1 is
		// tall on the right. Slot 3 is cleared.
		case 4:
			// 2 small charts in the first column, one tall chart in the second column
			wdgshareddataObj.wsdCtype3 = null;
			wdgshareddataObj.wsdCxml3 = null;
			TableRow trowh = new TableRow(getApplicationContext());

			webv_outer_lay = new LinearLayout(this);
			layoutParams = new LinearLayout.LayoutParams(w_liner_lay_width, w_liner_lay_height);
			webv_outer_lay.setOrientation(LinearLayout.VERTICAL);
			web_inner_layone = new LinearLayout(this);
			web_inner_layParamsone = new LinearLayout.LayoutParams(w_liner_lay_width, w_liner_lay_height);

			web0 = new WebView(this);
			web0.getSettings().setJavaScriptEnabled(true);
			web0.getSettings().setPluginsEnabled(true);
			web0.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, chartHeight, wdgshareddataObj.wsdCtype, wdgshareddataObj.wsdCxml), "text/html",
					"utf-8", null);
			if (!wdgshareddataObj.wsdCxml.equals("_main")) {
				gs0 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(0);
						return true;
					}
				});
				gs0.setIsLongpressEnabled(true);
				web0.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs0.onTouchEvent(event);
					}
				});
			}
			web_inner_layone.addView(web0, web_inner_layParamsone);

			web_inner_laytwo = new LinearLayout(this);
			web_inner_layParamstwo = new LinearLayout.LayoutParams(w_liner_lay_width, w_liner_lay_height);

			web2 = new WebView(this);
			web2.getSettings().setJavaScriptEnabled(true);
			web2.getSettings().setPluginsEnabled(true);
			web2.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, chartHeight, wdgshareddataObj.wsdCtype2, wdgshareddataObj.wsdCxml2), "text/html",
					"utf-8", null);
			if (!wdgshareddataObj.wsdCxml2.equals("_main")) {
				gs2 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(2);
						return true;
					}
				});
				gs2.setIsLongpressEnabled(true);
				web2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs2.onTouchEvent(event);
					}
				});
			}
			web_inner_laytwo.addView(web2, web_inner_layParamstwo);
			webv_outer_lay.addView(web_inner_layone);
			webv_outer_lay.addView(web_inner_laytwo);
			trowh.addView(webv_outer_lay);

			webv_outer_layt = new LinearLayout(this);
			layoutParamst = new LinearLayout.LayoutParams(w_liner_lay_width, (w_liner_lay_height + w_liner_lay_height));

			web1 = new WebView(this);
			web1.getSettings().setJavaScriptEnabled(true);
			web1.getSettings().setPluginsEnabled(true);
			// Adding 10 here restores a single 10 dp margin on the tall chart, where layouts 3 and
			// 6 keep 20 dp.
			web1.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, (chartHeight + chartHeight + 10), wdgshareddataObj.wsdCtype1, wdgshareddataObj.wsdCxml1),
					"text/html", "utf-8", null);
			if (!wdgshareddataObj.wsdCxml1.equals("_main")) {
				gs1 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(1);
						return true;
					}
				});
				gs1.setIsLongpressEnabled(true);
				web1.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs1.onTouchEvent(event);
					}
				});
			}
			webv_outer_layt.addView(web1, layoutParamst);
			trowh.addView(webv_outer_layt);

			widgweboutertbl.addView(trowh);
			exportDashboardToImageWebView();
			break;
		// Layout 5 has two wide charts from slots 0 and 2, one per row. Slots 1 and 3 are cleared.
		case 5:
			// OneBigWebView first/second row
			wdgshareddataObj.wsdCtype1 = null;
			wdgshareddataObj.wsdCxml1 = null;
			wdgshareddataObj.wsdCtype3 = null;
			wdgshareddataObj.wsdCxml3 = null;
			TableRow trowt = new TableRow(getApplicationContext());
			webv_outer_lay = new LinearLayout(this);
			layoutParams = new LinearLayout.LayoutParams((w_liner_lay_width + w_liner_lay_width), w_liner_lay_height);
			web0 = new WebView(this);

			web0.getSettings().setJavaScriptEnabled(true);
			web0.getSettings().setPluginsEnabled(true);
			web0.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth + chartWidth + 17, chartHeight, wdgshareddataObj.wsdCtype, wdgshareddataObj.wsdCxml),
					"text/html", "utf-8", null);
			if (!wdgshareddataObj.wsdCxml.equals("_main")) {
				gs0 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(0);
						return true;
					}
				});
				gs0.setIsLongpressEnabled(true);
				web0.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs0.onTouchEvent(event);
					}
				});
			}
			webv_outer_lay.addView(web0, layoutParams);
			trowt.addView(webv_outer_lay);

			TableRow trowtTw = new TableRow(getApplicationContext());
			webv_outer_layth = new LinearLayout(this);
			layoutParamsth = new LinearLayout.LayoutParams((w_liner_lay_width + w_liner_lay_width), w_liner_lay_height);
			web2 = new WebView(this);
			web2.getSettings().setJavaScriptEnabled(true);
			web2.getSettings().setPluginsEnabled(true);
			web2.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth + chartWidth + 17, chartHeight, wdgshareddataObj.wsdCtype2, wdgshareddataObj.wsdCxml2),
					"text/html", "utf-8", null);
			if (!wdgshareddataObj.wsdCxml2.equals("_main")) {
				gs2 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(2);
						return true;
					}
				});
				gs2.setIsLongpressEnabled(true);
				web2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs2.onTouchEvent(event);
					}
				});
			}
			webv_outer_layth.addView(web2, layoutParamsth);
			trowtTw.addView(webv_outer_layth);
			widgweboutertbl.addView(trowt);
			widgweboutertbl.addView(trowtTw);
			exportDashboardToImageWebView();
			break;
		// Layout 6 has two double-height charts from slots 0 and 1 side by side in one row. Slots
		// 2 and 3 are cleared.
		case 6:
			// Two BigWebView - first / second column
			wdgshareddataObj.wsdCtype2 = null;
			wdgshareddataObj.wsdCxml2 = null;
			wdgshareddataObj.wsdCtype3 = null;
			wdgshareddataObj.wsdCxml3 = null;
			TableRow trowy = new TableRow(getApplicationContext());
			webv_outer_layt = new LinearLayout(this);
			layoutParamst = new LinearLayout.LayoutParams(w_liner_lay_width, (w_liner_lay_height + w_liner_lay_height));
			web0 = new WebView(this);
			web0.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, (chartHeight + chartHeight), wdgshareddataObj.wsdCtype, wdgshareddataObj.wsdCxml),
					"text/html", "utf-8", null);
			web0.getSettings().setJavaScriptEnabled(true);
			web0.getSettings().setPluginsEnabled(true);
			if (!wdgshareddataObj.wsdCxml.equals("_main")) {
				gs0 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(0);
						return true;
					}
				});
				gs0.setIsLongpressEnabled(true);
				web0.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs0.onTouchEvent(event);
					}
				});
			}
			webv_outer_layt.addView(web0, layoutParamst);
			trowy.addView(webv_outer_layt);

			webv_outer_lay = new LinearLayout(this);
			layoutParams = new LinearLayout.LayoutParams(w_liner_lay_width, (w_liner_lay_height + w_liner_lay_height));
			web1 = new WebView(this);
			web1.loadDataWithBaseURL("file:///android_asset", formWebContent(chartWidth, (chartHeight + chartHeight), wdgshareddataObj.wsdCtype1, wdgshareddataObj.wsdCxml1),
					"text/html", "utf-8", null);
			web1.getSettings().setJavaScriptEnabled(true);
			web1.getSettings().setPluginsEnabled(true);
			if (!wdgshareddataObj.wsdCxml1.equals("_main")) {
				gs1 = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {
						moveToWidgetPage(1);
						return true;
					}
				});
				gs1.setIsLongpressEnabled(true);
				web1.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gs1.onTouchEvent(event);
					}
				});
			}
			webv_outer_lay.addView(web1, layoutParams);
			trowy.addView(webv_outer_lay);
			widgweboutertbl.addView(trowy);
			exportDashboardToImageWebView();
			break;
		}
		// Each call appends a new table to widg_table_outer; nothing in this method removes a
		// table added by an earlier call.
		wdjWebOuterLay.addView(widgweboutertbl);
	}

	/**
	 * Forces a fresh download. It looks up the dashboard's db_guid, deletes its unpacked data
	 * folder, and then calls checkDashboardDataAvailableSD, which now finds no folder and starts
	 * the download.
	 */
	public void syncDashboardData(String dasb_GUid) {
		String dsbguid = "";
		Cursor dsbwinfo = dbSqliteHelper.getDbsNamesDataByGUID(dasb_GUid);
		if (dsbwinfo.getCount() > 0) {
			if (dsbwinfo.moveToFirst()) {
				dsbguid = dsbwinfo.getString(dsbwinfo.getColumnIndex("db_guid"));
			}
		}
		dsbwinfo.close();

		// The substring drops the first and last characters of the GUID, so "{ab12}" becomes
		// "ab12". The GUID must therefore have at least two characters; an empty lookup result
		// would make substring throw.
		File dsbdatafolder = new File(Environment.getExternalStorageDirectory() + "/ipdbm/data/" + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
				+ dsbguid.substring(1, (dsbguid.length()-1)));
		// The reload starts only when the folder was actually deleted and a current dashboard GUID
		// is set.
		if (FolderManagement.deleteDirectory(dsbdatafolder)) {
			if (dbSqliteHelper.CUR_DSB_GUI.length() > 0) {
				checkDashboardDataAvailableSD("sync", dsbguid);
			}
		}
	}

	/**
	 * Chooses between rendering from local data and downloading it. An existing folder means the
	 * data is already unpacked; otherwise a download needs an active or connecting network.
	 */
	public void checkDashboardDataAvailableSD(String actionFrm, String dsbguid) {
		// The folder is <external storage>/ipdbm/data/<notes id>/<GUID without its first and last
		// characters>, the same place downloadMakeChartData unpacks into.
		String dsbDataFolderPath = Environment.getExternalStorageDirectory() + "/ipdbm/data/" + dbSqliteHelper.CUR_FAV_NOTES_ID + "/" + dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length() - 1));
		// A sync call checks the GUID it was given instead of the current one.
		if (actionFrm == "sync")
			dsbDataFolderPath = Environment.getExternalStorageDirectory() + "/ipdbm/data/" + dbSqliteHelper.CUR_FAV_NOTES_ID + "/" + dsbguid.substring(1, (dsbguid.length() - 1));

		// The dialog is only a timed cover: the thread below closes it after a fixed delay, while
		// processwidgetData renders at once on the calling thread.
		if (FolderManagement.IsdirCheck(dsbDataFolderPath)) {
			loadingprg.setMessage("Loading...");
			loadingprg.show();
			Thread ceimgdelyaThread = new Thread() {
				@Override
				public void run() {
					try {
						int waited = 0;
						// Fifty steps of 100 ms make the 5000 ms delay; an interrupt ends the wait
						// early and still reaches the dismiss in finally.
						while (waited < 5000) {
							sleep(100);
							waited += 100;
						}
					} catch (InterruptedException e) {
						// the dialog is dismissed in finally
					} finally {
						if (loadingprg != null) {
							loadingprg.dismiss();
						}
					}
				}
			};
			ceimgdelyaThread.start();
			processwidgetData();
		} else {
			ConnectivityManager connectionMngr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectionMngr.getActiveNetworkInfo();
			// isConnectedOrConnecting also accepts a network that is still coming up; with no
			// active network, getActiveNetworkInfo returns null and the user is sent back to the
			// list.
			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				datadownloadprocess();
			} else {
				Toast.makeText(getApplicationContext(), "Connection Failed." + "Please check your internet connection and try again", Toast.LENGTH_LONG).show();
				startActivity(new Intent(DashboardWidget.this, DashboardLists.class));
			}
		}
	}

	/**
	 * Shows a cancellable progress dialog and runs the download on an AsyncTask. The task's result
	 * code decides the outcome: 0 is a server failure, 1 a session timeout, 2 success, which
	 * renders, and 3 a storage problem.
	 */
	void datadownloadprocess() {
		wdgxmldwndialog = new ProgressDialog(this);
		wdgxmldwndialog.setTitle("Download is in progress");
		// Cancel returns to the dashboard list and finishes this screen; the running AsyncTask is
		// cancelled only through onDestroy.
		wdgxmldwndialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					wdgxmldwndialog.dismiss();
					if (wdgxmldwnThread != null) {
						Thread moribund = wdgxmldwnThread;
						wdgxmldwnThread = null;
						moribund.interrupt();
					}
					startActivity(new Intent(DashboardWidget.this, DashboardLists.class));
					finish();
				} catch (Exception ex) {
				}
			}
		});
		// The message set here is replaced by onPreExecute, which runs right after execute is
		// called.
		runOnUiThread(new Runnable() {
			public void run() {
				wdgxmldwndialog.setMessage("Establishing connection");
				wdgxmldwndialog.show();
				wdgxmldwndialog.setCanceledOnTouchOutside(false);
			}
		});

		dsbwdjDataDwnTask = new AsyncTask<String, Integer, Integer>() {
			@Override
			protected void onPreExecute() {
				wdgxmldwndialog.setMessage("Waiting for server response...");
				wdgxmldwndialog.show();
				wdgxmldwndialog.setCanceledOnTouchOutside(false);
			}

			@Override
			protected Integer doInBackground(String... params) {
				int tmpdwnsts = 0;
				String wPostInData = "", wPostOutData = "";
				// The code goes on only when serverLogin returns 2; any other value leaves the
				// result at 0, which shows "Connection Failed".
				if (HttpConnection.serverLogin(Settings.generateUrl("login"), dbSqliteHelper.settings_ServerUserName.trim(), dbSqliteHelper.settings_ServerPassword.trim()) == 2) {
					// The request names the current favourite database, dashboard GUID and
					// dashboard name, Base64-encoded by generateXMLToGetDashboardwData.
					wPostInData = generateXMLToGetDashboardwData(dbSqliteHelper.CUR_FAV_DB_NAME, dbSqliteHelper.CUR_DSB_GUI, dbSqliteHelper.CUR_DSB_REAL_NAME);
					wPostOutData = HttpConnection.postDecodedDataToServer(Settings.generateUrl("agent"), wPostInData);
					// "SERVER_FAIL" and "SESSION_OUT" are sentinel replies; any other reply is
					// scanned for DOWNLOADFILEPATH tags.
					if (wPostOutData.equals("SERVER_FAIL"))
						tmpdwnsts = 0;
					else if (wPostOutData.equals("SESSION_OUT")) {
						tmpdwnsts = 1;
					} else {
						// Progress codes 3 and 4 only change the dialog text in onProgressUpdate.
						publishProgress(3);

						// Each tag holds one file URL; the result variable is overwritten on every
						// pass, so only the last URL decides the outcome, and a reply with no tags
						// leaves it at 0.
						Vector<String> woutFileUrlArray = Utilities.getContentBetweenHtmlTags(wPostOutData, "DOWNLOADFILEPATH");
						Enumeration<String> wenumr = woutFileUrlArray.elements();
						while (wenumr.hasMoreElements()) {
							String fileurl = wenumr.nextElement().toString();

							String wDsbContent = HttpConnection.getDsbOutFileData(fileurl);
							// The fetched file is Base64 text that decodes to dashboard XML, which
							// is parsed into DashBoard entries holding a GUID and a data URL.
							String wDashboardXml = Utilities.base64Decode(wDsbContent);
							Vector<DashBoard> wDsbnamesArray = Utilities.ParseXmlGetDsbDataPath(wDashboardXml.trim());
							publishProgress(4);
							if (downloadMakeChartData(wDsbnamesArray) == 1)
								tmpdwnsts = 1;
							else if (downloadMakeChartData(wDsbnamesArray) == 2)
								tmpdwnsts = 2;
							else if (downloadMakeChartData(wDsbnamesArray) == 3)
								tmpdwnsts = 3;
							else
								tmpdwnsts = 0;
						}
					}
				} else
					tmpdwnsts = 0;

				return tmpdwnsts;
			}

			@Override
			protected void onProgressUpdate(Integer... errorCode) {
				// Only codes 3 and 4 are published; any other value falls through the switch
				// unchanged.
				switch (errorCode[0]) {
				case 3:
					wdgxmldwndialog.setMessage("Received Downloaded Details...");
					wdgxmldwndialog.show();
					wdgxmldwndialog.setCanceledOnTouchOutside(false);
					break;
				case 4:
					wdgxmldwndialog.setMessage("Downloading Data...");
					wdgxmldwndialog.show();
					wdgxmldwndialog.setCanceledOnTouchOutside(false);
					break;
				}
			}

			@Override
			protected void onPostExecute(Integer dwnresult) {
				// Every outcome other than 2 shows a toast, closes the dialog, returns to the
				// dashboard list and finishes this screen.
				if (dwnresult == 0) {
					Toast.makeText(DashboardWidget.this, "Connection Failed.  Please check the server and try again", Toast.LENGTH_LONG).show();
					if (wdgxmldwndialog != null) {
						wdgxmldwndialog.dismiss();
					}
					startActivity(new Intent(DashboardWidget.this, DashboardLists.class));
					finish();
				} else if (dwnresult == 1) {
					Toast.makeText(DashboardWidget.this, "Your Session has timed out. Please try again later", Toast.LENGTH_LONG).show();
					if (wdgxmldwndialog != null) {
						wdgxmldwndialog.dismiss();
					}
					startActivity(new Intent(DashboardWidget.this, DashboardLists.class));
					finish();
				} else if (dwnresult == 2) {
					if (wdgxmldwndialog != null) {
						wdgxmldwndialog.dismiss();
					}
					// The data is now unpacked, so the grid is built from disk before the refresh
					// time is stored. CUR_DSB_ID must hold a decimal integer, or parseInt throws.
					processwidgetData();
					dbSqliteHelper.updateRefDateTimeFrDsbData(Integer.parseInt(dbSqliteHelper.CUR_DSB_ID));
				} else if (dwnresult == 3) {
					Toast.makeText(DashboardWidget.this, "Storage Problem! we need more space to download the chart", Toast.LENGTH_LONG).show();
					if (wdgxmldwndialog != null) {
						wdgxmldwndialog.dismiss();
					}
					startActivity(new Intent(DashboardWidget.this, DashboardLists.class));
					finish();
				}
			}
		};
		dsbwdjDataDwnTask.execute();
	}

	/**
	 * Does the same login, request and download as the AsyncTask, but synchronously on the calling
	 * thread. It returns 1 for "SESSION_OUT", 3 when the last download reports a storage problem,
	 * and 0 in every other case, including success.
	 */
	public int prepareDashBoardwdjDataToDownload() {
		int tmpdwnsts = 0;
		String wPostInData = "", wPostOutData = "";
		if (HttpConnection.serverLogin(Settings.generateUrl("login"), dbSqliteHelper.settings_ServerUserName.trim(), dbSqliteHelper.settings_ServerPassword.trim()) == 2) {
			wPostInData = generateXMLToGetDashboardwData(dbSqliteHelper.CUR_FAV_DB_NAME, dbSqliteHelper.CUR_DSB_GUI, dbSqliteHelper.CUR_DSB_REAL_NAME);
			wPostOutData = HttpConnection.postDecodedDataToServer(Settings.generateUrl("agent"), wPostInData);

			if (wPostOutData.equals("SERVER_FAIL"))
				tmpdwnsts = 0;
			else if (wPostOutData.equals("SESSION_OUT")) {
				tmpdwnsts = 1;
			} else {
				Vector<String> woutFileUrlArray = Utilities.getContentBetweenHtmlTags(wPostOutData, "DOWNLOADFILEPATH");
				Enumeration<String> wenumr = woutFileUrlArray.elements();
				while (wenumr.hasMoreElements()) {
					String fileurl = wenumr.nextElement().toString();

					String wDsbContent = HttpConnection.getDsbOutFileData(fileurl);
					String wDashboardXml = Utilities.base64Decode(wDsbContent);
					Vector<DashBoard> wDsbnamesArray = Utilities.ParseXmlGetDsbDataPath(wDashboardXml.trim());
					// the first two checks only repeat the download; their results are not kept
					if (downloadMakeChartData(wDsbnamesArray) == 1) {
					} else if (downloadMakeChartData(wDsbnamesArray) == 2) {
					}
					// Only the storage status is kept here; every other status from this call maps
					// to 0.
					if (downloadMakeChartData(wDsbnamesArray) == 3)
						tmpdwnsts = 3;
					else
						tmpdwnsts = 0;
				}
			}
		} else
			tmpdwnsts = 0;

		return tmpdwnsts;
	}

	/**
	 * Wraps a GetDashboardData command, with the server, database, dashboard name and GUID as
	 * attributes, in IPCommands XML and Base64-encodes it for the POST body. Values are inserted
	 * as given, with no escaping.
	 */
	public static String generateXMLToGetDashboardwData(String fav_name, String dsb_guid, String dsb_realname) {
		String GetDbdataXML = "<IPCommands><IPCommand Command=\"GetDashboardData\">" + "<Params Server=\"" + dbSqliteHelper.CUR_FAV_SERVER_NAME + "\" DBName=\"" + fav_name + "\" DashboardName=\""
				+ dsb_realname + "\" DashboardGUID=\"" + dsb_guid + "\"/></IPCommand></IPCommands>";
		String PostData = Utilities.base64Encode(GetDbdataXML.trim());
		return PostData;
	}

	// downloads and unpacks the data of the first dashboard entry only
	public int downloadMakeChartData(Vector<DashBoard> dsbnamesArray) {
		// Starts at 2, the success value, and is lowered on any failure. httpFileDownloads
		// statuses 1 and 3 pass through, while an empty list, a name outside the zip folder, an
		// unzip failure or any other status gives 0.
		int status = 2;
		if (dsbnamesArray.size() > 0) {
			DashBoard dsbObj = dsbnamesArray.get(0);
			String dsb_guid = dsbObj.DsbGuid;
			String dsb_url = dsbObj.DsbDataUrl;
			// Zips are stored under <external storage>/ipdbm/zip/<notes id>/ and named after the
			// GUID with its first and last characters dropped.
			String zipFolder = Environment.getExternalStorageDirectory() + "/ipdbm/zip/" + dbSqliteHelper.CUR_FAV_NOTES_ID + "/";
			// Refuses a GUID whose resolved zip path would leave the zip folder, for example one
			// containing "../"; such an entry returns 0 before anything is downloaded.
			if (!isInsideFolder(zipFolder, dsb_guid.substring(1, (dsb_guid.length()-1)) + ".zip")) {
				return 0;
			}

			int downloadstatus = HttpConnection.httpFileDownloads(dsb_url, Environment.getExternalStorageDirectory() + "/ipdbm/zip/" + dbSqliteHelper.CUR_FAV_NOTES_ID + "/", dsb_guid.substring(1, (dsb_guid.length()-1)),
					"zip");
			if (downloadstatus == 2) {
				// Unpacks into the notes-id data folder. checkDashboardDataAvailableSD looks for a
				// subfolder there named after the trimmed GUID.
				if (CompressDecompress.decompressFile(Environment.getExternalStorageDirectory() + "/ipdbm/zip/" + dbSqliteHelper.CUR_FAV_NOTES_ID + "/" + dsb_guid.substring(1, (dsb_guid.length()-1)) + ".zip",
						Environment.getExternalStorageDirectory() + "/ipdbm/data/" + dbSqliteHelper.CUR_FAV_NOTES_ID + "/")) {
					// The zip is deleted only after a successful unpack; when unpacking fails it
					// stays on disk and the status becomes 0.
					File zp = new File(Environment.getExternalStorageDirectory() + "/ipdbm/zip/" + dbSqliteHelper.CUR_FAV_NOTES_ID + "/" + dsb_guid.substring(1, (dsb_guid.length()-1)) + ".zip");
					zp.delete();
				} else
					status = 0;
			} else if (downloadstatus == 1)
				status = 1;
			else if (downloadstatus == 3)
				status = 3;
			else
				status = 0;
		} else {
			status = 0;
		}
		return status;
	}

	/**
	 * Canonical paths resolve "." and ".." and symbolic links before comparing. Appending the
	 * separator stops a sibling such as "/zip/12" from matching a base of "/zip/1", and an
	 * IOException counts as outside.
	 */
	private static boolean isInsideFolder(String baseFolder, String name) {
		try {
			String base = new File(baseFolder).getCanonicalPath();
			String target = new File(baseFolder, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the widget GUID stored for the current dashboard id at position widg_pos, or "" when
	 * no row exists. The cursor is closed before returning.
	 */
	static String getCurDsbWidgetGuid(int widg_pos) {
		String CUR_WIDG_GUID = "";
		Cursor cr = dbSqliteHelper.getWidgetGuidByDsbIdWidgetPos(dbSqliteHelper.CUR_DSB_ID, widg_pos);
		if (cr.getCount() > 0) {
			if (cr.moveToFirst()) {
				CUR_WIDG_GUID = cr.getString(cr.getColumnIndex("dsb_widget_gui"));
			}
		}
		cr.close();
		return CUR_WIDG_GUID;
	}

	/**
	 * Reads the Flash_Movie tag from the slot's "<widget GUID>_main.xml" in the current
	 * dashboard's data folder and maps it through getChartJsName.
	 */
	static String getCurDsbWidgetChartType(String widgetGuid) {
		String cmovieType = Utilities.parseXmlToGetValueByTag(SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/" + dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + widgetGuid
				+ "_main.xml", "Flash_Movie");

		// Drops the last four characters, so "Column3D.swf" becomes "Column3D"; a value of four
		// characters or fewer is passed on whole.
		if (cmovieType.length() > 4) {
			cmovieType = cmovieType.substring(0, cmovieType.length() - 4);
		}
		return dbSqliteHelper.getChartJsName(cmovieType);
	}

	/**
	 * Builds a complete HTML page for one chart div of cwidth by cheight dp. A missing XML file
	 * gives a "Widget not found" page. On API level 10 and below, an unsupported type gives a
	 * message page and other types load their XML by URL. Above that level, the XML content is
	 * read here and written into the page.
	 */
	private String formWebContent(float cwidth, float cheight, String webcharttype, String webchartxml) {
		String htmlString, XmlFilePath, JavascriptFile, Flashfallback = "";

		// API level 11 corresponds to Android 3.0, the version named in the unsupported-chart
		// messages. Older devices get the canvas fallback scripts.
		if (Build.VERSION.SDK_INT > 10) {
			JavascriptFile = "<script type=\"text/javascript\" src=\"file:///android_asset/www/charts/fus/FusionCharts.js\"></script>";

		} else {
			JavascriptFile = "<script type=\"text/javascript\" src=\"file:///android_asset/www/charts/fucanvas/FusionCharts.js\"></script>"
					+ "<script type=\"text/javascript\" src=\"file:///android_asset/www/charts/fucanvas/FusionCharts.HTML5CanvasModuleFallback.js\"></script>"
					+ "<script type=\"text/javascript\">FusionCharts._fallbackJSChartWhenNoFlash();  FusionCharts._useCanvasCompatibleJSChartModule();</script>";
		}

		// Forces JavaScript rendering, so the ".swf" name passed to the FusionCharts constructor
		// only selects the chart type.
		Flashfallback = "FusionCharts.setCurrentRenderer('javascript'); ";
		// The chart XML is expected at <CHART_DATA_FILE_LOCATION><notes id>/<trimmed dashboard
		// GUID>/<webchartxml>.xml.
		File cxmlfile = new File(SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/" + dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + webchartxml + ".xml");
		if (cxmlfile.exists()) {
			if (Build.VERSION.SDK_INT <= 10) {
				String chartmsg = "";
				// Angulargauge,stackedlinedy,stackedcolumnlinedy,waterfall2d,funnel
				if (UnSupportedChart.contains(webcharttype)) {
					// Gauge and the two stacked DY types get one message; Waterfall2D and Funnel
					// also suggest changing the chart type.
					if ((webcharttype.equals("AngularGauge")) || (webcharttype.equals("MSStackedColumn2DLineDY")) || (webcharttype.equals("StackedColumn3DLineDY"))) {
						chartmsg = "Sorry this chart type applicable for android version 3.0 and above.";
					} else if ((webcharttype.equals("Waterfall2D")) || (webcharttype.equals("Funnel"))) {
						chartmsg = "Sorry this chart type applicable for android version 3.0 and above " + " OR " + "  Please change the chart type to view the chart ";
					}
					// The message page uses a table-cell layout to centre a 130 px block inside a
					// box of the chart's size.
					htmlString = "<!DOCTYPE html>" + "<html>" + "<head></head>" + "<body style=\"border: 1px solid #ABB9C0; "
							+ "font:9px Verdana,sans-serif; Color: #000; line-height: 130%; \" >"

							+ "<div id=\"chartspan\" style=\"width:" + cwidth + "px; height:" + cheight + "px; display: table;  \" >"
							+ "<div style=\" display: table-cell; position: relative; vertical-align: middle; \"><div style=\" margin-left: auto; margin-right: auto;  width:130px; "
							+ "vertical-align: middle; \">" + "<div>" + chartmsg + "</div>" + "</div></body></html>";
				} else {
					// On older devices the chart fetches its own XML through setXMLUrl. The page
					// also defines jsCallDrillDown, which forwards to a JavaScript object named
					// Android.
					htmlString = "<!DOCTYPE html>" + "<html>" + "<head>" + JavascriptFile
							+ "</head>"

							+ "<body style=\"border: 1px solid #ABB9C0;  \" >" + "<div id=\"chartspan\" style=\"width:" + cwidth + "px; height:" + cheight + "px;\">Loading Charts!" + "</div>"
							+ "<script type=\"text/javascript\">"

							+ "function jsCallDrillDown(filename) {" + "  Android.jsLoadDrillDownXml(filename); " + "}"

							+ "var dataFile = \"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/" + dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + webchartxml + ".xml\" ;" + Flashfallback
							+ "var myChart = new FusionCharts(\"file:///android_asset/www/charts/swf/" + webcharttype + ".swf\", \"IPDashboard\",\"100%\",\"100%\",\"0\", \"1\" );"
							+ "  myChart.setXMLUrl(dataFile);" + "myChart.render(\"chartspan\");"

							+ "</script>"

							+ "</body>" + "</html>";
				}
			} else {
				XmlFilePath = SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/" + dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + webchartxml + ".xml";
				// The XML content is formed with the original type name before the name is
				// normalised below, so variants such as AngularGauge3 can be handled when it is
				// prepared.
				String ChartXMLContent = Utilities.formSetXMLDataForFunnelGaugeChart(XmlFilePath, webcharttype);

				// AngularGauge2 to AngularGauge4 are drawn by the AngularGauge chart and Funnel2
				// by the Funnel chart; other types are kept as they are.
				if (webcharttype.equals("AngularGauge") || webcharttype.equals("AngularGauge2") || webcharttype.equals("AngularGauge3") || webcharttype.equals("AngularGauge4")) {
					// loaded- angulargauge
					webcharttype = "AngularGauge";
				} else {
					if (webcharttype.equals("Funnel") || webcharttype.equals("Funnel2")) {
						// loaded- Funnel
						webcharttype = "Funnel";
					}
				}
				htmlString = "<!DOCTYPE html>" + "<html>" + "<head>" + JavascriptFile
						+ "</head>"

						+ "<body style=\"border: 1px solid #ABB9C0;  \" >" + "<div id=\"chartspan\" style=\"width:" + cwidth + "px; height:" + cheight + "px;\">Loading Charts!" + "</div>"
						+ "<script type=\"text/javascript\">"

						+ "function jsCallDrillDown(filename) {" + "  Android.jsLoadDrillDownXml(filename); " + "}"

						+ "var dataFile = \"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/" + dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + webchartxml + ".xml\" ;" + Flashfallback
						+ "var myChart = new FusionCharts(\"file:///android_asset/www/charts/swf/" + webcharttype + ".swf\", \"IPDashboard\",\"100%\",\"100%\",\"0\", \"1\" );"
						+ "  myChart.setXMLData('" + ChartXMLContent + "');" + "myChart.render(\"chartspan\");"

						+ "</script>"

						+ "</body>" + "</html>";
			}
		} else {
			// The same centred box is used when the XML file is missing, for example for a slot
			// whose name is "_main".
			htmlString = "<!DOCTYPE html>" + "<html>" + "<head></head>" + "<body style=\"border: 1px solid #ABB9C0;  \" >"

					+ "<div id=\"chartspan\" style=\"width:" + cwidth + "px; height:" + cheight + "px; display: table;  \" >"
					+ "<div style=\" display: table-cell; position: relative; vertical-align: middle; \"><div style=\" margin-left: auto; margin-right: auto;  width:130px; "
					+ "vertical-align: middle; \">"
					+ "Widget not found"
					+ "<div></div>"
					+ "</div>"

					+ "</body>" + "</html>";

		}
		return htmlString;
	}

	private void moveToWidgetPage(int widgpos) {
		// Both static fields are cleared before the chart page opens.
		DashboardChart.CUR_WIDG_CHARTTYPE = "";
		DashboardChart.CUR_WIDG_CHARTXML = "";

		// The chart page gets "DSB_WIDG_LAY", the slot number and the shared object. onCreate
		// reads the object back under "wdgdatashareobjKy" when pagefrm is "DSB_WIDG_CHARTPG".
		Intent chartpgintent = new Intent(DashboardWidget.this, DashboardChart.class);
		chartpgintent.putExtra("pagefrm", "DSB_WIDG_LAY");
		chartpgintent.putExtra("widg_pos", widgpos);
		chartpgintent.putExtra("wdgdatashareky", wdgshareddataObj);
		startActivity(chartpgintent);
		// Finishing here means the chart page has to start this screen again to come back.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// dsbbtnHeaderBack is assigned in onCreate, which always runs before onResume.
		dsbbtnHeaderBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		if (dbHelper != null) {
			dbHelper.close();
		}
		// cancel(true) also interrupts doInBackground if it is still running; a finished task is
		// left alone.
		if (dsbwdjDataDwnTask != null && ((dsbwdjDataDwnTask.getStatus() != AsyncTask.Status.FINISHED))) {
			dsbwdjDataDwnTask.cancel(true);
		}
		// Dialogs are dismissed before the activity goes away so they are not left attached to a
		// destroyed window.
		if (loadingprg != null) {
			loadingprg.dismiss();
		}
		if (wdgxmldwndialog != null) {
			wdgxmldwndialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onPause(){
		// Pausing, for example to open the export screen, dismisses the dialogs while any download
		// keeps running.
		if (loadingprg != null) {
			loadingprg.dismiss();
		}
		if (wdgxmldwndialog != null) {
			wdgxmldwndialog.dismiss();
		}
        super.onPause();
 
    }

	private void handleHeaderFooterbtns() {
		final TextView txtAppTitle = (TextView) findViewById(R.id.app_home_title);
		// The title comes from the shared current dashboard name, not from this activity's own
		// fields.
		txtAppTitle.setText(dbSqliteHelper.CUR_DSB_NAME);
		dsbbtnHeaderBack = (ImageButton) findViewById(R.id.btn_back);
		// Back always starts a new DashboardLists screen and finishes this one.
		dsbbtnHeaderBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(DashboardWidget.this, DashboardLists.class));
				finish();

			}
		});

		btndsbExport = (ImageButton) findViewById(R.id.btn_export_dsb);
		btndsbExport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				exportDashboard();
			}
		});
	}

	// call export screen for dashboard
	void exportDashboard() {
		Intent wexpintnt = new Intent(this, DashboardExport.class);
		wexpintnt.putExtra("action_frm", "dsblaypage");
		wexpintnt.putExtra("wdgdatasharekys", wdgshareddataObj);
		// Request code 1 is the value onActivityResult checks for.
		startActivityForResult(wexpintnt, 1);
	}

	// handle the result of the export screen
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 1 that carries "ChartExporttype" triggers the capture. A
		// missing "Export_PDF" reads as 0, which means image only.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			if (data.hasExtra("ChartExporttype")) {
				exportDashboardToImage(expchartexportwebview, data.getExtras().getString("ChartExporttype"), data.getExtras().getString("Export_Action"), data.getExtras().getInt("Export_PDF"));
			}
		}
	}

	// Export all widgets to image
	// creating the container html with proper widget layout
	// and write all widget web content to the containers
	void exportDashboardToImageWebView() {
		// Writes a page, styled by dsb_layout.css, with one box per widget in the same arrangement
		// as the on-screen grid. Each chart is rendered at a fixed pixel size: 600x400 for a small
		// chart, 1200x400 wide, 600x800 tall and 1200x800 for the whole page.
		Calendar c = Calendar.getInstance();
		// The pattern gives a 24-hour timestamp, which is printed as the "Exported Date" footer.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDate = df.format(c.getTime());

		String htmlCont = "";
		String JavascriptFile;
		String jcont = "";
		if (Build.VERSION.SDK_INT > 10) {
			JavascriptFile = "<script type=\"text/javascript\" src=\"file:///android_asset/www/charts/fus/FusionCharts.js\"></script>";

		} else {
			JavascriptFile = "<script type=\"text/javascript\" src=\"file:///android_asset/www/charts/fucanvas/FusionCharts.js\"></script>"
					+ "<script type=\"text/javascript\" src=\"file:///android_asset/www/charts/fucanvas/FusionCharts.HTML5CanvasModuleFallback.js\"></script>"
					+ "<script type=\"text/javascript\">FusionCharts._fallbackJSChartWhenNoFlash();  FusionCharts._useCanvasCompatibleJSChartModule();</script>";
		}

		// The page opens the outer 6x4 box and title here; it is closed after the footer below.
		String expHtmlString = "<!DOCTYPE html><html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/www/dsb_layout.css\" />" + JavascriptFile
				+ "<script>FusionCharts.setCurrentRenderer('javascript');</script>"
				+ "</head><body style=\" margin: 0; padding: 0; \"> <div id=\"one\" class=\"box-6x4\"><div align='center'>" + dbSqliteHelper.CUR_DSB_NAME + "</div>";

		// This switch reads CUR_DSB_LAYOUTID directly; onCreate copies the same value into
		// WIDGET_TYPE_NUM for processwidgetData.
		switch (dbSqliteHelper.CUR_DSB_LAYOUTID) {
		case 0:
			// 4 widgets in 2X2 layout
			htmlCont = "<div class=\"box-3x2\"><span id=\"web0\">Loading widget0!</span></div>" + "<div class=\"box-3x2\"><span id=\"web1\">Loading widget1!</span></div>"
					+ "<div class=\"box-3x2\"><span id=\"web2\">Loading widget2!</span></div>" + "<div class=\"box-3x2\"><span id=\"web3\">Loading widget3!</span></div>";
			// Every chart's XML is fetched by URL from the current dashboard's data folder.
			// changeFunnelGaugeChartType maps variant names such as AngularGauge3 to their base
			// chart.
			jcont = jcont + "var wChartz = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype)
					+ ".swf\", \"IPDashboard\",  \"600\", \"400\", \"0\", \"0\");" + " wChartz.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml + ".xml\"); wChartz.render(\"web0\");";
			jcont = jcont + "var wChart1 = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype1)
					+ ".swf\", \"IPDashboard\",  \"600\", \"400\", \"0\", \"0\");" + " wChart1.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml1 + ".xml\"); wChart1.render(\"web1\");";
			jcont = jcont + "var wChart2 = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype2)
					+ ".swf\", \"IPDashboard\",  \"600\", \"400\", \"0\", \"0\");" + " wChart2.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml2 + ".xml\"); wChart2.render(\"web2\");";
			jcont = jcont + "var wChart3 = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype3)
					+ ".swf\", \"IPDashboard\",  \"600\", \"400\", \"0\", \"0\");" + " wChart3.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml3 + ".xml\"); wChart3.render(\"web3\");";
			break;
		case 1:

			// Layout 1 writes only web0 to web2, matching the slot that processwidgetData cleared
			// for this layout.
			htmlCont = "<div class=\"box-6x2\">" + "<div class=\"box-3x2\"><span id=\"web0\">Loading Chart!</span></div>"
					+ "<div class=\"box-3x2\"><span id=\"web1\">Loading Chart!</span></div></div>" + "<div class=\"box-6x2\"><span id=\"web2\">Loading Chart!</span></div>" + "";

			jcont = jcont + "var wChartz = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype)
					+ ".swf\", \"IPDashboard\",  \"600\", \"400\", \"0\", \"0\");" + " wChartz.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml + ".xml\"); wChartz.render(\"web0\");";
			jcont = jcont + "var wChart1 = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype1)
					+ ".swf\", \"IPDashboard\",  \"600\", \"400\", \"0\", \"0\");" + " wChart1.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml1 + ".xml\"); wChart1.render(\"web1\");";
			jcont = jcont + "var wChart2 = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype2)
					+ ".swf\", \"IPDashboard\",  \"1200\", \"400\", \"0\", \"0\");" + " wChart2.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml2 + ".xml\"); wChart2.render(\"web2\");";
			break;
		case 2:
			// Layout 2 writes web0, web2 and web3, leaving out the cleared slot 1.
			htmlCont = "<div class=\"box-6x2\">" + "<span id=\"web0\">Loading Chart!</span></div>"
					+ "<div class=\"box-6x2\"><div class=\"box-3x2\"><span id=\"web2\">Loading Chart!</span></div>"
					+ "<div class=\"box-3x2\"><span id=\"web3\">Loading Chart!</span></div></div>" + "";

			jcont = jcont + "var wChartz = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype)
					+ ".swf\", \"IPDashboard\",  \"1200\", \"400\", \"0\", \"0\");" + " wChartz.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml + ".xml\"); wChartz.render(\"web0\");";
			jcont = jcont + "var wChart2 = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype2)
					+ ".swf\", \"IPDashboard\",  \"600\", \"400\", \"0\", \"0\");" + " wChart2.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml2 + ".xml\"); wChart2.render(\"web2\");";
			jcont = jcont + "var wChart3 = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype3)
					+ ".swf\", \"IPDashboard\",  \"600\", \"400\", \"0\", \"0\");" + " wChart3.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml3 + ".xml\"); wChart3.render(\"web3\");";

			break;
		case 3:
			// Layout 3 writes web0, web1 and web3, leaving out the cleared slot 2.
			htmlCont = "<div class=\"box-3x4\"><span id=\"web0\">Loading Chart!</span></div>"
					+ "<div class=\"box-3x4\"><div class=\"box-3x2 clearfix\"><span id=\"web1\">Loading Chart!</span></div>"
					+ "<div class=\"box-3x2 clearfix\"><span id=\"web3\">Loading Chart!</span></div>" + "</div>";

			jcont = jcont + "var wChartz = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype)
					+ ".swf\", \"IPDashboard\",  \"600\", \"800\", \"0\", \"0\");" + " wChartz.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml + ".xml\"); wChartz.render(\"web0\");";
			jcont = jcont + "var wChart1 = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype1)
					+ ".swf\", \"IPDashboard\",  \"600\", \"400\", \"0\", \"0\");" + " wChart1.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml1 + ".xml\"); wChart1.render(\"web1\");";

			jcont = jcont + "var wChart3 = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype3)
					+ ".swf\", \"IPDashboard\",  \"600\", \"400\", \"0\", \"0\");" + " wChart3.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml3 + ".xml\"); wChart3.render(\"web3\");";

			break;
		case 4:
			// Layout 4 places web0 and web2 on the left and web1 on the right; its charts are
			// sized at 100% of their boxes instead of fixed pixels.
			htmlCont = "<div class=\"box-3x4\"><div class=\"box-3x2 clearfix\"><span id=\"web0\">Loading Chart1</span></div>"
					+ "<div class=\"box-3x2 clearfix\"><span id=\"web2\">Loading Chart2</span></div> </div>" + "<div class=\"box-3x4\"><span id=\"web1\">Loading Chart3</span></div>";

			jcont = jcont + "var wChartz = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype)
					+ ".swf\", \"IPDashboard\",  \"100%\", \"100%\", \"0\", \"0\");" + " wChartz.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml + ".xml\"); wChartz.render(\"web0\");";
			jcont = jcont + "var wChart1 = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype1)
					+ ".swf\", \"IPDashboard\",  \"100%\", \"100%\", \"0\", \"0\");" + " wChart1.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml1 + ".xml\"); wChart1.render(\"web1\");";
			jcont = jcont + "var wChart2 = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype2)
					+ ".swf\", \"IPDashboard\",  \"100%\", \"100%\", \"0\", \"0\");" + " wChart2.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml2 + ".xml\"); wChart2.render(\"web2\");";

			break;
		case 5:
			// Layout 5 writes only the two wide charts, web0 and web2.
			htmlCont = "<div class=\"box-6x2\"><span id=\"web0\">Loading Chart!</span></div>" + "<div class=\"box-6x2\"><span id=\"web2\">Loading Chart!</span></div>" + "";

			jcont = jcont + "var wChartz = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype)
					+ ".swf\", \"IPDashboard\",  \"1200\", \"400\", \"0\", \"0\");" + " wChartz.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml + ".xml\"); wChartz.render(\"web0\");";
			jcont = jcont + "var wChart2 = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype2)
					+ ".swf\", \"IPDashboard\",  \"1200\", \"400\", \"0\", \"0\");" + " wChart2.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml2 + ".xml\"); wChart2.render(\"web2\");";

			break;
		case 6:
			// Two BigWebView first/ second column
			htmlCont = "<div class=\"box-3x4\"><span id=\"web0\">Loading Chart!</span></div>" + "<div class=\"box-3x4\"><span id=\"web1\">Loading Chart!</span></div>" + "";

			// Layout 6 writes only the two tall charts, web0 and web1.
			jcont = jcont + "var wChartz = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype)
					+ ".swf\", \"IPDashboard\",  \"600\", \"800\", \"0\", \"0\");" + " wChartz.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml + ".xml\"); wChartz.render(\"web0\");";
			jcont = jcont + "var wChart1 = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype1)
					+ ".swf\", \"IPDashboard\",  \"600\", \"800\", \"0\", \"0\");" + " wChart1.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml1 + ".xml\"); wChart1.render(\"web1\");";

			break;
		// Layout 7 fills the whole page with slot 0; processwidgetData has no case for this id, so
		// this page is built without an on-screen grid.
		case 7:
			// One Big WebView
			htmlCont = "<div class=\"box-6x4\"><span id=\"web0\">Loading Chart!</span></div>" + "";

			jcont = jcont + "var wChartz = new FusionCharts(\"file:///android_asset/www/charts/Charts/" + changeFunnelGaugeChartType(wdgshareddataObj.wsdCtype)
					+ ".swf\", \"IPDashboard\",  \"1200\", \"800\", \"0\", \"0\");" + " wChartz.setDataURL(\"" + SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dbSqliteHelper.CUR_DSB_GUI.substring(1, (dbSqliteHelper.CUR_DSB_GUI.length()-1)) + "/" + wdgshareddataObj.wsdCxml + ".xml\"); wChartz.render(\"web0\");";
			break;
		}
		// The date footer is added after the boxes and closes the outer box.
		expHtmlString = expHtmlString + htmlCont + "<div align='right'>" + " Exported Date: " + currentDate + "</div></div>";
		// The chart script goes at the end of the body so every span it renders into already
		// exists.
		expHtmlString = expHtmlString + "<script type=\"text/javascript\">FusionCharts.setCurrentRenderer('javascript');" + jcont + "</script> " + "</body></html>";
		expchartexportwebview = (WebView) findViewById(R.id.chart_webview_export);
		expchartexportwebview.getSettings().setJavaScriptEnabled(true);
		expchartexportwebview.getSettings().setPluginsEnabled(true);
		// Setting a WebViewClient keeps any navigation inside this WebView instead of handing it
		// to a browser.
		expchartexportwebview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(expchartexportwebview, url);
			}
		});
		expchartexportwebview.loadDataWithBaseURL("file:///android_asset/", expHtmlString, "text/html", "utf-8", null);
	}
 
	/**
	 * Captures the hidden export page and writes it to an image on a background thread. When a PDF
	 * is requested, it also posts the image to the server; it then starts an email when asked.
	 */
	private void exportDashboardToImage(View view, final String ChartExporttype, final String exportAction, final int Export_PDF) {
		// nextInt(999) yields 0 to 998, so the suffix runs from 100 to 1098.
		int rand_num = new Random().nextInt(999) + 100;
		if (!FolderManagement.IsdirCheck(SplashScreen.APP_CORE_PATH + "ipdbmchart/")) {
			File dir = new File(SplashScreen.APP_CORE_PATH + "ipdbmchart/");
			dir.mkdirs();
		}
		// The base name, for example "<dashboard name>_523", is kept in img_filename so PostAsync
		// and exportChartToEmail use the same name.
		String img_fname = dbSqliteHelper.CUR_DSB_NAME + "_" + rand_num;
		img_filename = img_fname;
		final String imgfrmpath = SplashScreen.APP_CORE_PATH + "ipdbmchart/" + img_fname + "." + ChartExporttype;
		// capturePicture records the whole page and runs here on the calling thread; only the
		// bitmap conversion and file writing move to the thread below.
		final Picture picture = ((WebView) view).capturePicture();
		if (picture != null) {
			Thread imgdelyaThread = new Thread() {
				@Override
				public void run() {
					try {
						Bitmap bmp = PictureToBitmap(new PictureDrawable(picture));
						FileOutputStream fout = new FileOutputStream(imgfrmpath);
						// "png" selects PNG and any other type selects JPEG; the quality of 90
						// only affects JPEG, since PNG is lossless.
						if (bmp.compress(ChartExporttype.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, fout)) {
							// Toasts and the media-scanner broadcast must run on the UI thread;
							// for an email export no toast is shown.
							if (!exportAction.equals("email")) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(), "Export completed successfully", Toast.LENGTH_SHORT).show();
										// Refresh Gallery View
										sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imgfrmpath))));

									}
								});
							}
							// readFileByPath must run first: encoded_image is read by PostAsync's
							// field initializer, so it must be set before new PostAsync() is
							// called.
							if (Export_PDF == 1) {
								try {
									image_byte = Utilities.readFileByPath(imgfrmpath);
									encoded_image = Base64.encodeToString(image_byte, Base64.DEFAULT);
									PostAsync post = new PostAsync();
									post.export_action = exportAction;
									post.execute(Settings.generateUrl("pdfAgent"));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// With a PDF, the mail starts once the PDF is downloaded.
							if (exportAction.equals("email") && Export_PDF != 1) {
								exportChartToEmail(img_filename, ChartExporttype, Export_PDF);
							}
							try {
								fout.close();
								fout.flush();

							} catch (IOException e) {
								e.printStackTrace();
							}

						} else {
							// A failed compress or a file that cannot be opened for writing both
							// end in the same "Problem on Export" toast.
							exportProblem();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						exportProblem();
					}

				}
			};
			imgdelyaThread.start();
		}
	}

	// the export thread has no looper, so the toast is shown on the UI thread
	private void exportProblem() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), "Problem on Export", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Draws the Picture onto a new ARGB_8888 bitmap at 4 bytes per pixel; for example, 1200x800
	 * needs 3,840,000 bytes.
	 */
	private static Bitmap PictureToBitmap(PictureDrawable picdrw) {
		Bitmap bmpim;
		if (picdrw.getIntrinsicWidth() > 0 && picdrw.getIntrinsicHeight() > 0) {
			bmpim = Bitmap.createBitmap(picdrw.getIntrinsicWidth(), picdrw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		} else {
			// A picture that reports no size gets a fixed 750x520 bitmap, so createBitmap never
			// receives zero dimensions.
			bmpim = Bitmap.createBitmap(750, 520, Bitmap.Config.ARGB_8888);
		}
		Canvas canv = new Canvas(bmpim);
		canv.drawPicture(picdrw.getPicture());
		return bmpim;
	}

	public void exportChartToEmail(String imgpdfFIleName, String ChartExporttype, int Export_PDF) {
		Intent Email_intent = new Intent(Intent.ACTION_SEND);
		Email_intent.setType("multipart/mixed");
		// Each setType replaces the one before, so the type actually sent is application/pdf for a
		// PDF and image/jpeg otherwise.
		Email_intent.setType("text/html");
		Email_intent.putExtra(Intent.EXTRA_SUBJECT, "GBS IntelliPrint Mobile - Chart Export");
		Email_intent.putExtra(Intent.EXTRA_TEXT, "Exported Cart: " + imgpdfFIleName + "." + ChartExporttype);
		File fileData = null;
		// The PDF name matches where PostAsync downloads it: ipdbmchart/<base name>.pdf.
		if (Export_PDF == 1) {
			Email_intent.setType("application/pdf");
			fileData = new File(SplashScreen.APP_CORE_PATH + "ipdbmchart/" + imgpdfFIleName + ".pdf");
		} else {
			Email_intent.setType("image/jpeg");
			fileData = new File(SplashScreen.APP_CORE_PATH + "ipdbmchart/" + imgpdfFIleName + "." + ChartExporttype);
		}
		// The attachment is a file URI under SplashScreen.APP_CORE_PATH.
		Email_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileData));
		// createChooser makes the system show a picker of mail apps.
		startActivity(Intent.createChooser(Email_intent, "Select mail client"));

	}

	/**
	 * Maps AngularGauge2 to AngularGauge4 to "AngularGauge" and Funnel2 to "Funnel", and returns
	 * any other name unchanged. chartType must not be null, because equals is called on it.
	 */
	private String changeFunnelGaugeChartType(String chartType) {
		String nwchtype;
		if ((chartType.equals("AngularGauge")) || (chartType.equals("AngularGauge2")) || (chartType.equals("AngularGauge3")) || (chartType.equals("AngularGauge4"))) {
			// loaded- angulargauge
			nwchtype = "AngularGauge";
		} else {
			if (chartType.equals("Funnel") || chartType.equals("Funnel2")) {
				// loaded- Funnel
				nwchtype = "Funnel";
			} else
				nwchtype = chartType;
		}
		return nwchtype;
	}

	// downloads the PDF and, for an "email" export_action, then starts the mail with it
	public class PostAsync extends AsyncTask<String, Void, Integer> {
		/**
		 * Defaults to "image"; the caller sets it before execute, and onPostExecute acts only when
		 * it is "email".
		 */
		String export_action = "image";

		/**
		 * Built once, when the task object is created, from the Base64 image in encoded_image.
		 */
		String PostData = "<IPCommands><IPCommand Command=\"imageExport\"><Params imageContent=\"" + encoded_image + "\" OutputFileName=\"DashboardChart\" />"
				+ "</IPCommand></IPCommands>";

		@Override
		protected Integer doInBackground(String... agent_url) {
			// Only the last DOWNLOADFILEPATH value survives the loop. If the reply has none,
			// File_urlDownload keeps whatever value it held before.
			String test = HttpConnection.postDecodedDataToServer(agent_url[0], PostData);
			Vector<String> outFileUrlArray = Utilities.getContentBetweenHtmlTags(test, "DOWNLOADFILEPATH");
			Enumeration enumr = outFileUrlArray.elements();
			while (enumr.hasMoreElements()) {
				File_urlDownload = enumr.nextElement().toString();
			}
			// The PDF is saved under ipdbmchart/ with the same base name as the image; the
			// returned status decides the email step.
			int status = HttpConnection.httpFileDownloads(File_urlDownload, SplashScreen.APP_CORE_PATH + "ipdbmchart/", img_filename, "pdf");
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread; status 2 starts the mail with the PDF attached, and any other
			// status shows the export-problem toast.
			if (export_action.equals("email")) {
				// a PDF is always made from the jpg image
				if (result == 2)
					exportChartToEmail(img_filename, "jpg", 1);
				else
					exportProblem();
			}
		}

	}
}
