/*
 * Public fields describing a favourite: title, notes id, server, database, error code.
 */
package com.melvadex.ipmdb;

public class Favorite {
	
	public String FavTitle;
	public String FavNotesId;
	public String FavServerName;
	public String FavDbName;
	public String FavErrorCode;
	
}
