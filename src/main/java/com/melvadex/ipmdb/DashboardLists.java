/*
 * Shows the dashboards stored for the favourite in dbSqliteHelper.CUR_FAV_NOTES_ID. Users can
 * filter them by name prefix, refresh them from the server, and open one in DashboardChart or
 * DashboardWidget. onCreate builds the list from local data when the favourite already has rows,
 * and otherwise starts syncDsbList. syncDsbList logs in, downloads and decodes the server's
 * dashboard files, and maps the outcome to a result code. On code 4 it prunes chart-data folders
 * with PrepareDsbFolder and rebuilds the screen through prepareDashboardList. The click handler
 * uses DataList/dsbIdArray and the search watcher's sort/searchdsbIdArray as index-aligned pairs,
 * and the static isDsbSearch tells the click handler which pair holds the tapped position.
 */
package com.melvadex.ipmdb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvadex.ipmdb.includes.HttpConnection;
import com.melvadex.ipmdb.includes.Utilities;
import com.melvadex.ipmdb.includes.dbSqliteHelper;
import com.melvadex.ipmdb.includes.farsi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class DashboardLists extends Activity{

	public static boolean refreshFlag;
	/**
	 * 1 while the search box holds text, so item positions are looked up in searchdsbIdArray. 0
	 * means they index dsbIdArray.
	 */
	public static int isDsbSearch;
	public static ImageButton dsbsyncbtn;
	public static EditText searchText;		
	public static ImageButton CancelSearch;
	public static ImageButton search_img;
	public static NetworkInfo networkInfo;
	/**
	 * GUIDs of the rows that currently match the search. They are added in the same order as the
	 * names in sort, so filtered position p maps to element p.
	 */
	public static Vector<String> searchdsbIdArray;
	public TextView txtsynstatus;
	ListView Dashb_list;
	ImageButton btnHeaderBack;
	public static AsyncTask<String, Void, Integer> dsbDataDwnTask;
	Thread xmldwnThread;
	private dbSqliteHelper dbHelper;
	public ConnectivityManager connectionMngr;
	AsyncTask<String, Integer, Integer> dsbListRefTask;
	TextView txtAppTitle;
	ProgressDialog server_connect_dialog = null;
	ProgressDialog xmldwndialog = null;
	HttpConnection httpcon;
	String SelectedDsb;
	int searchtextlen = 0;
	/**
	 * 0 while the search box is hidden, 1 while it is shown; each tap on search_img toggles it.
	 */
	int srch_bx_sts = 0;
	Vector<DashBoard> DbnamesArray;
	ArrayAdapter<String> dbAdapter;
	RelativeLayout searchLayout;
	String pgaction;
	/**
	 * Dashboard names shown when no filter is active. Index i is treated as the name whose GUID is
	 * dsbIdArray at index i.
	 */
	List DataList;
	Vector<String> dsbIdArray;
	/**
	 * Names matching the current search prefix; this is the filtered adapter's data.
	 */
	ArrayList<String> sort;
	
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // The search starts switched off, so the first tap indexes the unfiltered GUID list.
	        refreshFlag=true;
	        isDsbSearch = 0;	        
	        dbHelper = new dbSqliteHelper(this);        
	        httpcon=new HttpConnection();	        
	        searchdsbIdArray = new Vector<String>();
	        setContentView(R.layout.favoritelists);
	        handleHeaderFooterbtns();
	        
	        dsbsyncbtn = (ImageButton)findViewById(R.id.fav_sync_btn);	        
	        txtsynstatus = (TextView)findViewById(R.id.sync_time_txt);
	        searchText = (EditText)findViewById(R.id.srch);	        
			Dashb_list = (ListView) findViewById(R.id.fav_listview);     
			CancelSearch=(ImageButton)findViewById(R.id.search_cancel);
			search_img=(ImageButton)findViewById(R.id.image_search);	       
	        dbHelper.getServerSettingsInfo();
	        dbSqliteHelper.isfavpage = 0;
	        
	        // networkInfo is captured only here, and syncDsbList tests this snapshot. A connection
	        // change after the activity is created is therefore not seen by the sync button.
	        connectionMngr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
			networkInfo    = connectionMngr.getActiveNetworkInfo();
	        
	        // With no current favourite, nothing is loaded and the list stays empty. parseInt
	        // requires the id to be numeric.
	        if(dbSqliteHelper.CUR_FAV_NOTES_ID!=null)
	        {
	        	Cursor dsbcountcur = dbHelper.getDbsNamesDataByFavUID(Integer.parseInt(dbSqliteHelper.CUR_FAV_NOTES_ID));
	        	// Stored dashboards are shown directly. Only an empty favourite triggers a server
	        	// fetch, and only when dataModel has entries.
	        	if(dsbcountcur.getCount() > 0)
	        	{
	        		prepareDashboardList("");	
	        	}else{
	        		if(dbSqliteHelper.dataModel.getCount() > 0)
	    			{
	        			syncDsbList("");
	    			}
	        	}
	        	// The cursor is used just for its count and is closed right after.
	        	dsbcountcur.close(); 
	        }
	        dsbsyncbtn.setOnClickListener(new View.OnClickListener() {		    	 
		    	@Override
		    	public void onClick(View arg0) {
		    		// The same dataModel guard as in the initial load, so the button does nothing
		    		// while dataModel is empty.
		    		if(dbSqliteHelper.dataModel.getCount() > 0)
		    		{
		    			syncDsbList("sync");
		    		}	    		
		    	}
	        });	        
	    }
		
		@Override
		public void onResume() {
			// The shared flag is reset on every return to the foreground, not just on creation.
			dbSqliteHelper.isfavpage = 0;
			super.onResume();
		}
		
		@Override
		public void onDestroy() {
		    if (dbHelper != null) {
		        dbHelper.close();
		    }
		    // Running background tasks are cancelled so they do not keep working for a destroyed
		    // activity.
		    if (dsbDataDwnTask != null && dsbDataDwnTask.getStatus() != AsyncTask.Status.FINISHED) {
		    		dsbDataDwnTask.cancel(true);
		    	}		    
		    // The list sync is cancelled too, so its onPostExecute never reaches the closed helper.
		    if (dsbListRefTask != null && dsbListRefTask.getStatus() != AsyncTask.Status.FINISHED) {
		    	dsbListRefTask.cancel(true);
		    }
		    super.onDestroy();
		}
	 
		/**
		 * Reloads names and GUIDs from the helper, installs the full-list adapter, attaches the
		 * search and item-click listeners, and shows the last dashboard sync time. The method runs
		 * at startup and again after a sync with result 4.
		 */
		private void prepareDashboardList(String actionfrm){
	        DataList = new Vector();
	        DataList = dbHelper.getDashBoardNames();
			Dashb_list = (ListView)findViewById(R.id.fav_listview);
			// GUIDs for the current favourite. The handlers pair them with DataList purely by
			// position.
			dsbIdArray = dbHelper.getdsbGUIDByFavUID(dbSqliteHelper.CUR_FAV_NOTES_ID);
			final listAdapterHelper dbAdapter = new listAdapterHelper(DashboardLists.this.getApplicationContext(), DataList);			    	      
			Dashb_list.setAdapter(dbAdapter);
			
			
			searchLayout = (RelativeLayout) findViewById(R.id.srch_layout);
			sort = new ArrayList<String>();
		
		
			CancelSearch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// setText("") fires the TextWatcher with empty text, which restores the
					// full-list adapter. The flag and GUID list are then reset again here.
					CancelSearch.requestFocus();
					searchText.setText("");
					isDsbSearch = 0;	
					searchdsbIdArray.removeAllElements();
				}
			});
			
			search_img.setOnClickListener(new View.OnClickListener() {
				
				
		@Override
		public void onClick(View v) {
			
			// The first tap reveals the box and forces the keyboard up. The next tap hides both,
			// restores the unfiltered list and clears the query.
			if(srch_bx_sts ==0 ){
				
				InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				searchText.setVisibility(View.VISIBLE);			    	
				searchText.requestFocus();
				searchText.setSelection(0);
				searchText.setFocusable(true);
				searchLayout.setVisibility(View.VISIBLE);
				srch_bx_sts=1;

				}
			else{				
				
				 isDsbSearch = 0;			
				 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				 searchText.setVisibility(View.GONE);
				 searchLayout.setVisibility(View.GONE);
				 srch_bx_sts=0;
					
				 final listAdapterHelper dbAdapter = new listAdapterHelper(DashboardLists.this.getApplicationContext(), DataList );
				 Dashb_list.setAdapter(dbAdapter);
				 // Clearing the text after the adapter swap also triggers the watcher's empty-text
				 // branch, which sets the full list once more.
				 searchText.setText("");
				 searchdsbIdArray.removeAllElements();
				
				}
		}

			});
			
			searchText.addTextChangedListener(new TextWatcher() {
				
				// Case-insensitive prefix filter. For the query "sa" and the names "Sales",
				// "Stock" and "sa", "Sales" matches because "Sa" equalsIgnoreCase "sa", and "sa"
				// matches, but "Stock" gives "St" and is dropped.
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					// Both result lists are emptied first, so matches from the previous keystroke
					// do not accumulate.
					searchdsbIdArray.removeAllElements();
					searchtextlen = searchText.getText().length();
					sort.clear();
					if(searchtextlen > 0)
					{
						isDsbSearch = 1;
						for (int i = 0; i < DataList.size(); i++) {
							
							// Names shorter than the query are skipped, which keeps subSequence
							// inside the string's bounds.
							if (searchtextlen <= DataList.get(i).toString().length()) {
								 
								if (searchText.getText().toString().equalsIgnoreCase((String)DataList.get(i).toString().subSequence(0, searchtextlen))) {
									sort.add(DataList.get(i).toString());
									// Name and GUID are appended together so the filtered
									// positions stay aligned.
									searchdsbIdArray.add(dsbIdArray.get(i).toString());
								}
							}
						}			
						final listAdapterHelper dbAdapter = new listAdapterHelper(DashboardLists.this.getApplicationContext(), sort );
						Dashb_list.setAdapter(dbAdapter);
					}else{
						final listAdapterHelper dbAdapter = new listAdapterHelper(DashboardLists.this.getApplicationContext(), DataList );
						Dashb_list.setAdapter(dbAdapter);
						isDsbSearch = 0;
						searchdsbIdArray.removeAllElements();
					}
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        
				}
				
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			
			
			Dashb_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					
					// position refers to whichever adapter is showing, so the GUID comes from the
					// matching list.
					if(isDsbSearch == 1)
					{
						dbHelper.setDashboardNamesInfo(searchdsbIdArray.get(position).toString()); 
					}else{
						dbHelper.setDashboardNamesInfo(dsbIdArray.get(position).toString());
					}					
					
					// CUR_DSB_LAYOUTID is read only after setDashboardNamesInfo has run for the
					// tapped GUID. Layout 7 opens DashboardChart with cleared chart data at widget
					// position 0, and any other value opens DashboardWidget.
					if(dbSqliteHelper.CUR_DSB_LAYOUTID == 7){
					
					
							// The static chart type and XML are cleared so the chart screen does
							// not start from a previous dashboard's values.
							DashboardChart.CUR_WIDG_CHARTTYPE="";
							DashboardChart.CUR_WIDG_CHARTXML="";
							
							new WidgetSharedData();
							WidgetSharedData wdgshareddataObj = new WidgetSharedData();
							wdgshareddataObj.wsdCtype=null;
							wdgshareddataObj.wsdCxml="";
							wdgshareddataObj.wsdCtype1=null;
							wdgshareddataObj.wsdCxml1=null;
							wdgshareddataObj.wsdCtype2=null;
							wdgshareddataObj.wsdCxml2=null;
							wdgshareddataObj.wsdCtype3=null;
							wdgshareddataObj.wsdCxml3=null;
							
							isDsbSearch = 0;
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
							Intent dsblstintent = new Intent(DashboardLists.this,DashboardChart.class);
							dsblstintent.putExtra("pagefrm", "DSB_LIST");
							dsblstintent.putExtra("widg_pos", 0);
							dsblstintent.putExtra("wdgdatashareky", wdgshareddataObj);
							startActivity(dsblstintent);
							// The activity finishes, so returning here means starting it again, as
							// the header back button does for FavoriteLists.
							finish();
						
					}
					
					else{
							isDsbSearch=0;
						
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
							Intent dsblstintent = new Intent(DashboardLists.this,DashboardWidget.class);
							dsblstintent.putExtra("pagefrm", "DSB_LIST");
							startActivity(dsblstintent);
							finish();
						}
						
					}
			});	
			
			dbHelper.getLastSysncDateTime("dsb");
			// Shows the stored time of the last "dsb" sync.
			txtsynstatus.setText("Last updated : "+dbHelper.getLastSysncDateTime("dsb"));
		}	
			
		/**
		 * Fetches the dashboard list in an AsyncTask when the snapshot from onCreate reports a
		 * connection. Otherwise it only reports the failure in a toast and the status line.
		 */
		public void syncDsbList(String daction)
		{	  
			// The button is deselected and the status text set before the network check, so the
			// offline branch overwrites this text.
			dsbsyncbtn.setSelected(false);
			txtsynstatus.setText("Requesting Dashboards List...");
			
			if(networkInfo != null && networkInfo.isConnectedOrConnecting())
			{
				dsbListRefTask = new AsyncTask<String, Integer, Integer>() {
		    		
		    		// Result codes: 0 means login did not return 2 or the server answered
		    		// SERVER_FAIL or with no file to read, 2 means SESSION_OUT, 3 means some
		    		// entry carried error code 104, and 4 means the parsed list was empty. 1 is
		    		// the starting value.
		    		int synstatus = 1;
		
		         	protected void onPreExecute() {
		         		txtsynstatus.setText("Requesting Dashboards List...");
		         		dsbsyncbtn.setImageResource(R.drawable.del_sync_ic_gray);
		         	}   
		         	
		            protected Integer doInBackground(String... params) {		
		            // A login status of 2 is the only one that proceeds to the dashboard request;
		            // anything else ends with result 0.
		            int loginSts = HttpConnection.serverLogin(Settings.generateUrl("login"), dbSqliteHelper.settings_ServerUserName.trim(), dbSqliteHelper.settings_ServerPassword.trim());
		                	
		            	if(loginSts == 2){	
		            		
			            	String PostOutData = HttpConnection.postDecodedDataToServer(Settings.generateUrl("agent"), Settings.generateXMLToGetDashboardNames());
			            	// The agent reply is checked against the SERVER_FAIL and SESSION_OUT
			            	// markers before being treated as content.
			            	if(PostOutData.equals("SERVER_FAIL"))
			
			            	{		            	
			            		synstatus = 0;
			            	}
			            	else if(!PostOutData.equals("SESSION_OUT"))
			            	{				            	
			            		// Each DOWNLOADFILEPATH entry is downloaded, Base64-decoded and
			            		// parsed as dashboard XML. DbnamesArray is reassigned on every
			            		// pass; a file that cannot be read is skipped, so the stored list
			            		// stays as it is.
			            		Vector<String> outFileUrlArray = Utilities.getContentBetweenHtmlTags(PostOutData, "DOWNLOADFILEPATH");  	
			            		Enumeration<String> enumr = outFileUrlArray.elements();
			            		// The reset lets the null check below detect that no file was
			            		// read, including the case where the reply lists no
			            		// DOWNLOADFILEPATH at all.
			            		DbnamesArray = null;
			            		while (enumr.hasMoreElements()) {
			       				String fileurl = enumr.nextElement().toString();
			       					 String DsbContent = HttpConnection.getDsbOutFileData(fileurl);
			       					 if(DsbContent.length() == 0)
			       						 continue;
									 String DashboardXml = Utilities.base64Decode(DsbContent);		
									 DbnamesArray = Utilities.ParseDashboardXmlData(DashboardXml.trim());		       				 		
			            		}
			            		if(DbnamesArray == null)
			            		{
			            			synstatus = 0;
			            		}
			            		else if(DbnamesArray.size() > 0)
			            		{	
			            			// Any entry with code 104 sets result 3 and has its code
			            			// blanked; later entries do not change the result back. A
			            			// non-empty list without 104 keeps the starting value 1.
			            			for(int i = 0;i < DbnamesArray.size();i++)
									{
		    							DashBoard dsbbObj = DbnamesArray.get(i);
		    							if(dsbbObj.DsbErrorCode.equals("104")){
		    								synstatus = 3;
		    								dsbbObj.DsbErrorCode = "";
		    							}
		    							
									}		            			           			            			            		
			            		}else{
			            			synstatus = 4;
			            		}	
			            	}
			            	else
			            	{
			            		synstatus = 2;
			            	}	            			            	
		            	}
		            	else
		            	{
		            		synstatus = 0;
		            	}
		        	// pgaction is written at the end of doInBackground and read in onPostExecute,
		        	// which runs after it on the UI thread.
		        	pgaction="dsblistref";
		            return synstatus;  
		       	} 
		
		         // Codes 0 and 1 show the same connection message. Code 4 deletes chart folders no
		         // longer listed for the favourite, records the sync time, re-enables the sync and
		         // search buttons, hides the search box and rebuilds the list. Only case 4
		         // restores the sync icon that onPreExecute greyed out.
		         protected void onPostExecute(Integer onnresult) {  
		        	 if(pgaction.equals("dsblistref"))
		        	 {
			            switch(onnresult)
			            {
				           case 0:		            	  
						   	Toast.makeText(DashboardLists.this, "Connection Failed.  Please check the server and try again",Toast.LENGTH_LONG).show();
						   	txtsynstatus.setText("Connection Failed. Please check the server");
						   	break;
				           case 1:		            	  
						   	Toast.makeText(DashboardLists.this, "Connection Failed.  Please check the server and try again",Toast.LENGTH_LONG).show();
						   	txtsynstatus.setText("Connection Failed. Please check the server");
						   	break;
				           case 2:		            	  
						   	Toast.makeText(DashboardLists.this, "Session Timeout.Please try again",Toast.LENGTH_LONG).show();
						   	txtsynstatus.setText("Session Timeout.Please try again");
						   	break;			            
				           case 3:		            	  
						   	Toast.makeText(DashboardLists.this, "No Dashboards available. Please contact your administrator.",Toast.LENGTH_LONG).show();
						   	txtsynstatus.setText("No Favorites available.");
						   	break;			            
				           case 4:
				        	   
				        	    // Chart data for the current favourite lives in a folder named
				        	    // after its id under CHART_DATA_FILE_LOCATION.
				        	    File deleteUnwantedDsbData = new File(SplashScreen.CHART_DATA_FILE_LOCATION+"/"+dbSqliteHelper.CUR_FAV_NOTES_ID);
								PrepareDsbFolder(deleteUnwantedDsbData);
															
								dbHelper.updateSyncDateTimeFavDsbList("dsb");
						   	
								dsbsyncbtn.setImageResource(R.drawable.del_sync_ic);
						   		dsbsyncbtn.setClickable(true);
						   		
						   		search_img.setImageResource(R.drawable.search_header);
						   		search_img.setClickable(true);
								
						   		CancelSearch.setVisibility(View.GONE);
						   		searchText.setVisibility(View.GONE);
						   		isDsbSearch =0;
								
								prepareDashboardList("sync");
								
								break;
				           default:
				        	    break;
			            }
		        	 }	            
		           }  
					
		        	};
		        	dsbListRefTask.execute("sysnc");
			}else{
					Toast.makeText(getApplicationContext(), "Connection Failed.Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
					txtsynstatus.setText("Connection Failed.Please try again");
					}	
			}
		
		/**
		 * Walks a chart-data folder recursively. It deletes every plain file and any subfolder
		 * whose name is not a dashboard GUID from checkDsbData. Each subfolder whose name is such
		 * a GUID is kept, and its last-modified time is stored as that dashboard's refresh time.
		 */
		private void  PrepareDsbFolder(File dir) { 
				
					// If dir does not exist, list returns null. isDirectory is then false, so the
					// loop that reads children never runs.
					String[] children = dir.list();
					Vector notesIdve = new Vector();
					Cursor curseForData = dbHelper.checkDsbData(dbSqliteHelper.CUR_FAV_NOTES_ID);
					if(curseForData.moveToFirst())
					{
						do{
							// Column 3 is stored wrapped in braces; dropping the first and last
							// characters turns "{A1B2}" into "A1B2", matching folder names. The
							// braces are added back when the time is saved.
							notesIdve.add(curseForData.getString(3).substring(1, curseForData.getString(3).length()-1));
						}while(curseForData.moveToNext());
					}
					if( curseForData != null && !curseForData.isClosed() ) curseForData.close();
					
					
				    // notesIdve is created in this method, so the test that matters is
				    // isDirectory.
				    if (notesIdve != null && dir.isDirectory()) {
				       for (int i=0; i< children.length; i++) {		    	   
			                File temp = new File(dir, children[i]);
			                if(temp.isDirectory())  {  
			                	
			                	int status = 0; 
			                	for(int j=0;j<notesIdve.size(); j++)
			                	{
			                		if(notesIdve.get(j).toString().equals(children[i].toString()))
			                		{
			                			status = 1; 
			                			File dirDate = new File(SplashScreen.CHART_DATA_FILE_LOCATION+"/"+dbSqliteHelper.CUR_FAV_NOTES_ID+"/"+notesIdve.get(j).toString());
			                			// The time is saved in the pattern yyyy-MM-dd HH:mm:ss.
			                			String lastModifiedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(dirDate.lastModified()));
			                			dbSqliteHelper.updateRefDateTimeByGUID("{"+notesIdve.get(j).toString()+"}",lastModifiedDate);
			                		}
			                	}
			                	// Unmatched subfolders are recursed into, which empties them while
			                	// still keeping any nested folder whose name is a GUID.
			                	if(status != 1)  PrepareDsbFolder(temp);
			                  
			                }else{		           
			                    temp.delete();
			                }	                 
			            }
			        }	
				    // File.delete removes only empty directories, so a folder that still holds
				    // kept GUID subfolders survives.
				    dir.delete();	 
				
			}
							
		/**
		 * Sets up the header. It shows the favourite's title in the farsi font, makes the back
		 * button open FavoriteLists, and hides the settings button.
		 */
		public  void handleHeaderFooterbtns()
		 {			 
			 txtAppTitle = (TextView) findViewById(R.id.app_home_title);
			 Typeface farsiFont = farsi.GetFarsiFont(this);
			 txtAppTitle.setTypeface(farsiFont);
			 txtAppTitle.setText(dbSqliteHelper.CUR_FAV_DB_TITLE);				 
			 btnHeaderBack = (ImageButton) findViewById(R.id.btn_back);
			 btnHeaderBack.setVisibility(View.VISIBLE);	 
			 ImageButton btnHederrefsh = (ImageButton)findViewById(R.id.settings_back);
			 btnHederrefsh.setVisibility(View.INVISIBLE);
			 
			 
			 
			 btnHeaderBack.setOnClickListener(new View.OnClickListener() {				 
		    	public void onClick(View v) {
		    		Intent svflistint = new Intent(DashboardLists.this,FavoriteLists.class);
		    		svflistint.putExtra("pgfrom", "dashboard");
					startActivity(svflistint);
					finish();
		    		}
		    	});
		 }
		
		/**
		 * Shows a non-cancelable alert with the given message that only its Ok button dismisses.
		 */
		public void LoginFailAlert(String saMessage){
			final AlertDialog.Builder loginProbBuilder = new AlertDialog.Builder(this);
			loginProbBuilder.setTitle("Problem with server connection");
			loginProbBuilder.setMessage(saMessage).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int id) {
			        dialog.cancel();
			    }
			});
			
			final AlertDialog loginfailalert = loginProbBuilder.create();
			loginfailalert.show();
		}
				
		}
