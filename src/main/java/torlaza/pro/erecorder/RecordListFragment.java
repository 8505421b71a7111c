/*
 * Lists recorded WAV files and plays the chosen one through the player held by the activity's
 * bound player service. onCreateView wires the buttons, seek bar and list, and builds the list
 * through initList once setWavFileManager has supplied a WavFileManager. initBindedPlayer hooks
 * the views into the player whenever a player is available. Selecting a row loads that file into
 * the player and refreshes the seek bar range, end time and waveform, while play and pause swap
 * button visibility and ui_mode_ready_play. The share button opens a popup whose buttons come back
 * through onClick to the memo, mail, Dropbox and SoundCloud actions.
 */
package torlaza.pro.erecorder;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cattaka.listviewtest.CheckableLinearLayout;

public class RecordListFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, SeekBar.OnSeekBarChangeListener, VisualizeDataInputListener
{
	
	/**
	 * Log tag for the lifecycle messages; it is the fully qualified class name.
	 */
	private static final String TAG = RecordListFragment.class.getName();
	Popup memo_popup;
	PopupWindow memo_popupwindow;

    /**
     * Set once by a constructor; in this class it is read only by the null check in
     * onActivityCreated.
     */
    final private String url;

    public RecordListFragment(String url)
    {
        this.url=url;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one passes a
     * null url.
     */
    public RecordListFragment()
    {
        this(null);
    }

	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		Log.d(TAG, "onAttach: visible=" + isVisible());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate: visible=" + isVisible());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View root = inflater.inflate(R.layout.record_list, container, false);

		play_button = (ImageButton) root.findViewById(R.id.list_play_button);
		pause_button = (ImageButton) root.findViewById(R.id.list_pause_button);
		share_button = (ImageButton) root.findViewById(R.id.list_share_button);
		delete_button = (ImageButton) root.findViewById(R.id.list_delete_button);
		seekbar = (SeekBar) root.findViewById(R.id.seekBar1);
		currenttime_textview = (TextView) root.findViewById(R.id.list_currenttime_textview);
		endtime_textview = (TextView) root.findViewById(R.id.list_endtime_textview);
		listview = (ListView) root.findViewById(R.id.list_view);
		visualizer_view = (AudioWaveVisulalizerView) root.findViewById(R.id.player_visualizer_view);

		play_button.setOnClickListener(this);
		pause_button.setOnClickListener(this);
		share_button.setOnClickListener(this);
		delete_button.setOnClickListener(this);
		seekbar.setOnSeekBarChangeListener(this);

		// Share, play and delete stay disabled until a row is chosen, and enableAllCntroller turns
		// them on.
		share_button.setEnabled(false);
		play_button.setEnabled(false);
		delete_button.setEnabled(false);

		// Does nothing if setWavFileManager has not run yet; setWavFileManager calls initList
		// again when the manager arrives.
		initList();

		// リストの項目選択リスナーの設定
		listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// リストの項目クリックリスナーの設定
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// アイテムがクリックしたときのコールバック
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
				enableAllCntroller();

				// Rows come from list_adapter, so each item is a WavFileObj.
				WavFileObj wav = (WavFileObj) parent.getItemAtPosition(position);
				listview.setSelected(true);

				CheckableLinearLayout l = (CheckableLinearLayout) view;
				boolean checked = l.isChecked();
				checked = false; // TODO いまのところマーカーなし
				if (checked) {
					pushSelectedListItem();
				}
				else {
					pushNewSelectListItem(wav);
				}
			}
		});
	
		// Covers the case where the service is already bound when the view is built;
		// bindedPlayerService repeats the same work later.
		initBindedPlayer();
		
		visualizer_view.setPlayerMode(true);
		
		return root;
	}

	void displayWavFileLoadError()
	{
		makeAlertSimple(getString(R.string.load_error_wav_file));
	}

	@Override
	public void onActivityCreated(Bundle bundle)
	{
		super.onActivityCreated(bundle);
        if(url!=null)
		    Log.d(TAG, "onActivityCreated: visible=" + isVisible());
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.d(TAG, "onStart: visible=" + isVisible());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// While the fragment is resumed the volume keys control the music stream; onPause hands
		// them back to the default stream.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Log.d(TAG, "onResume: visible=" + isVisible());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.d(TAG, "onPause: visible=" + isVisible());
		getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.d(TAG, "onStop: visible=" + isVisible());
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Log.d(TAG, "onDestroyView: visible=" + isVisible());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "onDestroy: visible=" + isVisible());
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		Log.d(TAG, "onDetach: visible=" + isVisible());
	}

	public void makeAlertSimple(String title)
	{
		// A dialog with only a title and an OK button that just dismisses it.
		new AlertDialog.Builder(getActivity()).setTitle(title).setPositiveButton("OK", null).show();
	}


	/**
	 * Same work as initBindedPlayer, exposed for the point where the player service finishes
	 * binding.
	 */
	public void bindedPlayerService()
	{
		initBindedPlayer();
	}
	
	/**
	 * Returns quietly when there is no activity or no bound service. Otherwise it gives the player
	 * the seek bar and time views, checks the row of the file already loaded, and registers this
	 * fragment as listener. It also shows the pause button if audio is playing, so a recreated
	 * view matches the running player.
	 */
	public void initBindedPlayer()
	{
		// Service.onBindが終わったらBindしたActivity側の状態を整えないといけないため、
		// onBindの（コールバック的な）手前にこのメソッドは作成
		// またこのメソッドを読んでいいかはplayerの生存確認をしたほうがいいかも
		WavListPlayer player = getWavListPlayer();
		if (player != null) {
			player.setUICompornent(seekbar, currenttime_textview, endtime_textview);
			selectListitemPlayingWavName();
			player.setListener(this);
			if (player.isPlaying()) {
				setPlayingUI();
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		// Handles both the main buttons and the popup buttons, because pushOption registers this
		// fragment on the popup's buttons too; each id matches at most one branch.
		int id = view.getId();
		if (id == R.id.list_play_button) {
			pushPlay();
		}
		if (id == R.id.list_pause_button) {
			pushPause();
		}
		if (id == R.id.list_delete_button) {
			pushDelete();
		}
		if (id == R.id.list_share_button) {
			pushOption();
		}

		if (id == R.id.popup_addmemo_button) {
			pushAddMemo();
		}
		if (id == R.id.popup_email_button) {
			sendMailIntent();
		}
		if (id == R.id.popup_dropbox_button) {
			pushDropBox();
		}
		if (id == R.id.popup_soundcloud_button) {
			pushSoundCloud();
		}

	}

	void sendMailIntent()
	{
		WavFileObj obj = getSelectingWavFileObj();
		getWavListPlayer().stop();

		if (obj != null) {
			String subject = "Voice Memo";
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject); // 件名の設定
			intent.setType("audio/wav");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + obj.filepath));
			startActivity(intent);

			popup.dismiss();
		}
	}

	void enableAllCntroller()
	{
		share_button.setEnabled(true);
		play_button.setEnabled(true);
		pause_button.setEnabled(true);
		delete_button.setEnabled(true);
	}

	/**
	 * Returns null while the fragment is detached or the activity has no player service yet;
	 * initBindedPlayer, seek_tick and the seek-bar helpers check for that.
	 */
	WavListPlayer getWavListPlayer()
	{
		WavListPlayer player = null;
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			if (activity.player_service != null) {
				player = activity.player_service.player;
			}
		}
		return player;
	}

	/**
	 * The file the player has loaded, or null when there is no player.
	 */
	WavFileObj getPlayingWavFile()
	{
		WavFileObj playing_wav = null;
		WavListPlayer player = getWavListPlayer();
		if (player != null) {
			playing_wav = player.ready_wav;
		}
		return playing_wav;
	}

	/**
	 * Finds the first row whose filename equals that of the loaded file. It checks that row,
	 * copies duration and position from the player, enables the controls and draws the waveform.
	 * With no match, or nothing loaded, the list is left as it was.
	 */
	void selectListitemPlayingWavName()
	{
		WavFileObj playing_wav = getPlayingWavFile();
		if (playing_wav != null) {
			String filename = playing_wav.filename;
			if (filename != null) {
				for (int i = 0; i < list_adapter.getCount(); i++) {
					WavFileObj wav = list_adapter.getItem(i);
					if (wav.filename.equals(filename)) {
						listview.setItemChecked(i, true);
						setPlayerUISelectWav(wav);
						enableAllCntroller();
						visualizer_view.visualizeFileDataAsync(wav.filepath);
						return;
					}
				}
			}
		}
	}

	/**
	 * An index past the end, such as 0 on an emptied list, resets the player views and returns
	 * false. Otherwise it checks the row and loads it the same way a tap does.
	 */
	boolean selectItem(int list_no)
	{
		boolean has_item = true;
		if (list_adapter.getCount() <= list_no) {
			setPlayerUINotSelectWav();
			has_item = false;
		}
		else {
			//リストのシングルタップの選択を変更する
			listview.setItemChecked(list_no, true);
			WavFileObj wav = list_adapter.getItem(list_no);
			enableAllCntroller();
			pushNewSelectListItem(wav);
		}

		return has_item;
	}


	/**
	 * Reads duration, position and end-time text from the player rather than from the wav
	 * argument, so it must run after the file has been loaded into the player.
	 */
	void setPlayerUISelectWav(WavFileObj wav)
	{
		WavListPlayer player = getWavListPlayer();
		if (player != null) {
			seekbar.setMax(player.getDurationMsec());
			seekbar.setProgress(player.getMsec());
			endtime_textview.setText(player.getEndtimeText());
		}
	}

	/**
	 * Zeroes the seek bar range and end-time text and clears the waveform; the current-time text
	 * is not touched.
	 */
	void setPlayerUINotSelectWav()
	{
		seekbar.setMax(0);
		seekbar.setProgress(0);
		String sec_str = WavListPlayer.convertMsecToDisplayStr(0);
		endtime_textview.setText(sec_str);
		visualizer_view.clearBuffer();
	}

	/**
	 * setWavFileObj returns -1 when loading fails, which shows the load-error alert; otherwise the
	 * play button is shown. The seek bar and waveform are refreshed in both cases.
	 */
	void pushNewSelectListItem(WavFileObj wav)
	{
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			int success = activity.player_service.player.setWavFileObj(wav);
			setPlayerUISelectWav(wav);
			visualizer_view.clearBuffer();
			visualizer_view.visualizeFileDataAsync(wav.filepath);

			if (success == -1) {
				displayWavFileLoadError();
			}
			else {
				setPlayButtonVisible();
			}
		}
	}

	/**
	 * True while the play button is showing; setPlayingUI clears it, and pushPause and
	 * setPlayButtonVisible set it.
	 */
	boolean ui_mode_ready_play = true;

	void pushSelectedListItem()
	{
		// 押されたときの挙動も考えとかないと再生中に移動してた場合とかの合わせが必要
		// ↓これが再生状態かどうかで分ける
		if (ui_mode_ready_play == true) {
			pushPlay();
		}
		else {
			pushPause();
		}

	}

	/**
	 * Set by pushPause and cleared by pushPlay; while true, seek_tick leaves the seek bar alone.
	 */
	boolean seek_pause_flag;
	void pushPlay()
	{
		Log.d("Select", "Play");

		// The seek bar holds milliseconds, so playback resumes where the bar sits; for example,
		// progress 15000 makes play start 15 seconds in, even after a drag while paused.
		int progress = seekbar.getProgress();
		seek_pause_flag = false;
		MainActivity m = (MainActivity) getActivity();
		m.player_service.player.play(progress);
		setPlayingUI();
	}

	void setPlayingUI()
	{
		play_button.setVisibility(View.INVISIBLE);
		pause_button.setVisibility(View.VISIBLE);
		ui_mode_ready_play = false;
	}

	void pushPause()
	{
		Log.d("Select", "Pause");
		seek_pause_flag = true;
		getWavListPlayer().pause();
		play_button.setVisibility(View.VISIBLE);
		pause_button.setVisibility(View.INVISIBLE);
		ui_mode_ready_play = true;
	}

	/**
	 * getCheckedItemPosition gives a negative value when no row is checked, and the range test
	 * turns that, or a stale index past the end, into null.
	 */
	WavFileObj getSelectingWavFileObj()
	{
		WavFileObj wav = null;
		int pos = listview.getCheckedItemPosition(); // 選択されているアイテムのインデックスを取得
		if (pos < listview.getCount() && pos >= 0) {
			wav = (WavFileObj) listview.getItemAtPosition(pos);
		}
		return wav;
	}

	/**
	 * Asks for confirmation first. On confirm it stops playback before deleting, and on success it
	 * removes the row and selects row 0, which resets the player views if the list is now empty.
	 * On failure it shows an alert and leaves the list as it was.
	 */
	void pushDelete()
	{
		final WavFileObj wav = getSelectingWavFileObj();
		if (wav != null) {
			new AlertDialog.Builder(getActivity()).setTitle(R.string.file_delete_alert_message)
					.setPositiveButton(R.string.file_delete_alert_button_delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					getWavListPlayer().stop();
					boolean delete_success = RecordListFragment.this.wavfile_manager.deleteFile(wav);
					if (!delete_success) {
						Utility.alert(RecordListFragment.this.getActivity(), getString(R.string.file_delete_alert_faild_message), "OK");
					}
					else {
						// ArrayAdapter keeps the list it was given, which initList takes from
						// wavfile_manager, so this also removes the entry from the manager's list.
						list_adapter.remove(wav);
						selectItem(0);
					}

				}
			}).setNegativeButton(R.string.file_delete_alert_button_cancel, null).show();
		}
	}

	/**
	 * Builds a new popup on every press, anchored to the share button at fixed offsets, and routes
	 * its buttons to onClick. When Dropbox is linked and the account is known, that button's label
	 * shows the account's display name.
	 */
	void pushOption()
	{
		popup = new Popup(getActivity(), R.layout.options_popup);
		popup.show(share_button, 25, -460);

		popup.getContentView().findViewById(R.id.popup_addmemo_button).setOnClickListener(this);
		popup.getContentView().findViewById(R.id.popup_email_button).setOnClickListener(this);
		popup.getContentView().findViewById(R.id.popup_dropbox_button).setOnClickListener(this);
		popup.getContentView().findViewById(R.id.popup_soundcloud_button).setOnClickListener(this);
		DropBoxManager dp_manager = ((MainActivity) getActivity()).dropbox_manager;
		if (dp_manager.checkLinked()) {
			DropboxAPI.Account account = ((MainActivity) getActivity()).dropbox_account;
			Button dp_button = (Button) popup.getContentView().findViewById(R.id.popup_dropbox_button);
			if (account != null) {
				String username = account.displayName;
				dp_button.setText("DropBox\n" + "(" + username + ")");
			}
		}		

	}


	/**
	 * Asks ActivityManager for every running service, logs each one, and returns true on the first
	 * whose class name equals cls's name.
	 */
	public boolean isServiceRunning(Context c, Class<?> cls)
	{
		ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		boolean ret = false;
		List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo i : runningService) {
			Log.d("ServiceCheck", "service: " + i.service.getClassName() + " : " + i.started);
			if (cls.getName().equals(i.service.getClassName())) {
				ret = true;
				Log.d("ServiceCheck", "running");
				break;
			}
		}

		return ret;
	}
	
	/**
	 * Shows the memo dialog only when a row is checked, and uses that file's name as the fragment
	 * tag.
	 */
	void pushAddMemo(){
		popup.dismiss();
		FragmentManager fm = getFragmentManager();
	    AddMemoDialogFragment editNameDialog = new AddMemoDialogFragment();
	    WavFileObj wav = getSelectingWavFileObj();
	    if(wav!=null)
	    	editNameDialog.show(fm, wav.filename);
	}

	/**
	 * ネットワークエラーアラートを出し、Networkにつながらない場合falseを返す。
	 */
	boolean displayNetworkErrorAlert()
	{
		// Gives true only when a network is connected and either the "preference_enable_3g"
		// setting is on (it defaults to off) or the connection is Wi-Fi. For example, mobile data
		// with the setting off shows the 3G alert and returns false, and no connection shows the
		// network alert.
		boolean result = false;
		boolean network_connetcted = Utility.checkNetworkConnected(this.getActivity().getApplicationContext());
		if (!network_connetcted) {
			Utility.alert(this, getString(R.string.cannot_connect_network_message), "OK");
		}
		else {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			boolean enable_3g = sharedPref.getBoolean("preference_enable_3g", false);
			if (enable_3g == false) { // 3g通信拒否
				// 現在のネット接続がWifiか3Gか判別する
				boolean wifi_connected = Utility.checkNetworkConnectedWifi(this.getActivity().getApplicationContext());
				if (wifi_connected == false) {
					Utility.alertMessageOnly(this, getString(R.string.cannot_connect_3gnetwork_message), "OK");
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * If the Dropbox account is not linked, this starts authorization instead of uploading. When
	 * linked, it stops playback and uploads the checked file by name through the sync manager.
	 */
	void pushDropBox()
	{
		popup.dismiss();

		boolean network_ok = displayNetworkErrorAlert();
		if (network_ok) {
			SyncManager sync_manager = ((MainActivity) this.getActivity()).sync_manager;
			DropBoxManager dp_manager = sync_manager.dropbox_manager;
			if (dp_manager.checkLinked()) {
				Log.d("LinkCheck", "Linked");
				// Linkされている。
				WavFileObj wav = getSelectingWavFileObj();
				getWavListPlayer().stop(); // TODO 無条件でとめる必要あり？
				if (wav != null) {
					sync_manager.upload(wav.filename, true);
				}
			}
			else {
				Log.d("LinkCheck", "Unlinked");
				dp_manager.startAuth(getActivity());
			}
		}
	}

	/**
	 * Creates a new SoundCloudManager on each press. With a usable token it stops playback and
	 * uploads the checked file by path; without one it shows the login dialog.
	 */
	void pushSoundCloud()
	{
		popup.dismiss();

		boolean network_ok = displayNetworkErrorAlert();
		if (network_ok) {
			SoundCloudManager sc_manager = new SoundCloudManager(getActivity());
			if (sc_manager.checkEnableToken()) {
				// TODO ここに入った時点でトークンがあるから、y/n聞く必要はない!?
				WavFileObj wav = getSelectingWavFileObj();
				getWavListPlayer().stop(); // TODO アップロードする時は止める必要はないはず
				if (wav != null) {
					sc_manager.upload(wav.filepath);
				}
			}
			else {
				sc_manager.displayLoginDialog(getActivity());
			}
		}
	}

	/**
	 * Puts the play and pause buttons back in their ready-to-play state.
	 */
	void setPlayButtonVisible()
	{
		play_button.setVisibility(View.VISIBLE);
		pause_button.setVisibility(View.INVISIBLE);
		ui_mode_ready_play = true;
	}

	// PlayerからのコールバックCLASS
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// At the end of playback the UI returns to the start: play button, seek bar at 0 and time
		// text for 0 ms. seek_pause_flag is left unchanged.
		setPlayButtonVisible();
		seekbar.setProgress(0);
		String sec_str = WavListPlayer.convertMsecToDisplayStr(0);
		currenttime_textview.setText(sec_str);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		WavListPlayer player = getWavListPlayer();
		if (player != null) {
			// After the player finishes a seek, the time text is refreshed from the player's own
			// position.
			currenttime_textview.setText(player.getCurrentTimeText());

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		Log.v("onStartTrackingTouch()", String.valueOf(seekBar.getProgress()));
		// Tells the player that a user drag has begun; endSeek in onStopTrackingTouch closes it.
		getWavListPlayer().beginSeek();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
	{
		Log.v("onProgressChanged()", String.valueOf(progress) + ", " + String.valueOf(fromTouch));
		// Runs for drags and for code-driven changes such as seek_tick, so the time text and the
		// waveform marker follow either one; the marker is placed at progress relative to the
		// bar's max.
		String sec_str = WavListPlayer.convertMsecToDisplayStr(seekBar.getProgress());
		currenttime_textview.setText(sec_str);
		visualizer_view.setMarkerPosition(progress, seekbar.getMax());
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		Log.v("onStopTrackingTouch()", String.valueOf(seekBar.getProgress()));
		// Passes the final drag position, in milliseconds, to the player.
		getWavListPlayer().endSeek(seekBar.getProgress());
		String sec_str = WavListPlayer.convertMsecToDisplayStr(seekBar.getProgress());
		currenttime_textview.setText(sec_str);
	}



	/**
	 * Copies the player's position into the seek bar and time text, but not after a pause or while
	 * the player reports seeking. The text is only rewritten when it has changed.
	 */
	void seek_tick()
	{
		if (seek_pause_flag == false) {
			WavListPlayer player = getWavListPlayer();
			if (player != null) {
				if (player.seeking == false) {
					seekbar.setProgress(player.getMsec());
					String new_str = player.getCurrentTimeText();
					if (currenttime_textview.getText().equals(new_str) == false) {
						currenttime_textview.setText(new_str);
					}
				}
			}
		}
	}
	

	/**
	 * Sorts the list in place in descending filename order; for example, "b.wav" comes before
	 * "a.wav".
	 */
	public void sortKeyDesc(List<WavFileObj> list)
	{
		Collections.sort(list, new Comparator<WavFileObj>() {
			@Override
			public int compare(WavFileObj t1, WavFileObj t2)
			{
				return t2.filename.compareTo(t1.filename);
			}
		});
	}
	
	
	// --- Data Adapter ---
	ListView listview;
	AudioWaveVisulalizerView visualizer_view;
	
	ListAdapterMain list_adapter;
	WavFileManager wavfile_manager;

	/**
	 * Passes resource 0 to the superclass because getView inflates list_row3 itself.
	 */
	class ListAdapterMain extends ArrayAdapter<WavFileObj>
	{
		private LayoutInflater inflater;

		public ListAdapterMain(Context context, List<WavFileObj> wav_list)
		{
			super(context, 0, wav_list);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * One holder field reused across calls; it is only valid inside a single getView call.
		 */
		ViewHolder holder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;

			int count = getCount();
			// A position past the end returns null instead of a row.
			if (position < count) {
				WavFileObj wav = getItem(position);

				// New rows cache their text views in a ViewHolder tag, so recycled rows skip the
				// findViewById lookups.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_row3, null);
					TextView title_tv = (TextView) convertView.findViewById(R.id.row_title_textview);
					TextView filesize_tv = (TextView) convertView.findViewById(R.id.row_size_textview);
					TextView endtime_tv = (TextView) convertView.findViewById(R.id.row_sec_textview);
					TextView date_tv = (TextView) convertView.findViewById(R.id.row_date_textview);

					holder = new ViewHolder();
					holder.title_tv = title_tv;
					holder.filesize_tv = filesize_tv;
					holder.endtime_tv = endtime_tv;
					holder.date_tv = date_tv;

					convertView.setTag(holder);
				}
				else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.title_tv.setText(wav.filename);

				// end_time is shown through the same millisecond formatter as the player's times.
				String end_time_str = WavListPlayer.convertMsecToDisplayStr(wav.end_time);
				holder.endtime_tv.setText(end_time_str);
				String filesize_str = wav.getSizeStr();
				holder.filesize_tv.setText(filesize_str);
				holder.date_tv.setText(wav.last_modified);

				view = convertView;
			}
			return view;
		}
	}


	void pushAddButton()
	{

	}

	void pushEditButton()
	{

	}

	/**
	 * Sorts the manager's list in place, then builds the adapter on that same list only while the
	 * fragment is attached. It uses the application context for inflation.
	 */
	void initList()
	{
		if (wavfile_manager != null) {
			List<WavFileObj> list = wavfile_manager.wav_list;
			sortKeyDesc(list);
			if (isAdded() == true) {
				list_adapter = new ListAdapterMain(this.getActivity().getApplicationContext(), list);
				listview.setAdapter(list_adapter);
				listview.invalidateViews();
			}
		}
	}
	
	/**
	 * Re-sorts the shared list and tells the adapter it changed; it needs list_adapter to exist,
	 * so initList must have built it.
	 */
	void updateList()
	{
		sortKeyDesc(wavfile_manager.wav_list);
		list_adapter.notifyDataSetChanged();
		listview.invalidateViews();
	}

	/**
	 * Stores the manager and rebuilds the list, so it can be called before or after the view
	 * exists.
	 */
	void setWavFileManager(WavFileManager wavfile_manager)
	{
		this.wavfile_manager = wavfile_manager;
		initList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return super.onContextItemSelected(item);
	}

	/**
	 * Each short frame replaces the visualizer's whole buffer; the double overload below ignores
	 * its input.
	 */
	@Override
	public void processAudioFrame(short[] audioFrame)
	{
		visualizer_view.setAllBuffer(audioFrame);
	}
	
	@Override
	public void processAudioFrame(final double[] audioFrame, int vol_list_marker)
	{
	}

	// ----- Views -----
	static class ViewHolder
	{
		/**
		 * Text views of one row, cached in that row's tag by getView.
		 */
		TextView title_tv;
		TextView filesize_tv;
		TextView endtime_tv;
		TextView date_tv;
	}

	// --- Dialog ---

	AlertDialog test_dialog;
 		
	// --- Message Test ---
	WavListPlayer player;

	
	// 各UI部品
	ImageButton play_button;
	ImageButton pause_button;
	ImageButton share_button;
	ImageButton delete_button;
	SeekBar seekbar;
	TextView currenttime_textview;
	TextView endtime_textview;
	TextView noclock_textview;
	NLDTimer seek_timer;

	
	// --- Popup ---
	Popup popup;
	
	
}
