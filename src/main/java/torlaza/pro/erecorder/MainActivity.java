/*
 * Builds the main screen. onCreate loads the recording folder into one WavFileManager that the
 * list fragment shows, starts SyncManager's timer, binds PlayerService and sets up billing.
 * onDestroy releases the billing, the timer and the binding. list_fragment is looked up before
 * bindService because onServiceConnected calls into it.
 */
package torlaza.pro.erecorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;

/**
 * The start: the recorder above the recordings list, a settings button, the bound player service,
 * the sync timer that registers files in the database, and the Dropbox link.
 */
public class MainActivity extends Activity implements InAppBillingSupporterListener {

	/**
	 * State the fragments read: the list's WavFileManager.
	 */
	static class KeepInfo {
		/**
		 * Set once in onCreate. RecorderService reloads this same manager when a recording stops,
		 * so the list fragment sees the new file.
		 */
		WavFileManager wavfile_manager;
	}

	KeepInfo keep_info = new KeepInfo();
	RecordListFragment list_fragment;
	SyncManager sync_manager;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect.
	 */
	PlayerService player_service;
	DropBoxManager dropbox_manager;
	/**
	 * Null until the first request in onResume succeeds, and a failed request leaves the earlier
	 * value. It is written from a background thread.
	 */
	DropboxAPI.Account dropbox_account;

	ServiceConnection player_connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// PlayerService.onBind returns its MyBinder, so the cast holds for this service.
			player_service = ((PlayerService.MyBinder) service).getService();
			list_fragment.bindedPlayerService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			player_service = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_split2);

		keep_info.wavfile_manager = new WavFileManager(Define.MANAGE_DIRECTORY_NAME);
		keep_info.wavfile_manager.loadFileList(this);
		list_fragment = (RecordListFragment) getFragmentManager().findFragmentById(R.id.fragment2);
		list_fragment.setWavFileManager(keep_info.wavfile_manager);

		sync_manager = new SyncManager(this);
		// This is SyncManager's own manager rather than a second one, so both read and write one
		// session.
		dropbox_manager = sync_manager.dropbox_manager;
		sync_manager.startSyncTimer();

		bindService(new Intent(this, PlayerService.class), player_connection, Context.BIND_AUTO_CREATE);

		findViewById(R.id.header_setting_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MainActivity.this, CustomPreferenceActivity.class), Define.REQUEST_CODE_SETTING);
			}
		});

		App.inapp_billing_supporter.setup(this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishes a Dropbox sign-in started from the share popup.
		dropbox_manager.resumeAuthCallbackSetting(this);
		// checkLinked first reloads the stored tokens. accountInfo is a network call, so it runs
		// on a thread of its own.
		if (dropbox_manager.checkLinked()) {
			new Thread(new Runnable() {
				public void run() {
					try {
						dropbox_account = dropbox_manager.api_obj.accountInfo();
					} catch (DropboxException e) {
						Log.d("LinkCheck", "account info failed", e);
					}
				}
			}).start();
		}
	}

	/**
	 * Shows the reloaded list and registers new files in the database, so they take a memo.
	 */
	void updateListOnOutsideThread() {
		list_fragment.updateList();
		sync_manager.syncLocal();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when settings close without setting a result, so the extra is read only
		// from a returned intent.
		if (requestCode == Define.REQUEST_CODE_SETTING && data != null
				&& "ALL_FINISH".equals(data.getStringExtra("RESULT_CODE"))) {
			// Saves a running recording, then finishes.
			((AudioRecorderFragment) getFragmentManager().findFragmentById(R.id.fragment1)).pushStopRecord(true);
		}
	}

	@Override
	protected void onDestroy() {
		App.inapp_billing_supporter.destroy();
		// Without stopping the timer and unbinding here, a finished activity would leave scheduled
		// work and a bound connection behind.
		sync_manager.stopSync();
		unbindService(player_connection);
		super.onDestroy();
	}

	@Override
	public void inventoryChecked(String sku_id) {
		if (InAppBillingSupporter.SKU_ADFREE.equals(sku_id)) {
			App.adfree = true;
		}
	}

	@Override
	public void purchased(String sku_id) {
	}
}
