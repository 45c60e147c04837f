/*
 * End-to-end export tests. A widget chart opened from Sales Overview is exported through
 * DashboardExport as JPEG, PNG or PDF, or mailed. A whole dashboard's export choice is handed back
 * to DashboardWidget as an activity result. Each export button opens the same dialog, whose
 * positive button saves and whose negative button emails. Files land in the ipdbmchart folder
 * under the app path, and the tests poll with waitFor until files, toasts or mail intents appear.
 */
package com.melvadex.ipmdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.melvadex.ipmdb.includes.dbSqliteHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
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
		// Every export button must bring up the same question dialog. It is returned so that the
		// caller picks the button.
		export.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("What do you want to do?", shadowOf(dialog).getMessage());
		return dialog;
	}

	@Test
	public void pdfNeedsAServer() {
		// No settings are saved in this test, so loading them leaves the server name empty, and
		// that empty name is what the PDF button checks.
		new dbSqliteHelper(RuntimeEnvironment.getApplication()).getServerSettingsInfo();
		DashboardExport export = start(DashboardExport.class, new Intent().putExtra("action_frm", "dsblaypage"));
		export.findViewById(R.id.btn_exp_pdf).performClick();
		assertEquals("Application need server connectivity.  Please connect your server", ShadowToast.getTextOfLatestToast());
	}

	/** From the chart screen: Export, then the button, then the dialog's choice. */
	static DashboardExport exportChart(DashboardChart chart, int button, int choice) throws Exception {
		chart.findViewById(R.id.btn_export).performClick();
		DashboardExport export = (DashboardExport) follow(chart);
		assertEquals("Export Widget", ((TextView) export.findViewById(R.id.app_home_title)).getText());
		String page = page(export, R.id.chart_webview_export);
		// Widget 0 is the Column 3D chart Sales by Quarter, so the export page must carry that
		// same chart.
		assertTrue(page.contains("Charts/Column3D.swf") && page.contains("Sales by Quarter"));
		choose(export, button).getButton(choice).performClick();
		return export;
	}

	@Test
	public void widgetChartExportsAsJpegAndPdf() throws Exception {
		DashboardExport export = exportChart(openWidgetChart(0), R.id.btn_exp_pdf, DialogInterface.BUTTON_POSITIVE);
		File folder = new File(SplashScreen.APP_CORE_PATH + "ipdbmchart/");
		// the app waits 15 seconds before it saves the captured page, then the server makes the PDF
		waitFor(() -> pdfImageSize(new File(folder, export.img_filename + ".pdf")) != null);
		// The file name is the chart title, the dashboard name and a number, joined by
		// underscores.
		assertTrue(export.img_filename.matches("Sales by Quarter_Sales Overview_\\d+"));
		assertEquals("Export completed successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(export.isFinishing());
		// The saved JPEG is 750 pixels wide, and the PDF holds an image of 750 by 520.
		assertEquals(750, ImageIO.read(new File(folder, export.img_filename + ".jpg")).getWidth());
		assertArrayEquals(new int[] { 750, 520 }, pdfImageSize(new File(folder, export.img_filename + ".pdf")));
		assertMediaScanOf(new File(folder, export.img_filename + ".jpg"));
	}

	@Test
	public void widgetChartExportsAsPng() throws Exception {
		DashboardExport export = exportChart(openWidgetChart(0), R.id.btn_exp_png, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "Export completed successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(isPng(new File(SplashScreen.APP_CORE_PATH + "ipdbmchart/" + export.img_filename + ".png")));
	}

	@Test
	public void widgetChartPdfIsMailedOnceItIsHere() throws Exception {
		DashboardExport export = exportChart(openWidgetChart(0), R.id.btn_exp_pdf, DialogInterface.BUTTON_NEGATIVE);
		// With the negative button the PDF goes to mail. waitForStart returns the chooser, whose
		// EXTRA_INTENT is the mail itself.
		Intent mail = waitForStart(export).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", mail.getType());
		assertArrayEquals(new int[] { 750, 520 }, pdfImageSize(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())));
	}

	/** The gallery is told of the exported file, and of nothing else. */
	static void assertMediaScanOf(File exported) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Exactly one broadcast is allowed, so an export that also announced other files would
		// fail here.
		assertEquals(1, sent.size());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
		assertEquals(Uri.fromFile(exported), sent.get(0).getData());
	}

	static boolean isPng(File image) throws Exception {
		byte[] signature = new byte[8];
		try (InputStream in = new FileInputStream(image)) {
			// Bytes 1 to 3 of the PNG signature are the ASCII letters PNG. A file shorter than
			// eight bytes fails the length check.
			return in.read(signature) == 8 && new String(signature, 1, 3, "US-ASCII").equals("PNG");
		}
	}

	/** The size of the image on the PDF's first page, or null while the PDF is not complete. */
	static int[] pdfImageSize(File pdf) {
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			PDResources resources = doc.getPage(0).getResources();
			PDImageXObject image = (PDImageXObject) resources.getXObject(resources.getXObjectNames().iterator().next());
			return new int[] { image.getWidth(), image.getHeight() };
		} catch (Exception incomplete) {
			return null;
		}
	}

	@Test
	public void widgetChartEmailAttachesTheImage() throws Exception {
		DashboardExport export = exportChart(openWidgetChart(0), R.id.btn_exp_jpeg, DialogInterface.BUTTON_NEGATIVE);
		Intent chooser = waitForStart(export);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", mail.getType());
		File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The attachment is the JPEG saved under the export's own file name, not a temporary copy.
		assertEquals(export.img_filename + ".jpg", attached.getName());
		assertTrue(attached.length() > 0);
	}

	@Test
	public void slicedFunnelExportsAsAFunnel() throws Exception {
		DashboardChart chart = openWidgetChart(0);
		// The chart type is set directly on the screen's data object. The export page must then
		// show the sliced funnel as Funnel.swf with isSliced="1".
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
		// web3 is the fourth widget slot, which is present even though it has no widget.
		assertTrue(page.contains("<span id=\"web3\">"));

		// Each pair gives the dialog path to take and the Export_Action that the result must
		// carry.
		String[][] choices = { { "Export", "image" }, { "Email", "email" } };
		for (String[] choice : choices) {
			widgets.findViewById(R.id.btn_export_dsb).performClick();
			Intent request = shadowOf(widgets).getNextStartedActivity();
			DashboardExport export = start(DashboardExport.class, request);
			assertEquals("Export Dashboard", ((TextView) export.findViewById(R.id.app_home_title)).getText());
			// Export uses the PNG button with its positive choice, and Email uses the PDF button
			// with its negative choice.
			AlertDialog dialog = choose(export, choice[0].equals("Export") ? R.id.btn_exp_png : R.id.btn_exp_pdf);
			dialog.getButton(choice[0].equals("Export") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// A dashboard export finishes at once with a result, instead of saving anything
			// itself.
			assertTrue(export.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());
			Intent result = shadowOf(export).getResultIntent();
			assertEquals(choice[0].equals("Export") ? "png" : "jpg", result.getStringExtra("ChartExporttype"));
			assertEquals(choice[0].equals("Export") ? 0 : 1, result.getIntExtra("Export_PDF", -1));
			assertEquals(choice[1], result.getStringExtra("Export_Action"));

			// Feeding the result back makes DashboardWidget itself save or mail the dashboard,
			// under the name Sales Overview plus a number.
			shadowOf(widgets).receiveResult(request, Activity.RESULT_OK, result);
			assertTrue(widgets.img_filename.matches("Sales Overview_\\d+"));
			File image = new File(SplashScreen.APP_CORE_PATH + "ipdbmchart/" + widgets.img_filename + "." + result.getStringExtra("ChartExporttype"));
			if (choice[0].equals("Export")) {
				waitFor(() -> "Export completed successfully".equals(ShadowToast.getTextOfLatestToast()));
				assertTrue(isPng(image));
				assertMediaScanOf(image);
			} else {
				// the mail starts once the PDF is here
				Intent mail = waitForStart(widgets).getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals("application/pdf", mail.getType());
				// For mail, the PDF is built beside the JPEG and must hold the same 750 by 520
				// image as a widget export.
				assertArrayEquals(new int[] { 750, 520 }, pdfImageSize(new File(image.getParent(), widgets.img_filename + ".pdf")));
			}
		}
	}
}
