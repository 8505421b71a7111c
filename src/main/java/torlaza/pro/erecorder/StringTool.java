/*
 * Static string helpers for joining and splitting lists, time-stamped and clock-time strings,
 * reading asset text and trimming file extensions. Each method works on its arguments alone and
 * keeps no state.
 */
package torlaza.pro.erecorder;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StringTool 
{
	/**
	 * Puts separators only between items: ["a","b","c"] with "," gives "a,b,c", and an empty list
	 * gives "". A null list throws.
	 */
	public static String joinList(String separeter, List<String> str_list)
	{
		String r_str = "";
		if (str_list.size() > 0)
		{
			for(int i = 0 ; i < str_list.size()-1 ; i++)
			{
				String str = str_list.get(i);
				r_str += str;
				r_str += separeter;
			}
			r_str += str_list.get(str_list.size()-1);
		}
		return r_str;
	}
	/**
	 * Same joining as joinList, but for an array.
	 */
	public static String joinArrayString(String separeter, String[] str_array)
	{
		String r_str = "";
		if (str_array.length > 0)
		{
			for(int i = 0 ; i < str_array.length-1 ; i++)
			{
				String str = str_array[i];
				r_str += str;
				r_str += separeter;
			}
			r_str += str_array[str_array.length-1];
		}
		return r_str;
	}
	
	

	public static List<String> splitToList(String separator, String str)
	{
		List<String> r_list = null;
		
		Log.d("Nendo", "split start");
		
		// The separator is a regular expression, and trailing empty fields are dropped: "a,b,,"
		// split on "," gives [a, b].
		String[] strAry = str.split(separator);

		Log.d("Nendo", "split : " +strAry);
		
		r_list = new ArrayList<String>();
		for (int i=0; i<strAry.length; i++)
		{
			r_list.add(strAry[i]);
		}
		
		return r_list;
	}
	

	
	public static String makeDateString()
	{
		// Uses the default time zone; four S letters pad the milliseconds to four digits, so 7 ms
		// becomes 0007.
		String pattern = "yyyyMMdd_HHmmss_SSSS";
		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		String r_str = sdf.format(date);
		return r_str;
	}
	/**
	 * In 24-hour mode both fields are padded, so 9 and 5 give "09:05". Otherwise Calendar.HOUR
	 * runs from 0 to 11 and the hour is not padded: 13:05 gives "1:05 PM" and 12:00 gives "0:00
	 * PM".
	 */
	public static String getDisplayTimeString(boolean display24, int hour, int minute)
	{
		String display_time;
		int display_hour = hour;
		int display_minute = minute;
		if (display24)
		{
			DecimalFormat df = new DecimalFormat("00");  
			display_time = df.format(display_hour) + ":";  
			display_time += df.format(minute);
		}
		else
		{
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hour);  
			display_hour = calendar.get(Calendar.HOUR);
			String ampm;
			if(calendar.get(Calendar.AM_PM) == 0)
			{
			  ampm = "AM";
			}
			else
			{
			  ampm = "PM";
			}  
			String hour_str = String.valueOf(display_hour);
			DecimalFormat df = new DecimalFormat("00");  
			String min_str = df.format(display_minute);
			display_time = hour_str + ":" + min_str + " " + ampm;			
		}
		return display_time;
	}
	
	
	public static String getAssetsTextFile(Context context,String file)
	{
		InputStream is = null;
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try
		{
			is = context.getAssets().open(file);
			br = new BufferedReader(new InputStreamReader(is));
			String str;
			while ((str = br.readLine()) != null)
			{
			    // Every line, the last included, is followed by the literal marker instead of its
			    // original line ending.
			    sb.append(str + "\uff3cn");
			}
			return sb.toString();
		}
		catch(IOException e)
		{
			return null;
		}
		finally
		{
			try
			{
				if (br != null)
					br.close();
			}
			catch(IOException e)
			{
				// A close failure in finally overrides the return value, so even a fully read file
				// yields null.
				return null;
			}
		}
	}
	/**
	 * "a.tar.gz" gives "gz"; a name without a dot is returned whole, not as "", and null gives
	 * null.
	 */
	public static String getSuffix(String fileName)
	{
	    if (fileName == null)
	        return null;
	    int point = fileName.lastIndexOf(".");
	    if (point != -1) 
	    {
	        return fileName.substring(point + 1);
	    }
	    return fileName;
	}

	/**
	 * "song.mp3" gives "song"; a leading-dot name such as ".hidden" is kept whole. A null name
	 * throws.
	 */
	public static String removeFileExtension(String filename)
	{
	    int lastDotPos = filename.lastIndexOf('.');
	    if (lastDotPos != -1 && lastDotPos != 0)
	    {
	        return filename.substring(0, lastDotPos);
	    } 
	    else
	    {
	        return filename;
	    }
	}
}
