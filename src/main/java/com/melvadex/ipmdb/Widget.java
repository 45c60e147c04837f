/*
 * Holds a dashboard widget's position and GUID as plain strings.
 */
package com.melvadex.ipmdb;

public class Widget 
{
	public String DsbWidgetPos;
	public String DsbWidgetGuid;

}
