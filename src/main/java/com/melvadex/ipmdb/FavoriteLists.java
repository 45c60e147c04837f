/*
 * Shows the stored favorites as a list, filters it by name prefix, and pulls a fresh favorites
 * list from the server. Names and ids come from dbSqliteHelper as two collections matched by
 * position. The ids sit in static vectors that ListAdapterHelperFav reads while drawing rows, and
 * isFvSearch picks which vector is in use. onCreate and onResume load the rows, and
 * prepareFavoriteList wires the search and row-click handlers. syncFavList runs a background
 * login, post and download whose integer result picks the message shown and whether the list is
 * rebuilt; tapping a row stores the chosen id and opens DashboardLists.
 */
package com.melvadex.ipmdb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class FavoriteLists extends Activity {

	public dbSqliteHelper dbHelper;

	HttpConnection httpcon;

	int searchtextlen = 0;
	ListView fav_list_vw;
	Vector<Favorite> favnamesArray;
	ArrayAdapter<String> favladapter;
	ImageButton favsync_btn, home_btn;
	RelativeLayout searchLayout;
	public TextView txtsynstatus;
	ImageButton Cancel_Search;
	EditText searchText;
	/**
	 * Holds the running sync task so onDestroy can cancel it.
	 */
	AsyncTask<String, Integer, Integer> favRefAsyDwnl;
	Cursor curseForData;
	ArrayList<String> sort;
	ArrayList<String> favSrch_resArray;

	/**
	 * Names from getDashBoardFavorites; the rows' text and the source the prefix filter scans.
	 */
	List favListDatas;

	/**
	 * Favorite ids in the same order as favListDatas. It is static because ListAdapterHelperFav
	 * reads it by row position.
	 */
	static Vector fvlIdArray;
	/**
	 * Set to 1 while a non-empty filter is active, and then row positions index searchfvlIdArray
	 * instead of fvlIdArray.
	 */
	static int isFvSearch = 0;
	/**
	 * Ids of the rows the filter currently shows, kept the same length and order as sort.
	 */
	static Vector searchfvlIdArray;

	private Settings settingpg;

	ImageButton search_img;

	/**
	 * 0 while the search box is hidden, 1 while it is open; the search button opens or closes it
	 * depending on this value.
	 */
	int srch_bx_sts = 0;		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dbHelper = new dbSqliteHelper(this);
		httpcon = new HttpConnection();

        settingpg = new Settings();

		// Created before any adapter or watcher touches it, because the search handlers clear it
		// unconditionally. A new screen starts unfiltered, so the flag that indexes it is reset.
		searchfvlIdArray = new Vector();
		isFvSearch = 0;

		// Setting the content view
		setContentView(R.layout.favoritelists);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras with a pgfrom string, or getExtras or equals
		// throws here.
		String pagefrm = extras.getString("pgfrom");
		dbSqliteHelper.isfavpage = 1;
		// Declaring the Widgets of Favorite list
		favsync_btn = (ImageButton) findViewById(R.id.fav_sync_btn);
		home_btn = (ImageButton) findViewById(R.id.settings_back);
		searchText = (EditText) findViewById(R.id.srch);
		fav_list_vw = (ListView) findViewById(R.id.fav_listview);
		txtsynstatus = (TextView) findViewById(R.id.sync_time_txt);
		Cancel_Search = (ImageButton) findViewById(R.id.search_cancel);
		searchText = (EditText) findViewById(R.id.srch);
		search_img = (ImageButton) findViewById(R.id.image_search);

		// Runs before any sync can start, including the immediate one when pgfrom is settings.
		dbHelper.getServerSettingsInfo();

		home_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent hmintent = new Intent(FavoriteLists.this
						.getApplicationContext(), MainActivity.class);
				startActivity(hmintent);
				finish();		

			}
		});

		favsync_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A sync starts only when dbSqliteHelper.dataModel holds at least one entry;
				// otherwise the tap does nothing.
				if (dbSqliteHelper.dataModel.getCount() > 0) {
					syncFavList("refresh");
				}
			}
		});

		// From settings the list is rebuilt through prepareFavoriteList only when the sync returns
		// 4, while onResume still fills the rows from the database. Any other source loads the
		// stored list at once.
		if (pagefrm.equals("settings")) {

			syncFavList("refresh");

		} else if (pagefrm.equals("homepgfav")) {

			// Both branches load the same way; the first entry after app start also clears
			// DSB_APP_START_STATUS.
			if (IPDbConstants.DSB_APP_START_STATUS == 1) {
				prepareFavoriteList("load");
				IPDbConstants.DSB_APP_START_STATUS = 0;
			} else {
				prepareFavoriteList("load");
			}

		} else {

			prepareFavoriteList("load");
		}
	}


	@Override
	public void onResume() {

		dbSqliteHelper.isfavpage = 1;

		fav_list_vw = (ListView) findViewById(R.id.fav_listview);

		// CUR_FAV_NOTES_ID is parsed as an int and used as the row position to scroll to, so a
		// non-numeric value throws NumberFormatException.
		if (dbSqliteHelper.CUR_FAV_NOTES_ID != null) {
			fav_list_vw.requestFocusFromTouch();
			fav_list_vw.setSelection(Integer
					.parseInt(dbSqliteHelper.CUR_FAV_NOTES_ID));
		}

		searchText.setVisibility(View.GONE);
		searchText.setText("");
		// The whole search box is closed, so the next search tap opens it again.
		findViewById(R.id.srch_layout).setVisibility(View.GONE);
		srch_bx_sts = 0;

        // Reloaded on every resume, with the ids that rows index, so the list reflects database
        // changes made in other screens. If the text watcher is attached, the setText("") above
        // also resets isFvSearch and the filtered ids.
        favListDatas = new ArrayList();
        favListDatas = dbHelper.getDashBoardFavorites();
        fvlIdArray = dbHelper.getFavNotesId();

        ListAdapterHelperFav dbAdapter = new ListAdapterHelperFav(getApplicationContext(), favListDatas);
        fav_list_vw.setAdapter(dbAdapter);

		super.onResume();
	}


	@Override
	public void onDestroy() {

		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.close();
		}
        // cancel(true) interrupts doInBackground, and a cancelled AsyncTask skips onPostExecute,
        // so the result handler does not touch this screen's views after it is destroyed.
        if ((favRefAsyDwnl != null) && (favRefAsyDwnl.getStatus() != AsyncTask.Status.FINISHED)) {
            favRefAsyDwnl.cancel(true);
        }
	}

	/**
	 * Rebuilds the rows from the database and attaches the cancel, search and text handlers and
	 * the row-click handler. It runs on first load and after a sync that returns 4.
	 */
	public void prepareFavoriteList(String actionFrm) {

		favListDatas = new ArrayList();
		favListDatas = dbHelper.getDashBoardFavorites();

		fav_list_vw = (ListView) findViewById(R.id.fav_listview);

		// Initialize a adapter for listview
		ListAdapterHelperFav favladapter = new ListAdapterHelperFav(
				getApplicationContext(), favListDatas);

		// Assign adapter to listview
		fav_list_vw.setAdapter(favladapter);

		searchLayout = (RelativeLayout) findViewById(R.id.srch_layout);

		// sort receives the names that pass the filter and becomes the filtered adapter's data.
		sort = new ArrayList<String>();

		favSrch_resArray = new ArrayList<String>();

		// To Cancel the Search Option
		Cancel_Search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, whose empty branch restores the full list
				// and clears the filtered ids.
				Cancel_Search.requestFocus();
				searchText.setText("");
				isFvSearch = 0;
			}
		});

		// Search Button Click Listener
		search_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap forces the keyboard up and shows the search widgets; the next tap
				// takes the else path.
				if (srch_bx_sts == 0) {
					InputMethodManager imm = (InputMethodManager) FavoriteLists.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

					searchLayout.setVisibility(View.VISIBLE);
					searchText.setVisibility(View.VISIBLE);
					Cancel_Search.setVisibility(View.VISIBLE);

					searchText.requestFocus();
					searchText.setSelection(0);
					searchText.setFocusable(true);

					srch_bx_sts = 1;
				} else {

					// Closing the box returns to the unfiltered state: flag reset, keyboard
					// hidden, full list restored and filtered ids emptied.
					isFvSearch = 0;
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

					searchLayout.setVisibility(View.GONE);
					searchText.setVisibility(View.GONE);
					Cancel_Search.setVisibility(View.GONE);
					srch_bx_sts = 0;

					ListAdapterHelperFav dbAdapter = new ListAdapterHelperFav(
							getApplicationContext(), favListDatas);
					fav_list_vw.setAdapter(dbAdapter);

					searchText.setText("");
					searchfvlIdArray.removeAllElements();
				}
			}
		});


		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The filter is rebuilt from scratch on each change. A name matches when its first
				// N characters equal the query ignoring case, N being the query length. Example:
				// query "ab" keeps "Abacus" ("Ab") and drops "A" (shorter than 2) and "Cab"
				// ("Ca").
				searchfvlIdArray.removeAllElements();

				searchtextlen = searchText.getText().length();
				sort.clear();
				if (searchtextlen > 0) {

					// Set before the adapter below so getView reads ids from searchfvlIdArray,
					// which matches the filtered positions.
					isFvSearch = 1;

					for (int i = 0; i < favListDatas.size(); i++) {

						if (searchtextlen <= favListDatas.get(i).toString()
								.length()) {
							if (searchText
									.getText()
									.toString()
									.equalsIgnoreCase(
											(String) favListDatas
													.get(i)
													.toString()
													.subSequence(0,
															searchtextlen))) {
								sort.add(favListDatas.get(i).toString());
								// The id is added in the same step as its name, so position k in
								// sort and in searchfvlIdArray refer to the same favorite.
								// fvlIdArray.get(i) needs at least as many ids as favListDatas has
								// names.
								searchfvlIdArray.add(fvlIdArray.get(i)
										.toString());
							}
						}
					}

					ListAdapterHelperFav dbAdapter = new ListAdapterHelperFav(
							getApplicationContext(), sort);
					fav_list_vw.setAdapter(dbAdapter);
				} else {
					ListAdapterHelperFav dbAdapter = new ListAdapterHelperFav(
							getApplicationContext(), favListDatas);
					fav_list_vw.setAdapter(dbAdapter);
					isFvSearch = 0;
					searchfvlIdArray.removeAllElements();
				}
			}

				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}
			});


		// Rows are laid out after this method returns, so the adapter set above reads these ids
		// when it draws.
		fvlIdArray = dbHelper.getFavNotesId();

		fav_list_vw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// The id is taken from whichever vector matches the adapter on screen, so the
				// position indexes the rows shown.
				if (isFvSearch == 1) {
					dbHelper.setCurrentFavInfos(Integer
							.parseInt(searchfvlIdArray.get(position).toString()));
				} else {
					dbHelper.setCurrentFavInfos(Integer
							.parseInt(fvlIdArray.get(position).toString()));
				}

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

				Intent dsblstintent = new Intent(FavoriteLists.this,
						DashboardLists.class);
				startActivity(dsblstintent);
				finish();
			}
		});

		// Replaces the "Requesting favorites List..." text after a sync that returns 4.
		txtsynstatus.setText("Last updated : "
				+ dbHelper.getLastSysncDateTime("fav"));

	}


	/**
	 * Disables and grays the sync button, then, if a network is connected or connecting, starts
	 * the background sync with sfrmaction as its only parameter. Without a network it reports
	 * failure at once and re-enables the button.
	 */
	public void syncFavList(final String sfrmaction) {

		favsync_btn.setImageResource(R.drawable.del_sync_ic_gray);
		favsync_btn.setSelected(false);
		favsync_btn.setClickable(false);
		Cancel_Search.setVisibility(View.GONE);

		txtsynstatus.setText("Requesting favorites List...");

        ConnectivityManager connectionMngr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionMngr.getActiveNetworkInfo();
        if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting())) {

            favRefAsyDwnl =
                    new AsyncTask<String, Integer, Integer>() {

                        // Result handed to onPostExecute: 0 for a login or server failure, 2 for a
                        // session timeout, 3 when an entry had error code 103, and 4 for an empty
                        // parse result. It starts at 1, which a non-empty result without code 103
                        // keeps.
                        int synstatus = 1;

                        @Override
                        protected Integer doInBackground(String ... params) {

                            String PostOutData;
                            String FavContent;
                            String fileurl;
                            String FavoritesXml;

                            String serverUrl = Settings.generateUrl("login");
                            int connstatus = HttpConnection.serverLogin(serverUrl,
                                    dbSqliteHelper.settings_ServerUserName.trim(),
                                    dbSqliteHelper.settings_ServerPassword.trim());

                            // Only login status 2 goes on to request the list; any other status
                            // yields 0.
                            if (connstatus == 2) {

                                PostOutData = HttpConnection.postDecodedDataToServer
                                        (Settings.generateUrl("agent"),
                                                settingpg.generateXMLToGetDashboardFavList());

                                // The two marker strings signal failure; any other reply is
                                // searched for DOWNLOADFILEPATH entries.
                                if (PostOutData.equals("SERVER_FAIL")){
                                    synstatus = 0;
                                } else if (PostOutData.equals("SESSION_OUT")) {
                                    synstatus = 2;
                                } else {
                                    // Each DOWNLOADFILEPATH entry is downloaded, base64-decoded
                                    // and parsed in turn. favnamesArray ends up holding the result
                                    // of the last file, and the two delete calls run once per
                                    // file. A file that cannot be read is skipped, so the stored
                                    // lists stay as they are.
                                    Vector<String> outFileUrlArray = Utilities.getContentBetweenHtmlTags(PostOutData, "DOWNLOADFILEPATH");

                                    Enumeration enumr = outFileUrlArray.elements();
                                    favnamesArray = null;

                                    while (enumr.hasMoreElements()) {

                                        fileurl = enumr.nextElement().toString();

                                        FavContent = HttpConnection.getDsbOutFileData(fileurl);
                                        // An empty download is skipped without parsing and without
                                        // running the deletions.
                                        if (FavContent.length() == 0)
                                            continue;

                                        FavoritesXml = Utilities.base64Decode(FavContent);

                                        favnamesArray = Utilities.ParseFavNamesxml(FavoritesXml.trim());

                                        dbSqliteHelper.deleteDashboardNamesByFavID(0);
                                        dbSqliteHelper.deleteWidgetInforByFavID(0);

                                    }

                                    // A reply without a file that could be read is a server
                                    // failure. An empty parse result is reported as 4, whichever
                                    // action started the sync.
                                    if (favnamesArray == null) {
                                        synstatus = 0;
                                    } else if (favnamesArray.size() > 0) {
                                        // Every entry is scanned and its 103 code cleared; one
                                        // match is enough to return 3.
                                        for (int i = 0; i < favnamesArray.size(); i++) {
                                            Favorite favbObj = favnamesArray.get(i);
                                            if(favbObj.FavErrorCode.equals("103")){//No records formed for favorite
                                                favbObj.FavErrorCode = "";
                                                synstatus = 3;
                                            }
                                        }
                                    } else {
                                        if(params[0].equals("autoref")){
                                            synstatus = 4;
                                        } else {
                                            synstatus = 4;
                                        }
                                    }
                                }

                            } else {
                                synstatus = 0;
                            }

                            return synstatus;
                        }


                        @Override
                        protected void onPostExecute(final Integer dwnresult) {
                            // Every case re-enables the sync button; only case 4 records the sync
                            // time and rebuilds the list.
                            switch (dwnresult) {
                                case 0:
                                    Toast.makeText(FavoriteLists.this,
                                            "Connection Failed.  Please check the server and " +
                                                    "try again", Toast.LENGTH_LONG).show();
                                    txtsynstatus.setText("Connection Failed. Please check the server");
                                    favsync_btn.setImageResource(R.drawable.del_sync_ic);
                                    favsync_btn.setClickable(true);
                                    break;
                                case 1:
                                    Toast.makeText(FavoriteLists.this, "Connection Failed.  " +
                                            "Please check the server and try again", Toast.LENGTH_LONG).show();
                                    txtsynstatus.setText("Connection Failed. Please check the server");
                                    favsync_btn.setImageResource(R.drawable.del_sync_ic);
                                    favsync_btn.setClickable(true);
                                    break;
                                case 2:
                                    Toast.makeText(FavoriteLists.this,
                                            "Session Timeout.Please try again",
                                            Toast.LENGTH_LONG).show();
                                    txtsynstatus.setText("Session Timeout.Please try again");
                                    favsync_btn.setImageResource(R.drawable.del_sync_ic);
                                    favsync_btn.setClickable(true);
                                    break;
                                case 3:
                                    Toast.makeText(FavoriteLists.this,
                                            "No Favorites available. Please contact your administrator.",
                                            Toast.LENGTH_LONG).show();
                                    txtsynstatus.setText("No Favorites available.");
                                    favsync_btn.setImageResource(R.drawable.del_sync_ic);
                                    favsync_btn.setClickable(true);
                                    break;
                                case 4:
                                    // Only result 4 prunes CHART_DATA_FILE_LOCATION, keeping
                                    // folders named after current favorite ids, and then rebuilds
                                    // the list, which also refreshes the status line.
                                    File sdcardpathforDelete = new File(SplashScreen.CHART_DATA_FILE_LOCATION);
                                    favsync_btn.setClickable(true);
                                    dbHelper.updateSyncDateTimeFavDsbList("fav");
                                    favsync_btn.setImageResource(R.drawable.del_sync_ic);
                                    PrepareFavFolder(sdcardpathforDelete);
                                    prepareFavoriteList("sync");
                                    break;
                            }
                        }
                    };
            favRefAsyDwnl.execute(sfrmaction);

        } else {
            Toast.makeText(FavoriteLists.this, "Connection Failed." +
                    "Please check your internet connection and try again",
                    Toast.LENGTH_LONG).show();
            txtsynstatus.setText("Connection Failed.Please try again");
            favsync_btn.setImageResource(R.drawable.del_sync_ic);
            favsync_btn.setClickable(true);
        }

	}


	/**
	 * Recursively deletes the files under dir, sparing each subfolder whose name equals a value
	 * from column 6 of checkFavData. Example: with ids 12 and 40, subfolders 12 and 40 stay,
	 * subfolder 7 is emptied and removed, and loose files are deleted. File.delete fails on a
	 * non-empty directory, so dir itself is removed only when nothing was kept beneath it.
	 */
	private void PrepareFavFolder(File dir) {

		// list() returns null when dir is missing or is not a directory; the isDirectory check
		// below keeps the loop from reading it then.
		final String[] children = dir.list();

		Vector notesIdve = new Vector();
		// The ids are read from the database again at every level of the recursion.
		curseForData = dbHelper.checkFavData();

		if (curseForData.moveToFirst()) {
			do {
				// Integer.valueOf throws NumberFormatException on a non-numeric column value, and
				// the comparison below uses the number's decimal form, so "007" becomes 7 and
				// matches a folder named 7.
				notesIdve.add(Integer.valueOf(curseForData.getString(6)));
			} while (curseForData.moveToNext());
		}

		if ( (curseForData != null) && (!curseForData.isClosed()) ) {
			curseForData.close();
		}

		if (notesIdve != null) {
			if (dir.isDirectory()) {
				for (int i = 0; i < children.length; i++) {
					// Get filename of file or directory
					final File temp = new File(dir, children[i]);
					if (temp.isDirectory()) {
						int status = 0;
						for (int j = 0; j < notesIdve.size(); j++) {
							if (notesIdve.get(j).toString()
									.equals(children[i].toString())) {
								status = 1;
							}
						}
						if (status == 0) {
							PrepareFavFolder(temp);
						}
					} else {
						temp.delete();
					}
				}
			}
		}

		//finally delete the folder
		dir.delete();
	}

	/**
	 * Shows a dialog titled Connection Failed with saMessage and one Ok button that dismisses it;
	 * it is not cancelable, so the back key does not close it.
	 */
	public void LoginFailAlert(String saMessage) {
		final AlertDialog.Builder loginProbBuilder = new AlertDialog.Builder(this);
		loginProbBuilder.setTitle("Connection Failed");
		loginProbBuilder.setMessage(saMessage).setCancelable(false).setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog loginfailalert = loginProbBuilder.create();
		loginfailalert.show();
	}

}
