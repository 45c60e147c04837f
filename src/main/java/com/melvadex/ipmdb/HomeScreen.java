/*
 * Displays a bundled HTML page in a WebView: the about page when the intent's action extra is
 * "about", otherwise the help page, with the title text set to match. JavaScript and plugins are
 * turned on for that page, and Gbslink makes followed links load inside the same WebView instead
 * of another app. The home button opens MainActivity and finishes this screen.
 */
package com.melvadex.ipmdb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class HomeScreen extends Activity {

	ImageButton btnHome;
	ImageView gbslog;
	String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aboutscreen);
        
		Bundle extras = getIntent().getExtras();
        // The intent must carry extras with an action string, or getExtras or equals throws.
        String homeaction = extras.getString("action");
        
		WebView gbswebview = (WebView) this.findViewById(R.id.helpwebview);
		WebSettings gbswebviewset = gbswebview.getSettings();
		gbswebviewset.setJavaScriptEnabled(true);
		gbswebviewset.setPluginsEnabled(true);
		gbswebviewset.setPluginState(WebSettings.PluginState.ON);
		gbswebview.setWebViewClient(new Gbslink());
		
		TextView titletxt = (TextView)findViewById(R.id.app_home_title);
		
		btnHome = (ImageButton) findViewById(R.id.btn_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent hmintent = new Intent(HomeScreen.this.getApplicationContext(),
						MainActivity.class);
				startActivity(hmintent);
				finish();
			}
		});
        
        if (homeaction.equals("about")) {
        	titletxt.setText("About");
        	gbswebview.loadUrl("file:///android_asset/www/pages/about/index.html");
        } else {
        	titletxt.setText("Help");
        	gbswebview.loadUrl("file:///android_asset/www/pages/help/index.html");        	
        }
        
	}
	
	/**
	 * Returning true after loadUrl tells the WebView the URL has been handled, so navigation stays
	 * inside this view.
	 */
	public class Gbslink extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {            
            view.loadUrl(url);
            return true;
        }
    }
}
