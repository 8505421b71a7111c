/*
 * Posts one file as a new SoundCloud track in the background, with a progress dialog. The
 * constructor shows a horizontal progress dialog at once. Its Cancel button sets mCanceled and
 * aborts any request in progress on a separate thread. doInBackground reads the stored token,
 * posts the file to "/tracks" and publishes byte counts, which onProgressUpdate turns into a
 * percentage. onPostExecute dismisses the dialog and calls one of two empty hooks that callers
 * override.
 */
package torlaza.pro.erecorder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.soundcloud.api.ApiWrapper;
import com.soundcloud.api.Env;
import com.soundcloud.api.Http;
import com.soundcloud.api.Request;
import com.soundcloud.api.Token;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;

public class SoundCloudUpload extends AsyncTask<Void, Long, Boolean>
{
	private Context mContext;
	/**
	 * Created and shown in the constructor, so the constructor must run on the UI thread with a
	 * context that can host a dialog.
	 */
	private final ProgressDialog mDialog;
	
	public List<String> filename_list;
	String save_dir_path;
	
	private String user_name;
	private String user_pass;
	private ApiWrapper api_wrapper;
	private final String app_key;
	private final String app_secret;
	String filepath;
	private boolean mCanceled;
	private String mErrorMsg;
	private Long mFileLen;

    public SoundCloudUpload(Context context, String app_key, String app_secret, String filepath) 
    {
        // The application context is kept only for reading preferences in the background.
        mContext = context.getApplicationContext();
    	this.filepath = filepath;
		this.app_key = app_key;
		this.app_secret = app_secret;
		// Built without a token; doInBackground posts through the separate wrapper field instead.
		this.api_wrapper = new ApiWrapper(app_key, app_secret, null, null, Env.LIVE);
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(context.getString(R.string.soundcloud_dropbox_uploading));
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setProgress(0);
        mDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				mCanceled = true;
				mErrorMsg = "Canceled";
				

				// abort runs on a new thread rather than inside the click handler on the UI
				// thread.
				Thread t = new Thread() {

		            public void run() 
		            {
		            	// The wrapper and its request may not have been created yet
		            	if (wrapper != null && wrapper.executing_request != null) {
		            		wrapper.executing_request.abort();
		            	}
		            }

				};
				t.start();
			}
		});
        mDialog.show();
    }


    /**
     * Set in doInBackground and passed to successUploadCallback; it stays null if no token was
     * stored.
     */
    private Token token;
    /**
     * Read by the cancel thread, so it is null until doInBackground builds it from the stored
     * token.
     */
    ApiWrapper wrapper;

    
    /**
     * Returns false when canceled, when no token is stored, or when the upload fails with a non-201
     * status or an IOException, which is printed.
     */
    @Override
    protected Boolean doInBackground(Void... params)
    {
    	// A cancel before the task starts returns false without touching preferences or the
    	// network.
    	if (mCanceled)
    	{
    		return false;
    	}
    	
    	SharedPreferences prefs = mContext.getSharedPreferences("soundcloud_prefs", Context.MODE_PRIVATE);
	    String token_key = prefs.getString("ACCESS_KEY", null);
	    String token_sec = prefs.getString("ACCESS_SECRET", null);
	    
    	try 
    	{
    		if (token_key == null)
    		{
    			return false;
    		}
    		// Only the key is required; the secret may be null here.
    		token = new Token(token_key, token_sec);
			wrapper = new ApiWrapper(app_key, app_secret, null, token, Env.LIVE);
			
			File file = new File(filepath);
			mFileLen = file.length();
			
			// The track title is the full file name, extension included, and the file is sent as
			// track[asset_data]; the listener forwards cumulative bytes sent.
			Request req = Request.to("/tracks") 
	          .add("track[title]", file.getName())
	         
	          .withFile("track[asset_data]", file)
	          .setProgressListener(new Request.TransferProgressListener(){
	@Override
	public void transferred(long amount) {
		publishProgress(amount);
	}
	});
			HttpResponse resp = wrapper.post(req);
			// Only 201 Created counts as success; the Location header and the indented JSON body
			// are printed to standard output.
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) 
			{
				System.out.println("\n201 Created " +
					resp.getFirstHeader("Location").getValue());
				
				try {
					System.out.println("\n" + Http.getJSON(resp).toString(4));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			else 
			{
				System.err.println("Invalid status received: " +
				  resp.getStatusLine());
				return false;
			}
			
		} 
    	catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
    	
    	// A cancel during the upload still yields false even if the server answered 201.
    	if (mCanceled)
    	{
    		return false;
    	}
    	else
    	{
    		return true;
    	}

	}

    protected void onProgressUpdate(Long ... progress)
    {
		// Rounds to the nearest percent: 512 of 2048 bytes gives 25.0 + 0.5, which truncates to
		// 25.
		final int percent = (int) ((100.0 * progress[0]) / mFileLen + 0.5);
		mDialog.setProgress(percent);
    }
    
 
    @Override
    protected void onPostExecute(Boolean result) 
    {
    	// Dismissed before either hook runs, so the hooks can show their own dialogs.
    	mDialog.dismiss();
        if (result) 
        {
       		successUploadCallback(token);
        } 
        else 
        {
       		failedUploadCallback();
        }
    }
    
    /**
     * Empty by default; SoundCloudManager.upload overrides both hooks to show an alert.
     */
    public void successUploadCallback(Token token)
    {
    	
    }
    public void failedUploadCallback()
    {
    	
    }
    
}
