package torlaza.pro.erecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.TokenPair;

import java.io.File;

/**
 * Links the app to Dropbox and uploads files into Define.DROPBOX_MANAGE_DIR. The tokens are kept
 * in the "dropbox_prefs" file under ACCESS_KEY and ACCESS_SECRET, apart from SoundCloud's. The
 * callbacks are empty hooks for subclasses.
 */
class DropBoxManager {

	static final String PREFS_NAME = "dropbox_prefs";

	DropboxAPI<AndroidAuthSession> api_obj;
	Context context;
	DropBoxUpload upload_task;

	DropBoxManager(Context context, String app_key, String app_secret)
	{
		this.context = context;
		AndroidAuthSession session = new AndroidAuthSession(new AppKeyPair(app_key, app_secret), getStoredTokens());
		api_obj = new DropboxAPI<AndroidAuthSession>(session);
	}

	/**
	 * Returns true when authentication was started and false when the session is already linked.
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

	/**
	 * Call this on return from the authentication screen; the tokens are stored once sign-in
	 * succeeded.
	 */
	public void resumeAuthCallbackSetting(Context context)
	{
		AndroidAuthSession session = api_obj.getSession();
		if (session.authenticationSuccessful()) {
			try {
				session.finishAuthentication();

				TokenPair tokens = session.getAccessTokenPair();
				SharedPreferences.Editor edit = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
				edit.putString(Define.ACCESS_KEY_NAME, tokens.key);
				edit.putString(Define.ACCESS_SECRET_NAME, tokens.secret);
				edit.commit();
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * The stored token pair, or null unless both key and secret are stored.
	 */
	private TokenPair getStoredTokens()
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String key = prefs.getString(Define.ACCESS_KEY_NAME, null);
		String secret = prefs.getString(Define.ACCESS_SECRET_NAME, null);
		if (key != null && secret != null) {
			return new TokenPair(key, secret);
		}
		return null;
	}

	/**
	 * The stored tokens are read again, so a link or log-out made through another manager (the
	 * settings screen has its own) counts here too.
	 */
	public boolean checkLinked()
	{
		api_obj.getSession().setAccessTokenPair(getStoredTokens());
		return api_obj.getSession().isLinked();
	}

	public void logOut()
	{
		api_obj.getSession().unlink();
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		edit.clear();
		edit.commit();
	}

	void upload(Context context, String filepath, boolean display_indicator)
	{
		upload_task = new DropBoxUpload(context, api_obj, Define.DROPBOX_MANAGE_DIR, new File(filepath), display_indicator)
		{
			@Override
			public void finishCallback(DropboxAPI.Entry upload_entry) {
				uploadCallback(upload_entry);
			}

			@Override
			public void faildCallback(String file_name) {
				faildUploadCallback(file_name);
			}

			@Override
			public void changeProgressCallback(long upload_byte, int percent) {
				changeUploadProgressCallback(upload_byte, percent);
			}
		};
		upload_task.execute();
	}

	public void cancelUpDownloadingIfNotFinished()
	{
		if (upload_task != null && upload_task.getStatus() != AsyncTask.Status.FINISHED) {
			upload_task.cancel(true);
		}
	}

	public void faildMetadataCallback()
	{
	}

	public void downloadCallback(DropboxAPI.Entry entry)
	{
	}

	public void faildDownloadCallback(String filename)
	{
	}

	public void changeDownloadProgressCallback(long download_byte, int download_per)
	{
	}

	public void uploadCallback(DropboxAPI.Entry entry)
	{
	}

	public void faildUploadCallback(String filename)
	{
	}

	public void changeUploadProgressCallback(long upload_byte, int upload_per)
	{
	}

	public void deleteCallback(String filename)
	{
	}
}
