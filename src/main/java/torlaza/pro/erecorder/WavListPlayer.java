/*
 * Plays one WAV file at a time through MediaPlayer and keeps a SeekBar and two TextViews in step
 * with playback. setWavFileObj releases the previous player and loads the new file. The play,
 * pause, resume and stop methods start or cancel a java.util.Timer whose FastTask posts tick(true)
 * through a Handler every 100 ms to refresh position and time. beginSeek and endSeek bracket a
 * user drag, so playback pauses while dragging and resumes only if it was playing when the drag
 * began.
 */
package torlaza.pro.erecorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

class WavListPlayer {

	private static final int NLD_TIMER_INTERVAL = 100;
	private static final int FAST_TIMER_MODE = 1;
	
	private static final int FAST_TIMER_INTERVAL = 100;
	
	/**
	 * Bound to the looper of the thread that constructs this object; FastTask posts through it so
	 * UI updates run there instead of on the Timer thread.
	 */
	private Handler handler = new Handler();
	Timer fast_timer;
	
	NLDTimer timer;
	Context context;
	/**
	 * Must implement both MediaPlayer.OnCompletionListener and OnSeekCompleteListener, because
	 * setWavFileObj casts it to each.
	 */
	Object listener;
	
	SeekBar seekbar;
	TextView currenttime_textview;
	TextView endtime_textview;
	
	MediaPlayer mediaplayer;
	WavFileObj ready_wav;
	
	/**
	 * Set only by beginSeek when it pauses active playback, and it is what allows endSeek to
	 * resume.
	 */
	boolean seeking = false;
	int seek_test_count = 0;

	WavListPlayer(Context context, Object listener, SeekBar seekbar, TextView currenttime_textview, TextView endtime_textview)
	{
		this.context = context;
		this.listener = listener;
		
		this.seekbar  = seekbar;
		this.currenttime_textview = currenttime_textview;
		this.endtime_textview = endtime_textview;
		
		// Each tick of this timer calls tick(false), which updates the position text and seek bar
		// only.
		this.timer = new NLDTimer(NLD_TIMER_INTERVAL) {

			@Override
			public int tickCallback(int id) {

				tick(false);
				
				return 0;
			}
		};
	}
	
	void setUICompornent(SeekBar seekbar, TextView currenttime_textview, TextView endtime_textview)
	{
		this.seekbar  = seekbar;
		this.currenttime_textview = currenttime_textview;
		this.endtime_textview = endtime_textview;
	}
	
	void setListener(Object listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Returns the duration in milliseconds, or -1 when obj is null or MediaPlayer cannot open the
	 * file. The path is built from Define.MANAGE_DIRECTORY_PATH rather than from obj.filepath.
	 */
	int setWavFileObj(WavFileObj obj)
	{
		int duration_msec = -1;
		
		if(obj != null)
		{			
			// Stops and releases any current player and resets the UI to 0 before the new file is
			// loaded.
			this.stop();
			if(mediaplayer != null) mediaplayer.release();
			
			setUI(0);
			this.setProgressCallback(0);
			this.setTextCallback(0);
		
			this.ready_wav = obj;
		    String path = Define.MANAGE_DIRECTORY_PATH + "/" + ready_wav.filename;
			mediaplayer = MediaPlayer.create(context, Uri.parse(path));

			if(mediaplayer != null)
			{				
				// Listeners are attached before any playback so that completion and seek events
				// reach the caller.
				mediaplayer.setOnCompletionListener((MediaPlayer.OnCompletionListener) listener); 
				mediaplayer.setOnSeekCompleteListener((MediaPlayer.OnSeekCompleteListener) listener);
				
				duration_msec = this.getDurationMsec();
				String endtime = this.getEndtimeText();
				
				if(endtime_textview != null)
				{		
					endtime_textview.setText(endtime);
				}
				
				if(seekbar != null)
				{					
					// The seek bar range is in milliseconds, matching the values that tick passes
					// to setProgress.
					seekbar.setMax(duration_msec);
				}
			}
		}
		
		return duration_msec;
	}
	
	String getCurrentTimeText()
	{
		int msec = this.getMsec();	
		String current_time = convertMsecToDisplayStr(msec);
		
		return current_time;
	}
	
	String getEndtimeText()
	{   
		int duration_msec = this.getDurationMsec();
		String endtime = this.convertMsecToDisplayStr(duration_msec);
		
		return endtime;
	}
	
	/**
	 * Returns 0 when no player is loaded.
	 */
	int getDurationMsec()
	{
		int msec = 0;
		
		if(mediaplayer == null)
		{			
		}
		else
		{
			msec = mediaplayer.getDuration();
		}
		
		return msec;
	}
	
	
	void play()
	{
		play(0);
	}
	
	/**
	 * Seeks first and then starts playback (playVolumeMax only calls start), so playback begins at
	 * start_msec.
	 */
	void play(int start_msec)
	{
		if(mediaplayer != null)
		{
			mediaplayer.seekTo(start_msec);
			this.playVolumeMax();
			this.startFastTimer();
		}
	}
	
	/**
	 * Cancels any previous timer first, so at most one FastTask schedule is active.
	 */
	void startFastTimer(){
		this.stopFastTimer();
		
		fast_timer = new Timer();
		
		fast_timer.schedule(new FastTask(), 0, FAST_TIMER_INTERVAL);
	}
	
	void stopFastTimer()
	{
		if(fast_timer != null)
		{
			fast_timer.cancel();
		}
	}
	
	void pause()
	{
		if(mediaplayer != null)
		{
			mediaplayer.pause();
			this.stopFastTimer();
		}
	}
	
	void resume(int msec)
	{
		if(mediaplayer != null)
		{
			mediaplayer.seekTo(msec);
			this.playVolumeMax();
			this.startFastTimer();
		}
	}
	
	void stop()
	{
		if(mediaplayer != null)
		{
			mediaplayer.pause();
			this.stopFastTimer();
		}
	}
	
	/**
	 * Does nothing when the player is already paused; seeking stays false and endSeek will not
	 * resume.
	 */
	public void beginSeek()
	{
		if(mediaplayer != null)
		{
			if(mediaplayer.isPlaying())
			{
				seeking = true;
				
				this.pause();
			}
		}
	}
	
	public void endSeek(int msec)
	{		
		if(seeking)
		{
			seeking = false;
			
			this.resume(msec);
		}	
	}

	
	
	void setUI(int msec)
	{
		Log.d("Tick", "msec: " + msec);

		if(seekbar != null)
		{
			seekbar.setProgress(msec);
		}
	}
	
	void setProgressCallback(int msec)
	{
		if(seekbar != null)
		{
			seekbar.setProgress(msec);
		}
	}
	
	void setTextCallback(int msec)
	{		
		if(currenttime_textview != null)
		{
			currenttime_textview.setText(convertMsecToDisplayStr(msec));
		}
	}
	
	/**
	 * Reads the position only while playing, so a paused player leaves the UI as it was.
	 */
	void tick(boolean fast_timer)
	{
		if(mediaplayer != null){

			if(mediaplayer.isPlaying())
			{
				int msec = mediaplayer.getCurrentPosition();
				this.setUI(msec);
				if(fast_timer)
				{
					this.setProgressCallback(msec);
					this.setTextCallback(msec);
				}
				else
				{
					this.setTextCallback(msec);
				}
			}
			
			Log.d("test", "tick");
		}
	}
	
	static final private boolean TIME_MSEC_DISPLAY = false;
	/**
	 * Shows the hour only when it is nonzero. For 3725000 ms the hour is 1 and GMT "mm:ss" gives
	 * "02:05", so the result is "1:02:05"; 65000 ms gives "01:05". The GMT zone keeps the local
	 * offset out of the minutes.
	 */
	public static String convertMsecToDisplayStr(final int msec)
	{
		final String pattern = "mm:ss";
		
		int show_msec = msec;		
		int hour = (show_msec / 1000) / 60 / 60;		
		
		final Date date = Calendar.getInstance().getTime();
		date.setTime(msec);
		
		final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		final String formatedDate = sdf.format(date);

		String r_str = hour + ":" + formatedDate;
		if(hour == 0)
		{
			r_str = formatedDate;
		}
				
		return r_str;
	}
	
	/**
	 * Needs seekbar and currenttime_textview to be set, because unlike the other UI helpers it
	 * does not check them for null.
	 */
	public void setEndedUI()
	{					
		seekbar.setProgress(0);
		currenttime_textview.setText(convertMsecToDisplayStr(0));
		Log.d("test", "finish set UI");
	}
	
	public int getMsec(){
		int msec = 0;
		if(mediaplayer == null)
		{			
		}
		else
		{
			msec = mediaplayer.getCurrentPosition();
		}
		
		return msec;
	}
	
	public boolean isPlaying(){

		boolean return_value = false;

		if(mediaplayer == null)
		{			
		}
		else
		{
			return_value = mediaplayer.isPlaying();
		}
		
		return return_value;
	}
	
	public void playVolumeMax(){
		if(mediaplayer != null)
		{
			mediaplayer.start();
		}
	}
	
	/**
	 * Runs on the Timer thread and only hands each tick to the handler.
	 */
	public class FastTask extends TimerTask{
		@Override
		public void run() {
			handler.post(new Runnable(){
				@Override
				public void run() {
					tick(true);
				}
			});
		}
	};

}
