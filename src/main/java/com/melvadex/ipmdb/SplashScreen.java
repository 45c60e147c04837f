/*
 * Shows a full-screen splash for about four seconds and then starts MainActivity, while on first
 * run it prepares chart storage on external storage. Settings are loaded before makeInitilization
 * checks whether any settings row exists. When none exists, the data folder is rebuilt, and the
 * bundled 2350.zip is copied from assets into the zip folder and unpacked into data. The wait runs
 * on its own thread, so initialisation on the UI thread proceeds alongside it.
 */
package com.melvadex.ipmdb;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import com.melvadex.ipmdb.includes.CompressDecompress;
import com.melvadex.ipmdb.includes.FolderManagement;
import com.melvadex.ipmdb.includes.dbSqliteHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashScreen extends Activity {
	
	/**
	 * Paths are built once when the class loads; Settings.clearAlldataCache rebuilds the same zip
	 * and data folders.
	 */
	public static String APP_CORE_PATH=Environment.getExternalStorageDirectory()+"/ipdbm/";
	public static String CHART_ZIP_FILE_LOCATION=Environment.getExternalStorageDirectory()+"/ipdbm/zip/";
	public static String CHART_DATA_FILE_LOCATION=Environment.getExternalStorageDirectory()+"/ipdbm/data/";
	dbSqliteHelper dbHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new dbSqliteHelper(this);    	
    	dbHelper.getServerSettingsInfo();
		// Window features must be requested before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		IPDbConstants.DSB_APP_START_STATUS=1;
		setContentView(R.layout.splash);
		Thread splashThread = new Thread()
		{
			@Override
			public void run() 
			{
				// Sleeps in 100 ms steps until 4000 ms, which is 40 sleeps; the finally block
				// starts MainActivity even if the thread is interrupted early.
				int waited = 0;
				try
				{
					while(waited < 4000) 
					{
						sleep(100);
						waited += 100;
					}
				}
				catch(InterruptedException e) 
				{
					// do nothing
				} 
				finally 
				{
					Intent home = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(home);
				}
			}
		}; 
		splashThread.start();
		makeInitilization();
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
	
	/**
	 * Acts only when no settings row exists: the data folder is wiped and recreated, and if the
	 * 2350 chart folder is absent the archive is copied and then unpacked.
	 */
	public void makeInitilization()
	{
		//App Directory Functions
		
			if(dbSqliteHelper.dataModel.getCount()<=0)
	    	{  
				FolderManagement.deleteDirectory(new File (CHART_DATA_FILE_LOCATION));
				FolderManagement.createDir(CHART_DATA_FILE_LOCATION);
				String chartLocation=Environment.getExternalStorageDirectory()+"/ipdbm/data/2350";			
				if(!FolderManagement.IsdirCheck(chartLocation))
				{
					CopyAssets();
					File f=new File (Environment.getExternalStorageDirectory()+"/ipdbm/zip/2350.zip");
					// CopyAssets deletes a partial copy on failure, so this check skips unpacking
					// when copying failed.
					if(f.exists())
					{
						CompressDecompress.decompressFile(Environment.getExternalStorageDirectory()+"/ipdbm/zip/2350.zip", Environment.getExternalStorageDirectory()+"/ipdbm/data/");
					}
				}
			} 
		
	}
	/**
	 * Copies the asset 2350.zip into the zip folder, creating that folder first.
	 */
	private void CopyAssets() 
	{
	    AssetManager assetManager = getAssets();
	    	try 
	    	{
	    		    assetManager.list("2350.zip");
	    	} 
	    	catch (IOException e) {}
	    	try 
	    	{
		        InputStream in = assetManager.open("2350.zip");
		        FolderManagement.createDir(Environment.getExternalStorageDirectory()+"/ipdbm/zip");  				//Zip Folder
		        OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/ipdbm/zip/" +"2350.zip");
		        copyFile(in, out);
		        in.close();
		        out.flush();
		        out.close();
		    } 
		    catch(Exception e) {
		    	// A partly copied archive is removed, so it is not unpacked; the next start copies it again.
		    	new File(Environment.getExternalStorageDirectory().toString() + "/ipdbm/zip/" +"2350.zip").delete();
		    }    
	}
	/**
	 * Streams in 1024-byte chunks until read returns -1; both streams are closed in finally even
	 * when a read or write throws.
	 */
	private void copyFile(InputStream cin, OutputStream cout) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    try
	    {
		    while((read = cin.read(buffer)) != -1){
		    cout.write(buffer, 0, read);
		    }
	    }
	    finally
	    {
	    	cin.close();
	    	cout.close();
	    }
	}
}
