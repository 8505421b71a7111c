/*
 * Holds the metadata for one WAV file that WavFileManager fills in while scanning, and formats its
 * size for display.
 */
package torlaza.pro.erecorder;

import java.util.Date;

class WavFileObj
{
	String filename;
	String filepath;
	long size;
	int end_time;
	String last_modified;
	String last_modified_gmt;
	
	Date file_date;
	
	WavFileObj(String filename)
	{
		this.filename = filename;
	}
	
	/**
	 * Uses binary units, for example 1536 bytes becomes "1.50 KB". Sizes of 1024 bytes or less
	 * fall to the final branch and show "0 KB".
	 */
	String getSizeStr()
	{
		String return_string = "";
		
		float float_size = size;
		
		if(float_size < (1))
		{
			return_string = String.format("0 KB");
		}	
		else if(float_size > (1024 * 1024 * 1024))
		{
			float_size /= (1024 * 1024 * 1024);
			return_string = String.format("%.2f GB", float_size);
		}
		else if(float_size > (1024 * 1024))
		{
			float_size /= (1024 * 1024);
			return_string = String.format("%.2f MB", float_size);
		}
		else if(float_size > (1024))
		{
			float_size /= (1024);
			return_string = String.format("%.2f KB", float_size);
		}
		else
		{
			return_string = String.format("0 KB");			
		}
				
		return return_string;
	}
}
