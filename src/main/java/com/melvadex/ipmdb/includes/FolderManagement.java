/*
 * Static helpers for folders on device storage: creating them, testing them, deleting them
 * recursively, reading a folder's modification time and measuring free internal space. createDir
 * calls checkexternalStoragePermissions, which stores its result in the shared sdCardStatus field,
 * before it makes any directory. Both delete methods remove the children before their parent.
 */
package com.melvadex.ipmdb.includes;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Date;

public class FolderManagement {
	/**
	 * Returns "OK" when external storage is writable and tries to build the full path; otherwise
	 * it keeps only the segment after the last '/', so "/a/ipdbm/zip" becomes a relative "zip",
	 * and returns "SD_ERR". The status does not reflect whether mkdirs succeeds.
	 */
	public static String createDir(String prmFileTo)
	{
		String FolderCreateStatus="OK";
		String FolderP="";
		if(checkexternalStoragePermissions()=="canwrite")
			FolderP=prmFileTo;
		else
		{
			int fi=prmFileTo.lastIndexOf('/');
			if(fi<0)
				FolderP=prmFileTo;
			else
				FolderP=prmFileTo.substring(fi+1);
			FolderCreateStatus="SD_ERR";
		}
		File Folder=new File(FolderP);
		 if (!Folder.isDirectory())
			 Folder.mkdirs();
		 return FolderCreateStatus;
	}
	/**
	 * Holds the last result of checkexternalStoragePermissions; it is empty until the first call
	 * and overwritten on each one.
	 */
	public static String sdCardStatus = "";
	/**
	 * Maps the storage state to "canwrite" when mounted, "readonly" when mounted read-only, and
	 * "nosdcard" for any other state.
	 */
	public static String checkexternalStoragePermissions()
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		    if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		    	sdCardStatus="readonly";
		    else
		    	sdCardStatus="canwrite";
		else
			sdCardStatus="nosdcard";
	    return sdCardStatus;
	}
	
	public static boolean IsdirCheck(String FolderLocation)
	{
		File check=new File(FolderLocation);
		// True only when the path exists and is a directory; a plain file gives false.
		if(check.exists() && check.isDirectory())
			return true;
		else
			return false;
	}
	public static void DeleteFullFolder(File prmDirLocation)
	{
		// Children go first because File.delete removes a directory only once it is empty; the
		// result of each delete is ignored.
		if (prmDirLocation.isDirectory())
		{
	        for (File child : prmDirLocation.listFiles())
	        {
	        	DeleteFullFolder(child);
	        }
	    }
		prmDirLocation.delete();
	}
	
	public static boolean deleteDirectory(File dirPath)
	{
		if(dirPath.exists())
		{
			File[] files = dirPath.listFiles();
			if(files == null)
			{
				// A null listing, as for a plain file or an I/O error, counts as success without
				// deleting dirPath itself.
				return true;
			}
			for(int i=0; i<files.length; i++)
			{
				if(files[i].isDirectory())
				{
					deleteDirectory(files[i]);
				}
				else
				{
					files[i].delete();
				}
			}
		}
		// Only the top-level delete decides the result, and a missing path yields false.
		return(dirPath.delete());
	}
	
	public static String getFolderModifiedDate(String folderPath)
	{
		File folder = new File(folderPath);
		String getDateTime=null;
		// Returns null when the path is not a directory; otherwise it returns the Date.toString
		// form of the timestamp.
		if(folder.isDirectory())
		{
			Date lastModified = new Date(folder.lastModified());//modified      
			getDateTime=lastModified.toString(); 
		}
		return getDateTime;
	}
	
	public static long getInternalStorageInfo()
	{
		File datapath = Environment.getDataDirectory();
		StatFs dstatfs = new StatFs(datapath.getPath());
		int Freeblocksize  = dstatfs.getBlockSize();
		int DbAvailableblock  = dstatfs.getAvailableBlocks();
		// Available blocks times block size gives free bytes, e.g. 1000 blocks of 4096 bytes give
		// 4,096,000; multiplied as long, so more than 2 GB does not overflow.
		long getInfo =  (long) DbAvailableblock * Freeblocksize;
		return getInfo;
	}

}
