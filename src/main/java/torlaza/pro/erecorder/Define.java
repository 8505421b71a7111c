/*
 * Holds the app's shared constants: feature switches, storage and preference names, the database
 * name, the permission-flag and sync-state codes stored by DataBaseManager, sync-mode codes and
 * size limits. The private constructor means the class is never instantiated, and all of its
 * values are read statically.
 */
package torlaza.pro.erecorder;

import android.os.Environment;

/** 定数格納クラス
 *
 */
class Define {

	/**
	 * A private constructor blocks instances; only the static fields are used.
	 */
	private Define() {}
	
	public enum PhoneType {PHONE, TABLET};
	
	//トップフラグメントに表示するリストをテストモードを通して簡略表現化するかどうか
	static final boolean TESTMODE_FRAGMENT_LIST_HIDE = true;
	static final boolean TESTMODE_LIST_VISUALIZER = true;

	static final boolean FIX_LIST_ONLY_MUSIC_STREAM = true;
	
	static final boolean KILL_PROCESS_MODE = true;
	
	
	static final boolean TEST_RECORDING_BG_HIDDEN_MODE = true;
	
	static final boolean BACKGROUND_RECORD_MODE = false;
	
	
	
	//UI関係
	
	static final boolean NOTIFICATION_USE_CUSTOMVIEW = false;
	
	
	
	
	// filestystem related...
	static final String MANAGE_DIRECTORY_NAME = "eRecorder";

	/**
	 * Built once when the class is initialized, by joining the external storage root and the
	 * directory name with "/".
	 */
	static final String MANAGE_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + MANAGE_DIRECTORY_NAME;

	static final String ACCOUNT_PREFS_NAME = "soundcloud_prefs";
	
	static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
	

	static final boolean HEADER_ORIGINAL_MODE = true;

	
	static final String PREFS_FILE_SOUNDCLOUD_USER = "PREFS_FILE_SOUNDCLOUD_USER";
	static final String PREFS_SOUNDCLOUD_PASS = "SOUNDCLOUD_PASS";
	static final String PREFS_SOUNDCLOUD_USER_ID = "SOUNDCLOUD_USER_ID";
	
	
	//////////////////////////////////////////////////////////
	//タイマー設定画面などの制御変数
	static final int REQUEST_CODE_SETTING = 999;
	
	//////////////////////////////////////
	//DB関係
	static final String DB_NAME= "wavfile_db";
    

	/**
	 * The flags take the values NONE 0, DENIED 1 and ACCESEPT 2. DataBaseManager writes 0 to new
	 * rows and treats 0 as the result when no row is found.
	 */
	static final int USER_UPLOAD_FLAG_NONE = 0;
	static final int USER_UPLOAD_FLAG_DENIED = USER_UPLOAD_FLAG_NONE + 1;
	static final int USER_UPLOAD_FLAG_ACCESEPT = USER_UPLOAD_FLAG_DENIED + 1;
	
	/**
	 * The download flags use the same values, 0, 1 and 2, as the upload flags.
	 */
	static final int USER_DOWNLOAD_FLAG_NONE = 0;
	static final int USER_DOWNLOAD_FLAG_DENIED = USER_DOWNLOAD_FLAG_NONE + 1;
	static final int USER_DOWNLOAD_FLAG_ACCESEPT = USER_DOWNLOAD_FLAG_DENIED + 1;
	
	//TESTMODE

	static final boolean USER_PERMISSION_FLAG_RESET = false;

	
    /**
     * These values are stored in the SYNC_STATE column. DataBaseManager.checkSync treats only 3 as
     * synced, and getSyncState uses -1, which is outside this range, to mean no row.
     */
    static final int SYNC_STATE_NOSYNC = 0;    
    static final int SYNC_STATE_UPLOADING = 1;
    static final int SYNC_STATE_DOWNLODING = 2;  
    static final int SYNC_STATE_SYNCED = 3;
    
    
	/**
	 * The values chained from 1 here are LOCALSYNC_REQUEST 1, METADATA_REQUEST 2, METADATA_LOADING
	 * 3, METADATA_LOADED 4, METADATA_FAILED 5 and DROPBOXSYNC_SYNC_REQUEST 6.
	 */
	static final int MODE_LOCALSYNC_REQUEST = 1;
	static final int MODE_METADATA_REQUEST = MODE_LOCALSYNC_REQUEST + 1;
	static final int MODE_METADATA_LOADING = MODE_METADATA_REQUEST + 1;
	static final int MODE_METADATA_LOADED = MODE_METADATA_LOADING + 1;
	static final int MODE_METADATA_FAILED = MODE_METADATA_LOADED + 1;
	
	static final int MODE_DROPBOXSYNC_SYNC_REQUEST = MODE_METADATA_FAILED + 1;
	/**
	 * The literal values restart the chain, giving UPLOADING 8 and UPLOADED 9; no constant here
	 * uses 7.
	 */
	static final int MODE_DROPBOXSYNC_UPLOADING = 8;
	static final int MODE_DROPBOXSYNC_UPLOADED = MODE_DROPBOXSYNC_UPLOADING + 1;
	/**
	 * This gives DOWNLOADING 11, DOWNLOADED 12, DELETE_USER_CHECK 13, DELETING 14 and DELETED 15;
	 * no constant here uses 10.
	 */
	static final int MODE_DROPBOXSYNC_DOWNLOADING = 11;
	static final int MODE_DROPBOXSYNC_DOWNLOADED = MODE_DROPBOXSYNC_DOWNLOADING + 1;
	static final int MODE_DROPBOXSYNC_DELETE_USER_CHECK = MODE_DROPBOXSYNC_DOWNLOADED + 1;
	static final int MODE_DROPBOXSYNC_DELETING = MODE_DROPBOXSYNC_DELETE_USER_CHECK + 1;
	static final int MODE_DROPBOXSYNC_DELETED = MODE_DROPBOXSYNC_DELETING + 1;
	/**
	 * The values are set directly, so SYNCED 16 comes before CANT_SYNC 17 in numeric order.
	 */
	static final int MODE_CANT_SYNC = 17;
	static final int MODE_SYNCED = 16;
	static final int MODE_DISABLE_SYNC = 18;
	
	
	static final int RECORDER_VOLUME_MEMORY_SIZE = 720;
	

	
	static final int FORGROUND_SERVICE_ID = 222;
	
	
	//Soundcloud用のデータ
	static final String SOUNDCLOUD_APP_CONSUMER_KEY = "YOUR_SOUNDCLOUD_CONSUMER_KEY";
  	static final String SOUNDCLOUD_APP_CONSUMER_SECRET = "YOUR_SOUNDCLOUD_CONSUMER_SECRET";
  	
  	//callbackURL
  	static final String SOUNDCLOUD_CALLBACK_URL = "eRecorder://soundcloud";
  	
  	
  	
    static final String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
    static final String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	
	static final String DROPBOX_MANAGE_DIR = "/VoiceRecorderHD/";
  	
  	static final boolean LIST_UPDATE_ASYNC_MODE = false;
  	
  	//同期する最大のファイルサイズ制限
  	static final int SYNC_LIMIT_FILESIZE_DISABLE = 0;
  	/**
  	 * The limits are in bytes: 20 × 1024 × 1024 = 20,971,520 and 50 × 1024 × 1024 = 52,428,800,
  	 * both well within int range.
  	 */
  	static final int SYNC_LIMIT_FILESIZE_20 = 20 * 1024 * 1024;
  	static final int SYNC_LIMIT_FILESIZE_50 = 50 * 1024 * 1024;
  	
  
  	//ADVIEW ID
	static final String ADVIEW_ID= "YOUR_ADVIEW_ID";

	static final boolean PLAYER_SERVICE_MODE = true;
	
}
