/*
 * Shows a white home grid with four labelled entries and sends each tap to another screen,
 * finishing this activity once it has started that screen. onCreate sets up the layout and one
 * dialog builder, then calls handleHome, which sizes the grid from the screen height and wires the
 * click listener. The first entry tries to create a directory. When that returns SD_ERR, it shows
 * a storage dialog instead of leaving the screen.
 */
package com.melvadex.ipmdb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.melvadex.ipmdb.includes.FolderManagement;

public class MainActivity extends Activity {
	
	GridView gridview;
	ImageButton btnSetting;
	/**
	 * Created once in onCreate and reused by every tap on the first grid entry.
	 */
	AlertDialog.Builder storageProbBuilder;
		
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Must exist before handleHome runs, because the click listener set up there calls this
		// builder.
		storageProbBuilder=new AlertDialog.Builder(this);
		
		handleHome();
		
		
	}
	
	public void handleHome(){
		
		// ###################### grid view for home page ###################### 
		
		Display screenDisplay = getWindowManager().getDefaultDisplay();
		// Only the height is read, and the same height thresholds apply in both orientations.
		int ScreenHeight = screenDisplay.getHeight();
		int colcount;
		int gridwidth;
		
		// Every branch sets 3 columns; the width is chosen by height. A height up to 320 gives 65,
		// 321 to 480 gives 100, and anything larger gives 200. For example, a height of 400 gives
		// a width of 100.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (ScreenHeight <= 320) {
				colcount=3;
				gridwidth=65;
			} else if (ScreenHeight <= 480 && ScreenHeight > 320) {
				colcount=3;
				gridwidth=100;
			} else {
				colcount=3;
				gridwidth=200;
			}
		} else {
			if (ScreenHeight <= 320) {
				colcount=3;
				gridwidth=65;
			} else if (ScreenHeight <= 480 && ScreenHeight > 320) {
				colcount=3;
				gridwidth=100;
			} else {
				colcount=3;
				gridwidth=200;
			}
		}
		// The order of these labels fixes the positions 0 to 3 that the click listener tests.
		String[] gridItems = { "Favorites", "Settings", "Help", "About" };
		
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setColumnWidth(gridwidth);
		gridview.setNumColumns(colcount);
		
		gridview.setHorizontalSpacing(20);
		gridview.setVerticalSpacing(20);
		gridview.setGravity(Gravity.CENTER);
		gridview.setBackgroundColor(Color.WHITE);
		
		gridview.setAdapter(new ImageAdapter(this,gridItems));
		
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	if(position == 0){
            		
            		
            		// The directory for the chart zip file is created on each tap, not just once.
            		if(FolderManagement.createDir(SplashScreen.CHART_ZIP_FILE_LOCATION) == "SD_ERR"){
            			storageProbBuilder.setTitle("Storage Problem");
						// Because the dialog can't be cancelled, only the Ok button dismisses it,
						// and the user stays on this screen.
						storageProbBuilder.setMessage("This application requires More Storage! Please check your Internal Storage")
								.setCancelable(false)
								.setNegativeButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												
												
											}
										});
								final AlertDialog posalert = storageProbBuilder
										.create();

								posalert.show();
            			
            			
            		}else{
            			
            			Intent svflistint = new Intent(MainActivity.this,FavoriteLists.class);
            			// The key pgfrom is sent with the value homepgfav.
            			svflistint.putExtra("pgfrom", "homepgfav");
            			startActivity(svflistint);
        				finish();
            		}
    				
            		
            	}
            	if(position == 1) {
    				startActivity(new Intent(MainActivity.this, Settings.class));
    				finish();
    			}
            	if(position == 2){
            		// Help and About both open HomeScreen, which tells them apart by the action
            		// extra.
            		Intent helpintent = new Intent(MainActivity.this, HomeScreen.class);
            		helpintent.putExtra("action", "help");
            		startActivity(helpintent);
            		finish();
            	}
            	if(position == 3){
            		Intent aboutintent = new Intent(MainActivity.this, HomeScreen.class);
            		aboutintent.putExtra("action", "about");
            		startActivity(aboutintent);
            		finish();
            	}
            }
        });
	}

	@Override
    public void onResume() {           
		
        super.onResume();      
    }

    @Override
    public void onDestroy() {
    	
        super.onDestroy();
    }
	
	
}
