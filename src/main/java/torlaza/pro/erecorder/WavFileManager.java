/*
 * Keeps an in-memory list of the playable WAV recordings found in one named folder under external
 * storage. loadFileList rebuilds wav_list from the directory and records each file's size,
 * formatted modification time, date, path and duration. getFile, getFileNameList and deleteFile
 * all work on that list, so callers must call loadFileList again to see changes on disk.
 */
package torlaza.pro.erecorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class WavFileManager
{
	String directory_name;
	/**
	 * Filled only by loadFileList; the same instance is returned to callers, so clearing it here
	 * also clears any list they hold.
	 */
	public List<WavFileObj> wav_list;
	
	WavFileManager(String directory_name)
	{
		this.directory_name = directory_name;
		this.wav_list = new ArrayList<WavFileObj>();
	}
	
	public List<WavFileObj> loadFileList(Context context)
	{
		File dir = this.getDirectory();
		// Clears before listing, so a failed listing leaves the list empty rather than stale.
		this.wav_list.clear();
		File files[] = dir.listFiles();
		// listFiles returns null when the directory cannot be read, for example when mkdirs failed
		// in getDirectory.
		if(files == null) return wav_list;
		for(int i = 0; i < files.length; i++)
		{
		       File f = files[i];
		       if(f.isDirectory() != true)
		       {
		    	   String ext = StringTool.getSuffix(f.getName());
		    	   // The suffix match ignores case, so both "a.WAV" and "a.wav" are kept.
		    	   if(ext.equalsIgnoreCase("wav"))
		    	   {		    		   
		    		   final WavFileObj wav = new WavFileObj(f.getName());
			    	   wav.size = f.length();

			    	   long lastModifytime = f.lastModified(); // in millisecond

			    	   Date date = new Date(lastModifytime);
			    	   final String pattern = "yy/MM/dd HH:mm";
			    	   final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			    	   wav.last_modified = sdf.format(date);
			    	   wav.file_date = date;

						//get endtime
						String path = f.getPath();
						
					    // Files that MediaPlayer cannot open are left out of the list; the player
					    // is released as soon as the duration has been read.
					    final MediaPlayer player = MediaPlayer.create(context, Uri.parse(path));
						    
					    wav.filepath = path;
						if(player != null)
						{			
							wav.end_time = player.getDuration();
							player.release();
						  	wav_list.add(wav);
						}
			    	
		    	   }
		       }
		     }
		
		return wav_list;
	}
	
	String getDirectoryPath()
	{
		return Environment.getExternalStorageDirectory().getPath() + "/" + directory_name;
	}
	
	File getDirectory()
	{
		final String sd_path = Environment.getExternalStorageDirectory().getPath();

		final File dir = new File(sd_path, directory_name);

		// Creates the folder if it is missing, but returns the File whether or not mkdirs
		// succeeded.
		if (!dir.exists()) {

			boolean succsess = dir.mkdirs();

			if (succsess) {
				Log.d("tag", "mkdir success");
			} else {
				Log.d("tag", "mkdir faild");
			}
		}
		return dir;
	}
	
	/**
	 * Returns true only when the file is deleted and the same object is removed from wav_list. A
	 * SecurityException is logged and the method still tries to remove the list entry.
	 */
	boolean deleteFile(WavFileObj remove_wav)
	{
	   boolean return_value = false;
		
	   File f = new File(this.getDirectoryPath(), remove_wav.filename);
		   
	   
	   if(f != null)
	   {
		   try {
			    // checks if it is allowed to delete files
			    
			    boolean delete_success = f.delete();
			    if(!delete_success)
			    {
			    	return return_value;
			    }
		   }
		   catch (SecurityException e) {
			    Log.d("","");
		   }
		   
		   boolean remove_success = wav_list.remove(remove_wav);
		   if(remove_success)
		   {
			   return_value = true;
		   }
	   }		   
	   
	   return return_value;
	}
	
	/**
	 * Linear search with a case-sensitive exact name match; returns the first hit, or null if
	 * none.
	 */
	WavFileObj getFile(String name)
	{
		WavFileObj return_value = null;
		
		for(int i = 0;i < wav_list.size();i++)
		{
			String wav_filename = wav_list.get(i).filename;
			if(wav_filename.equals(name))
			{
				return_value = wav_list.get(i);
				break;
			}
		}
		
		return return_value;
	}
	
	/**
	 * Returns a new list of names in wav_list order, so changing it does not affect wav_list.
	 */
	List<String> getFileNameList()
	{
		List<String> save_file_list = new ArrayList<String>();
		for(int i = 0;i < wav_list.size();i++)
		{
			save_file_list.add(wav_list.get(i).filename);
		}
		
		return save_file_list;
	}
	
}
