/*
 * Offers export and email choices for a whole dashboard or for one chart widget, and either hands
 * the choice back to the caller or renders the widget's chart itself. For a widget, onCreate loads
 * a chart page into the WebView. A format button then sets CURRENT_CHART_EXPORT_TYPE and
 * Export_PDF, and the Export/Email dialog routes to imageProcessing. That method captures the
 * page, waits on a background thread, writes the bitmap to the chart folder, and for PDF hands the
 * Base64 image to PostAsync, whose download of the returned file can start the mail. Fields such
 * as img_filename and encoded_image are written by earlier steps and read by later ones.
 */
package com.melvadex.ipmdb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melvadex.ipmdb.includes.FolderManagement;
import com.melvadex.ipmdb.includes.HttpConnection;
import com.melvadex.ipmdb.includes.Utilities;
import com.melvadex.ipmdb.includes.dbSqliteHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public class DashboardExport extends Activity 
{
	//Buttons 
	ImageButton btnExportPdf;
	ImageButton btnExportJpg;
	ImageButton btnExportPng;
	
	ImageButton btnHeaderBack;
	TextView appTitle;
	private String page_from;
	public String JavascriptFile;
	int dsbc_widg_pos;
	public WidgetSharedData wdgshareddataObj;
	public WebView chartexportwebview;
	/**
	 * Set by the JPG, PNG or PDF button before the dialog opens. It picks both the file extension
	 * and the compression format, and a PDF export always captures as "jpg".
	 */
	public String CURRENT_CHART_EXPORT_TYPE = "jpg";// default image type
	/**
	 * 1 means the saved image is sent on for PDF conversion; 0 means a plain image export.
	 */
	public int Export_PDF = 0;
	ProgressDialog imgExport_dialog;
	
	/**
	 * Pixel size of the chart div written into the generated page, so it bounds what the WebView
	 * draws for capture.
	 */
	public int img_width = 1200;
	public int img_height = 600;
	String encoded_image;
	/**
	 * Static, so it is shared by all instances; holds the raw bytes of the last image read back
	 * for a PDF upload.
	 */
	public static byte[] image_byte;
	/**
	 * Base name without extension of the last export. PostAsync and exportChartToEmail both
	 * rebuild file paths from it.
	 */
	String img_filename;
	String File_urlDownload;
	/**
	 * Comes from nextInt(999)+100, so it lies in 100..1098 and is appended to file names; a
	 * dashboard named Sales gives "Sales_457".
	 */
	int rand_num;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chartexport);
		
		// The launching intent must carry action_frm, wdgdatasharekys and widg_pos; page_from is
		// later compared with equals, so it must not be null.
		Bundle chartExpData = this.getIntent().getExtras();
		page_from = chartExpData.getString("action_frm");
		 
		wdgshareddataObj = chartExpData.getParcelable("wdgdatasharekys");	
		dsbc_widg_pos = chartExpData.getInt("widg_pos");
		chartexportwebview = (WebView)findViewById(R.id.chart_webview_export);
		
		TextView pgtitle = (TextView)findViewById(R.id.app_home_title);
		// Progressbar for chart export action
		imgExport_dialog =  new ProgressDialog(DashboardExport.this);
		imgExport_dialog.setCanceledOnTouchOutside(false);
		// For "dsblaypage" nothing is rendered here, because that export is returned to the
		// caller. Any other value renders the widget at dsbc_widg_pos at once so the WebView holds
		// it when a button is pressed.
		if(page_from.equals("dsblaypage"))
		{
			pgtitle.setText("Export Dashboard");
		}
		else
		{
			pgtitle.setText("Export Widget");
			exportWidgetToImage(wdgshareddataObj.getWebChartXML(dsbc_widg_pos), wdgshareddataObj.getWebChartType(dsbc_widg_pos));
		}
		
		Random randnum = new Random();
		rand_num = randnum.nextInt(999)+100;

		handleHeaderFooterbtns();
		
		btnExportJpg = (ImageButton)findViewById(R.id.btn_exp_jpeg);
		btnExportPng = (ImageButton)findViewById(R.id.btn_exp_png);
		btnExportPdf = (ImageButton)findViewById(R.id.btn_exp_pdf);
		
		btnExportJpg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				CURRENT_CHART_EXPORT_TYPE = "jpg";
				Export_PDF = 0;
				exportHandling();
			}
		});
		
		btnExportPng.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				CURRENT_CHART_EXPORT_TYPE = "png";
				Export_PDF = 0;
				exportHandling();
			}
		});
		
		btnExportPdf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				
				// The PDF path needs a server: an empty dataModel stops it first, and only then is
				// an active or connecting network required.
				if(dbSqliteHelper.dataModel.getCount() <= 0)
				{
					Toast.makeText(getApplicationContext(), "Application need server connectivity.  Please connect your server", Toast.LENGTH_LONG).show();
				}
				else
				{
					ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = con.getActiveNetworkInfo();
					if((netInfo != null) && netInfo.isConnectedOrConnecting())
					{
						// A PDF export first saves a JPEG, which the server turns into the PDF.
						CURRENT_CHART_EXPORT_TYPE = "jpg";
						Export_PDF = 1;
						exportHandling();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Need active internet connection.  Please check your internet connection and try again", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	
	public void handleHeaderFooterbtns()
	{
		btnHeaderBack =  (ImageButton)findViewById(R.id.btn_back);
		
		// Any touch event on the back button finishes the activity; returning false leaves the
		// event to the button as well.
		btnHeaderBack.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				finish();
				return false;
			}
		});
	}
	
	/**
	 * Both choices use whatever CURRENT_CHART_EXPORT_TYPE and Export_PDF the pressed button has
	 * just set. The back key cannot cancel the dialog, but a touch outside it can.
	 */
	public void exportHandling()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DashboardExport.this);
		// set dialog message
		alertDialogBuilder.setMessage("What do you want to do?")
				.setCancelable(false)
				.setPositiveButton("Export",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) 
					{
						dialog.cancel();
						// On the dashboard page nothing is captured here; the caller receives
						// RESULT_OK with the type, the PDF flag and Export_Action "image", and
						// does the export itself.
						if(page_from.equals("dsblaypage"))
						{
							imgExport_dialog.setMessage("Please wait while your request to export is being processed");
							imgExport_dialog.show();

							// Using this delay
							Thread cimgdelyaThread = new Thread()
							{

								@Override
								public void run() 
								{
									int wait = 0;
									while(wait<1000)
									{
										try 
										{
											sleep(100);
											wait += 100;
										}												
										catch (InterruptedException e) 
										{
											return;
										}
									}
								}
							};
							// start() returns at once, so the dismiss and finish below run while
							// the thread is still sleeping its ten 100 ms steps.
							cimgdelyaThread.start();
							imgExport_dialog.dismiss();
							Intent resultIntent = new Intent();
							resultIntent.putExtra("ChartExporttype",CURRENT_CHART_EXPORT_TYPE);
							resultIntent.putExtra("Export_PDF",Export_PDF);
							resultIntent.putExtra("Export_Action","image");
							setResult(Activity.RESULT_OK,resultIntent);
							finish();
						}
						else
						{
							// A widget export captures the chart that onCreate loaded into the
							// WebView.
							imageProcessing(chartexportwebview,"image");
						}
						dialog.cancel();
					}
				})
				.setNegativeButton("Email",new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog,int id) 
					{						
						// Mirrors the Export branch but tags the result "email".
						if(page_from.equals("dsblaypage"))
						{
							imgExport_dialog.setMessage("Please wait while your request to email is being processed");
							imgExport_dialog.show();

							// Using this delay
							Thread ceimgdelyaThread = new Thread()
							{

								@Override
								public void run() 
								{
									int wait = 0;
									while(wait<1000)
									{
										try 
										{
											sleep(100);
											wait += 100;
										}												
										catch (InterruptedException e) 
										{
											return;
										}
									}
								}
							};
							ceimgdelyaThread.start();
							imgExport_dialog.dismiss();
							
							Intent resultIntent = new Intent();
							resultIntent.putExtra("ChartExporttype",CURRENT_CHART_EXPORT_TYPE);
							resultIntent.putExtra("Export_PDF",Export_PDF);
							resultIntent.putExtra("Export_Action","email");
							setResult(Activity.RESULT_OK,resultIntent);
							finish();
							
						}
						else
						{
							imageProcessing(chartexportwebview,"email");
						}
						dialog.cancel();
					}
				});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		// show it
		alertDialog.show();
	}
	
	/**
	 * Writes an HTML page that draws the widget's chart with FusionCharts at img_width by
	 * img_height. The data path is CHART_DATA_FILE_LOCATION + CUR_FAV_NOTES_ID + "/" + CUR_DSB_GUI
	 * without its first and last characters + "/" + name + ".xml"; a GUI value such as "{abc}"
	 * gives the folder "abc".
	 */
	private void exportWidgetToImage(String Xmlfilename, String ChartType)
	{
		String XmlFilePath = SplashScreen.CHART_DATA_FILE_LOCATION+dbSqliteHelper.CUR_FAV_NOTES_ID+"/"+dbSqliteHelper.CUR_DSB_GUI.substring(1, dbSqliteHelper.CUR_DSB_GUI.length()-1)+"/"+Xmlfilename+".xml";
		// The XML text is inserted into the page as a single-quoted JavaScript string passed to
		// setXMLData.
		String ChartXMLContent = Utilities.formSetXMLDataForFunnelGaugeChart(XmlFilePath, ChartType);
		
		// The chart type for below charts will be changed to new type 
		String nwchtype= ChartType;
		// Chart variants share one base chart file: AngularGauge3 renders with AngularGauge.swf
		// and Funnel2 with Funnel.swf. Other types keep their own name.
		if(ChartType.equals("AngularGauge") || ChartType.equals("AngularGauge2") || ChartType.equals("AngularGauge3") || ChartType.equals("AngularGauge4"))
		{
			nwchtype= "AngularGauge";
		}
		else if(ChartType.equals("Funnel") || ChartType.equals("Funnel2"))
		{
			nwchtype= "Funnel";
		}
		
		// SDK levels above 10 load the standard script; older levels load the canvas build and
		// call its fallback functions.
		if(android.os.Build.VERSION.SDK_INT > 10)
		{
			JavascriptFile = "<script type=\"text/javascript\" src=\"file:///android_asset/www/charts/fus/FusionCharts.js\"></script>";
		}
		else
		{
			JavascriptFile = "<script type=\"text/javascript\" src=\"file:///android_asset/www/charts/fucanvas/FusionCharts.js\"></script>" +
								"<script type=\"text/javascript\" src=\"file:///android_asset/www/charts/fucanvas/FusionCharts.HTML5CanvasModuleFallback.js\"></script>"+
								"<script type=\"text/javascript\">FusionCharts._fallbackJSChartWhenNoFlash();  FusionCharts._useCanvasCompatibleJSChartModule();</script>";
		}
		
		chartexportwebview.getSettings().setJavaScriptEnabled(true);
		chartexportwebview.getSettings().setPluginsEnabled(true);
		chartexportwebview.getSettings().setAllowFileAccess(true);
		
		
		// The div with id "chartspan" is the render target, sized from img_width and img_height.
		String htmlString = "<!DOCTYPE html>" +
							"<html>" +
							"<head>"+
							JavascriptFile+
							"</head>"+
							"<body style=\" margin: 0; padding: 0; \" >"+
							"<div id=\"chartspan\" style=\"width:"+img_width+"px; height:"+img_height+"px;\">"+"Loading Charts!"+"</div>"+
							"<script type=\"text/javascript\">"+
							"function jsCallDrillDown(filename) {  Android.jsLoadDrillDownXml(filename); }"+
							"var dataFile = \""+SplashScreen.CHART_DATA_FILE_LOCATION+dbSqliteHelper.CUR_FAV_NOTES_ID+"/"+dbSqliteHelper.CUR_DSB_GUI.substring(1, dbSqliteHelper.CUR_DSB_GUI.length()-1)+"/"+Xmlfilename+".xml\" ;"+
							"FusionCharts.setCurrentRenderer('javascript'); "+
							"var myChart = new FusionCharts(\"file:///android_asset/www/charts/Charts/"+nwchtype+".swf\", \"IPDashboard\", \"100%\", \"100%\", \"0\", \"1\" );  "+
							"myChart.setXMLData('"+ChartXMLContent+"'); myChart.render(\"chartspan\");"+
							"</script>"+
							"</body></html>";
		
		chartexportwebview.setWebViewClient(new WebViewClient() {
			

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(chartexportwebview, url);
			}

		});

		chartexportwebview.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html",
				"utf-8", null);
		chartexportwebview.getSettings().setJavaScriptEnabled(true);
	}
	
	// This method will return new chart type for Following charts
	private String changeFunnelGaugeChartType(String chartType)
	{
		// Returns the base type for the gauge and funnel variants and the input unchanged
		// otherwise; "Funnel2" gives "Funnel" and "Bar" stays "Bar".
		String nwchtype = chartType;
		if(chartType.equals("AngularGauge") || chartType.equals("AngularGauge2") || chartType.equals("AngularGauge3") || chartType.equals("AngularGauge4"))
		{
			nwchtype = "AngularGauge";
		}
		else if(chartType.equals("Funnel") || chartType.equals("Funnel2"))
		{
			nwchtype = "Funnel";
		}
		return nwchtype;
	}
	/**
	 * Shows the progress dialog, builds the file name, captures the WebView and leaves saving, the
	 * PDF upload and the mail to a background thread.
	 */
	private void imageProcessing(View view, final String action)
	{
		if(action.equals("image"))
			imgExport_dialog.setMessage("Please wait while your request to export is being processed");
		else
			imgExport_dialog.setMessage("Please wait while your request to email is being processed");
		imgExport_dialog.show();
		
		/*
		 * If "ipdbmchart" folder does not exists, then following lines of code used for create a "ipdbmchart" new folder
		 */
		if(!FolderManagement.IsdirCheck(SplashScreen.APP_CORE_PATH+"ipdbmchart/"))
		{
	  		// mkdirs also creates any missing parent folders of APP_CORE_PATH.
	  		File dir = new File(SplashScreen.APP_CORE_PATH+"ipdbmchart/");
	  		dir.mkdirs();
		}
		// The caption is read from the widget's own XML "caption" tag for both page types, though
		// only the widget branch uses it.
		String CaptionName = Utilities.parseXmlToGetValueByTag(SplashScreen.CHART_DATA_FILE_LOCATION+dbSqliteHelper.CUR_FAV_NOTES_ID+"/"+dbSqliteHelper.CUR_DSB_GUI.substring(1, dbSqliteHelper.CUR_DSB_GUI.length()-1)+"/"+wdgshareddataObj.getWebChartXML(dsbc_widg_pos)+".xml", "caption");
		String img_fname,imgfrmpath;
		// The following lines of code used for chart export name set by page_from like dashboardpageLayout or Widgets pages
		if(page_from.equals("dsblaypage"))
		{
			img_fname = dbSqliteHelper.CUR_DSB_NAME+"_"+rand_num;
		}
		else
		{
			// An empty caption falls back to dashboard name, "_Widget_", position and rand_num,
			// such as "Sales_Widget_3_457". Otherwise the caption comes first, such as
			// "Revenue_Sales_457".
			if(CaptionName.length() < 1)
			{
				img_fname = dbSqliteHelper.CUR_DSB_NAME+"_Widget_"+dsbc_widg_pos+"_"+rand_num;
			}
			else
			{
				img_fname = CaptionName+"_"+dbSqliteHelper.CUR_DSB_NAME+"_"+rand_num;
			}
		}	
		img_filename =  img_fname;
		// For example APP_CORE_PATH + "ipdbmchart/Revenue_Sales_457.png"; the same name is reused
		// for the PDF download.
		imgfrmpath  = SplashScreen.APP_CORE_PATH+"ipdbmchart/"+img_fname+"."+CURRENT_CHART_EXPORT_TYPE;
		
		WebView wb = (WebView)view;
		// The Picture is taken now, before the wait below, and the bitmap is later drawn from this
		// recording.
		final Picture picture = wb.capturePicture();
		
		// A null capture skips the whole save.
		if (picture != null) 
		{
			// Wait before saving the captured webpage as a bitmap
			Thread imgdelyaThread = new Thread()
			{

				@Override
				public void run() 
				{

					// Waits 150 steps of 100 ms, about 15 seconds, before saving. An interrupt
					// ends the wait early and runs the same save steps inside the catch, then
					// returns.
					int wait = 0;
					while(wait<15000)
					{
						try 
						{
							sleep(100);
							wait += 100;
						}												
						catch (InterruptedException e) 
						{
							imgExport_dialog.dismiss();
							try 
							{
								Bitmap bitmap = DashboardExport.PictureToBitmap(new PictureDrawable(picture));

								FileOutputStream outfile = new FileOutputStream(imgfrmpath);
								// PNG for "png" and JPEG otherwise, at quality 90, which PNG
								// ignores.
								if (bitmap.compress(CURRENT_CHART_EXPORT_TYPE.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, outfile)) 
								{
									if(!action.equals("email"))
									{
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(getApplicationContext(), "Export completed successfully", Toast.LENGTH_SHORT).show();
												sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imgfrmpath))));
											}
										});
										finish();
									}
									// Below code is used for pdf generation
									if(Export_PDF == 1)
									{
										try 
										{ 
												image_byte = Utilities.readFileByPath(imgfrmpath);
												encoded_image = Base64.encodeToString(image_byte, Base64.DEFAULT);
												PostAsync post = new PostAsync();
												post.export_action = action;
												post.execute(Settings.generateUrl("pdfAgent"));
										} 
										catch (IOException e1) 
										{
											e1.printStackTrace();
										}
									}
									
									// With a PDF, the mail starts once the PDF is downloaded.
									if(action.equals("email") && Export_PDF != 1)
									{
										exportChartToEmail(img_filename);
									}
									
									try 
									{
										outfile.close();
										outfile.flush();
									} 
									catch (IOException e1) 
									{
										e1.printStackTrace();
									}
								} 
								else 
								{
									exportProblem();
								}
							} 
							catch (FileNotFoundException e1) 
							{
								e1.printStackTrace();
								exportProblem();
							}

							return;
						}
					}
					imgExport_dialog.dismiss();
					try 
					{
						// Same save sequence as the interrupt branch, reached after the full wait.
						Bitmap bitmap = DashboardExport.PictureToBitmap(new PictureDrawable(picture));

						FileOutputStream outfile = new FileOutputStream(imgfrmpath);
						if (bitmap.compress(CURRENT_CHART_EXPORT_TYPE.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, outfile)) 
						{
							// An image export shows a toast and asks the media scanner to index
							// the file on the UI thread, then finishes. Email exports skip this so
							// the chooser can still start.
							if(!action.equals("email"))
							{
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "Export completed successfully", Toast.LENGTH_SHORT).show();
										sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imgfrmpath))));
									}
								});
								finish();
							}
							// Below code is used for pdf generation
							if(Export_PDF == 1)
							{
								try 
								{ 
										image_byte = Utilities.readFileByPath(imgfrmpath);
										encoded_image = Base64.encodeToString(image_byte, Base64.DEFAULT);
										PostAsync post = new PostAsync();
										post.export_action = action;
										post.execute(Settings.generateUrl("pdfAgent"));
								} 
								catch (IOException e1) 
								{
									e1.printStackTrace();
								}
							}
							
							// Without PDF the image is mailed now; with PDF the mail waits until
							// PostAsync has downloaded the file.
							if(action.equals("email") && Export_PDF != 1)
							{
								exportChartToEmail(img_filename);
							}
							
							try 
							{
								outfile.close();
								outfile.flush();
							} 
							catch (IOException e1) 
							{
								e1.printStackTrace();
							}
						} 
						else 
						{
							exportProblem();
						}
					} 
					catch (FileNotFoundException e) 
					{
						e.printStackTrace();
						exportProblem();
					}
				}
			};
			imgdelyaThread.start();
			
		}
	}
	/**
	 * Tells of a failed export; the export thread has no looper, so the toast is shown on the UI
	 * thread.
	 */
	private void exportProblem()
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), "Problem on Export", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Draws the Picture onto an ARGB_8888 bitmap of its intrinsic size, or onto a fixed 750 by 520
	 * bitmap when either size is zero. At 4 bytes per pixel, 1200 by 600 takes 2,880,000 bytes.
	 */
	private static Bitmap PictureToBitmap(PictureDrawable picdrw) 
	{
		Bitmap bmpim ;
		if(picdrw.getIntrinsicWidth() > 0 && picdrw.getIntrinsicHeight() > 0)
		{
			bmpim = Bitmap.createBitmap(picdrw.getIntrinsicWidth(), picdrw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}
		else
		{
			bmpim = Bitmap.createBitmap(750, 520, Bitmap.Config.ARGB_8888);
		}
		Canvas cvas = new Canvas(bmpim);
		cvas.drawPicture(picdrw.getPicture());
		return bmpim;
	}
	
	/**
	 * Builds an ACTION_SEND intent whose attachment is imgpdfFIleName + ".pdf" for PDF exports, or
	 * imgpdfFIleName + "." + CURRENT_CHART_EXPORT_TYPE otherwise. It then opens a chooser and
	 * finishes.
	 */
	public void exportChartToEmail(String imgpdfFIleName)
	{
		 Intent Email_intent = new Intent(android.content.Intent.ACTION_SEND);
		 // Each setType replaces the one before, so only the type set in the branch below takes
		 // effect.
		 Email_intent.setType("multipart/mixed");
		 Email_intent.setType("text/html");
		 Email_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "GBS IntelliPrint Mobile - Chart Export");
		 Email_intent.putExtra(android.content.Intent.EXTRA_TEXT, "Exported Cart: "+imgpdfFIleName+"."+CURRENT_CHART_EXPORT_TYPE);
		 
		 File fileData;
		 if(Export_PDF == 1)
		 {
			 Email_intent.setType("application/pdf");
			 fileData = new File(SplashScreen.APP_CORE_PATH+"ipdbmchart/"+imgpdfFIleName+".pdf");
		 }
		 else
		 {
			 Email_intent.setType("image/jpeg");
			 fileData = new File(SplashScreen.APP_CORE_PATH+"ipdbmchart/"+imgpdfFIleName+"."+CURRENT_CHART_EXPORT_TYPE);
		 }
		 Email_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileData));
		 startActivity(Intent.createChooser(Email_intent, "Select mail client"));
		 finish();
	}
	
	/**
	 * Posts the Base64 image to the server command, then downloads the returned file into the
	 * chart folder, and for an "email" export_action starts the mail with it.
	 */
	public class PostAsync extends AsyncTask<String, Void, Integer> 
	{
		/**
		 * The caller sets this so onPostExecute knows whether to start the mail.
		 */
		String export_action = "image";
		
		/**
		 * Built when the task object is created, so it captures encoded_image at that moment. The
		 * server-side OutputFileName is fixed, while the local file name comes from img_filename.
		 */
		String PostData = "<IPCommands>"+
						  "<IPCommand Command=\"imageExport\">"+
						  "<Params imageContent=\"" + encoded_image + "\" " + "OutputFileName=\"DashboardChart\" "
									+ "/>" + "</IPCommand></IPCommands>";
		
		@Override
		protected Integer doInBackground(String... agent_url) 
		{
			//get result
			String Result = HttpConnection.postDecodedDataToServer(agent_url[0], PostData);
			// Each DOWNLOADFILEPATH match overwrites File_urlDownload, so the last match is the
			// one downloaded.
			Vector<String> outFileUrlArray = Utilities.getContentBetweenHtmlTags(Result, "DOWNLOADFILEPATH");
			for (Enumeration enumr = outFileUrlArray.elements(); enumr.hasMoreElements();) {
				File_urlDownload = enumr.nextElement().toString();
			}
			
			// Saves into the chart folder as img_filename with the "pdf" extension, which is the
			// path exportChartToEmail builds for a PDF.
			int status= HttpConnection.httpFileDownloads(File_urlDownload, SplashScreen.APP_CORE_PATH+"ipdbmchart/", img_filename, "pdf");
			
			return status;
		}
		
		@Override
		protected void onPostExecute(Integer status) 
		{
			if(export_action.equals("email"))
			{
				// Only status 2 starts the mail; any other value shows the export problem toast.
				// An "image" PDF export does nothing more here.
				if(status == 2)
					exportChartToEmail(img_filename);
				else
					exportProblem();
			}
		}
	}
	
}
