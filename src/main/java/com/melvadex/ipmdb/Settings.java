/*
 * Lets the user enter a server name, user ID, password and protocol choice, stores them through
 * dbSqliteHelper, and then tries to log in. onCreate binds the views and fills them from
 * dbSqliteHelper's static settings fields. The save button either inserts the first settings row
 * or updates the existing one, checks external storage, and hands off to serverConnectionProcess.
 * That method logs in on a worker thread and opens FavoriteLists on success. After each save,
 * clearAlldataCache empties the cached favorite, dashboard and widget rows and the on-disk chart
 * folders, and generateUrl and the request builders read the same shared fields.
 */
package com.melvadex.ipmdb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.melvadex.ipmdb.includes.FolderManagement;
import com.melvadex.ipmdb.includes.HttpConnection;
import com.melvadex.ipmdb.includes.Utilities;
import com.melvadex.ipmdb.includes.dbSqliteHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class Settings extends Activity{  
	
	dbSqliteHelper dbHelper;
	EditText serverName;
	EditText LoginId;
	EditText Password; EditText Port = null;
	ImageButton btnHome;
	Button btnSettingsSave;
   ProgressDialog server_connect_dialog = null;
   HttpConnection httpcon = new HttpConnection();
   MainActivity mainpg = new MainActivity();
   Vector<Favorite> favnamesArray;
   /**
    * Protocol written with each save; every click resets it from the checkbox before saving.
    */
   String urlType="http";
   /**
    * Worker that performs the login; a new thread is created for each connection attempt.
    */
   Thread FileDwnThrd;
   CheckBox http_check;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        dbHelper = new dbSqliteHelper(this);        
        serverName=(EditText)findViewById(R.id.edit_bx_servername);
        LoginId=(EditText)findViewById(R.id.edit_bx_username);
        Password=(EditText)findViewById(R.id.edit_bx_password);
        btnSettingsSave=(Button)findViewById(R.id.setting_save_btn);
        btnHome=(ImageButton)findViewById(R.id.btn_home); 
        http_check=(CheckBox)findViewById(R.id.http_checkbox);
        btnSettingsSave.setOnClickListener(onSave);
        // One dialog is reused for every connection attempt, and the worker thread dismisses it on
        // each handled outcome.
        server_connect_dialog =new ProgressDialog(this);
    	// The home button and the back key both start MainActivity and finish this screen, so
    	// Settings does not stay on the back stack.
    	btnHome.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent hmintent = new Intent(getApplicationContext(), MainActivity.class);
		        startActivity(hmintent);
		        finish();				
			}
		});
        // Called before loadSettingsData, which reads dbSqliteHelper's static settings fields
        // rather than a returned value.
        dbHelper.getServerSettingsInfo();
        loadSettingsData();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dbHelper!=null)  {
        	dbHelper.close();
        }
    }  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only for the back key; every other key returns false without reaching the
		// superclass.
		boolean eventProc=false;       
        if(keyCode==KeyEvent.KEYCODE_BACK)  {
        	Intent hmintent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(hmintent);
            finish();
            eventProc=true;
        }
        return eventProc;			        
    }
   
    private View.OnClickListener onSave = new View.OnClickListener() {            
        @Override
        public void onClick(View v) {
        // A ticked checkbox means https and an unticked one means http; this runs first because
        // both save paths write urlType.
        if(http_check.isChecked()) 
        	urlType = "https";
        else
        	urlType = "http";        	
    	// An existing settings row selects the update path, otherwise the first row is inserted;
    	// both branches then run the same validation, storage check and connection steps.
    	if(dbSqliteHelper.dataModel.getCount()>0){
       		// Each field must hold at least one non-space character, so a password of three spaces
       		// is rejected, yet the untrimmed text is what gets saved.
       		if((serverName.getText().toString().trim().length()>0) && (LoginId.getText().toString().trim().length()>0) && (Password.getText().toString().trim().length()>0)){ 
       			// updateSettingData always returns true, so the storage check always follows a
       			// save.
       			if(updateSettingData()){
   		    		// Branches on the status string from FolderManagement; only "canwrite" starts
   		    		// the login, and a result outside the three listed values shows the space
   		    		// warning.
   		    		if(FolderManagement.checkexternalStoragePermissions()=="readonly")
		   			{
		   				Toast.makeText(getApplicationContext(), "SDCARD read only please give write permission", Toast.LENGTH_LONG).show();
		   			}
		   			else if(FolderManagement.checkexternalStoragePermissions()=="nosdcard")
		   			{
		   				Toast.makeText(getApplicationContext(), "This application requires External Storage! Please mount your SDCARD", Toast.LENGTH_LONG).show();
		   			}
		   			else if(FolderManagement.checkexternalStoragePermissions()=="canwrite")
		            {  			
		    			serverConnectionProcess();
		            }
		   			else
		   			{
		   				Toast.makeText(getApplicationContext(), "Problem with your SDCard Storage! Please Check space available on sdcard!", Toast.LENGTH_LONG).show();
		   			}
    	    		}
       			// Runs after every completed save, whether or not storage allowed the login, and
       			// while the login worker may still be running.
       			clearAlldataCache();
       			}
       		else{
       			// Shown centred on screen when any field is blank.
       			Toast utoast= Toast.makeText(getApplicationContext(), "Please fill all fields",Toast.LENGTH_LONG);
       			utoast.setGravity(Gravity.CENTER, 0, 0);
       			utoast.show();
    	    }
       		}
       	else{
       		
    // First-time path with the same checks as above, except the row is inserted with
    // saveSettingsData.
    if((serverName.getText().toString().trim().length()>0) && (LoginId.getText().toString().trim().length()>0) && (Password.getText().toString().trim().length()>0)){
		    	if(saveSettingsData()){
		    		if(FolderManagement.checkexternalStoragePermissions()=="readonly")
		   			{
		   				Toast.makeText(getApplicationContext(), "SDCARD read only please give write permission", Toast.LENGTH_LONG).show();
		   			}
		   			else if(FolderManagement.checkexternalStoragePermissions()=="nosdcard")
		   			{
		   				Toast.makeText(getApplicationContext(), "This application requires External Storage! Please mount your SDCARD", Toast.LENGTH_LONG).show();
		   			}
		   			else if(FolderManagement.checkexternalStoragePermissions()=="canwrite")
		            {    			
		    			serverConnectionProcess();
		            }
		   			else
		   			{
		   				Toast.makeText(getApplicationContext(), "Problem with your SDCard Storage! Please Check space available on sdcard!", Toast.LENGTH_LONG).show();
		   			}
		    		}
		    	clearAlldataCache();
		    	}
		   	else{		   	
		   		Toast utoast= Toast.makeText(getApplicationContext(), "Please fill all fields",Toast.LENGTH_LONG);
		   		utoast.setGravity(Gravity.CENTER, 0, 0);
    			utoast.show();
	    	    } 
       				
   }
        
        }
    };
   
	    
    /**
     * Inserts a settings row from the form; database name, session time and protocol come from
     * fixed strings and urlType, not from input. The timestamp uses a 24-hour pattern, so a save
     * at 3 pm stores hour 15. getServerSettingsInfo follows because serverConnectionProcess and
     * generateUrl read the static settings fields, not the form.
     */
    private Boolean saveSettingsData() {
    	Calendar c = Calendar.getInstance(); 
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String currentDate = df.format(c.getTime());
        ContentValues cv = new ContentValues();
        cv.put("server_name", serverName.getText().toString());
        cv.put("notes_db_name", "IPDashboard/IPMobile.nsf");
        cv.put("user_id", LoginId.getText().toString());
       cv.put("password", Password.getText().toString());
       cv.put("server_sessiontime", "180000");
       cv.put("protocol_type", urlType);
       cv.put("updated_date", currentDate);
        dbHelper.settingsSave(cv);   
        dbHelper.getServerSettingsInfo();
        return true;
    }
    
    /**
     * Builds the same values as saveSettingsData but passes them to settingsUpdate, so the
     * existing row changes instead of a new one being added.
     */
    private Boolean updateSettingData() {
    	Calendar c = Calendar.getInstance(); 
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String currentDate = df.format(c.getTime());
        ContentValues cv = new ContentValues();
        cv.put("server_name", serverName.getText().toString());
        cv.put("notes_db_name", "IPDashboard/IPMobile.nsf");
        cv.put("user_id", LoginId.getText().toString());
       cv.put("password", Password.getText().toString());
       cv.put("server_sessiontime", "180000");
       cv.put("protocol_type", urlType);
       cv.put("updated_date", currentDate);
        dbHelper.settingsUpdate(cv);
        dbHelper.getServerSettingsInfo();
       
        return true;
    }
   
   /**
    * Fills the form from the static settings fields; the checkbox is ticked only when the stored
    * protocol equals "https", so "http" or any other value leaves it clear.
    */
   void loadSettingsData(){
         
   serverName.setText(dbSqliteHelper.settings_ServerName);         
   LoginId.setText(dbSqliteHelper.settings_ServerUserName);
   Password.setText(dbSqliteHelper.settings_ServerPassword);
   if(dbSqliteHelper.settings_CheckStatus.equals("https"))
		   http_check.setChecked(true);
	   else
		   http_check.setChecked(false);
  
   }

	void serverConnectionProcess()
    {
    	// Created on the calling thread, which is the UI thread when reached from the save click,
    	// so toasts posted through it run there.
    	final Handler mHandler=new Handler();
				// Does nothing when no settings row exists; both save paths write one before
				// calling this.
				if(dbSqliteHelper.dataModel.getCount()>0)
			   {
						//Internet Connection Checking
						 ConnectivityManager connectionMngr=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						 NetworkInfo networkInfo=connectionMngr.getActiveNetworkInfo();
						 // Without an active or connecting network, no thread starts and the
						 // dialog is never shown.
						 if(networkInfo!=null && networkInfo.isConnectedOrConnecting())
						 {		
    							
		   					// If internet connection active then only process for Server.
								server_connect_dialog.setMessage("Accessing Domino Server. Please wait...");
								// Touches outside the dialog do not close it.
								server_connect_dialog.setCanceledOnTouchOutside(false);
								server_connect_dialog.show();
								FileDwnThrd = new Thread(new Runnable() 
								{
									 @Override
									 public void run()
									 {
										 try
								     	   {		
											 
												String login_url = generateUrl("login");												
												int server_session_status=0;
												
								     			// Credentials come trimmed from the static settings
								     			// fields, not from the form, and the returned code
								     			// selects the outcome below.
								     			server_session_status = HttpConnection.serverLogin(login_url,dbSqliteHelper.settings_ServerUserName.trim(),dbSqliteHelper.settings_ServerPassword.trim());
								     			
								     			// Codes: 0 server unreachable, 1 credentials
								     			// rejected, 2 logged in, 3 session timed out.
								     			switch(server_session_status)
								     			{
								     				case 0:																				       		
											       		server_connect_dialog.dismiss();
											       		mHandler.post(new Runnable() {
															@Override
															public void run() {
																Toast.makeText(getApplicationContext(), "Connection Failed. Please check the server and try again", Toast.LENGTH_LONG).show();
															}
														});
								     					break;
												   case 1:
													   	server_connect_dialog.dismiss();
													   	mHandler.post(new Runnable() {
															@Override
															public void run() {
																Toast.makeText(getApplicationContext(), "Login Failed.  Invalid User Name or Password", Toast.LENGTH_LONG).show();
															}
														});
								     					  break;
								     				   case 2:
								     					   
								     					 server_connect_dialog.dismiss();
							        			    	 // On success FavoriteLists opens with pgfrom set to
							        			    	 // "settings", and this screen finishes so back does
							        			    	 // not return to it.
							        			    	 Intent svflistint = new Intent(Settings.this, FavoriteLists.class);
							    						 svflistint.putExtra("pgfrom", "settings");
							        			    	 startActivity(svflistint);
							        			    	 finish();
							        			    	 
								     			
								     					break;
								     				   case 3:
								     					 
								     					 server_connect_dialog.dismiss();
								     					mHandler.post(new Runnable() {
															@Override
															public void run() {
																Toast.makeText(getApplicationContext(), "Your Session has timed out.  Please try again later", Toast.LENGTH_LONG).show();
															}
														});
								     					
								     					break;
								     			}
								     	   }
								     	   catch(Exception e)
								     	   {
								     		   // Any exception from building the URL or from the
								     		   // login call ends the attempt with the
								     		   // connection-failed message.
								     		   server_connect_dialog.dismiss();
								     		   mHandler.post(new Runnable() {
														@Override
														public void run() {
															Toast.makeText(getApplicationContext(), "Connection Failed. Please check the server and try again ", Toast.LENGTH_LONG).show();
														}
													});
								     	   }
									  }
								});																	
								FileDwnThrd.start();
						 }
						else
						{
								Toast.makeText(getApplicationContext(), "Connection Failed.  Please check your internet connection and try again", Toast.LENGTH_LONG).show();
						}
					}
	}
	
    //Generating base64-encoded XML request for the favorite database list
	public String generateXMLToGetDashboardFavList()
	{  		
		// GetData="1" appears only in this request; the Server attribute comes from
		// CUR_FAV_SERVER_NAME while DBName comes from the saved settings.
		String GetDbnamesXML="<IPCommands><IPCommand Command=\"GetFavoriteDbs\" GetData=\"1\"><Params Server=\""+dbSqliteHelper.CUR_FAV_SERVER_NAME+"\"  DBName=\""+dbSqliteHelper.settings_NotesDbName.trim()+"\"/></IPCommand></IPCommands>";
		String PostData=Utilities.base64Encode(GetDbnamesXML.trim());
		return PostData;	
	}
	
	
	//Generating base64-encoded XML request for the dashboard list
	public static String generateXMLToGetDashboardNames()
	{  		
		// Unlike the favorites request, both Server and DBName come from the CUR_FAV fields, and
		// GetData is omitted.
		String GetDbNameXML="<IPCommands><IPCommand Command=\"GetDashboardList\"><Params Server=\""+dbSqliteHelper.CUR_FAV_SERVER_NAME+"\" DBName=\""+dbSqliteHelper.CUR_FAV_DB_NAME+"\" /></IPCommand></IPCommands>";
		String PostData=Utilities.base64Encode(GetDbNameXML.trim());
		return PostData;	
	}

	
	/**
	 * Joins the stored protocol, "://" and the trimmed server name; "agent" and "pdfAgent" add the
	 * trimmed database path and their agent name, and any other action yields the login URL.
	 */
	public static String generateUrl(String action){	// login/agent/pdfAgent
		String url_httpcon = "" ;
		  if(action == "login")   {
		  	url_httpcon = dbSqliteHelper.settings_CheckStatus+"://"+dbSqliteHelper.settings_ServerName.trim()+"/names.nsf?Login"; // login url
		  }
		  else if(action == "agent"){
		  	url_httpcon = dbSqliteHelper.settings_CheckStatus+"://"+dbSqliteHelper.settings_ServerName.trim()+"/"+dbSqliteHelper.settings_NotesDbName.trim()+"/IPDCommand?openagent";
		  }else if(action == "pdfAgent"){
			  	url_httpcon=dbSqliteHelper.settings_CheckStatus+"://"+dbSqliteHelper.settings_ServerName.trim()+"/"+dbSqliteHelper.settings_NotesDbName.trim()+"/imageExporter?openagent";
		  } 
		  else{
		  	url_httpcon=dbSqliteHelper.settings_CheckStatus+"://"+dbSqliteHelper.settings_ServerName.trim()+"/names.nsf?Login"; // login url
		  }
		  return url_httpcon;
		}
	
	
	/**
	 * Empties the cached favorite list and deletes dashboard names and widget info for favorite ID
	 * 0 on the calling thread. It then rebuilds the storage folders on a background thread, so
	 * file deletion does not hold up the click.
	 */
	public void clearAlldataCache()
	{

		dbSqliteHelper.emptyFavListTble();
     	dbSqliteHelper.deleteDashboardNamesByFavID(0);
     	dbSqliteHelper.deleteWidgetInforByFavID(0);
     	final Thread cleardatacache=new Thread(new Runnable()
	    {
	        @Override
	        public void run() 
	        {
	        	// These are the same folders that SplashScreen names CHART_ZIP_FILE_LOCATION and
	        	// CHART_DATA_FILE_LOCATION; each is deleted and then recreated, so both exist but
	        	// are empty afterwards.
	        	String zipfolderPath = Environment.getExternalStorageDirectory()+"/ipdbm/zip/";
	    		String dataFolderPath=Environment.getExternalStorageDirectory()+"/ipdbm/data/";
				FolderManagement.DeleteFullFolder(new File(dataFolderPath));  // Remove unzip folder in data folder
				FolderManagement.createDir(dataFolderPath);					  // Re-create data folder
				FolderManagement.DeleteFullFolder (new File(zipfolderPath)); // Remove zip folder
				FolderManagement.createDir(zipfolderPath);
			
	        }
	    });
		  cleardatacache.start();
		
	}
	
}
