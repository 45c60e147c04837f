/*
 * Checks the free-space figure when it goes past the int range. It also checks what HttpConnection
 * returns for a server that never answers, for one that has closed, and for a completed sign-in,
 * command and download.
 */
package com.melvadex.ipmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Environment;

import com.melvadex.ipmdb.includes.FolderManagement;
import com.melvadex.ipmdb.includes.HttpConnection;
import com.melvadex.ipmdb.includes.Utilities;
import com.melvadex.ipmdb.includes.dbSqliteHelper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The includes package: what the server connection and the storage report when things go wrong. */
public class IncludesTest extends AppTestBase {

	@Test
	public void freeSpaceOverTwoGigabytesIsCountedWhole() {
		// ShadowStatFs.BLOCK_SIZE is 4096, so 1000000 blocks make 4,096,000,000 bytes, which is
		// past the int limit of 2,147,483,647. The expected value is a long product, so an int
		// overflow in the code under test fails the check. Free and available counts are equal
		// here, so either may be read.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1000000, 1000000);
		assertEquals(1000000L * ShadowStatFs.BLOCK_SIZE, FolderManagement.getInternalStorageInfo());
	}

	@Test
	public void failedRequestsEndInTheirResults() throws Exception {
		ContentValues settings = new ContentValues();
		settings.put("server_sessiontime", 300);
		new dbSqliteHelper(RuntimeEnvironment.getApplication()).settingsSave(settings);
		File folder = new File(SplashScreen.APP_CORE_PATH + "ipdbmchart/");
		// With backlog 1 and no accept() call, the connection is still made, but nothing reads or
		// answers, so the download can only end by timing out.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + silent.getLocalPort() + "/file";
			// a server that takes the connection and never answers times out
			assertEquals(1, HttpConnection.httpFileDownloads(url, folder.getPath(), "chart", "pdf"));
			// Closed inside the block so the next request meets a refused port; the automatic
			// close at the end of the block adds nothing.
			silent.close();
			// a server that is gone gives no content
			assertEquals("", HttpConnection.getDsbOutFileData(url));
		}
		// a file given an empty name takes the last part of its URL
		String address = "http://127.0.0.1:" + server.port();
		assertEquals(2, HttpConnection.serverLogin(address + "/names.nsf?Login", "demo", "demo123"));
		String reply = HttpConnection.postDecodedDataToServer(address + "/IPDashboard/IPMobile.nsf/IPDCommand?openagent",
				Utilities.base64Encode("<IPCommands><IPCommand Command=\"GetFavoriteDbs\"><Params/></IPCommand></IPCommands>"));
		String url = Utilities.getContentBetweenHtmlTags(reply, "DOWNLOADFILEPATH").get(0);
		assertEquals(2, HttpConnection.httpFileDownloads(url, folder.getPath(), "chart".substring(5), "txt"));
		// The file takes the last path segment as its name, so a URL ending in /out/abc gives
		// abc.txt in the chart folder.
		assertTrue(new File(folder, url.substring(url.lastIndexOf('/') + 1) + ".txt").isFile());
	}
}
