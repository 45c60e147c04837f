/*
 * End-to-end chart tests on the stub's Sales Overview widget dashboard and its single-chart
 * dashboard. They cover widget pages, double-tap navigation between a widget and its chart,
 * drill-down through the page's script bridge, and the chart-type page. The chart-type tests check
 * dbSqliteHelper's catalogue rules from the screen side. They check which listed type is marked,
 * which types are greyed out, and which multi-series form a new choice is shown as.
 */
package com.melvadex.ipmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.melvadex.ipmdb.includes.dbSqliteHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** J7 dashboard widgets, J8 single chart and drill-down, J9 chart type. */
public class ChartsTest extends AppTestBase {

	@Test
	public void widgetsShowEachChartOfTheLayout() throws Exception {
		DashboardWidget widgets = (DashboardWidget) openDashboard(1, DashboardWidget.class);
		List<String> pages = pages(widgets.findViewById(R.id.widg_table_outer));
		// One page for each of the layout's four widget slots. The fourth slot has no widget data
		// behind it.
		assertEquals(4, pages.size());
		assertTrue(pages.get(0).contains("swf/Column3D.swf") && pages.get(0).contains("Sales by Quarter"));
		assertTrue(pages.get(1).contains("swf/MSColumn3D.swf") && pages.get(1).contains("seriesName=\"Target\""));
		// the gauge gets three bands up to its upperLimit of 90
		assertTrue(pages.get(2).contains("swf/AngularGauge.swf") && pages.get(2).contains("minValue=\"60\" maxValue=\"90\""));
		assertTrue(pages.get(3).contains("Widget not found"));
	}

	@Test
	public void chartOfAWidgetDoubleTapsBackToTheWidgets() throws Exception {
		DashboardChart chart = openWidgetChart(0);
		assertTrue(page(chart, R.id.chart_webview).contains("Sales by Quarter"));
		doubleTap(chart.findViewById(R.id.chart_webview));
		Intent back = shadowOf(chart).getNextStartedActivity();
		assertEquals(DashboardWidget.class.getName(), back.getComponent().getClassName());
		// This origin tells DashboardWidget it was reached from a chart, and all four widget pages
		// are rebuilt.
		assertEquals("DSB_WIDG_CHARTPG", back.getStringExtra("pagefrm"));
		assertEquals(4, pages(start(DashboardWidget.class, back).findViewById(R.id.widg_table_outer)).size());
	}

	@Test
	public void singleChartDashboardDrillsDownAndBack() throws Exception {
		DashboardChart chart = (DashboardChart) openDashboard(0, DashboardChart.class);
		assertTrue(page(chart, R.id.chart_webview).contains("swf/Pie3D.swf"));
		assertTrue(page(chart, R.id.chart_webview).contains("Revenue by Region"));
		View drillBack = chart.findViewById(R.id.btn_chartdrillback);
		// No drill-down has happened yet, so there is nothing to go back to.
		assertEquals(View.GONE, drillBack.getVisibility());

		// the page gets the drill-down alone, not the screen, and calls it from its own thread
		WebView view = (WebView) chart.findViewById(R.id.chart_webview);
		Object bridge = shadowOf(view).getJavascriptInterface("Android");
		// The interface registered as "Android" must be a separate bridge object, so the page
		// cannot reach the activity's own methods.
		assertFalse(bridge instanceof Activity);
		Thread script = new Thread(() -> ((DashboardChart.DrillDownBridge) bridge).jsLoadDrillDownXml("8F4E2A1C9B7D4E3FA1C5D7E9F0B2A407_north"));
		// The call is made from another thread, as a page would make it. The new page is awaited
		// with waitFor, which idles the main looper, rather than checked right after join.
		script.start();
		script.join();
		waitFor(() -> page(chart, R.id.chart_webview).contains("Revenue in the North"));
		assertEquals(View.VISIBLE, drillBack.getVisibility());

		// The back button's reload is checked right away, with no wait.
		drillBack.performClick();
		assertTrue(page(chart, R.id.chart_webview).contains("Revenue by Region"));
		assertEquals(View.GONE, drillBack.getVisibility());
	}

	@Test
	public void chartTypePageOffersWhatTheChartCanTake() throws Exception {
		DashboardChart chart = openWidgetChart(1);
		chart.findViewById(R.id.btn_chart).performClick();
		DashboardChartType types = (DashboardChartType) follow(chart);
		String page = page(types, R.id.ctypepgwebview);
		assertTrue(page.contains("<div class=\"typetitle\">Pie and Doughnut Charts</div>"));
		// the current type, multi-series Column 3D, is marked on its listed form
		assertTrue(page.contains("border:1px solid #f58020; width:278px; height:48px;\"> <span><img  src=\"file:///android_res/drawable/chart_2.png\""));
		// Area 2D (14) accepts both single and multi data, so it stays enabled for this
		// multi-series widget. Pie 2D (8) accepts only single data, so it shows its grey image.
		assertTrue(page.contains("chart_14.png"));
		assertTrue(page.contains("chart_8_grey.png"));
		assertFalse(page.contains("chart_8.png"));

		WebView view = (WebView) types.findViewById(R.id.ctypepgwebview);
		((DashboardChartType) shadowOf(view).getJavascriptInterface("CtypePgJsAction")).ChartTypeNameFrmJs("Area2D");
		// The new type keeps the widget position. Area2D is shown in its multi-series form, MSArea
		// (106, base 14), because the widget's data has several series.
		Intent next = shadowOf(types).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("widg_pos", -1));
		DashboardChart changed = start(DashboardChart.class, next);
		assertTrue(page(changed, R.id.chart_webview).contains("swf/MSArea.swf"));
		assertTrue(page(changed, R.id.chart_webview).contains("Sales and Target"));
	}

	@Test
	public void aStackedChartTakesTheMultiSeriesFormOfANewType() throws Exception {
		DashboardChart chart = openWidgetChart(1);
		// the server's chart of that widget is a stacked one
		File data = new File(SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/" + SALES_GUID.substring(1, 37)
				+ "/8F4E2A1C9B7D4E3FA1C5D7E9F0B2A402_main.xml");
		// The widget's data file, found by stripping the GUID's braces, is rewritten to say
		// FC_StackedColumn3D (id 4, multi data). Choosing Column3D must then give its multi-series
		// form, MSColumn3D (102), not the single-series Column3D.swf.
		Files.write(data.toPath(), new String(Files.readAllBytes(data.toPath()), "UTF-8").replace("FC_MSColumn3D", "FC_StackedColumn3D").getBytes("UTF-8"));
		chart.findViewById(R.id.btn_chart).performClick();
		DashboardChartType types = (DashboardChartType) follow(chart);
		WebView view = (WebView) types.findViewById(R.id.ctypepgwebview);
		((DashboardChartType) shadowOf(view).getJavascriptInterface("CtypePgJsAction")).ChartTypeNameFrmJs("Column3D");
		DashboardChart changed = start(DashboardChart.class, shadowOf(types).getNextStartedActivity());
		assertTrue(page(changed, R.id.chart_webview).contains("swf/MSColumn3D.swf"));
	}
}
