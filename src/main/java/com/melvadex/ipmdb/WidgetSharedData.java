/*
 * Carries a chart type and chart XML file name for four layout positions, 0 to 3, and passes them
 * between components as a Parcelable of eight strings. The four drill-down stacks are static and
 * shared by every instance. The no-argument constructor replaces all four with empty stacks each
 * time it runs, while the Parcel constructor leaves them untouched. Positions outside 0 to 3 read
 * as the string "null", and writes to them are ignored.
 */
package com.melvadex.ipmdb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Stack;

public class WidgetSharedData implements Parcelable
{
	public static Stack<String> drilldwnstack;
	public static Stack<String> drilldwnstack1;
	public static Stack<String> drilldwnstack2;
	public static Stack<String> drilldwnstack3;
	public String wsdCtype;
	public String wsdCxml;
	public String wsdCtype1;
	public String wsdCxml1;
	public String wsdCtype2;
	public String wsdCxml2;
	public String wsdCtype3;
	public String wsdCxml3;

	public WidgetSharedData()
	{
		drilldwnstack = new Stack<String>();
		drilldwnstack1 = new Stack<String>();
		drilldwnstack2 = new Stack<String>();
		drilldwnstack3 = new Stack<String>();
	}

	public void setDsbWidgLayInfos()
	{
		
	}	
	public String getName() {
		return this.wsdCxml2;  //Chart XML file
	}
	/**
	 * The array order must match writeToParcel: type then XML for positions 0, 1, 2 and 3.
	 */
	public WidgetSharedData(Parcel in){
	    String[] data = new String[8]; 
	    in.readStringArray(data);	   
	    this.wsdCtype = data[0];     
	    this.wsdCxml = data[1];
	    this.wsdCtype1 = data[2];     
	    this.wsdCxml1 = data[3];
	    this.wsdCtype2 = data[4];     
	    this.wsdCxml2 = data[5];     
	    this.wsdCtype3 = data[6];     
	    this.wsdCxml3 = data[7];  	  
        }
	
	
	/**
	 * Returns the literal string "null", not a null reference, for positions outside 0 to 3; a
	 * slot that was never set returns null.
	 */
	public String getWebChartType(int laypos)
	{
		String data = "null";
		switch (laypos) 
		{
			case 0:
				data=this.wsdCtype;
				break;
			case 1:
				data=this.wsdCtype1;
				break;
			case 2:
				data=this.wsdCtype2;
				break;
			case 3:
				data=this.wsdCtype3;
				break;
			default:
				break;
		}
		return data;	
	}
	
	public String getWebChartXML(int laypos)
	{
		String data = "null";
		switch (laypos) 
		{
			case 0:
				data=this.wsdCxml;
				break;
			case 1:
				data=this.wsdCxml1;
				break;
			case 2:
				data=this.wsdCxml2;
				break;
			case 3:
				data=this.wsdCxml3;
				break;
			default:
				break;
		}
		return data;
	}
	
	/**
	 * Reads the chart type at the position exactly as getWebChartType does; no field is assigned.
	 */
	public String setWebChartType(int laypos)
	{
		String data = "null";
		switch (laypos) 
		{
			case 0:
				data=this.wsdCtype;
				break;
			case 1:
				data=this.wsdCtype1;
				break;
			case 2:
				data=this.wsdCtype2;
				break;
			case 3:
				data=this.wsdCtype3;
				break;
			default:
				break;
		}
		return data;
	}
	
	/**
	 * Stores the file name in that position's XML slot; the return value is always the string
	 * "null".
	 */
	public String setWebChartXMLFile(int laypos,String xmlFilename)
	{
		String data = "null";
		switch (laypos) 
		{
			case 0:
				this.wsdCxml=xmlFilename;
				break;
			case 1:
				this.wsdCxml1=xmlFilename;
				break;
			case 2:
				this.wsdCxml2=xmlFilename;
				break;
			case 3:
				this.wsdCxml3=xmlFilename;
				break;
			default:
				break;
		}
		return data;
	}

	@Override
	public int describeContents() 
	{
		return 0;		
	}
	
	@Override
    public void writeToParcel(Parcel dest, int flags) 
	{		
		dest.writeStringArray(new String[] {this.wsdCtype,
                this.wsdCxml,this.wsdCtype1,this.wsdCxml1,this.wsdCtype2,this.wsdCxml2,this.wsdCtype3,this.wsdCxml3});		
	}	
	/**
	 * The Android Parcel framework looks up this public static CREATOR field to rebuild instances
	 * from a Parcel.
	 */
	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR =new Parcelable.Creator() {
           @Override
        public WidgetSharedData createFromParcel(Parcel in) {
            return new WidgetSharedData(in);
        }
           @Override
        public WidgetSharedData[] newArray(int size) {
            return new WidgetSharedData[size];
        }
    };
}
