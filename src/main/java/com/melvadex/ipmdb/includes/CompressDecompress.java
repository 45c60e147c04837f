/*
 * Extracts a zip file entry by entry into a destination folder. Each file entry is copied through
 * one shared 4 KB buffer, and folders are created as entries need them. Entries whose resolved
 * path falls outside the folder are skipped. Any IOException ends the whole run with false, and
 * files written before the failure stay on disk.
 */
package com.melvadex.ipmdb.includes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the chart data zips that the server sends into the app's data folder.
 */
public class CompressDecompress {

	/**
	 * Unpacks every entry of the zip under destFolder, keeping the entry's folders. Returns false
	 * when the zip cannot be read or written out.
	 */
	public static boolean decompressFile(String zipPath, String destFolder)
	{
		byte[] buffer = new byte[4096];
		try
		{
			// The trailing separator makes the prefix test match only paths inside the folder.
			// With destFolder /data/app, an entry that resolves to /data/appx/a.xml fails it, and
			// so does ../b.xml.
			String base = new File(destFolder).getCanonicalPath() + File.separator;
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
			try
			{
				ZipEntry entry;
				while ((entry = zin.getNextEntry()) != null)
				{
					// The entry name is resolved against destFolder exactly as given, so the
					// canonical path below may climb out through ".." parts.
					File target = new File(destFolder, entry.getName());
					// An entry whose name leads outside destFolder is skipped.
					if (!target.getCanonicalPath().startsWith(base))
						continue;
					if (entry.isDirectory())
					{
						target.mkdirs();
						continue;
					}
					// A zip may hold file entries with no matching directory entry, so the parent
					// folders are made here as well.
					target.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target);
					try
					{
						int count;
						// read returns -1 at the end of the current entry, not of the whole zip,
						// so the outer loop then moves on to the next entry.
						while ((count = zin.read(buffer)) != -1)
							out.write(buffer, 0, count);
					}
					finally
					{
						out.close();
					}
				}
			}
			finally
			{
				zin.close();
			}
			// Reached only when every entry was read and written without an IOException.
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
