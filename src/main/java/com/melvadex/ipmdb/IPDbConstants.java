/*
 * Static flags shared across screens; FavoriteLists clears DSB_APP_START_STATUS.
 */
package com.melvadex.ipmdb;

public class IPDbConstants {

	public static int DSB_SYNC_STATUS = 0;

	public static int DSB_APP_START_STATUS = 0;

}
