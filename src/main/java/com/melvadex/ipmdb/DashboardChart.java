/*
 * Shows one dashboard widget's chart in a WebView by building an HTML page that loads the
 * FusionCharts scripts from the app assets and the chart's XML data file from storage. onCreate
 * reads the widget's shared data from the intent. Layout 7 first checks whether the dashboard's
 * data folder exists and downloads and unzips it if it does not; other layouts go straight to
 * processwidgetData, which picks the chart type and XML file and calls webloadview. Drill-down
 * runs through a JavaScript bridge that pushes the current file onto a per-position stack in
 * WidgetSharedData, and the drill-back button pops that stack. The static CUR_WIDG_* fields and
 * those stacks outlive this activity, so drill state carries over when the screen is reopened.
 */
package com.melvadex.ipmdb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melvadex.ipmdb.includes.CompressDecompress;
import com.melvadex.ipmdb.includes.FolderManagement;
import com.melvadex.ipmdb.includes.HttpConnection;
import com.melvadex.ipmdb.includes.Utilities;
import com.melvadex.ipmdb.includes.dbSqliteHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * 
 * This class is performs the following operations
 * 1. Downloading the data for chart and saves to Folder
 * 2. Renders the chart widget in an webview
 * 3. Creates the Drillback button for drill down support for charts
 * 4. Handles the user Gesture and displays the corresponding actions
 * 
 *
 */
public class DashboardChart extends Activity {
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	dbSqliteHelper dbHelper;
	String newdsb, newctype, newdrilllevel;
	public String drillbkxmlfilename;
	/**
	 * Read once, when the class is initialized, from the helper's static dashboard name.
	 */
	public static String currentDashboardName = dbSqliteHelper.CUR_DSB_NAME;
	/**
	 * Chart type as a FusionCharts name, for example "Column2D"; drill-downs reuse it unchanged
	 * for every level.
	 */
	public static String CUR_WIDG_CHARTTYPE = "";
	/**
	 * XML file name without the ".xml" extension. Empty means no chart chosen yet, so
	 * processwidgetData falls back to the widget's main file; being static, a drilled-in file
	 * survives into the next instance of this screen.
	 */
	public static String CUR_WIDG_CHARTXML  = "";
	TextView txtActivityHeading;
	ImageButton btnDrillBack, btnChartType, btnExport;
	Thread xmldwnThread, wdgxmldwnThread;
	ProgressDialog xmldwndialog = null;
	/**
	 * Static so the cancel handler and the task callbacks can reach it; onPause and onDestroy
	 * dismiss it so no dialog window outlives the activity.
	 */
	static ProgressDialog wdgxmldwndialog = null;
	GestureDetector gstr;
	/**
	 * Kept so onDestroy can cancel a download that is still running.
	 */
	AsyncTask<String, Integer, Integer> dsbchDataDwnTask;
	/**
	 * Pixel heights of the header and footer bars; webloadview overwrites both from the screen
	 * height before sizing the chart.
	 */
	int header_height = 60;
	int footer_height = 60;
	/**
	 * Set to 1 by webloadview when the widget XML file is missing; handleHeaderFooterbtns then
	 * greys out the chart-type and export buttons.
	 */
	int footerButtonDisbale = 0;
	/**
	 * Passed on to DashboardWidget, DashboardChartType and DashboardExport so those screens see
	 * the same per-position chart files.
	 */
	public WidgetSharedData chwdshdtaObj;
	/**
	 * Caller tag from the "pagefrm" extra; "DSB_LIST" makes processwidgetData read the chart type
	 * from the widget's main XML file.
	 */
	String dsbc_page_from;
	/**
	 * Widget position 0 to 3, which selects the drill stack and the wsdCxml field in use; any
	 * other value falls to the default branches and does nothing there.
	 */
	int dsbc_widg_pos;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboardchart);
		dbHelper = new dbSqliteHelper(DashboardChart.this);

		// The intent must carry the shared-data parcel, "pagefrm" and "widg_pos"; every later step
		// depends on them.
		Bundle data = getIntent().getExtras();
		chwdshdtaObj = (WidgetSharedData) data
				.getParcelable("wdgdatashareky");
		dsbc_page_from = data.getString("pagefrm");
		dsbc_widg_pos = data.getInt("widg_pos");

		btnChartType = (ImageButton) findViewById(R.id.btn_chart);
		btnExport = (ImageButton) findViewById(R.id.btn_export);
		// Checking Once more Dashboard Data is available in SD Card or not
		// And display the process accordingly
		if (dbSqliteHelper.CUR_DSB_LAYOUTID == 7) {
			if (dbSqliteHelper.CUR_DSB_GUI.length() > 0) {
				checkDashboardDataAvailableSD("", "");
			}
		} else {
			processwidgetData();
		}
		
		// Runs after the chart is loaded so footerButtonDisbale already reflects a missing widget
		// file. When the data arrives through the download task, the chart is loaded only after
		// this check.
		handleHeaderFooterbtns();		
		
		// Only non-7 layouts get the gesture: a double tap goes back to DashboardWidget with the
		// shared data and closes this screen.
		if(dbSqliteHelper.CUR_DSB_LAYOUTID != 7) {
			WebView chartview = (WebView) findViewById(R.id.chart_webview);
			gstr = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
	
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					Intent widgpgintent = new Intent(DashboardChart.this,
							DashboardWidget.class);
					widgpgintent.putExtra("pagefrm", "DSB_WIDG_CHARTPG");
					widgpgintent.putExtra("wdgdatashareobjKy", chwdshdtaObj);
					startActivity(widgpgintent);
					finish();
					return true;
				}
			});
	
			gstr.setIsLongpressEnabled(true);
	
			// Returning the detector's result lets the WebView still handle touches the detector
			// does not consume.
			chartview.setOnTouchListener(new View.OnTouchListener() {
	
				public boolean onTouch(View v, MotionEvent event) {
	
					return gstr.onTouchEvent(event);
				}
			});
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// The drill stacks are static and may have changed while this screen was away, so the
		// drill-back button is refreshed on every resume.
		this.checkDrillBackButtonVisibility();
	}
	
	
	@Override
	public void onDestroy() {
		if (dbHelper != null)
			dbHelper.close();
		
		// cancel(true) also interrupts the worker thread if the download is still running.
		if(dsbchDataDwnTask != null)
		{
			if(dsbchDataDwnTask.getStatus() != AsyncTask.Status.FINISHED)
				dsbchDataDwnTask.cancel(true);
		}
		
		if(wdgxmldwndialog != null)
			wdgxmldwndialog.dismiss();
		
		super.onDestroy();
	}

	@Override
	public void onPause() {

		if(wdgxmldwndialog !=null)
			wdgxmldwndialog.dismiss();
		
		super.onPause();
	}

	public void processwidgetData() {
		
		// Opened from the dashboard list: read the chart type from the widget's main XML file
		if (dsbc_page_from.equals("DSB_LIST")) {
			String cmovieType="";
				// Path is CHART_DATA_FILE_LOCATION + notes id + "/" + GUI without its first and
				// last character + "/" + widget 0's GUID + "_main.xml"; this branch always uses
				// widget 0 and the position-0 stack.
				cmovieType = Utilities.parseXmlToGetValueByTag(
						SplashScreen.CHART_DATA_FILE_LOCATION
								+ dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
								+ dbSqliteHelper.CUR_DSB_GUI.substring(1, dbSqliteHelper.CUR_DSB_GUI.length()-1) + "/"
								+ DashboardWidget
										.getCurDsbWidgetGuid(0)
								+ "_main.xml", "Flash_Movie");
				// Drops the last four characters, the file extension. For example "Pie3D.swf" (9
				// characters) becomes "Pie3D"; values of four characters or fewer are kept as they
				// are.
				if(cmovieType.length() > 4)
					cmovieType = cmovieType.substring(0,cmovieType.length()-4);
				chwdshdtaObj.wsdCtype = dbSqliteHelper.getChartJsName(cmovieType);
				
				// With an empty position-0 stack the main file is shown; otherwise the drilled-in
				// file kept in CUR_WIDG_CHARTXML is shown.
				if(WidgetSharedData.drilldwnstack.size()<1){
					chwdshdtaObj.wsdCxml = DashboardWidget
							.getCurDsbWidgetGuid(0) + "_main";
				}
				else{
					chwdshdtaObj.wsdCxml = CUR_WIDG_CHARTXML;
				}
				
				CUR_WIDG_CHARTTYPE = dbSqliteHelper.getChartJsName(cmovieType);
				if (CUR_WIDG_CHARTXML == "")
					CUR_WIDG_CHARTXML = DashboardWidget
							.getCurDsbWidgetGuid(0) + "_main";
				
				webloadview(CUR_WIDG_CHARTXML,
						CUR_WIDG_CHARTTYPE);

		} else {
			// Get the chartType and XMl File path into Single Variable
			CUR_WIDG_CHARTTYPE = chwdshdtaObj.getWebChartType(dsbc_widg_pos);
			// When the static file is already set, it is written back into the shared data so both
			// agree on the current level for this position.
			if (CUR_WIDG_CHARTXML == "")
				CUR_WIDG_CHARTXML = chwdshdtaObj.getWebChartXML(dsbc_widg_pos);
			else
				chwdshdtaObj.setWebChartXMLFile(dsbc_widg_pos, CUR_WIDG_CHARTXML);
			
			webloadview(CUR_WIDG_CHARTXML, CUR_WIDG_CHARTTYPE);
		}
	}

	public void webloadview(String xmlFileName, String chartType) {
		String Flashfallback, JavascriptFile, p_func, Javascriptfileloadcode, htmlString;

		
		 // Header and footer heights come from height bands that differ by orientation. For
		 // example, a portrait height of 800 falls in the 480–800 band, giving 80 + 80, so the
		 // chart area is 640 px tall.
		 Display screenDisplay = getWindowManager().getDefaultDisplay();
		 int ScreenWidth = screenDisplay.getWidth(); 
		 
		 if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			 if(screenDisplay.getHeight() <= 320) {
					header_height = 40;
					footer_height = 40;
			  } else if(screenDisplay.getHeight() <= 480 && screenDisplay.getHeight() > 320) {
					header_height = 50;
					footer_height = 60;
			  } else if(screenDisplay.getHeight() <= 800 && screenDisplay.getHeight() > 480) {
					header_height = 80;
					footer_height = 80;		
			  } else if(screenDisplay.getHeight() <= 1024 && screenDisplay.getHeight() > 800) {
					header_height = 30;
					footer_height = 0;	
			  } else {
					header_height = 30;
					footer_height = 0;	
			  }		 
		 } else {
				if(screenDisplay.getHeight() <= 240) {
					header_height = 40;
					footer_height = 40;
				} else if(screenDisplay.getHeight() <= 320 && screenDisplay.getHeight() > 240) {
					header_height = 60;
					footer_height = 40;
				} else if(screenDisplay.getHeight() <= 480 && screenDisplay.getHeight() > 320) {
					header_height = 70;
					footer_height = 90;
				} else if(screenDisplay.getHeight() <= 600 && screenDisplay.getHeight() > 480) {
					header_height = 40;
					footer_height = 40;	
				} else {
					header_height = 40;
					footer_height = 40;	
				}		 
		 }
		 
		 // The chart size is then converted to dp. At density 1.5, 640 px becomes about 426.7 and
		 // a 480 px width becomes 320.
		 int ScreenHeight = screenDisplay.getHeight()- header_height - footer_height ;

		float chartWidth = dpFromPx(ScreenWidth);
		float chartHeight = dpFromPx(ScreenHeight);
		
		// API level above 10 (Android 3.0 and later) loads the standard script. Older versions
		// load the canvas build and switch it to its JavaScript fallback module.
		if (Build.VERSION.SDK_INT > 10)
			JavascriptFile = "<script type=\"text/javascript\" src=\"file:///android_asset/www/charts/fus/FusionCharts.js\"></script>";
		else
			JavascriptFile = "<script type=\"text/javascript\" src=\"file:///android_asset/www/charts/fucanvas/FusionCharts.js\"></script>"
							+ "<script type=\"text/javascript\" src=\"file:///android_asset/www/charts/fucanvas/FusionCharts.HTML5CanvasModuleFallback.js\"></script>"
							+ "<script type=\"text/javascript\">FusionCharts._fallbackJSChartWhenNoFlash();"
							+ "  FusionCharts._useCanvasCompatibleJSChartModule();</script>";

		// Forces the JavaScript renderer, so no Flash plugin is needed to draw the chart.
		Flashfallback = "FusionCharts.setCurrentRenderer('javascript'); ";

		// Every chart page declares a div with id "chartspan" for this call to render into.
		p_func = "myChart.render(\"chartspan\");";

		WebView chartview = (WebView) findViewById(R.id.chart_webview);
		// JavaScript must be on for the chart library. The bridge's name "Android" is the object
		// the page's jsCallDrillDown calls, and file access lets the page read the data file from
		// storage.
		chartview.getSettings().setJavaScriptEnabled(true);
		chartview.addJavascriptInterface(new DrillDownBridge(), "Android");
		chartview.getSettings().setAllowFileAccess(true);
		chartview.getSettings().setPluginsEnabled(true);

		// Checking Widget XML file Available in folder or not
		if (new File(SplashScreen.CHART_DATA_FILE_LOCATION
				+ dbSqliteHelper.CUR_FAV_NOTES_ID
				+ "/"
				+ dbSqliteHelper.CUR_DSB_GUI.substring(1, dbSqliteHelper.CUR_DSB_GUI.length()-1) + "/" + xmlFileName
				+ ".xml").exists()) {
			String XmlFilePath, ChartXMLContent;

			// On API 10 and below, chart types in this set get a centred message instead of a
			// chart. Other types have the page fetch the XML itself with setXMLUrl.
			if (Build.VERSION.SDK_INT <= 10) {
				Set<String> UnSupportedChart = new HashSet<String>(
						Arrays.asList("AngularGauge", "Waterfall2D", "Funnel",
								"MSStackedColumn2DLineDY",
								"StackedColumn3DLineDY"));
				String chartmsg = "";

				// Waterfall2D and Funnel also suggest picking another chart type.
				if (UnSupportedChart.contains(chartType)) {
					if (chartType.equals("AngularGauge")
							|| chartType.equals("MSStackedColumn2DLineDY")
							|| chartType.equals("StackedColumn3DLineDY")) {
						chartmsg = "Sorry this chart type applicable for android version 3.0 and above.";
					} else if (chartType.equals("Waterfall2D")
							|| chartType.equals("Funnel")) {
						chartmsg = "Sorry this chart type applicable for android version 3.0 and above"
								+ "  OR   Please change the chart type to view the chart ";
					}

					htmlString = "<!DOCTYPE html><html><head></head>"
							+ "<body style=\"border: 1px solid #ABB9C0; font:9px Verdana,sans-serif; Color: #000; line-height: 130%; \" >"
							+ "<div id=\"chartspan\" style=\"width:"
							+ chartWidth
							+ "px; height:"
							+ chartHeight
							+ "px; display: table;  \" ><div style=\" display: table-cell; position: relative; vertical-align: middle; \">"
							+ "<div style=\" margin-left: auto; margin-right: auto;  width:130px; vertical-align: middle; \"><div>"
							+ chartmsg + "</div></div></body></html>";
				} else {
					// jsCallDrillDown is the hook that chart links call with a file name. The file
					// path goes through jsStringLiteral because it sits inside a double-quoted
					// JavaScript string.
					Javascriptfileloadcode = "function jsCallDrillDown(filename) {  Android.jsLoadDrillDownXml(filename); }"
							+ "var dataFile = \""
							+ jsStringLiteral(SplashScreen.CHART_DATA_FILE_LOCATION
							+ dbSqliteHelper.CUR_FAV_NOTES_ID
							+ "/"
							+ dbSqliteHelper.CUR_DSB_GUI.substring(1, dbSqliteHelper.CUR_DSB_GUI.length()-1) + "/" + xmlFileName + ".xml") + "\" ;";

					htmlString = "<!DOCTYPE html><html><head>"
							+ JavascriptFile
							+ "</head><body style=\" margin: 0; padding: 0; \" ><"
							+ "div id=\"chartspan\" style=\"width:" + chartWidth + "px; height:"
							+ chartHeight + "px;\">Loading Charts!</div>"
							+ "<script type=\"text/javascript\">"
							+ Javascriptfileloadcode + Flashfallback
							+ "var myChart = new FusionCharts(\"file:///android_asset/www/charts/swf/"
							+ chartType
							+ ".swf\", \"IPDashboard\",\"100%\",\"100%\",\"0\", \"1\" );  "
							+ "myChart.setXMLUrl(dataFile);" + p_func
							+ "</script></body></html>";
				}
			} else {
				// On newer versions the XML is read here and passed inline with setXMLData inside
				// single quotes. That is why jsStringLiteral also escapes single quotes and line
				// breaks.
				XmlFilePath = SplashScreen.CHART_DATA_FILE_LOCATION
						+ dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
						+ dbSqliteHelper.CUR_DSB_GUI.substring(1, dbSqliteHelper.CUR_DSB_GUI.length()-1)
						+ "/" + xmlFileName + ".xml";
				ChartXMLContent = Utilities
						.formSetXMLDataForFunnelGaugeChart(XmlFilePath,
								chartType);
				// The prepare call above receives the variant name (for example "AngularGauge3").
				// Only afterwards are the variants collapsed to the base chart name used in the
				// .swf URL, so these two steps must stay in this order.
				if (chartType.equals("AngularGauge")
						|| chartType.equals("AngularGauge2")
						|| chartType.equals("AngularGauge3")
						|| chartType.equals("AngularGauge4"))
					chartType = "AngularGauge";
				else if (chartType.equals("Funnel")
						|| chartType.equals("Funnel2"))
					chartType = "Funnel";

				htmlString = "<!DOCTYPE html><html><head>"
						+ JavascriptFile
						+ "</head><body style=\" margin: 0; padding: 0; \" ><div id=\"chartspan\" style=\"width:"
						+ chartWidth + "px; height:" + chartHeight
						+ "px;\">Loading Charts!" + "</div>"
						+ "<script type=\"text/javascript\">"
						+ "function jsCallDrillDown(filename) {  Android.jsLoadDrillDownXml(filename); }"
						+ "var dataFile = \""
						+ jsStringLiteral(XmlFilePath) + "\" ;"
						+ Flashfallback
						+ "var myChart = new FusionCharts(\"file:///android_asset/www/charts/swf/"
						+ chartType
						+ ".swf\", \"IPDashboard\",\"100%\",\"100%\",\"0\", \"1\" );  "
						+ "myChart.setXMLData('" + jsStringLiteral(ChartXMLContent) + "');"
						+ p_func + "</script></body></html>";
			}
		} else {
			htmlString = "<!DOCTYPE html><html><head></head><body style=\"border: 1px solid #ABB9C0; margin: 0; padding: 0; \" >"
					+ "<div id=\"chartspan\" style=\"width:"
					+ chartWidth
					+ "px; height:"
					+ chartHeight
					+ "px; display: table;  \" ><div style=\" display: table-cell; position: relative; vertical-align: middle; \">"
					+ "<div style=\" margin-left: auto; margin-right: auto;  width:130px; vertical-align: middle; \">Widget not found"
					+ "<div></div></div></body></html>";

			footerButtonDisbale=1;
		}

		chartview.loadDataWithBaseURL("file:///android_asset", htmlString,
				"text/html", "utf-8", null);
	}

	/**
	 * Saves the current file on this position's stack before showing the new one, so drill-back
	 * can return to it. For example, at position 1 showing "w_main", a call with "w_d1" pushes
	 * "w_main", reloads with "w_d1" and stores "w_d1" in wsdCxml1.
	 */
	public void jsLoadDrillDownXml(String xmlfilename) {
		switch (dsbc_widg_pos) {
		case 0:
			WidgetSharedData.drilldwnstack.push(chwdshdtaObj.wsdCxml);
			webloadview(xmlfilename, CUR_WIDG_CHARTTYPE);
			chwdshdtaObj.wsdCxml = xmlfilename;
			CUR_WIDG_CHARTXML = xmlfilename;
			break;
		case 1:
			WidgetSharedData.drilldwnstack1.push(chwdshdtaObj.wsdCxml1);
			webloadview(xmlfilename, CUR_WIDG_CHARTTYPE);
			chwdshdtaObj.wsdCxml1 = xmlfilename;
			CUR_WIDG_CHARTXML = xmlfilename;
			break;
		case 2:
			WidgetSharedData.drilldwnstack2.push(chwdshdtaObj.wsdCxml2);
			webloadview(xmlfilename, CUR_WIDG_CHARTTYPE);
			chwdshdtaObj.wsdCxml2 = xmlfilename;
			CUR_WIDG_CHARTXML = xmlfilename;
			break;
		case 3:
			WidgetSharedData.drilldwnstack3.push(chwdshdtaObj.wsdCxml3);
			webloadview(xmlfilename, CUR_WIDG_CHARTTYPE);
			chwdshdtaObj.wsdCxml3 = xmlfilename;
			CUR_WIDG_CHARTXML = xmlfilename;
			break;
		default:
			break;
		}

		// Set for every position, including those outside 0–3, which get no push and no reload.
		CUR_WIDG_CHARTXML = xmlfilename;
		this.checkDrillBackButtonVisibility();

	}

	/**
	 * All that the chart page may call: a drill-down, which the page script calls on its own
	 * thread, so it is run on the UI thread.
	 */
	public class DrillDownBridge {
		/**
		 * Only methods with this annotation are reachable from the page on newer Android versions,
		 * so this is the one call the chart script can make.
		 */
		@JavascriptInterface
		public void jsLoadDrillDownXml(final String xmlfilename) {
			runOnUiThread(new Runnable() {
				public void run() {
					DashboardChart.this.jsLoadDrillDownXml(xmlfilename);
				}
			});
		}
	}

	/**
	 * Starts from "empty" so unknown positions keep the button hidden. The click listener is
	 * replaced on every call.
	 */
	private void checkDrillBackButtonVisibility() {
		boolean stackemptycheck = true;

		btnDrillBack = (ImageButton) findViewById(R.id.btn_chartdrillback);

		switch (dsbc_widg_pos) {
		case 0:
			stackemptycheck = WidgetSharedData.drilldwnstack.isEmpty();
			break;
		case 1:
			stackemptycheck = WidgetSharedData.drilldwnstack1.isEmpty();
			break;
		case 2:
			stackemptycheck = WidgetSharedData.drilldwnstack2.isEmpty();
			break;
		case 3:
			stackemptycheck = WidgetSharedData.drilldwnstack3.isEmpty();
			break;
		default:
			break;
		}

		if (stackemptycheck) {
			// Already on the UI thread when called from onResume or a drill-down, in which case
			// the runnable runs at once.
			runOnUiThread(new Runnable() {

				public void run() {
					btnDrillBack.setVisibility(View.GONE);
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				public void run() {
					btnDrillBack.setVisibility(View.VISIBLE);
				}
			});
		}

		// Each click pops one level and reloads it; the shared-data field is updated only when the
		// stack becomes empty. For example, with stack [main, d1] while showing d2: the first
		// click shows d1 and keeps the button; the second shows main, hides the button and stores
		// main.
		btnDrillBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				switch (dsbc_widg_pos) {
				case 0:
					drillbkxmlfilename = WidgetSharedData.drilldwnstack.pop();
					webloadview(drillbkxmlfilename, CUR_WIDG_CHARTTYPE);
					if (WidgetSharedData.drilldwnstack.isEmpty()) {
						btnDrillBack.setVisibility(View.GONE);
						chwdshdtaObj.wsdCxml = drillbkxmlfilename;
					}
					break;
				case 1:
					drillbkxmlfilename = WidgetSharedData.drilldwnstack1.pop();
					webloadview(drillbkxmlfilename, CUR_WIDG_CHARTTYPE);
					if (WidgetSharedData.drilldwnstack1.isEmpty()) {
						btnDrillBack.setVisibility(View.GONE);
						chwdshdtaObj.wsdCxml1 = drillbkxmlfilename;
					}
					break;
				case 2:
					drillbkxmlfilename = WidgetSharedData.drilldwnstack2.pop();
					webloadview(drillbkxmlfilename, CUR_WIDG_CHARTTYPE);
					if (WidgetSharedData.drilldwnstack2.isEmpty()) {
						btnDrillBack.setVisibility(View.GONE);
						chwdshdtaObj.wsdCxml2 = drillbkxmlfilename;
					}
					break;
				case 3:
					drillbkxmlfilename = WidgetSharedData.drilldwnstack3.pop();
					webloadview(drillbkxmlfilename, CUR_WIDG_CHARTTYPE);
					if (WidgetSharedData.drilldwnstack3.isEmpty()) {
						btnDrillBack.setVisibility(View.GONE);
						chwdshdtaObj.wsdCxml3 = drillbkxmlfilename;
					}
					break;
				default:
					break;
				}

				// The static file always tracks the level now on screen, including intermediate
				// levels.
				CUR_WIDG_CHARTXML = drillbkxmlfilename;

			}
		});
	}

	public void handleHeaderFooterbtns()
	{
		txtActivityHeading = (TextView) findViewById(R.id.app_home_title);
		txtActivityHeading.setText(dbSqliteHelper.CUR_DSB_NAME);

		ImageButton dsbbtnHeaderBack = (ImageButton) findViewById(R.id.btn_back);
      
		// Only layout 7 shows the back button, which returns to DashboardLists.
		if (dbSqliteHelper.CUR_DSB_LAYOUTID == 7)
			dsbbtnHeaderBack.setVisibility(View.VISIBLE);
		else
			dsbbtnHeaderBack.setVisibility(View.INVISIBLE);
		
		dsbbtnHeaderBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent dsblstintent = new Intent(DashboardChart.this, DashboardLists.class);
				startActivity(dsblstintent);
				finish();
			}
		});

		// Passes the position and shared data so DashboardChartType changes the chart type for
		// this widget only; this screen closes.
		btnChartType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent ctypepgintent = new Intent(DashboardChart.this, DashboardChartType.class);
				ctypepgintent.putExtra("chartpos", dsbc_widg_pos);
				ctypepgintent.putExtra("wdgdatashareobjKy", chwdshdtaObj);
				startActivity(ctypepgintent);
				finish();
			}
		});

		// Export does not finish this screen, so returning to it runs onResume again.
		btnExport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent wexpintnt = new Intent(DashboardChart.this,DashboardExport.class);
				wexpintnt.putExtra("action_frm", "dsbwidgpage");
				wexpintnt.putExtra("widg_pos", dsbc_widg_pos);
				wexpintnt.putExtra("wdgdatasharekys", chwdshdtaObj);
				startActivity(wexpintnt);
			}
		});
		
		// Buttons are made unclickable and swapped to their "off" images.
		if(footerButtonDisbale == 1) {
			btnChartType.setClickable(false);
			btnChartType.setImageResource(R.drawable.charts_off);
			btnExport.setClickable(false);
			btnExport.setImageResource(R.drawable.export_off);
		}		
	}
	
	private float dpFromPx(float px) {
		// Turns pixels into dp by dividing by the display density; for example, 720 px at density
		// 2.0 gives 360.
		return px / getResources().getDisplayMetrics().density;
	}

	private static String jsStringLiteral(String value) {
		if (value == null)
			return "null";
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '&': sb.append("\\u0026"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Looks for external storage + "/ipdbm/data/" + notes id + "/" + GUI without its first and
	 * last character. With "sync", the GUID passed in replaces the current dashboard's. A present
	 * folder is shown at once; a missing one is downloaded when a network is up. Otherwise
	 * DashboardLists is started without closing this screen.
	 */
	public void checkDashboardDataAvailableSD(String actionFrm, String dsbguid) {
		ConnectivityManager connectionMngr;
		// Check in Folder for Dashboard data with this dashboard id
		String dsbDataFolderPath = Environment.getExternalStorageDirectory()
				+ "/ipdbm/data/" + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
				+ dbSqliteHelper.CUR_DSB_GUI.substring(1, dbSqliteHelper.CUR_DSB_GUI.length()-1);
		
		if (actionFrm == "sync") {
			dsbDataFolderPath = Environment.getExternalStorageDirectory()
					+ "/ipdbm/data/" + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
					+ dsbguid.substring(1, dsbguid.length()-1);
		}

		if (FolderManagement.IsdirCheck(dsbDataFolderPath)) {
			processwidgetData();
		} else {
			connectionMngr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectionMngr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				datadownloadprocess();
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Connection Failed.Please check your internet connection and try again",
						Toast.LENGTH_LONG).show();
				Intent dsblstintent = new Intent(DashboardChart.this,
						DashboardLists.class);
				startActivity(dsblstintent);
			}
		}
	}

	void datadownloadprocess() {

		// The dialog must exist before the task starts, because onPreExecute shows it. The Cancel
		// handler closes the dialog, interrupts any thread held in wdgxmldwnThread, returns to the
		// list and ignores any exception.
		wdgxmldwndialog = new ProgressDialog(this);
		wdgxmldwndialog.setTitle("Download is in progress");
		wdgxmldwndialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							wdgxmldwndialog.dismiss();
							if (wdgxmldwnThread != null) {
								Thread moribund = wdgxmldwnThread;
								wdgxmldwnThread = null;
								moribund.interrupt();
							}
							Intent dsblstintent = new Intent(DashboardChart.this,
									DashboardLists.class);
							startActivity(dsblstintent);
							finish();
						} catch (Exception e) {
						}
					}
				});

		// Logs in and, on status 2, posts the request XML to the "agent" URL. A reply of
		// "SERVER_FAIL" or "SESSION_OUT" ends with 0 or 1. Otherwise every DOWNLOADFILEPATH entry
		// is fetched, base64-decoded and parsed into dashboards, and the first of these is
		// downloaded.
		dsbchDataDwnTask = new AsyncTask<String, Integer, Integer>() {

			@Override
			protected void onPreExecute() {
				wdgxmldwndialog.setMessage("Waiting for server response...");
				wdgxmldwndialog.show();
				wdgxmldwndialog
						.setCanceledOnTouchOutside(false);
			}

			@Override
			protected Integer doInBackground(String... params) {

				// 0 - Failure
				// 1- session timed out
				// 2 - Success
				String wPostOutData, wData;
				int wRetStatus = 0, tmpdwnsts = 0;
				Vector<String> woutFileUrlArray;

				wRetStatus = HttpConnection
						.serverLogin(
								Settings.generateUrl("login"),
								dbSqliteHelper.settings_ServerUserName
										.trim(),
								dbSqliteHelper.settings_ServerPassword
										.trim());
				if (wRetStatus == 2) {
					wData = DashboardWidget
							.generateXMLToGetDashboardwData(
									dbSqliteHelper.CUR_FAV_DB_NAME,
									dbSqliteHelper.CUR_DSB_GUI,
									dbSqliteHelper.CUR_DSB_REAL_NAME);

					wPostOutData = HttpConnection.postDecodedDataToServer(
							Settings.generateUrl("agent"), wData);

					if (wPostOutData.equals("SERVER_FAIL"))
						tmpdwnsts = 0;
					else if (wPostOutData.equals("SESSION_OUT"))
						tmpdwnsts = 1;
					else {
						// Progress codes 3 and 4 only change the dialog text on the UI thread.
						publishProgress(3);
						woutFileUrlArray = Utilities
								.getContentBetweenHtmlTags(wPostOutData,
										"DOWNLOADFILEPATH");

						Enumeration<String> wenumr = woutFileUrlArray
								.elements();
						String fileurl;

						while (wenumr.hasMoreElements()) {
							fileurl = wenumr.nextElement().toString();

							String wDsbContent = HttpConnection
									.getDsbOutFileData(fileurl);
							String wDashboardXml = Utilities
									.base64Decode(wDsbContent);
							Vector<DashBoard> wDsbnamesArray = Utilities
									.ParseXmlGetDsbDataPath(wDashboardXml
											.trim());

							publishProgress(4);

							// Downloading Single Chart obj data only
							int dwnldstatus = downloadMakeDsbSingleChartData(wDsbnamesArray);
							// The status is overwritten on each pass, so only the last entry's
							// result counts; an empty list leaves 0.
							if ( dwnldstatus == 1)
								tmpdwnsts = 1;
							else if (dwnldstatus == 2)
								tmpdwnsts = 2;
							else if (dwnldstatus == 3)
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
				switch (errorCode[0]) {
				case 3:
					wdgxmldwndialog
							.setMessage("Received Downloaded Details..");
					wdgxmldwndialog.show();
					wdgxmldwndialog
							.setCanceledOnTouchOutside(false);
					break;
				case 4:
					wdgxmldwndialog.setMessage("Downloading Data...");
					wdgxmldwndialog.show();
					wdgxmldwndialog
							.setCanceledOnTouchOutside(false);
					break;
				}
			}

			@Override
			protected void onPostExecute(Integer dwnresult) {
				// Code 2 renders the chart and updates the refresh time for CUR_DSB_ID, which must
				// parse as an integer. Codes 0, 1 and 3 show a message and return to
				// DashboardLists.
				if (dwnresult == 0) {
					Toast.makeText(DashboardChart.this,
							"Connection Failed.  Please check the server and try again",
							Toast.LENGTH_LONG).show();
					wdgxmldwndialog.dismiss();
					startActivity(new Intent(DashboardChart.this,
							DashboardLists.class));
					finish();
				} else if (dwnresult == 1) {
					Toast.makeText(DashboardChart.this,
							"Your Session has timed out. Please try again later",
							Toast.LENGTH_LONG).show();
					wdgxmldwndialog.dismiss();
					startActivity(new Intent(DashboardChart.this,
							DashboardLists.class));
					finish();
				} else if (dwnresult == 2) {
					wdgxmldwndialog.dismiss();
					processwidgetData();
					dbSqliteHelper.updateRefDateTimeFrDsbData(Integer.parseInt(dbSqliteHelper.CUR_DSB_ID));
				}else if (dwnresult == 3) {
					Toast.makeText(DashboardChart.this,
							"Storage Problem! we need more space to download the chart",
							Toast.LENGTH_LONG).show();
					wdgxmldwndialog.dismiss();
					startActivity(new Intent(DashboardChart.this,
							DashboardLists.class));
					finish();
				}

			}
		};

		dsbchDataDwnTask.execute();
	}

	// Downloading Single Chart obj data only
	public int downloadMakeDsbSingleChartData(
			Vector<DashBoard> dsbnamesArray) {
		// 0 - Failure
		// 1- session timed out
		// 2 - Success
		int result = 0;

		// Only the first dashboard entry is downloaded
		if (dsbnamesArray.size() > 0) {
			DashBoard dsbObj = dsbnamesArray.get(0);

			String dsb_guid = dsbObj.DsbGuid;
			String dsb_url = dsbObj.DsbDataUrl;

			// Saves the archive as external storage + "/ipdbm/zip/" + notes id + "/" + GUID
			// without its first and last character + ".zip".
			int dwnloadstatus = HttpConnection
					.httpFileDownloads(
							dsb_url,
							Environment.getExternalStorageDirectory()
									+ "/ipdbm/zip/"
									+ dbSqliteHelper.CUR_FAV_NOTES_ID + "/",
							dsb_guid.substring(1, dsb_guid.length()-1), "zip");

			if (dwnloadstatus == 2) {
				// Unpacks into the notes-id folder; checkDashboardDataAvailableSD looks for the
				// stripped GUID folder under this same directory.
				if (CompressDecompress.decompressFile(Environment
						.getExternalStorageDirectory()
						+ "/ipdbm/zip/"
						+ dbSqliteHelper.CUR_FAV_NOTES_ID
						+ "/" + dsb_guid.substring(1, dsb_guid.length()-1) + ".zip", Environment
						.getExternalStorageDirectory()
						+ "/ipdbm/data/"
						+ dbSqliteHelper.CUR_FAV_NOTES_ID + "/")) {

					// deleting zip file
					File zp = new File(Environment
							.getExternalStorageDirectory()
							+ "/ipdbm/zip/"
							+ dbSqliteHelper.CUR_FAV_NOTES_ID
							+ "/"
							+ dsb_guid.substring(1, dsb_guid.length()-1) + ".zip");
					zp.delete();
					// Reached only when both the download and the unpacking succeed. A failed
					// unpack leaves the result at 0 and the zip in place.
					result = 2;
				}
			} else {
				// Download codes 1 (session timed out) and 3 (storage problem) pass through
				// unchanged; any other code becomes 0.
				if(dwnloadstatus == 1)
					result = 1;
				else if(dwnloadstatus == 3)
					result = 3;
				else
					result = 0;
			}
		}
		return result;
	}
}
