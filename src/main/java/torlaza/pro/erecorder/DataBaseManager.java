/*
 * Keeps a SQLite table, file_list_table, with one row per recording file: its name, timestamp,
 * size, sync state, revision code, per-file upload and download permission flags, memo and label.
 * The constructor makes sure the database file exists, copying a bundled asset in if it is absent,
 * then opens it into the shared db field that every other method queries. Most methods bind a
 * FILE_NAME parameter and return a fixed default when no row matches. addAllNewFilenameInList and
 * getDeleteFileNameList compare the table's names with the names from WavFileManager to find rows
 * to add or remove.
 */
package torlaza.pro.erecorder;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

//ここで監視対象ファイルリストを扱う
//
//保持情報
//ID01 ：FILE_NAME　：TUMESTUMP/FILESIZE 
//

class DataBaseManager{

	/**
	 * Used only to find the database path and to open the bundled asset during setup.
	 */
	Context context;
	/**
	 * Shared handle opened by openAndLogDataBase; every query and update in this class goes
	 * through it.
	 */
	SQLiteDatabase db;
	
	/**
	 * Setup runs here, so db is opened before any other method can be called on the new object.
	 */
	DataBaseManager(Context context) {
		this.context = context;
		
		
		openAndLogDataBase(Define.DB_NAME);
	
	}
	
	
	/**
	 * Creates the database if needed, opens it into db, and then reads every row only to write it
	 * to the log. The IOException caught below comes from openDataBase; when initDataBase reports
	 * failure, nothing is opened.
	 */
	void openAndLogDataBase(String filename){
		
    	// initialize db operation...
    	boolean init_result = initDataBase(context, filename);
    	
    	try{
 
    		if(init_result){
    			Log.d("Test","test 1");
    			db = openDataBase(context, filename);
	    	 	Log.d("Test","test 2");
		         String sql = "select FILE_ID, FILE_NAME, TIME, SYNC_STATE from file_list_table";
		         Cursor rs = db.rawQuery(sql,null);
		         Log.d("Test","test 3");
		         rs.moveToFirst();
		         Log.d("Test","test 4");
		         int size = rs.getCount();
		         rs.moveToFirst();
		         
		         // Uses the count from getCount with moveToNext instead of testing moveToNext's
		         // return value, so it visits exactly size rows.
		         for(int i = 0; i < size;i++){
		        	
		    
		        	 Log.d("DB", "read : " +rs.getString(0)+ ", "+ rs.getString(1) +", "+ rs.getInt(2) + ", " + rs.getString(3));
		        	 
		        	 
		 			 rs.moveToNext();
		        	   
		         }
		         if(rs != null){
		         	rs.close();
		         }	
    		}
	         
		}catch(IOException io_e){
			Log.d("Test", "ERROR from openAndLogDataBase");
		}
		
             	
	}
	
	//ファイルがすでにデータベース上に存在するかをチェックする
	public boolean checkExist(String name){
		
		boolean check = false;
		// Answers only whether the name is present; it returns true whether one row or several
		// rows have that name.
		String sql = "select FILE_NAME from file_list_table where FILE_NAME = ?";         
		Cursor rs = db.rawQuery(sql,new String[]{name});
		int size = rs.getCount();
		rs.close();
		if(size > 0){
			check = true;
		}
		return check;
		
	}
	
 	public void addFileData(WavFileObj wav){
		// The ten values are positional, so their order must match the column order of
		// file_list_table as defined in the asset database.
		String sql = "insert into file_list_table values (?,?,?,?,?,?,?,?,?,?)";
 
		// The id joins name and timestamp with no separator: "rec1.wav" with last_modified "1000"
		// gives "rec1.wav1000".
		String file_id = wav.filename + wav.last_modified;
		String file_name = wav.filename;
		String time = wav.last_modified;
		// New rows start unsynced with both permission flags at 0, the NONE values.
		String sync_state = String.valueOf(Define.SYNC_STATE_NOSYNC);
		String size = String.valueOf(wav.size);
		String rev_code = "";
		String dl_permission = "0";
		String up_permission = "0";
		String memo = "";
		String label = "";
		
		db.execSQL(sql, new String[]  {file_id, file_name, time, sync_state, size, rev_code, dl_permission, up_permission, memo, label} );
		
	 	
	}
 	
 	public void addFileDataDownloading(String name){
		String sql = "insert into file_list_table values (?,?,?,?,?,?,?,?,?,?)";
 
		// Every row added here shares this FILE_ID, so rows are told apart by FILE_NAME, the key
		// all other methods use.
		String file_id = "DOWNLOADING_FILE";
		String file_name = name;
		String time = "";
		String sync_state = String.valueOf(Define.SYNC_STATE_DOWNLODING);
		// SIZE starts at "1" and TIME starts empty; writeRevision can later overwrite both for the
		// same name.
		String size = "1";
		String rev_code = "";
		String dl_permission = "0";
		String up_permission = "0";
		String memo = "";
		String label = "";
		
		db.execSQL(sql, new String[]  {file_id, file_name, time, sync_state, size, rev_code, dl_permission, up_permission, memo, label} );
	}
 	
 	public void deleteFileData(String name){
		// Removes every row with this name, which includes any duplicates.
		String sql = "DELETE from file_list_table where FILE_NAME = ?";
 
		db.execSQL(sql, new String[]  {name} );
		
	 	
	}

 	public void deleteAllData(){
		String sql = "DELETE from file_list_table";
 
		
		db.execSQL(sql);
		
	 	
	}
	
	
 	//同期状態のアップデート
	public void syncUpdate(String name, int state){

		// Changes only SYNC_STATE; a name with no row changes nothing and raises no error.
		String sql = "UPDATE file_list_table set SYNC_STATE = ? where FILE_NAME = ?";
		
		String sync_state = String.valueOf(state);
	
		db.execSQL(sql, new String[]  {sync_state, name} );		
		
		
	}
	
	//リビジョンコード、ファイルサイズ、時刻を書き込む
	public void writeRevision(String name, String code, long size, String time){
		
		// SIZE is written as its decimal string, the same form that checkExistFileSizeAndTime and
		// getFileSize later compare and parse.
		String sql = "UPDATE file_list_table set REVISION_CODE = ?, SIZE = ?, TIME = ? where FILE_NAME = ? ";
		
		String file_size = String.valueOf(size);
		db.execSQL(sql, new String[]  {code, file_size, time, name} );				
		
	}
	
	public void setMemo(String fname, String memo){
		String sql = "UPDATE file_list_table set MEMO = ? where FILE_NAME = ? ";
		db.execSQL(sql, new String[]  {memo, fname} );
	}
	
	public String getMemo(String fname){
		String sql = "SELECT MEMO from file_list_table where FILE_NAME = ?";
		// A missing row, a NULL memo and an empty memo all give "".
		String r_memo = "";
		
		Cursor rs = db.rawQuery(sql, new String[] {fname});
        rs.moveToFirst();
        int size = rs.getCount();
        if(size > 0){
        	r_memo = rs.getString(0);
        	if(r_memo == null || r_memo.isEmpty()){
        		r_memo = "";
        		rs.close();
        	}else{
        		rs.close();
        	}
       
        }else{
        	rs.close();
        }
        
        return r_memo;	
	}
	
	public void setLabel(String fname, String label){
		String sql = "UPDATE file_list_table set LABEL = ? where FILE_NAME = ? ";
		db.execSQL(sql, new String[]  {label, fname} );
	}
	
	public String getLabel(String fname){
		String sql = "SELECT LABEL from file_list_table where FILE_NAME = ?";
		// Unlike getMemo, a missing row or a NULL or empty label gives null, so callers must test
		// for null.
		String r_label = null;
		
		Cursor rs = db.rawQuery(sql, new String[] {fname});
        rs.moveToFirst();
        int size = rs.getCount();
        if(size > 0){
        	r_label = rs.getString(0);
        	if(r_label == null || r_label.isEmpty()){
        		r_label = null;
        		rs.close();
        	}else{
        		rs.close();
        	}
       
        }else{
        	rs.close();
        }
        
		return r_label;
	}
	
	public String getRevisionCode(String fname){
		String sql = "SELECT REVISION_CODE from file_list_table where FILE_NAME = ?";
		// A missing row or an empty or NULL REVISION_CODE gives "".
		String r_rev = "";
		
		Cursor rs = db.rawQuery(sql, new String[] {fname});
        rs.moveToFirst();
        int size = rs.getCount();
        if(size > 0){
        	r_rev = rs.getString(0);
        	if(r_rev == null || r_rev.isEmpty()){
        		r_rev = "";
        		rs.close();
        	}else{
        		rs.close();
        	}
       
        }else{
        	rs.close();
        }
        
		return r_rev;	
	}
	
	public void setDownloadPermissionFlag(String fname, int flag){
		setPermissionFlag(fname,flag,true);
	}
	
	public void setUploadPermissionFlag(String fname, int flag){
		setPermissionFlag(fname,flag,false);
	}
	
	/**
	 * isDownload picks the column: true sets USER_DOWNLOAD_PERMISSION and false sets
	 * USER_UPLOAD_PERMISSION.
	 */
	private void setPermissionFlag(String fname, int flag,boolean isDownload){
		
		String sql = "";
		if(isDownload){
			sql = "UPDATE file_list_table set USER_DOWNLOAD_PERMISSION = ? where FILE_NAME = ?";
		}else{
			sql = "UPDATE file_list_table set USER_UPLOAD_PERMISSION = ? where FILE_NAME = ?";			
		}
		String flag_num = String.valueOf(flag);	
		db.execSQL(sql, new String[]  {flag_num, fname} );
		
	}

	
	public int getDownloadPermission(String fname){
		return getPermission(fname,true);
	}
	
	public int getUploadPermission(String fname){
		return getPermission(fname,false);
	}
	
	public int getPermission(String fname, boolean isDownload){
		// With no matching row the result stays 0, which equals both USER_UPLOAD_FLAG_NONE and
		// USER_DOWNLOAD_FLAG_NONE.
		int r_permission = 0;
		String sql = "";
		if(isDownload){
			sql = "SELECT USER_DOWNLOAD_PERMISSION from file_list_table where FILE_NAME = ?";
		}else{
			sql = "SELECT USER_UPLOAD_PERMISSION from file_list_table where FILE_NAME = ?";
		}
		Cursor rs = db.rawQuery(sql,new String[]{fname});
        rs.moveToFirst();
        int size = rs.getCount();
        if(size > 0){
        	String str = rs.getString(0);
        	// The column is read as text and parsed; a stored "2" gives 2, USER_*_FLAG_ACCESEPT.
        	r_permission = Integer.valueOf(str);
        }	

        rs.close();
        return r_permission;
	}
	
	
	
	public void clearUpDownPermissionFlag(){
		// No WHERE clause, so both flags go back to NONE (0) on every row.
		String sql = "UPDATE file_list_table set USER_UPLOAD_PERMISSION = ?, USER_DOWNLOAD_PERMISSION = ?";
		db.execSQL(sql, new String[]  {String.valueOf(Define.USER_UPLOAD_FLAG_NONE), String.valueOf(Define.USER_DOWNLOAD_FLAG_NONE)} );
	}
	
	
	
	//同期状態のチェッカー
	public boolean checkSync(String name){
		 // Only Define.SYNC_STATE_SYNCED counts as synced; other states and a missing row give
		 // false.
		 boolean r_sync = false;
		 int sync_state = 0;
		 Cursor rs = db.rawQuery("select SYNC_STATE from file_list_table where FILE_NAME = ?",new String[]{name});
         rs.moveToFirst();
         int size = rs.getCount();
         rs.moveToFirst();
         if(size > 0){
        	 sync_state = rs.getInt(0);
        	 if(sync_state == Define.SYNC_STATE_NOSYNC ||sync_state == Define.SYNC_STATE_DOWNLODING|| sync_state == Define.SYNC_STATE_UPLOADING){
            	r_sync = false;
	          }
	
            if(sync_state==Define.SYNC_STATE_SYNCED){
            	r_sync = true;
            }
         }
 
         rs.close();
		return r_sync;
		
	}

	public int getSyncState(String name){
		 Cursor rs = db.rawQuery("select SYNC_STATE from file_list_table where FILE_NAME = ?",new String[]{name});
         rs.moveToFirst();
         int size = rs.getCount();
         rs.moveToFirst();
         if(size > 0){
        	int sync_state = rs.getInt(0);
        	rs.close();
        	return sync_state;
         }else{
        	rs.close();
        	// -1 means no row; it cannot be confused with a real state, since SYNC_STATE_* values
        	// run from 0 to 3.
        	return -1;
         }   
	}
	
	//全ファイルリストを取得する(SYNC_STATEは問わない　取ってくる)
	public List<String> getFileList(){
				
		List<String> file_list = new ArrayList<String>();
		
		String sql = "select FILE_ID, FILE_NAME, TIME, SYNC_STATE from file_list_table";
		
		Cursor rs = db.rawQuery(sql,null);
        rs.moveToFirst();
       
        int f_size = rs.getCount();
        rs.moveToFirst();
        for(int i = 0; i < f_size;i++){
        	  // Column 1 of the select is FILE_NAME. Names come back in cursor order, and a name
        	  // stored in two rows appears twice.
        	  file_list.add(rs.getString(1));
 			  rs.moveToNext();
       	   
        }
         
		rs.close();
		return file_list;	
		
	}
	
	public List<SyncFile> getSyncFileList(){
		List<SyncFile> file_list = new ArrayList<SyncFile>();
		
		String sql = "select FILE_NAME, USER_UPLOAD_PERMISSION, USER_DOWNLOAD_PERMISSION, SIZE from file_list_table";
		
		Cursor rs = db.rawQuery(sql,null);
        rs.moveToFirst();
       
        int f_size = rs.getCount();
        rs.moveToFirst();
        for(int i = 0; i < f_size;i++){
        	  String filename = rs.getString(0);
              int upload_permission = rs.getInt(1);
              int download_permission = rs.getInt(2); 
              // SIZE is read as a string and parsed as a long, so "2048" becomes 2048L.
              long filesize = Long.valueOf(rs.getString(3));
              SyncFile syncfile = new SyncFile(filename,upload_permission,download_permission,filesize);
              file_list.add(syncfile);
 			  rs.moveToNext();
       	   
        }
         
		rs.close();
		return file_list;	
	}
	
	//指定したSYNC_STATEのリストを取得するための関数
	public List<String> getFileList(int sync_index){
				
		List<String> file_list = new ArrayList<String>();
		// The state is bound as a string, because rawQuery accepts only String arguments.
		String sync_str = String.valueOf(sync_index);	
		
		String sql = "select FILE_ID, FILE_NAME, TIME, SYNC_STATE from file_list_table where SYNC_STATE = ?";
		
		Cursor rs = db.rawQuery(sql,new String[]{sync_str});
        rs.moveToFirst();
       
        int f_size = rs.getCount();
        rs.moveToFirst();
        for(int i = 0; i < f_size;i++){
        	  file_list.add(rs.getString(1));
 			  rs.moveToNext();
       	   
        }
         
		rs.close();
		return file_list;	
		
	}
	
	public List<String> getFileListDownloadPermission(int FLAG){
		return getFileListPermission(FLAG,true);
	}
	
	public List<String> getFileListUploadPermission(int FLAG){
		return getFileListPermission(FLAG,false);
	}
	
	/**
	 * Returns the names whose chosen permission column equals FLAG. For example, FLAG 2 with
	 * isDownload true lists files with download set to ACCESEPT.
	 */
	public List<String> getFileListPermission(int FLAG, boolean isDownload){
		List<String> file_list = new ArrayList<String>();
		
		String sql = "";
		if(isDownload){
			sql = "select FILE_NAME from file_list_table where USER_DOWNLOAD_PERMISSION = ?";
		}else{
			sql = "select FILE_NAME from file_list_table where USER_UPLOAD_PERMISSION = ?";
		}
		String permission_str = String.valueOf(FLAG);
		
		Cursor rs = db.rawQuery(sql,new String[]{permission_str});
        rs.moveToFirst();
       
        int f_size = rs.getCount();
        rs.moveToFirst();
        for(int i = 0; i < f_size;i++){
        	  file_list.add(rs.getString(0));
 			  rs.moveToNext();
       	   
        }
         
		rs.close();
		return file_list;
	}
	
	
	
	//ファイルの名前、TIME,SIZEの全てが一致するかどうかをチェックする
	//nullチェックは実施しない
	public boolean checkExistFileSizeAndTime(String name ,long size , String timestump){
		
		boolean check = true;
		
		// A size of 2048 is bound as "2048", so it matches the string form that writeRevision
		// writes.
		String check_size = String.valueOf(size);	
		
		
		String sql =  "select FILE_NAME from file_list_table where FILE_NAME = ? AND TIME = ? AND SIZE = ?";
		
		Cursor rs = db.rawQuery(sql,new String[]{name, timestump, check_size} );
		rs.moveToFirst();
       
        int f_size = rs.getCount();
        rs.moveToFirst();
         
		// The result is true only when at least one row matches name, TIME and SIZE together.
		if(f_size > 0){
				rs.close();
			}else{
				rs.close();
				check = false;
			}
		return check;
	
	
	}
	
	public long getFileSize(String name){
		
		// -1 is returned when no row has this name.
		long size = -1;
			
		
		String sql =  "select SIZE from file_list_table where FILE_NAME = ?";
		
		Cursor rs = db.rawQuery(sql,new String[]{name} );
		rs.moveToFirst();
       
        int f_size = rs.getCount();
        rs.moveToFirst();
        // Only the first matching row is read; the break ends the loop after one pass.
        for(int i = 0; i < f_size;i++){
        	 size = Long.valueOf(rs.getString(0));
 			  break;
       	   
        }
         
		if(rs != null){
				rs.close();
			}
		return size;
	
	}
	
	//データベースの追加処理
    //全ての新規ファイルをデータベースに登録する。
    //登録済み文はスルーされる
	public void addAllNewFilenameInList(WavFileManager wav_manager){
		
		// The table's names in full, regardless of SYNC_STATE, are compared against the names
		// WavFileManager reports.
		List<String> db_list = this.getFileList();
		List<String> wav_filename_list = wav_manager.getFileNameList();
		
		// If either list is missing, nothing is added.
		if(db_list == null || wav_filename_list == null){
			return;
		}
			
		// Each index returned here is a position in wav_filename_list; it is used to look up the
		// WavFileObj to insert.
		List<Integer> index_list = Utility.getDiffIndexListString(wav_filename_list, db_list);
		
		for(int i = 0; i < index_list.size();i++){
			
			//ヒットした(新規アイテム)のファイル名のリストを取得し、データベース登録する
			WavFileObj wav = wav_manager.getFile(wav_filename_list.get(index_list.get(i)));
			
			this.addFileData(wav);			
			
		}  
		
	}
  
    //削除ファイル判断処理
    //データベースにある既存のリストと新規で取得した物比較し、存在しなくなったファイルを割り出す
	public List<String>  getDeleteFileNameList(List<String> wav_filename_list, boolean isAll, int sync_state){
		
		List<String> db_list;
		
		// isAll picks every row; otherwise only rows whose SYNC_STATE equals sync_state are
		// compared.
		if(isAll){
			db_list = this.getFileList();
		}else{
			db_list = this.getFileList(sync_state);
		}
		// The arguments are the reverse of those in addAllNewFilenameInList, so each index
		// returned is a position in db_list, and the names returned come from the table.
		List<Integer> index_list = Utility.getDiffIndexListString(db_list, wav_filename_list);
		
		List<String> rt_delete_filename_list = new ArrayList<String>();
			
		for(int i = 0; i < index_list.size();i++){	
			rt_delete_filename_list.add(db_list.get(index_list.get(i)));
		} 
					
		return rt_delete_filename_list;
	}

    //テスト用レコードを書き込む
	void write(){
		 
			String sql = "insert into file_list_table values (?,?,?,?,?,?,?,?,?,?)";
			
			// The other six columns take a new row's values, as in addFileData.
			db.execSQL(sql, new String[]  {"ID199", "NEW NAME", "TIME STUMP", "true", "0", "", "0", "0", "", ""} );
			
		

		
	}


	////////////////////////////////////////////////////////////////////////
	//
	//以下DB接続処理関係
	boolean initDataBase(Context context, String db_name){
		// Returns true when the database already exists or was built from the asset, and false
		// when building it failed.
		boolean resultFlag = true;
		
		Log.d("Test","call initDataBas");
    	// データベースが存在するか？
    	if(isExistsDataBase(context, db_name) == true){
    		
    		Log.d("Test","exist DB");
    		// 存在した場合、なにもしない
    	}
    	// データベースが存在しない場合
    	else
    	{

    		Log.d("Test","not exist DB");
    		try{
    			// Creating an empty database first makes the file and its databases directory, so
    			// the FileOutputStream in copyDataBaseFromAsset has a path to write to.
    			createEmptyDataBase(context, db_name);
    			// The copy overwrites the empty file with the bundled database, which holds
    			// file_list_table.
    			copyDataBaseFromAsset(context, db_name);
    			
    		}catch(IOException io_e){
    			
    			// DBファイルを削除
    			try{
    				// A failed build leaves a partial file; deleting it means the next run sees no
    				// database and tries the copy again.
    				deleteDataBase(context, db_name);
    			}catch(Exception e){};
    			resultFlag = false;
    		}
    	}
    	// 全工程を通り抜けた場合、データベースを使用する。
    	return resultFlag;		
	}	
	
    // データベースが存在するか検証し、存在すればtrueを返す
    private static boolean isExistsDataBase(Context context, String db_name) {
    	
    	Log.d("Test","call isExistsDataBase");
        SQLiteDatabase con = null;
        try {
            // A file that exists but cannot be opened also makes this method return false, so
            // initDataBase rebuilds it.
            con = openDataBase(context, db_name);
        } catch (IOException e) {
            return false;
        } finally {
            if (con != null){
               try {con.close();} catch (Exception e) {}; 
            }
        }
        return true;
    }

    // データベースコンテキストを作る
    private static void createEmptyDataBase(Context context, String db_name) throws IOException {

    	Log.d("Test","call create Empty Data Base");
        // The helper serves only to create the file: onCreate and onUpgrade do nothing, and the
        // asset copy supplies the tables.
        SQLiteOpenHelper dbHelper = new SQLiteOpenHelper(context, db_name, null, 1) {
            @Override
            public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {}

            @Override
            public void onCreate(SQLiteDatabase sqlitedatabase) {}
        };

       
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
        } finally {
            if (db != null){ 
            	try {db.close();} catch (Exception e) {}; 
            }
        }
     
    }

    // DB用assetsフォルダ内のsqliteファイルを/data/data/[package_id]/databsesへコピーします
    private static void copyDataBaseFromAsset(Context context, String db_name) throws IOException {

    	Log.d("Test","call copyDataBaseFromAsset");
    	
        InputStream in = null;
        OutputStream out = null;
        try {
           
        	// assetsフォルダからsqliteファイルを開く
            in = context.getAssets().open(db_name +".sqlite");
           
            // The target path is the app's standard database location for db_name, the same path
            // that openDataBase and deleteDataBase use.
            String dbpath = context.getDatabasePath(db_name).getPath();
           
            // データベースファイルをコピー
            out = new FileOutputStream(dbpath);
                       
            byte[] buffer = new byte[4096];
            int size;
            // read returns -1 at end of stream; a read of 0 bytes writes nothing and the loop
            // continues.
            while((size = in.read(buffer)) >= 0){

                out.write(buffer, 0, size);
            }
            
            out.flush();

        } 
        finally {
        	
            // Both streams are closed even after a failed read or write; errors raised while
            // closing are ignored so that the first IOException reaches initDataBase.
            if (out != null){
            	try {out.close();} catch (Exception e) {};	
            } 
            
            if (in != null){
            	try {in.close();} catch (Exception e) {};	
            } 
        }
    }
    
    
    // DBコンテキストを削除
    private static void deleteDataBase(Context context, String db_name){

    	Log.d("Test","call deleteDataBase");
       
        // Only the main database file at this path is removed.
        String dbpath = context.getDatabasePath(db_name).getPath();
        File db = new File(dbpath);
        
        if(db.exists()){
        	
        	Log.d("Test", "db delete");
        	db.delete();
        }

    }
    
    
    // データベースコンテキストを取得
    public static SQLiteDatabase openDataBase(Context context, String db_name) throws IOException {

    	Log.d("Test","call openDataBase");
        try {
            // Read-write without CREATE_IF_NECESSARY, so a missing file fails here instead of
            // producing an empty database; isExistsDataBase relies on that.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(db_name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            return db;
        } catch (SQLiteException e) {
        	Log.d("Test","call openDataBase + " + e.toString());
            // SQLiteException is wrapped as IOException so that callers handle one checked
            // exception type for both open and copy failures.
            throw new IOException(e.toString());
        }
    }
			

	
}
