/*
 * Logs in once on a background thread and calls one of two empty hooks, meant to be overridden, on
 * the UI thread. The constructor already shows the dialog, so the task should be built on the UI
 * thread and executed at once. onPostExecute dismisses the dialog whatever the outcome.
 */
package torlaza.pro.erecorder;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.soundcloud.api.ApiWrapper;
import com.soundcloud.api.Env;
import com.soundcloud.api.Token;

import java.io.IOException;

/**
 * Signs in to SoundCloud with a user name and password behind a progress dialog, then reports the
 * token to successLoginCallback or the failure to failedLoginCallback, on the UI thread.
 */
public class SoundCloudLogin extends AsyncTask<Void, Long, Boolean>
{
	private final ProgressDialog mDialog;
	private final String client_id;
	private final String client_secret;
	private final String user_name;
	private final String user_pass;
	private Token token;

	public SoundCloudLogin(Context context, String client_id, String client_secret, String user_name, String user_pass)
	{
		this.client_id = client_id;
		this.client_secret = client_secret;
		this.user_name = user_name;
		this.user_pass = user_pass;
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(context.getString(R.string.sound_cloud_loging_in));
		mDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		try
		{
			// An IOException leaves token null, and so does a login that returns null; either
			// makes the result false.
			token = new ApiWrapper(client_id, client_secret, null, null, Env.LIVE).login(user_name, user_pass);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return token != null;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		mDialog.dismiss();
		if (result)
		{
			successLoginCallback(token);
		}
		else
		{
			failedLoginCallback();
		}
	}

	public void successLoginCallback(Token token)
	{
	}

	public void failedLoginCallback()
	{
	}
}
