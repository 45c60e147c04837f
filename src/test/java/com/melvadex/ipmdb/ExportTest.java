package com.melvadex.ipmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.melvadex.ipmdb.includes.dbSqliteHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J10 export of a widget chart, J11 export of a whole dashboard. */
public class ExportTest extends AppTestBase {

	private static AlertDialog choose(Activity export, int button) {
		export.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("What do you want to do?", shadowOf(dialog).getMessage());
		return dialog;
	}

	@Test
	public void pdfNeedsAServer() {
		new dbSqliteHelper(RuntimeEnvironment.getApplication()).getServerSettingsInfo();
		DashboardExport export = start(DashboardExport.class, new Intent().putExtra("action_frm", "dsblaypage"));
		export.findViewById(R.id.btn_exp_pdf).performClick();
		assertEquals("Application need server connectivity.  Please connect your server", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void widgetChartExportsAsJpgPngAndPdf() throws Exception {
		DashboardChart chart = openWidgetChart(0);
		chart.findViewById(R.id.btn_export).performClick();
		DashboardExport export = (DashboardExport) follow(chart);
		assertEquals("Export Widget", ((TextView) export.findViewById(R.id.app_home_title)).getText());
		String page = page(export, R.id.chart_webview_export);
		assertTrue(page.contains("Charts/Column3D.swf") && page.contains("Sales by Quarter"));
		for (int button : new int[] { R.id.btn_exp_jpeg, R.id.btn_exp_png, R.id.btn_exp_pdf })
			choose(export, button).dismiss();

		// the PDF leg as the app runs it once the chart is captured as a JPEG
		BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(10, 10, 50, 30);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		export.encoded_image = Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT);
		export.img_filename = "Sales by Quarter_Sales Overview_123";
		DashboardExport.PostAsync post = export.new PostAsync();
		post.execute(Settings.generateUrl("pdfAgent"));
		waitFor(() -> post.getStatus() == AsyncTask.Status.FINISHED);
		File pdf = new File(SplashScreen.APP_CORE_PATH + "ipdbmchart/Sales by Quarter_Sales Overview_123.pdf");
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			PDResources resources = doc.getPage(0).getResources();
			COSName name = resources.getXObjectNames().iterator().next();
			PDImageXObject xobject = (PDImageXObject) resources.getXObject(name);
			assertEquals(120, xobject.getWidth());
			assertEquals(80, xobject.getHeight());
		}
	}

	@Test
	public void slicedFunnelExportsAsAFunnel() throws Exception {
		DashboardChart chart = openWidgetChart(0);
		chart.chwdshdtaObj.wsdCtype = "Funnel2";
		chart.findViewById(R.id.btn_export).performClick();
		String page = page(follow(chart), R.id.chart_webview_export);
		assertTrue(page.contains("Charts/Funnel.swf") && page.contains("isSliced=\"1\""));
	}

	@Test
	public void dashboardExportHandsTheChoiceBackToTheWidgetsPage() throws Exception {
		DashboardWidget widgets = (DashboardWidget) openDashboard(1, DashboardWidget.class);
		String page = page(widgets, R.id.chart_webview_export);
		for (String widget : new String[] { "A401", "A402", "A403" })
			assertTrue(page.contains("A1B2C3D4-0000-4000-8000-000000000001/8F4E2A1C9B7D4E3FA1C5D7E9F0B2" + widget + "_main.xml"));
		assertTrue(page.contains("<span id=\"web3\">"));

		String[][] choices = { { "Export", "image" }, { "Email", "email" } };
		for (String[] choice : choices) {
			widgets.findViewById(R.id.btn_export_dsb).performClick();
			Intent request = shadowOf(widgets).getNextStartedActivityForResult().intent;
			DashboardExport export = start(DashboardExport.class, request);
			assertEquals("Export Dashboard", ((TextView) export.findViewById(R.id.app_home_title)).getText());
			AlertDialog dialog = choose(export, choice[0].equals("Export") ? R.id.btn_exp_png : R.id.btn_exp_pdf);
			dialog.getButton(choice[0].equals("Export") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(export.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());
			Intent result = shadowOf(export).getResultIntent();
			assertEquals(choice[0].equals("Export") ? "png" : "jpg", result.getStringExtra("ChartExporttype"));
			assertEquals(choice[0].equals("Export") ? 0 : 1, result.getIntExtra("Export_PDF", -1));
			assertEquals(choice[1], result.getStringExtra("Export_Action"));

			widgets.img_filename = null;
			shadowOf(widgets).receiveResult(request, Activity.RESULT_OK, result);
			assertTrue(widgets.img_filename.startsWith("Sales Overview_"));
		}
	}
}
