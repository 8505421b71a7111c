package torlaza.pro.erecorder;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Holds the list's WavListPlayer, so playback outlives the fragment's views; MainActivity binds it.
 */
public class PlayerService extends Service {

	public WavListPlayer player;

	class MyBinder extends Binder {
		PlayerService getService() {
			return PlayerService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = new WavListPlayer(this, null, null, null, null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}
}
