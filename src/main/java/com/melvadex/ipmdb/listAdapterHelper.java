/*
 * Binds each row of a dashboard list and lets the user refresh one dashboard's chart data from the
 * server in the background. getView fills a recycled row through a ViewHolder, shows either the
 * stored last refresh time or a progress state from the row's flag in Tmp_rf_Array, and attaches a
 * click handler to the refresh image. That handler runs an AsyncTask that logs in, posts an XML
 * request, fetches each returned file, decodes and parses it and hands the entries to
 * downloadMakeDsbSingleChartData, which fetches and unpacks a zip on external storage. The shared
 * DashboardLists.refreshFlag lets only one refresh run at a time, and the DashboardLists search
 * controls stay disabled and hidden while it runs. The task returns 0 for failure, 1 for session
 * out, 2 for success or 3 for storage trouble, and onPostExecute turns that into a toast or a new
 * refresh time.
 */
package com.melvadex.ipmdb;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvadex.ipmdb.includes.CompressDecompress;
import com.melvadex.ipmdb.includes.FolderManagement;
import com.melvadex.ipmdb.includes.HttpConnection;
import com.melvadex.ipmdb.includes.Utilities;
import com.melvadex.ipmdb.includes.dbSqliteHelper;
import com.melvadex.ipmdb.includes.farsi;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Row position indexes favlists, Tmp_rf_Array and either DSBIdArray or
 * DashboardLists.searchdsbIdArray (chosen by DashboardLists.isDsbSearch), so these must stay in
 * the same order.
 */
public class listAdapterHelper extends ArrayAdapter<String> {
	private List<String> favlists=new ArrayList<String>();
	static Vector<?> favListId;
	Context fvlContex;
	int id;
	/**
	 * Id of the dashboard being refreshed. doInBackground writes it and onPostExecute reads it to
	 * store and show the refresh time, which works because refreshFlag lets only one task run at a
	 * time.
	 */
	int dsbid_temp;
	static HttpConnection httpcon=new HttpConnection();
	/**
	 * Guid and name found in doInBackground; when the lookup finds no row they keep the values
	 * left by the previous refresh.
	 */
	String dsbguid="";
	String dsbrealName="";
	String dsbguid_tmp="";
	String dsbrealName_tmp="";
	
	/**
	 * Per-position refresh state: "0" means idle and "1" means a download for that row is in
	 * flight.
	 */
	Vector<String> Tmp_rf_Array;
	/**
	 * Dashboard guids by position, used when no search is active.
	 */
	Vector DSBIdArray;
		public listAdapterHelper(Context context,List<String> favnames) {
			super(context, R.layout.favoritelists,favnames);
			this.fvlContex=context;
			this.favlists=favnames;
			
			Tmp_rf_Array=new Vector<String>();
			DSBIdArray=new Vector();
			
			DSBIdArray=dbSqliteHelper.getAllDsbGUID();
			
			notifyDataSetChanged();
			// Every row starts at "0", so its first bind shows the refresh button rather than the
			// progress bar.
			for (int i = 0; i <= favlists.size(); i++) {
		        	Tmp_rf_Array.add("0");
		        	
		    } 
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		 View rowView = convertView;

         ViewHolder holder = null;

         // A new row is inflated and its child views looked up once; a recycled row gets them back
         // from its tag.
         if (rowView == null) {
             LayoutInflater inflater = (LayoutInflater) fvlContex.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             rowView = inflater.inflate(R.layout.dsblistrow, parent,false);

             TextView listTextView = (TextView) rowView.findViewById(R.id.fav_list_row);
             TextView refreshTxtVal = (TextView) rowView.findViewById(R.id.syncText);
			 ImageView notesImageView = (ImageView) rowView.findViewById(R.id.notesImage);
             ImageView refresh_btn = (ImageView) rowView.findViewById(R.id.image_sync);
             ProgressBar dwProgressBar=(ProgressBar) rowView.findViewById(R.id.dwnprogressimg);
             
             holder = new ViewHolder();
             holder.listTextView = listTextView;
             holder.refreshTxtVal = refreshTxtVal;
			 holder.notesImageView = notesImageView;
             holder.refresh_btn = refresh_btn;
             holder.dwProgressBar= dwProgressBar;
           
             rowView.setTag(holder);
         } else {
             holder = (ViewHolder) rowView.getTag();
         }
        // Refresh widgets are set only off the favourites page (isfavpage 0) and when at least one
        // guid exists; otherwise the view keeps whatever state it was inflated or recycled with.
        if(dbSqliteHelper.isfavpage==0 && DSBIdArray.size()>0){
        	holder.refreshTxtVal.setVisibility(View.VISIBLE);
        	if(Tmp_rf_Array.get(position).equals("0")){
        		holder.refresh_btn.setVisibility(View.VISIBLE);
        		holder.dwProgressBar.setVisibility(View.GONE);
   			 	holder.notesImageView.setImageResource(R.drawable.dbimage);

				String dsbGUId="";
        		// The guid comes from the search results while a search is active, else from the
        		// full guid list, at the same position.
        		if (DashboardLists.isDsbSearch == 1) {
            		dsbGUId = DashboardLists.searchdsbIdArray.get(position).toString();
	        	} else {
	            	dsbGUId = DSBIdArray.get(position).toString();
	            }
        		// Falls back to id 1 when no row matches the guid, so the time shown is then that
        		// of dashboard 1.
        		int dsbId=1;
				Cursor dsbwinfo = dbSqliteHelper.getDbsNamesDataByGUID(dsbGUId);
    	        if (dsbwinfo.getCount() > 0 && dsbwinfo.moveToFirst()) {
        			dsbId=dsbwinfo.getInt(dsbwinfo.getColumnIndex("_id"));
				}
    			dsbwinfo.close();
        		// setting the refresh date time of the dashboard widget
        		String getLastRefDateTime = dbSqliteHelper.getRefDateTimeFrDsbData(dsbId);
        		holder.refreshTxtVal.setText(getLastRefDateTime);
        	}
        	else{
        		// Flag "1" means this row's download is in flight, so a view bound here shows the
        		// progress state instead of a time.
        		holder.refresh_btn.setVisibility(View.GONE);
        		holder.dwProgressBar.setVisibility(View.VISIBLE);
        		holder.refreshTxtVal.setText("Requesting Dashboard Data...");
        	}
        	
        }
        // Final copy so the listener and the AsyncTask below can reach this row's views.
        final ViewHolder holder1 = holder;
        
        // The listener is replaced on each bind so the captured position and holder match the row
        // as it is now bound.
        holder.refresh_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View image) {
				// A click does nothing while the data model is empty.
				if(dbSqliteHelper.dataModel.getCount()>0)
				{
					if(DashboardLists.networkInfo != null && DashboardLists.networkInfo.isConnectedOrConnecting())
					{
						InputMethodManager keyboardHide=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						keyboardHide.hideSoftInputFromWindow(DashboardLists.searchText.getWindowToken(),0);	
					
						if(image.isClickable()){
							
							// Search is locked and hidden for the length of the refresh;
							// onPostExecute turns it back on.
							DashboardLists.search_img.setImageResource(R.drawable.search_header_gray);
							DashboardLists.search_img.setClickable(false);
							
							DashboardLists.CancelSearch.setVisibility(View.GONE);
							DashboardLists.searchText.setVisibility(View.GONE);
							
							// refreshFlag works as a lock across all rows: taking it here and
							// clearing it in onPostExecute keeps a second refresh from starting.
							if(DashboardLists.refreshFlag){
							// The row is marked before the task runs, so any re-bind of this
							// position shows progress.
							Tmp_rf_Array.setElementAt("1", position);
							DashboardLists.refreshFlag=false;
							
							DashboardLists.dsbDataDwnTask=new AsyncTask<String, Void, Integer>()
							{
								protected void onPreExecute() 
								{
									holder1.refresh_btn.setVisibility(View.GONE);
				        		holder1.dwProgressBar.setVisibility(View.VISIBLE);
				        		holder1.refreshTxtVal.setText("Requesting Dashboard Data...");
								}
								@Override
								protected Integer doInBackground(String... params )
								{
									
									String dsbGUId="";
									int tmpdwnsts=0;
									
									// params[0] is the guid passed to execute below.
									dsbGUId=params[0].toString();
									
									int dsbid=1;
									Cursor dsbwinfo = dbSqliteHelper.getDbsNamesDataByGUID(dsbGUId);
	    	        				if (dsbwinfo.getCount() > 0 && dsbwinfo.moveToFirst()) {
	        						dsbid=dsbwinfo.getInt(dsbwinfo.getColumnIndex("_id"));
	        						dsbguid = dsbwinfo.getString(dsbwinfo.getColumnIndex("db_guid"));
									dsbrealName = dsbwinfo.getString(dsbwinfo.getColumnIndex("db_name"));
									}
				        			dsbwinfo.close();
				        			
				        			// Copies to fields because onPostExecute runs later and reads
				        			// dsbid_temp.
				        			dsbid_temp=dsbid;
				        			dsbguid_tmp=dsbguid;
				        			dsbrealName_tmp=dsbrealName;

									String loginurl = Settings.generateUrl("login");
									int servloginstist = HttpConnection.serverLogin(loginurl, dbSqliteHelper.settings_ServerUserName.trim(), dbSqliteHelper.settings_ServerPassword.trim());

				        			// Only login status 2 goes on to request data; any other
				        			// status gives 0.
				        			if(servloginstist==2)	
				        			{
										String url = Settings.generateUrl("agent");
										// The request names the current database and this
										// dashboard's guid and name.
										String xmlReq = DashboardWidget.generateXMLToGetDashboardwData(dbSqliteHelper.CUR_FAV_DB_NAME,dsbguid_tmp,dsbrealName_tmp);
										
										String wPostOutData = HttpConnection.postDecodedDataToServer(url, xmlReq);
										
										if(wPostOutData.equals("SERVER_FAIL")){
											tmpdwnsts=0;
									    }
										else if(wPostOutData.equals("SESSION_OUT")){
											tmpdwnsts=1;
									    }
										else{
										
											// The reply lists one or more DOWNLOADFILEPATH tags;
											// with none the status stays 0.
											Vector<String> woutFileUrlArray=Utilities.getContentBetweenHtmlTags(wPostOutData, "DOWNLOADFILEPATH");
											Enumeration<String> wenumr = woutFileUrlArray.elements();
									        
									        while (wenumr.hasMoreElements()) {
												String fileurl = wenumr.nextElement().toString();
												String wDsbContent = HttpConnection.getDsbOutFileData(fileurl);
												String wDashboardXml = Utilities.base64Decode(wDsbContent);
												
												Vector<DashBoard> wDsbnamesArray = Utilities.ParseXmlGetDsbDataPath(wDashboardXml.trim());
												// Each pass overwrites tmpdwnsts, so the last file
												// decides: files returning 2 then 3 end with 3.
												int chartStatus = downloadMakeDsbSingleChartData(wDsbnamesArray);
												if(chartStatus==1)
				        						{
				        							tmpdwnsts=1;
				        						}
				        						else if(chartStatus==2)
				        						{
				        							tmpdwnsts=2;
				        						}
				        						else if(chartStatus==3)
				        						{
				        							tmpdwnsts=3;
				        						}
				        						else{
				        							tmpdwnsts=0;
				        						}
											}
						      			}
									}
									else{
										tmpdwnsts=0;
									}
									
									return tmpdwnsts;
								}
								@Override
				        		protected void onPostExecute(Integer dwnresult)
								{
									// Every branch sets refreshFlag and the row flag back, so the
									// row offers its refresh button again. Only success (2) stores
									// a new refresh time.
									if(dwnresult==1)
				        			{
				        					Toast.makeText(getContext(),"Your Session has timed out. Please try again later",Toast.LENGTH_LONG).show();
				        					DashboardLists.refreshFlag=true;
				        			}
				        			else if(dwnresult==2)
				        			{
				        					DashboardLists.refreshFlag=true;
				        						
										dbSqliteHelper.updateRefDateTimeFrDsbData(dsbid_temp);
				        			}
				        			else if(dwnresult==3)
				        			{
				        					Toast.makeText(getContext(),"Storage Problem! we need more space to download the chart",Toast.LENGTH_LONG).show();
				        					DashboardLists.refreshFlag=true;
				        			}
				        			else{
				        					Toast.makeText(getContext(),"Connection Failed.  Please check the server and try again",Toast.LENGTH_LONG).show();
				        					DashboardLists.refreshFlag=true;
				        			}
				        			Tmp_rf_Array.setElementAt("0", position);
				        			
				        			holder1.dwProgressBar.setVisibility(View.GONE);
				        			holder1.refresh_btn.setVisibility(View.VISIBLE);
				        			
				        			holder1.refresh_btn.setVisibility(View.VISIBLE);
				        		  // setting the refresh date time of the dashboard widget
									String getLastRefDateTime = dbSqliteHelper.getRefDateTimeFrDsbData(dsbid_temp);
				        			holder1.refreshTxtVal.setText(getLastRefDateTime);
				        			
				        			DashboardLists.search_img.setImageResource(R.drawable.search_header);
									DashboardLists.search_img.setClickable(true);
									DashboardLists.searchText.setVisibility(View.VISIBLE);
									DashboardLists.CancelSearch.setVisibility(View.VISIBLE);
									// holder1 may stand for another position by now, so every row
									// is bound again from its own flag and time.
									notifyDataSetChanged();
				        			
								}
							};
							// The guid is chosen exactly as in getView so the task refreshes the
							// row that was tapped.
							String dsbrGUId="";
							 if(DashboardLists.isDsbSearch==1){
					        		dsbrGUId=DashboardLists.searchdsbIdArray.get(position).toString();
					        	}
					        	else{
					        		dsbrGUId=DSBIdArray.get(position).toString();
					        	}
							 try {
							 	DashboardLists.dsbDataDwnTask.execute(dsbrGUId);
							 } catch (Exception e) {
							 }
							
							}
							else{
								// Another refresh holds refreshFlag, so this tap is only answered
								// with a toast.
								Toast.makeText(getContext(),"Please wait while your request is being processed",Toast.LENGTH_SHORT).show();
							}
							
						}
						
					}
					else
					{
						// Shown when DashboardLists has no network info or it is not connected or
						// connecting.
						Toast.makeText(getContext(),"Connection Failed.Please check your internet connection and try again",Toast.LENGTH_SHORT).show();
					}
				
				}
			}
		});
        
       // The Farsi typeface is applied on every bind, so recycled rows get it too.
       Typeface farsiFont=farsi.GetFarsiFont(getContext());
         holder.listTextView.setTypeface(farsiFont);
       holder.listTextView.setText(dbSqliteHelper.CUR_FAV_DB_TITLE);
       
       holder.listTextView.setText(favlists.get(position));
       
       return rowView;	 
		}
		
		public class ViewHolder {
        public TextView listTextView;
        public TextView refreshTxtVal;
		public ImageView notesImageView;
        public ImageView refresh_btn;
        public ProgressBar dwProgressBar;
		}
		/**
		 * Returns 2 only when download and unpack both succeed, passes download status 1 or 3
		 * through, and returns 0 for an empty list, a failed unpack or any other download status.
		 */
		public static int downloadMakeDsbSingleChartData(Vector<DashBoard> dsbnamesArray) {
			String dsb_guid="";
			String dsb_url="";
			int result=0;
			// only the first chart entry of the list is downloaded
			if (dsbnamesArray.size() > 0) {
				DashBoard dsbObj = dsbnamesArray.get(0);
				// The file and folder name is the guid without its first and last character, so a
				// 10-character guid gives its middle 8; a guid shorter than two characters makes
				// substring throw.
				dsb_guid = dsbObj.DsbGuid;
				dsb_url = dsbObj.DsbDataUrl;

				// The zip goes under ipdbm/zip/<CUR_FAV_NOTES_ID>/ on external storage and unpacks
				// into the matching ipdbm/data folder.
				int downloadstatus=HttpConnection.httpFileDownloads(dsb_url, Environment
						.getExternalStorageDirectory() + "/ipdbm/zip/"+dbSqliteHelper.CUR_FAV_NOTES_ID+"/", dsb_guid.substring(1, dsb_guid.length()-1),
						"zip");
				// The old data folder is replaced only once the new zip is here, so a failed
				// refresh keeps it. The zip is deleted and the result is 2 only after a
				// successful unpack.
				if(downloadstatus==2){
					FolderManagement.deleteDirectory(new File(Environment.getExternalStorageDirectory()+"/ipdbm/data/"+ dbSqliteHelper.CUR_FAV_NOTES_ID +"/" + dsb_guid.substring(1, dsb_guid.length()-1)));
					// unzip the zip file
					boolean isDecompressSuccess=CompressDecompress.decompressFile(Environment
							.getExternalStorageDirectory()
							+ "/ipdbm/zip/"+dbSqliteHelper.CUR_FAV_NOTES_ID+"/"
							+ dsb_guid.substring(1, dsb_guid.length() - 1) + ".zip",
							Environment.getExternalStorageDirectory()
									+ "/ipdbm/data/"+dbSqliteHelper.CUR_FAV_NOTES_ID+"/");
					// A failed unpack leaves the zip on storage and the result at 0, after the old
					// data folder was already removed.
					if (isDecompressSuccess) {
						File zp = new File(Environment.getExternalStorageDirectory()
								+ "/ipdbm/zip/"+dbSqliteHelper.CUR_FAV_NOTES_ID+"/"
								+ dsb_guid.substring(1, dsb_guid.length() - 1) + ".zip");
						zp.delete();
						result=2;
					}
				}
				else if(downloadstatus==1){
					result=1;	
				}
				else if(downloadstatus==3){
					result=3;	
				}
		   }

			return result;
		}
	}
