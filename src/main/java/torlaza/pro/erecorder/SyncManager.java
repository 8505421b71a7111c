/*
 * Runs a timer-driven sync cycle between the local WAV recordings and Dropbox. An NLDTimer ticks
 * every TIMER_CYCLE_MSEC and calls cycleSync, which steps a small state machine held in mode and
 * skips ticks while wait_count is above zero. syncLocal brings the database records in line with
 * the files on disk. The DropBoxManager callbacks write the transfer results into DataBaseManager
 * and move mode back to a resume point. The constructor only builds the timer, so startSyncTimer
 * or restartSync must be called before any cycle runs.
 */
package torlaza.pro.erecorder;

import android.content.Context;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;

import java.util.ArrayList;
import java.util.List;

class SyncManager {

	public List<DropboxAPI.Entry> last_entry_list;
	
	public List<String> last_file_list;
	public DataBaseManager db_manager;
	
	/**
	 * Timer period in milliseconds; with TIMER_CYCLE_WAIT_COUNT = 20, a wait skips 20 ticks,
	 * roughly 20 seconds.
	 */
	static final int TIMER_CYCLE_MSEC = 1000;
	static final int TIMER_CYCLE_WAIT_COUNT = 20;
	
	SyncManager(Context context)
	{
		this.context = context;
		
		last_file_list = new ArrayList<String>();
		
		// Anonymous subclass whose callbacks report transfer outcomes back into this object's mode
		// and database.
		dropbox_manager = new DropBoxManager(this.context, "YOUR_APP_KEY", "YOUR_APP_SECRET")
		{
			@Override
			public void faildMetadataCallback()
			{				
				// cycleSync has no case for MODE_CANT_SYNC, so the cycle stays there until
				// restartSync, resetSyncState or startSyncTimer sets mode again.
				mode = Define.MODE_CANT_SYNC;
			}

			@Override
			public void downloadCallback(DropboxAPI.Entry entry) {
				Log.d("Sync", "Complete Download");

				// Rescans the directory so the downloaded file is in wav_list before getFile looks
				// it up.
				wavfile_manager.loadFileList(context);
				boolean file_exist = false;
				
				WavFileObj wav = wavfile_manager.getFile(entry.fileName());
				if(wav != null){
					// The record is marked synced only if the local length equals the remote
					// entry.bytes, for example both 48000; a missing file or a size mismatch
					// leaves the record as it was.
					if(entry.bytes == wav.size)
					{
						file_exist = true;
					}
				}

				if(file_exist){
					db_manager.syncUpdate(entry.fileName(), Define.SYNC_STATE_SYNCED);
					// Stores size and last_modified next to the revision so that a later syncLocal
					// size-and-time check matches and does not reset the state to NOSYNC.
					db_manager.writeRevision(entry.fileName(), entry.rev, wav.size, wav.last_modified);
					db_manager.setDownloadPermissionFlag(entry.fileName(), Define.USER_DOWNLOAD_FLAG_NONE);
				}		
				changeLocalFileCallback();
				
				// Success or not, the cycle resumes at MODE_DROPBOXSYNC_DOWNLOADED.
				mode = Define.MODE_DROPBOXSYNC_DOWNLOADED;
			}

			@Override
			public void faildDownloadCallback(String filename) {
				Log.d("Sync", "Faild Download");
				
				mode = Define.MODE_DROPBOXSYNC_DOWNLOADED;
			}

			@Override
			public void changeDownloadProgressCallback(long download_byte, int download_per) {
				changeDownloadProgressSyncCallback(download_byte, download_per);
			}

			@Override
			public void uploadCallback(DropboxAPI.Entry entry) {	
				Log.d("Sync", "Complete Upload");
				
				// There is no rescan here, so the uploaded file must already be in wav_list for
				// its record to be updated.
				WavFileObj wav = wavfile_manager.getFile(entry.fileName());
				if(wav != null){				
					db_manager.syncUpdate(entry.fileName(), Define.SYNC_STATE_SYNCED);
					db_manager.writeRevision(entry.fileName(), entry.rev, wav.size, wav.last_modified);
					db_manager.setUploadPermissionFlag(entry.fileName(), Define.USER_UPLOAD_FLAG_NONE);
				}
				
				// Upload success and failure both return the cycle to MODE_DROPBOXSYNC_UPLOADED.
				mode = Define.MODE_DROPBOXSYNC_UPLOADED;
			}

			@Override
			public void faildUploadCallback(String filename) {	
				Log.d("Sync", "Failed Upload");
				
				faildDownload(filename);
				mode = Define.MODE_DROPBOXSYNC_UPLOADED;
			}

			@Override
			public void changeUploadProgressCallback(long upload_byte,
					int upload_per) {
				changeUploadProgressSyncCallback(upload_byte, upload_per);

			}

			@Override
			public void deleteCallback(String filename) {		
				
			}			
		};
		wavfile_manager = new WavFileManager("eRecorder");
		wavfile_manager.loadFileList(this.context);
		
		db_manager = new DataBaseManager(this.context);
		// Clears user up/down permission flags at startup; changeUserAccount does the same.
		db_manager.clearUpDownPermissionFlag();
	
		// Built but not started; startSyncTimer starts it, and every tick runs one cycleSync step.
		timer = new NLDTimer(TIMER_CYCLE_MSEC)
		{
			@Override
			public int tickCallback(int id) {
				cycleSync();
				return 0;
			}

			@Override
			public int lastFireCallback(int id) {
				return id;
			}
		};
	}



	/**
	 * Does nothing in this class; faildUploadCallback calls it with the file name.
	 */
	public void faildDownload(String filename)
	{
		
	}
	
	public void changeUserAccount()
	{
		db_manager.clearUpDownPermissionFlag();
	}
	
	public void restartSync()
	{
		// Stops the running timer and builds a fresh one. The cycle then restarts at
		// MODE_LOCALSYNC_REQUEST with no pending wait.
		timer.stop();
		timer = new NLDTimer(TIMER_CYCLE_MSEC)
		{
			@Override
			public int tickCallback(int id) {
				cycleSync();
				return 0;
			}

			@Override
			public int lastFireCallback(int id) {
				return id;
			}
		};
		
		mode = Define.MODE_LOCALSYNC_REQUEST;
		wait_count = 0;
		this.startSyncTimer();
	}
	
	/**
	 * Resets the state machine without touching the timer, unlike restartSync.
	 */
	void resetSyncState()
	{
		mode = Define.MODE_LOCALSYNC_REQUEST;
		wait_count = 0;
	}
	
	/**
	 * Cancels any transfer in progress before stopping the timer, and resets mode so that the next
	 * start begins with a local sync.
	 */
	public void stopSync()
	{
		mode = Define.MODE_LOCALSYNC_REQUEST;
		dropbox_manager.cancelUpDownloadingIfNotFinished();
		stopSyncTimer();
	}
	
	void cycleSync()
	{
		// While a wait is pending, each tick only decrements the counter, so a count of 20 delays
		// the next step by 20 ticks.
		if(wait_count > 0)
		{
			Log.d("Sync", "wait count:" + wait_count);
			wait_count--;
			return;
		}
		
		
		Log.d("Sync", "mode:" + mode);
		
		// Modes other than the two cases below leave mode unchanged here; the upload method and
		// the Dropbox callbacks move it on.
		switch(mode)
		{
		case Define.MODE_LOCALSYNC_REQUEST:
			syncLocal();
			// SYNC_LIMIT_FILESIZE_DISABLE parks the cycle in MODE_DISABLE_SYNC instead of going on
			// to MODE_METADATA_REQUEST.
			if(limit_filesize == Define.SYNC_LIMIT_FILESIZE_DISABLE)
			{			
				mode = Define.MODE_DISABLE_SYNC;
			}			
			else
			{
				mode = Define.MODE_METADATA_REQUEST;
			}
			break;

		case Define.MODE_DISABLE_SYNC:
			// MODE_DISABLE_SYNC re-arms the wait each time, so it re-checks once per
			// TIMER_CYCLE_WAIT_COUNT ticks.
			wait_count = TIMER_CYCLE_WAIT_COUNT;
			mode = Define.MODE_DISABLE_SYNC;
			break;
		}
	}
	
	int mode;
	
	Context context;
	
	int wait_count = 0;
	int limit_filesize;
	public DropBoxManager dropbox_manager;
	public WavFileManager wavfile_manager;
	
	/**
	 * Used with display_indicator passed straight through to DropBoxManager.upload; the file is
	 * looked up by name in the current wav_list.
	 */
	void upload(String filename, boolean display_indicator)
	{
		WavFileObj wav = wavfile_manager.getFile(filename);
		if(wav == null)
		{
			Log.d("DB", "upload faild file error:");
		}
		else
		{
			Log.d("DB", "upload :" + wav.filename);
			// Sets the sync state to UPLOADING before the transfer starts. MODE_DROPBOXSYNC_UPLOADING
			// then holds until an upload callback fires. A file not in the list only logs, and the
			// mode is left unchanged.
			db_manager.syncUpdate(filename, Define.SYNC_STATE_UPLOADING);
			dropbox_manager.upload(context, wav.filepath, display_indicator);
			mode = Define.MODE_DROPBOXSYNC_UPLOADING;
		}
	}
	
	NLDTimer timer;
	
	/**
	 * Rescans the directory, adds new file names to the database, deletes stale records and resets
	 * changed records to NOSYNC, then fires changeLocalFileCallback.
	 */
	public void syncLocal()
	{
		Log.d("DB", "Local sync");
		
		// The rescan must come first because every step below reads wav_list or getFileNameList.
		wavfile_manager.loadFileList(this.context);
		db_manager.addAllNewFilenameInList(wavfile_manager);
			
		List<String> delete_filename_list_nosync = db_manager.getDeleteFileNameList(wavfile_manager.getFileNameList(), false, Define.SYNC_STATE_NOSYNC);
		db_manager.getDeleteFileNameList(wavfile_manager.getFileNameList(), false, Define.SYNC_STATE_SYNCED);
		db_manager.getDeleteFileNameList(wavfile_manager.getFileNameList(), false, Define.SYNC_STATE_UPLOADING);
		db_manager.getDeleteFileNameList(wavfile_manager.getFileNameList(), false, Define.SYNC_STATE_DOWNLODING);
		
		int i = 0;
		
		for(i = 0;i < delete_filename_list_nosync.size();i++)
		{
			// Only the names returned for SYNC_STATE_NOSYNC are deleted here.
			db_manager.deleteFileData(delete_filename_list_nosync.get(i));
		}
		
		db_manager.getFileList();
		// Files with no database record are skipped here; addAllNewFilenameInList above is what
		// adds records.
		for(i = 0;i < wavfile_manager.wav_list.size();i++)
		{
			WavFileObj wav = wavfile_manager.wav_list.get(i);
			boolean db_exist = db_manager.checkExist(wav.filename);
			if(db_exist)
			{
				int sync_state = db_manager.getSyncState(wav.filename);
				// Records being downloaded are skipped. Any other state is reset to NOSYNC when the
				// stored size or time no longer matches the file.
				if(sync_state != Define.SYNC_STATE_DOWNLODING)
				{
					boolean same = db_manager.checkExistFileSizeAndTime(wav.filename, wav.size, wav.last_modified);	

					if(same == false)
					{
						db_manager.syncUpdate(wav.filename, Define.SYNC_STATE_NOSYNC);
						
						Log.d("Sync", "Update file :" + wav.filename);
					}
				}
			}
		}
		
		changeLocalFileCallback();
	}
	
	/**
	 * Always resets mode so the first tick after starting runs syncLocal.
	 */
	public void startSyncTimer()
	{
		mode = Define.MODE_LOCALSYNC_REQUEST;
		timer.start();
	}
	
	private void stopSyncTimer()
	{
		timer.stop();
	}
	
	/**
	 * Hook that does nothing in this class; it is called after syncLocal and after every completed
	 * download, and can be overridden.
	 */
	public void changeLocalFileCallback()
	{
		
	}
	
	/**
	 * Hook that receives upload progress from the Dropbox callback; does nothing unless
	 * overridden.
	 */
	public void changeUploadProgressSyncCallback(long upload_byte, int upload_per)
	{
		
	}
	
	/**
	 * Hook that receives download progress from the Dropbox callback; does nothing unless
	 * overridden.
	 */
	public void changeDownloadProgressSyncCallback(long download_byte, int download_per)
	{
		
	}
	
	public void changeSyncStateCallback(int sync_state)
	{
		
	}
}
