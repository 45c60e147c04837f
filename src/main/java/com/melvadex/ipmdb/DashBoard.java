package com.melvadex.ipmdb;

/**
 * Plain holder for one dashboard's fields; each starts out null.
 */
public class DashBoard {
	
	public String DsbName;     // dashboard name
	public String DsbGuid;     // dashboard guid
	public String DsbLayoutId; // dashboard layout id
	public String DsbDataUrl;  // dashboard data url
	public String DsbErrorCode;// dashboard error code
   
    // default constructor
    public DashBoard(){
         
    }
    	
}
