/*
 * Manages SoundCloud login and upload, plus helpers for a Dropbox session, and keeps tokens in the
 * private "soundcloud_prefs" preference file. displayLoginDialog saves the user name, hides the
 * keyboard and calls login. login runs a SoundCloudLogin task whose success callback stores the
 * access token as ACCESS_KEY and the refresh token as ACCESS_SECRET. Those stored keys are what
 * checkEnableToken tests, what upload's SoundCloudUpload task reads back, and what logout clears.
 * The Dropbox methods startAuth, resumeAuthCallbackSetting and getInfo need api_obj to be set
 * through setApi_obj first; only checkLinked tolerates it being null.
 */
package torlaza.pro.erecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.TokenPair;
import com.soundcloud.api.ApiWrapper;
import com.soundcloud.api.Env;
import com.soundcloud.api.Token;

import org.urbanstew.soundcloudapi.SoundCloudAPI;

class SoundCloudManager {

	SoundCloudAPI api;
			

	/**
	 * Set only through setApi_obj; every Dropbox method except checkLinked calls into it without a
	 * null check.
	 */
	DropboxAPI<AndroidAuthSession> api_obj;

    Thread login_thread;
	/**
	 * Constructor context, used for preferences, the input method service and the result dialogs,
	 * so it must be able to show dialogs.
	 */
	Context context;
	
	
	
	
	/**
	 * Read by checkAppKeySetup and buildSession; checkAppKeySetup calls startsWith on both, so
	 * they must be non-null before it runs.
	 */
	String app_key;
	String app_secret;
	
	/**
	 * Replaced on every login call with a wrapper built without any token.
	 */
	ApiWrapper api_wrapper;

	public DropboxAPI<AndroidAuthSession> getApi_obj() {
		return api_obj;
	}

	public void setApi_obj(DropboxAPI<AndroidAuthSession> api_obj) {
		this.api_obj = api_obj;
	}
	
	SoundCloudManager(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns true after starting authentication when not linked, and false when already linked;
	 * if api_obj is null, checkLinked reports false and the getSession call then fails.
	 */
	public boolean startAuth(Context context) 
	{
		
		boolean r = true;
		if (checkLinked() == false)
		{
			api_obj.getSession().startAuthentication(context);
		}
		else 
		{
			r = false;
		}
		return r;
	}
	
	
	private AndroidAuthSession buildSession() {
		AppKeyPair appKeyPair = new AppKeyPair(app_key, app_secret);
	    return null;
	}

	/**
	 * Returns a two-element {key, secret} array only when both entries are stored; otherwise it
	 * returns null.
	 */
	private String[] getKeys() {
		String[] ret = null;
		SharedPreferences prefs = context.getSharedPreferences("soundcloud_prefs", Context.MODE_PRIVATE);
	    String key = prefs.getString("ACCESS_KEY", null);
	    String secret = prefs.getString("ACCESS_SECRET", null);
		if (key != null && secret != null) {
	        ret = new String[2];
	        ret[0] = key;
	        ret[1] = secret;
	    } 
		else 
		{
	        ret = null;
	    }
		return ret;
	}

	public void checkAppKeySetup() {
	    if (app_key.startsWith("CHANGE") ||
	            app_secret.startsWith("CHANGE"))
	    {
	    	return;
	    }

	    // Looks up activities that handle the "db-<app key>" callback scheme
	    Intent testIntent = new Intent(Intent.ACTION_VIEW);
	    String scheme = "db-" + app_key;
	    String uri = scheme + "://" + 1 + "/test";
	    testIntent.setData(Uri.parse(uri));
	    context.getPackageManager().queryIntentActivities(testIntent, 0).size();
	}
	/**
	 * clear() removes every entry in soundcloud_prefs, not just the two token keys; commit writes
	 * synchronously.
	 */
	private void clearKeys() 
	{
	    SharedPreferences prefs = context.getSharedPreferences("soundcloud_prefs", Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = prefs.edit();
	    edit.clear();
	    edit.commit();
	}
	
	/**
	 * Call after returning from startAuthentication: on success it finishes the session and saves
	 * the token pair under the same keys the SoundCloud login uses. If finishAuthentication throws
	 * IllegalStateException, it is swallowed and the stored keys stay unchanged.
	 */
	public void resumeAuthCallbackSetting(Context context)
	{
        AndroidAuthSession session = api_obj.getSession();
        if (session.authenticationSuccessful()) {
            try {
                session.finishAuthentication();

                TokenPair tokens = session.getAccessTokenPair();
                storeKeys(tokens.key, tokens.secret);
            } catch (IllegalStateException e) {
            }
        }
	}

	private void storeKeys(String key, String secret) 
	{
	    SharedPreferences prefs = context.getSharedPreferences("soundcloud_prefs", Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = prefs.edit();
	    edit.putString("ACCESS_KEY", key);
	    edit.putString("ACCESS_SECRET", secret);
	    edit.commit();
	}
	
	/**
	 * Fetches metadata for "/testing.txt" with a limit of one entry and logs its rev; a
	 * DropboxException only produces a log line.
	 */
	public void getInfo()
	{
		try {
			DropboxAPI.Entry existingEntry = api_obj.metadata("/testing.txt", 1, null, false, null);
			Log.i("DbExampleLog", "The file's rev is now: " + existingEntry.rev);
		} catch (DropboxException e) 
		{
		    Log.e("DbExampleLog", "Something went wrong while getting metadata.");
		}		
	}
	public boolean checkLinked() 
	{
		if (api_obj == null)
			return false;
		return api_obj.getSession().isLinked();
	}
	/**
	 * Tests only ACCESS_KEY, so it stays true after a successful login or a resumed auth until
	 * logout clears the file.
	 */
	public boolean checkEnableToken()
	{
		SharedPreferences prefs = context.getSharedPreferences("soundcloud_prefs", Context.MODE_PRIVATE);
	    String token_key = prefs.getString("ACCESS_KEY", null);
	    
	    return (token_key != null);	    
	}
	
	
	
	public void displayLoginDialog(Context context)
	{
	    View inputView = LayoutInflater.from(context).inflate(R.layout.soundcloud_dialog, null);				
	    EditText edit_user = (EditText)inputView.findViewById(R.id.soundcloud_dialog_input_email);
	    // The field is prefilled from this.context's preferences, while the dialog itself uses the
	    // context argument.
	    String user_id = this.context.getSharedPreferences("PREFS_FILE_SOUNDCLOUD_USER", Context.MODE_PRIVATE).getString("SOUNDCLOUD_USER_ID", "");
	    edit_user.setText(user_id);
	    
	    edit_user.requestFocus();
	    
	    new AlertDialog.Builder(context)
		.setIcon(R.drawable.soundcloud_logo)
		.setTitle(R.string.sound_cloud_login_alert_title)
		.setView(inputView)
		.setPositiveButton("OK", 
		new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton)
			{
			    EditText edit_user = (EditText)inputView.findViewById(R.id.soundcloud_dialog_input_email);
				String name = edit_user.getText().toString();
			    EditText edit_pass = (EditText)inputView.findViewById(R.id.soundcloud_dialog_input_pass);
				String pass = edit_pass.getText().toString();
				{
					// Only the name is kept; the password is saved as an empty string and goes
					// straight to login.
					savePrefs(name, "");
					hideKeyboard(edit_user);
					// login is asynchronous; its outcome appears later as the success or error
					// dialog.
					login(name, pass);
				}
			}
		})
		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						EditText edit_user = (EditText)inputView.findViewById(R.id.soundcloud_dialog_input_email);
						hideKeyboard(edit_user);
					}
				})
		.show();
	}
	void hideKeyboard(View v)
	{
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}
	/**
	 * Writes to PREFS_FILE_SOUNDCLOUD_USER, a separate file from the token file, so logout leaves
	 * the saved user name.
	 */
	private void savePrefs(String user,  String pass)
	{
	    SharedPreferences prefs = context.getSharedPreferences("PREFS_FILE_SOUNDCLOUD_USER", Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = prefs.edit();
	    edit.putString("SOUNDCLOUD_USER_ID", user);
	    edit.putString("SOUNDCLOUD_PASS", pass);
	    edit.commit();
	}
	
	
	public void displayLoginErrorDialog()
	{
	    new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.sound_cloud_login_faild)
		.setPositiveButton("OK", null)
		.show();
		
	}
	public void displayLoginSuccessDialog()
	{
	    new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.sound_cloud_login_success)
		.setPositiveButton("OK", null)
		.show();
		
	}	
	
	/**
	 * The task builds its wrapper from this client id and secret and the stored token.
	 */
	void upload(String filepath) {
		// The callbacks run when the task finishes, in onPostExecute, and only show an alert.
		SoundCloudUpload up_load = new SoundCloudUpload(context,"YOUR_SOUNDCLOUD_CLIENT_ID", "YOUR_SOUNDCLOUD_CLIENT_SECRET",filepath) {
			public void successUploadCallback(Token token) {
				Utility.alert(context, context.getString(R.string.sound_cloud_upload_success),"OK");
			};
			public void failedUploadCallback() {
				Utility.alert(context, context.getString(R.string.sound_cloud_upload_faild),"OK");
			}
		};
		up_load.execute();		
	};
	void login(String user_name, String user_pass)
	{
		this.api_wrapper = new ApiWrapper("YOUR_SOUNDCLOUD_CLIENT_ID", "YOUR_SOUNDCLOUD_CLIENT_SECRET", null, null, Env.LIVE);
		SoundCloudLogin do_login = new SoundCloudLogin(context, "YOUR_SOUNDCLOUD_CLIENT_ID", "YOUR_SOUNDCLOUD_CLIENT_SECRET",user_name, user_pass)
		{
			public void successLoginCallback(Token token) {
				
				SharedPreferences prefs = SoundCloudManager.this.context.getSharedPreferences("soundcloud_prefs", Context.MODE_PRIVATE);
			    SharedPreferences.Editor edit = prefs.edit();
			    // Stored in the order SoundCloudUpload expects: it rebuilds a Token from
			    // ACCESS_KEY and ACCESS_SECRET.
			    edit.putString("ACCESS_KEY", token.access);
			    edit.putString("ACCESS_SECRET", token.refresh);
			    edit.commit();

				displayLoginSuccessDialog();
			};
			public void failedLoginCallback() {
				displayLoginErrorDialog();
			}			
		};
		do_login.execute();
	}
	/**
	 * Drops both tokens, so checkEnableToken returns false and upload then fails for lack of a
	 * token.
	 */
	public void logout() 
	{
		clearKeys();
	}
	
	
	
}
