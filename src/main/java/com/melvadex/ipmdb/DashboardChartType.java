/*
 * Shows a page of chart types in a WebView for one of four dashboard widget slots, and changes
 * that slot's chart type when the user taps an entry. onCreate reads the slot index and a
 * WidgetSharedData parcel from the intent, then formCtypePageHtmlContent reads the slot's chart
 * XML for its current movie type, queries SQLite for categories and charts, and builds HTML with
 * enabled and greyed tiles. A tap goes back through the JavaScript bridge into ChartTypeNameFrmJs,
 * which stores the mapped type in the parcel and reopens DashboardChart with it. The static
 * curctype is set while the page is built and is read later by the tap handler.
 */
package com.melvadex.ipmdb;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.melvadex.ipmdb.includes.Utilities;
import com.melvadex.ipmdb.includes.dbSqliteHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DashboardChartType extends Activity {
	
	/**
	 * Holds the slot's Flash_Movie value minus its last four characters; being static, it is
	 * shared across instances and keeps its last value.
	 */
	private static String curctype;
	private static String curtempctype="";
	private static String cmovieType;
	/**
	 * Single-series names that get a multi-series equivalent when the current chart is
	 * multi-series or stacked.
	 */
	private static final Set<String> MSCHARTSUPPORT = new HashSet<String>(Arrays.asList(
		        "Column2D", "Column3D", "Bar2D", "Area2D", "SplineArea", "Line","Spline"));
	
	ImageButton btnHeaderBack,column2d,column3d,stackedColumn2d,stackedColumn3d,bar2d,stackedBar2d,
				stackedBar3d,pie2d,pie3d,doughnut2d,doughnut3d;
	
	WebView ctpagewebview;
	private WidgetSharedData wdgshareddataObj;
	public dbSqliteHelper dbHelper;
	/**
	 * Widget slot index; only 0 to 3 select a slot's fields in the switches below.
	 */
	public int chart_pos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboardcharttype);
		
		dbHelper = new dbSqliteHelper(this);	
		Bundle widjdata = getIntent().getExtras();
		// The caller passes the slot index under chartpos and the shared widget data under
		// wdgdatashareobjKy.
		chart_pos =  widjdata.getInt("chartpos");		
		wdgshareddataObj = (WidgetSharedData)widjdata.getParcelable("wdgdatashareobjKy");
		
		ctpagewebview = (WebView)findViewById(R.id.ctypepgwebview);		
		WebSettings hmwebsettings = ctpagewebview.getSettings();
        // JavaScript must be on because every enabled tile's onclick calls the CtypePgJsAction
        // bridge.
        hmwebsettings.setJavaScriptEnabled(true);
        hmwebsettings.setPluginsEnabled(true);        
		
		handleChartsTypePageUI();
        handleHeaderFooterbtns();
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(dbHelper!=null){
			dbHelper.close();
		}		
	}
	
	// load the chart types page into the web view
    public void handleChartsTypePageUI(){
    	
    	//for chartTypepage-
		ctpagewebview.addJavascriptInterface(this, "CtypePgJsAction");
		// The bridge is registered before the load so the page script can reach it; the asset base
		// URL lets the page load its local stylesheet and drawable images.
		ctpagewebview.loadDataWithBaseURL( "file:///android_asset",formCtypePageHtmlContent(), "text/html", "utf-8",null);
		
	}
    
    // form chart types page html content
    public String formCtypePageHtmlContent(){
    	
    	
    	  // Each case reads the slot's own XML file and type field; a slot outside 0 to 3 leaves
    	  // cmovieType, curctype and curtempctype as a previous build left them.
    	  switch(chart_pos) 
    	  { 
    	        case 0:
    	        	// The path drops the first and last character of CUR_DSB_GUI, so a value of
    	        	// length n contributes characters 1 to n-2, then appends the slot's XML name
    	        	// and ".xml".
    	        	cmovieType = Utilities.parseXmlToGetValueByTag(SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
    						+ dbSqliteHelper.CUR_DSB_GUI.substring(1, dbSqliteHelper.CUR_DSB_GUI.length()-1) + "/"
        					+ wdgshareddataObj.wsdCxml + ".xml","Flash_Movie");
    	    		// Drops the last four characters, so an eight-character value "abcdefgh"
    	    		// becomes "abcd"; a value shorter than four characters throws.
    	    		curctype=cmovieType.substring(0, (cmovieType.length()-4));
    	    		curtempctype=wdgshareddataObj.wsdCtype;
    	    	    break; 
    	        case 1: 
    	        	cmovieType = Utilities.parseXmlToGetValueByTag(SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
    						+ dbSqliteHelper.CUR_DSB_GUI.substring(1, dbSqliteHelper.CUR_DSB_GUI.length()-1) + "/"
        					+ wdgshareddataObj.wsdCxml1 + ".xml","Flash_Movie");
    	    		curctype=cmovieType.substring(0, (cmovieType.length()-4));
    	    		curtempctype=wdgshareddataObj.wsdCtype1;
    	    	    break; 
    	        case 2: 
    	        	cmovieType = Utilities.parseXmlToGetValueByTag(SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
    						+ dbSqliteHelper.CUR_DSB_GUI.substring(1, dbSqliteHelper.CUR_DSB_GUI.length()-1) + "/"
        					+ wdgshareddataObj.wsdCxml2 + ".xml","Flash_Movie");
    	    		curctype=cmovieType.substring(0, (cmovieType.length()-4));
    	    		curtempctype=wdgshareddataObj.wsdCtype2;
    	    	    break; 
    	        case 3: 
    	        	cmovieType = Utilities.parseXmlToGetValueByTag(SplashScreen.CHART_DATA_FILE_LOCATION + dbSqliteHelper.CUR_FAV_NOTES_ID + "/"
    						+ dbSqliteHelper.CUR_DSB_GUI.substring(1, dbSqliteHelper.CUR_DSB_GUI.length()-1) + "/"
        					+ wdgshareddataObj.wsdCxml3 + ".xml","Flash_Movie");
    	    		curctype=cmovieType.substring(0, (cmovieType.length()-4));
    	    		curtempctype=wdgshareddataObj.wsdCtype3;
    	    	    break; 
    	    }
    	  // curchartid, from the current JS name, decides which types are enabled; curtmpchartid,
    	  // from the stored type name, decides which tile gets the highlight border.
    	  int curchartid = dbSqliteHelper.getChartChartsIdByChartJsName(curctype);
    	  int curtmpchartid = dbSqliteHelper.getChartChartsIdByChartName(curtempctype);
    	 
    	  
    	  // Stays 50 in portrait when the screen height is 320 or less.
    	  int boxheight = 50;
    	  
	       Display screenDisplay = getWindowManager().getDefaultDisplay();
	       int ScreenWidth = screenDisplay.getWidth();
	       int ScreenHeight = screenDisplay.getHeight();
	       
	    	   int boxwidth;
	       
	       if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	    	   
	    	   // Portrait: heights 321 to 480 give 50, taller screens 60, and one tile spans the
	    	   // width less 40, so a 480x800 screen gives 440x60 tiles.
	    	   if(ScreenHeight > 320){
        			if (ScreenHeight <= 480 && ScreenHeight > 320){
        				boxheight = 50;
        			}		
        			else{
        				boxheight = 60;
        			}   
	    	   }
	    	   
	    	    boxwidth = ScreenWidth - 40;
	       }
	       else{
	    	   
	    	   // Landscape: heights up to 240 give 60, all others 50, and two tiles share a row,
	    	   // so an 800-pixel-wide screen gives 800/2 - 45 = 355-pixel tiles.
	    	   if(ScreenHeight <= 240){
	       			boxheight = 60;
	       	   }
	       	   else if (ScreenHeight <= 320 && ScreenHeight > 240){
	       			boxheight = 50;
	       	   }
	       	   else
	       	   {
	       		   boxheight = 50;	   
	       	   }
   	       	  
	    	   boxwidth = ((ScreenWidth/2) - 45);
       }
	   
    	
    	// callctartPageJs passes the tapped chart's JS name to ChartTypeNameFrmJs through the
    	// bridge.
    	String ctypepgHtml = "<!DOCTYPE HTML>"
			    	  		+"<html><head><meta charset=\"utf-8\">"
			    	  		+"<meta name=\"viewport\" content=\"target-densitydpi=device-dpi, width=device-width\" />"
			    	  		+"<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/www/pages/style.css\" />"
			    	  		+"</head><body>"
			    	  		+"<script type=\"text/javascript\">function callctartPageJs(chartname) {  CtypePgJsAction.ChartTypeNameFrmJs(chartname); }</script>";
    	
    	  Cursor ctypecr = dbSqliteHelper.getAllChartTypes();
    	    
				    	  // Each category adds a title div and a box div holding its charts; with
				    	  // no categories the page has only the head and script.
				    	  if(ctypecr.getCount() > 0 ){
				    		  
				    		  if (ctypecr.moveToFirst()) {
				    	          do {
				    	          	
				    	          	ctypepgHtml += "<div class=\"typetitle\">" + htmlText(ctypecr.getString(ctypecr.getColumnIndex("cat_name"))) + "</div>";
				        			ctypepgHtml += "<div class=\"box clearfix\">";
				        			
				        			// Chart ids come back as strings; the enabled branch parses
				        			// them as ints, so a non-numeric id throws
				        			// NumberFormatException.
				        			Cursor chartscr = dbSqliteHelper.getChartsInfoByCatId(ctypecr.getString(ctypecr.getColumnIndex("_id")));
				        			
				        			if(chartscr.getCount() > 0){
				        				  
				        				if (chartscr.moveToFirst()) {
						    	            do {
						    	            	
						    	            	// A value of 1 means the type is allowed for the
						    	            	// current chart: the tile gets an onclick and the
						    	            	// normal chart_<id>.png image; any other value gives
						    	            	// the grey image and no click handler.
						    	            	if (dbSqliteHelper.getChartEnableDisableValue(curchartid, chartscr.getString(chartscr.getColumnIndex("_id"))) == 1){
						    	            		String borderstyle ="";
						    	            		int tmp_boxwidth = boxwidth;
						    	            		int tmp_boxheight = boxheight;
						    	            		int cur_id = Integer.parseInt(chartscr.getString(chartscr.getColumnIndex("_id")));
						    	            		// The selected tile shrinks by 2 pixels each way so
						    	            		// its 1-pixel border on both sides keeps its outer
						    	            		// size equal to the others.
						    	            		if(curtmpchartid == cur_id){
						    	            			borderstyle =" border:1px solid #f58020;";
						    	            			tmp_boxwidth = boxwidth-2;
						    	            			tmp_boxheight=boxheight-2;
						    	            		}
				                             ctypepgHtml += "<div class=\"col\"><a href=\"javascript:void(0);\" onclick=\"callctartPageJs('" + jsStringInAttr(chartscr.getString(chartscr.getColumnIndex("chart_js_name"))) + "');\"" +
				             		" style=\""+borderstyle+" width:"+tmp_boxwidth+"px; height:"+tmp_boxheight+"px;\"> <span><img  src=\"file:///android_res/drawable/chart_" + cur_id + ".png\" alt=\"img\"></span> " + htmlText(chartscr.getString(chartscr.getColumnIndex("chart_disp_name"))) + "</a></div>";
						    	            	}
				                             else{
				                            	// Disabled tiles keep the same size but carry no
				                            	// onclick, so tapping them does nothing.
				                            	ctypepgHtml += "<div class=\"col\" ><a href=\"javascript:void(0);\");\"" +
									             		" style=\"width:"+boxwidth+"px; height:"+boxheight+"px;\"> <span><img  src=\"file:///android_res/drawable/chart_" + htmlText(chartscr.getString(chartscr.getColumnIndex("_id"))) + "_grey.png\" alt=\"img\"></span> " + htmlText(chartscr.getString(chartscr.getColumnIndex("chart_disp_name"))) + "</a></div>";
				                            	 
				                               }              				                                                  
		                                            
						    	            } while (chartscr.moveToNext());
						    	         }
				        			}
				        			
				        			// Each category's chart cursor is closed before the next
				        			// category is queried.
				        			if(chartscr != null && !chartscr.isClosed()){
        								chartscr.close();
        							}
				        			
				        			ctypepgHtml += "</div>";
				                 	          	
		    	            } while (ctypecr.moveToNext());
		    	         }				    		  
		    	         
				    		  // The category cursor is closed after every category has been
				    		  // appended.
				    		  ctypecr.close();
				    	  }
					
					ctypepgHtml += "</body></html>";
				
    	
		return ctypepgHtml;
		
    }
	
	/**
	 * String.valueOf turns null into the text "null" before characters such as <, >, & and quotes
	 * become entities.
	 */
	private static String htmlText(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Backslashes are escaped before quotes so the quote escape's own backslash is not doubled;
	 * the HTML encoding comes last because the string sits in an onclick attribute, whose entities
	 * the parser decodes before the script runs.
	 */
	private static String jsStringInAttr(String value) {
		String js = String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n");
		return TextUtils.htmlEncode(js);
	}

	/**
	 * Called from page JavaScript; it writes the mapped type into the slot's field, opens
	 * DashboardChart with the updated parcel and finishes so this page leaves the back stack.
	 */
	public void ChartTypeNameFrmJs(final String ChartName){
		String newctype = checkMSCharttypeChange(ChartName);              
		  // A slot outside 0 to 3 changes nothing in the parcel but still navigates.
		  switch(chart_pos) 
	       	  { 
	       	        case 0: 
	       	        	wdgshareddataObj.wsdCtype = newctype;
	       	            break; 
	       	        case 1: 
	       	        	wdgshareddataObj.wsdCtype1 = newctype;
	       	            break; 
	       	        case 2: 
	       	        	wdgshareddataObj.wsdCtype2 = newctype;
	       	            break; 
	       	        case 3: 
	       	        	wdgshareddataObj.wsdCtype3 = newctype;
	       	            break; 
	       	    }
		  
		Intent chartpgintent = new Intent(DashboardChartType.this, DashboardChart.class);
   		chartpgintent.putExtra("pagefrm","DSB_CHART_LAY");
   		chartpgintent.putExtra("widg_pos", chart_pos);
   		chartpgintent.putExtra("wdgdatashareky", wdgshareddataObj);
   		startActivity(chartpgintent);
   		finish();
   		
    }
	/**
	 * Returns the tapped name unchanged unless curctype starts with FC_MS, or with FC_STA ignoring
	 * case; then, for example, "Column2D" becomes "MSColumn2D" while a name outside MSCHARTSUPPORT
	 * stays as it is.
	 */
	private String checkMSCharttypeChange(String chartname) {
		// substring(0, 5) throws if curctype is shorter than five characters. A multi-series or
		// stacked chart holds multi-series data: Area2D maps to MSArea, and other listed names get
		// the "MS" prefix.
		if(curctype.substring(0, 5).equals("FC_MS") || curctype.toUpperCase().startsWith("FC_STA")){
			 if (MSCHARTSUPPORT.contains(chartname)) {
				 if(chartname.equals("Area2D"))
					 chartname="MSArea";
				 else
					 chartname = "MS" + chartname;
				 }
		 }
	
		return chartname;
 	}
	
	public void handleHeaderFooterbtns(){
		 		
		//HEADER BACK BUTTON LISTENER
		 btnHeaderBack = (ImageButton) findViewById(R.id.btn_back);

		 // Back returns to DashboardChart with the same extras as a selection, leaving the slot's
		 // type as it was.
		 btnHeaderBack.setOnClickListener(new View.OnClickListener() {
	 	    	 @Override
				public void onClick(View v) {
					
					Intent chartpgintent = new Intent(DashboardChartType.this, DashboardChart.class);
					chartpgintent.putExtra("pagefrm","DSB_CHART_LAY");
        			chartpgintent.putExtra("widg_pos", chart_pos);
        			chartpgintent.putExtra("wdgdatashareky", wdgshareddataObj);
        			startActivity(chartpgintent);
    				finish();
					
				}
	     });
		
	}
}
