/*
 * Runs the app's HTTP traffic through one static HttpClient: a form login, raw POSTs, a GET that
 * returns the body as text, and a GET that streams to a file. serverLogin replaces that client, so
 * later calls share the new one and any cookies it holds. postDecodedDataToServer and
 * httpFileDownloads set timeouts from dbSqliteHelper.getSessionTimeutDbVal() on the shared params
 * before each request, so those timeouts also apply to later getDsbOutFileData calls. Outcomes are
 * mostly reported as status codes or marker strings instead of exceptions.
 */
package com.melvadex.ipmdb.includes;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnection
{
	/**
	 * Shared by every method; serverLogin swaps in a new instance.
	 */
	static HttpClient client = new DefaultHttpClient();
	 String responseString;
	 String DOWNLOAD_ERROR="Error from download";
	 String DECOMPRESS_ERROR="Error from decompress";
	 /**
	  * Both paths are fixed when an instance is built, from the value of
	  * dbSqliteHelper.CUR_FAV_NOTES_ID at that moment.
	  */
	 public String tempZipLocation=Environment.getExternalStorageDirectory()+"/ipdbm/zip/"+dbSqliteHelper.CUR_FAV_NOTES_ID+"/";
	 public String tempUnZipLocation=Environment.getExternalStorageDirectory()+"/ipdbm/data/"+dbSqliteHelper.CUR_FAV_NOTES_ID+"/";

	 /**
	  * Returns 0 on a non-200 status or an I/O failure, 2 when the last <h2> text equals
	  * IPMDBConfig ignoring case, and 1 otherwise; for example, a page whose only heading is
	  * "<h2>Sign In</h2>" gives 1.
	  */
	 public static int serverLogin(String serverUrl,String Username,String Password)
		{
			StringBuilder builder = new StringBuilder();
			String LoginOutupt;
			String betweenStirng = "";
			HttpPost post = new HttpPost(serverUrl);
			HttpParams params = new BasicHttpParams();
			try
			{  
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);  
				nameValuePairs.add(new BasicNameValuePair("username", Username));
				nameValuePairs.add(new BasicNameValuePair("password", Password));
				nameValuePairs.add(new BasicNameValuePair("redirectTo", "IPDashboard/IPMobile.nsf/IPMDBConfig?OpenView"));
				
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					 // The new client starts with empty params, so earlier timeouts are dropped
					 // until the next post or download sets them again.
					 client = new DefaultHttpClient(params);
					HttpResponse response = client.execute(post);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					if (statusCode == 200) 
					{
						BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
						String line = "";
						while ((line = rd.readLine()) != null) 
						{
							builder.append(line);
						}
						// Consuming the entity releases the connection held by the shared client.
						response.getEntity().consumeContent();
					 } else 
					 {
						 return 0;
					 }
			}
			catch (HttpHostConnectException connectExceptn) {
				return 0;
			}
			catch (IOException e) 
			{				
				return 0;
			}
			
			LoginOutupt=builder.toString();
			// The page title after login is taken from the last <h2> element
			final Pattern FORM_PATTERN = Pattern
			        .compile("\\<h2>(.*?)\\</h2>");
			Matcher m = FORM_PATTERN.matcher(LoginOutupt);
			while (m.find()) {
				betweenStirng = m.group(1);
			}
			// An empty or one-character title, including a page with no <h2> at all, returns 1
			// like any other title.
			if(betweenStirng.length()>1)
			{
				if(betweenStirng.toString().equalsIgnoreCase("IPMDBConfig"))
				{
					return 2;
				}
				else
				{
					return 1;
				}
			}
			else
			{
				return 1;
			}
		}
	 
	/**
	 * Sends PostData as the raw request body and returns the whole response body; timeouts give
	 * "SESSION_OUT", and other failures or a non-200 status give "SERVER_FAIL".
	 */
	public static String postDecodedDataToServer(String agent_url,String PostData)
	{ 
		String PostOutuptData;
		
			HttpPost httppost = new HttpPost(agent_url);
			try 
			{
				StringEntity requestentity = new StringEntity(PostData);
				httppost.setEntity(requestentity);
				HttpParams params = client.getParams();
				HttpConnectionParams.setConnectionTimeout(params, dbSqliteHelper.getSessionTimeutDbVal());
				HttpConnectionParams.setSoTimeout(params, dbSqliteHelper.getSessionTimeutDbVal());
				ConnManagerParams.setTimeout(params, dbSqliteHelper.getSessionTimeutDbVal());
				HttpResponse postresponse = client.execute(httppost);
				StatusLine postStatusLine = postresponse.getStatusLine();
				if (postStatusLine.getStatusCode() == 200)
				{
					// The \A delimiter matches only at the start of input, so next() returns the
					// entire stream as one token.
					PostOutuptData = new Scanner(postresponse.getEntity().getContent(),"UTF-8").useDelimiter("\\A").next();
					postresponse.getEntity().consumeContent();
				} else {
					PostOutuptData = "SERVER_FAIL";
				}
		} catch (SocketTimeoutException e) {
			// Both timeout types extend IOException, so their catches must come before the
			// IOException one.
			PostOutuptData = "SESSION_OUT" ;
		} catch (ConnectTimeoutException e) {
			PostOutuptData = "SESSION_OUT" ;
		} catch (SecurityException e) {
			PostOutuptData = "SERVER_FAIL";
		}catch (IOException e) {
			PostOutuptData = "SERVER_FAIL";
		}catch (NullPointerException e) {
			PostOutuptData = "SERVER_FAIL";
		}catch (NoSuchElementException e) {
			// an empty body has no token
			PostOutuptData = "";
		}
		return PostOutuptData;
	}

	/**
	 * Sets no timeouts itself and relies on whatever the shared params hold.
	 */
	public static String getDsbOutFileData(String fileurl) 
	{
		String DsbContent = "";
		int clength = 0;
		HttpGet httpget = new HttpGet(fileurl);
		HttpResponse response = null;
		try 
		{
			response = client.execute(httpget);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			return DsbContent;
		} catch (IOException e1) {
			e1.printStackTrace();
			return DsbContent;
		}

		// Returns "" when the request fails or the response has no entity.
		HttpEntity entity = response.getEntity();
		if (entity != null)
		{
			StringBuffer dsbData = new StringBuffer();
			InputStream istream = null;
			try 
			{
				istream = entity.getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return DsbContent;
			} catch (IOException e) {
				e.printStackTrace();
				return DsbContent;
			}
			byte[] contentData = new byte[1024];
			try {
				// Each byte becomes one char with no charset decoding; a read error keeps the text
				// read so far.
				while ((clength = istream.read(contentData)) != -1) 
				{
					for (int i = 0; i < clength; i++) {
						dsbData.append((char) contentData[i]);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			DsbContent = dsbData.toString();
		}
		try 
		{
			if (entity != null)
				entity.consumeContent();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return DsbContent;
	}
	
	
	/**
	 * Returns 2 when the file is written, 1 on a timeout or SecurityException, 3 on an I/O error
	 * while opening or writing the file, and 0 for a failed request, no entity, a name that
	 * escapes toLocation, or a NullPointerException.
	 */
	public static int httpFileDownloads(String fileurl,String toLocation,String fileName,String FileExtension) {
		// When storage is not writable, createDir may make a different, relative folder, yet the
		// file is still written under toLocation.
		FolderManagement.createDir(toLocation);
		String fileLocation;
		try {
			HttpGet httpget = new HttpGet(fileurl);
			HttpResponse response;
			try {
				HttpParams params = client.getParams();
				HttpConnectionParams.setConnectionTimeout(params, dbSqliteHelper.getSessionTimeutDbVal());
				HttpConnectionParams.setSoTimeout(params, dbSqliteHelper.getSessionTimeutDbVal());
				ConnManagerParams.setTimeout(params, dbSqliteHelper.getSessionTimeutDbVal());
				response = client.execute(httpget);
				
			} catch (SocketTimeoutException e1) {
				return 1;
			} catch (ConnectTimeoutException e1) {
				return 1;
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				return 0;
			} catch (IOException e1) {
				e1.printStackTrace();
				return 0;
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) 
			{
				if(fileName.equals(""))
				{
					int i=fileurl.lastIndexOf('/');
					if(i<0)
						fileName=fileurl;
					else
						fileName=fileurl.substring(i+1);
				}
				fileLocation = toLocation+"/"+fileName+"."+FileExtension;
				// Rejects names such as "../x" whose canonical path lands outside toLocation; the
				// entity is consumed so the connection is released.
				if (!isInsideFolder(new File(toLocation+"/"), new File(fileLocation)))
				{
					response.getEntity().consumeContent();
					return 0;
				}
				OutputStream output = new FileOutputStream(fileLocation);
				InputStream input = response.getEntity().getContent();
				byte[] data = new byte[4096];
					int count;
					try {
						while ((count = input.read(data)) != -1)
						output.write(data, 0, count);
					} catch (IOException e) {
						output.close();
						return 3;
					}
				// Consumes the rest of the entity before the streams are closed.
				response.getEntity().consumeContent();
				output.flush();
				output.close();
				input.close();
				return 2;
			}
		 }
		 catch (SocketTimeoutException e) {
			return 1;
		 } catch (ConnectTimeoutException e) {
				return 1;
		 } catch (SecurityException e) {
			 e.printStackTrace();
			 return 1;

	      } catch (IOException e) {
	    	  e.printStackTrace();
	    	  return 3;
	      }catch (NullPointerException e) {
	    	  // Falls through to the final return 0.
	    	  e.printStackTrace();
	      }
		return 0;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links; the trailing separator keeps a sibling such
	 * as /data/zip2/a from matching the base /data/zip.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

}
