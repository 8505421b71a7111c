/*
 * Drives the recording screen. Its buttons step a RecorderService, bound at view creation, through
 * None, Record and Pause, and mirror that state in button images, a pulsing background and an
 * ongoing status-bar notification. The mode field is a local copy of the service's mode;
 * bindFinished copies it over once the binding connects, so reopening the screen during a
 * recording shows the live state and elapsed time. A timer created in onCreateView calls
 * level_tick, which polls the service for input level and elapsed time while recording. Before a
 * fresh recording, checkCanRecord runs a short trial MediaRecorder session to confirm the
 * microphone can start.
 */
package torlaza.pro.erecorder;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AudioRecorderFragment extends Fragment
		implements View.OnClickListener{
	private final static String TAG = AudioRecorderFragment.class.getName();

    private final String url;

    /**
     * Constructs a new <code>AudioRecorderFragment</code> holding the given url.
     *
     * @param url the url kept by this fragment
     */
    public AudioRecorderFragment(){
    	this(null);
    }
    public AudioRecorderFragment(String url) {
        this.url = url;
    }

	@Override 
	public void onAttach(Activity activity) { 
		super.onAttach(activity); 
		Log.d(TAG, "onAttach: visible=" + isVisible()); 
	
	} 
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		Log.d(TAG, "onCreate: visible=" + isVisible()); 
	} 
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 

		View v = inflater.inflate(R.layout.recorder, container,false);
		// recorder setting at view layout
		
		left_button=(ImageButton)v.findViewById(R.id.record_left_button);
		right_button=(ImageButton)v.findViewById(R.id.record_right_button);
		test1_button=(Button)v.findViewById(R.id.test1_button);
		test2_button=(Button)v.findViewById(R.id.test2_button);
		level_progress=(ProgressBar)v.findViewById(R.id.progressBar);
		record_time_textview = (TextView)v.findViewById(R.id.recorder_timer_textview);
		
		left_button.setOnClickListener(this);
		right_button.setOnClickListener(this);
		test1_button.setOnClickListener(this);
		test2_button.setOnClickListener(this);

		// Each tick of this timer refreshes the level bar and clock through level_tick;
		// onDestroyView stops it.
		level_timer = new NLDTimer(100){
			public int tickCallback(int param){
				level_tick();
				return 0;
			}
		};
		level_timer.start();

		// Stays None until bindFinished replaces it with the service's actual mode.
		mode=RecorderService.Mode.None;


		// setup priority of thread
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		// Binding is asynchronous: myService stays null, and left-button taps are ignored, until
		// onServiceConnected runs.
		makeBindedService(getActivity().getBaseContext());
		
		
		return v;
	}
	
	@Override 
	public void onActivityCreated(Bundle b){ 
		super.onActivityCreated(b);
	}
	
	@Override 
	public void onStart() { 
		super.onStart(); 
		Log.d(TAG, "onStart: visible=" + isVisible()); 
	}
	@Override 
	public void onResume() { 
		super.onResume(); 
		Log.d(TAG, "onResume: visible=" + isVisible()); 
	} 
	@Override 
	public void onPause() { 
		if(myService!=null)
			Log.d("mode"," resume : " + myService.getMode());  
		super.onPause(); 
		Log.d(TAG, "onPause: visible=" + isVisible()); 
	}
	@Override 
	public void onStop() { 
		super.onStop(); 
		Log.d(TAG, "onStop: visible=" + isVisible()); 
	} 
	@Override 
	public void onDestroyView() { 
		// Stopped before the views go away so level_tick stops writing to them.
		level_timer.stop();
		super.onDestroyView(); 
		Log.d(TAG, "onDestroyView: visible=" + isVisible()); 
	} 
	@Override 
	public void onDestroy() { 
		// serviceIntent is set only when bindService was called, so this unbinds only a binding
		// this fragment made.
		if(serviceIntent!=null)
			getActivity().unbindService(serviceConnection);
		super.onDestroy(); 
		Log.d(TAG, "onDestroy: visible=" + isVisible()); 
	} 
	@Override 
	public void onDetach() { 
		super.onDetach(); 
		Log.d(TAG, "onDetach: visible=" + isVisible()); 
	}

	NLDTimer level_timer;
	RecorderService.Mode mode;

	Handler handler;

	TextView record_time_textview;
	Button test1_button;
	Button test2_button;
	ImageButton left_button;
	ImageButton right_button;
	ProgressBar level_progress;

	long last_display_record_time;

	Intent serviceIntent;

	RecorderService myService;
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("", "onServiceConnected");
			// The binder hands back the service object itself, so the fragment calls its methods
			// and reads its fields directly.
			myService = ((RecorderService.MyBinder)service).getService();
			bindFinished();

		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("", "onServiceDisconnected");
			myService = null;
		}
	}; 
	public void makeBindedService(Context context){
		// An already connected service is reused and no second binding is made.
		if(myService==null){
			// bind to the recorder service; bindFinished() runs once connected
			serviceIntent = new Intent(context, RecorderService.class);
			// BIND_AUTO_CREATE creates the service if it is not running, so the screen always gets
			// a service whose mode it can query.
			getActivity().bindService(serviceIntent, 
				serviceConnection, 
				Context.BIND_AUTO_CREATE);

		}
	}
	void bindFinished(){
		// Taking the service's mode rather than keeping None lets the screen show a recording or
		// pause already under way in the service. record_total_msec sets the clock before the
		// first timer tick.
		mode = myService.getMode();
		setRecordLayout(mode);

		setRecordTimeText(myService.record_total_msec);
	}
	
	public boolean isServiceRunning(Context c, Class<?> cls) {
	    ActivityManager am = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for every running service. The loop returns true at the first one
	    // whose class name equals cls's full name.
	    List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);

	    for (ActivityManager.RunningServiceInfo i : l) {
	        Log.d("ServiceCheck", "service: " + i.service.getClassName() + " : " + i.started);

	        if ( cls.getName().equals(i.service.getClassName())) {
	            // service running
	            Log.d("ServiceCheck", "running");
	            return true;
	        }
	    }
	    return false;
	}
	// keeps the given service in the foreground with a notification
	void startNotFinishService(Service sv){
		Notification notification = new Notification(R.drawable.icon,
		        "service start",
		        System.currentTimeMillis());
		// Tapping the foreground notification opens MainActivity; Define.FORGROUND_SERVICE_ID is
		// the id passed to startForeground.
		Intent notificationIntent = new Intent(getActivity(), MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, notificationIntent, 0);
		notification.setLatestEventInfo(getActivity(), "notf title",
		        "notif message", pendingIntent);
		sv.startForeground(Define.FORGROUND_SERVICE_ID, notification);
	}
			
	void setRecordLayout(RecorderService.Mode mode){
		// Record shows the pause image, enables both buttons, and starts the looping alpha
		// animation on the recording background.
		if(mode==RecorderService.Mode.Record){
			left_button.setImageResource(R.drawable.btn_record_pause);
			right_button.setEnabled(true);
			left_button.setEnabled(true);
			right_button.setEnabled(true);
			ImageView bg = 
				(ImageView)getView().findViewById(R.id.recorder_bg_imageview_recording);
			bg.setVisibility(View.VISIBLE);
			Animation anime = AnimationUtils.loadAnimation(
							getActivity(), R.anim.alphaloop);
		
			bg.startAnimation(anime);
		
		
		} else if(mode==RecorderService.Mode.None){
			// None restores the record image, disables stop, and hides the recording background
			// after clearing its animation.
			left_button.setImageResource(R.drawable.btn_record);
			left_button.setEnabled(true);
			right_button.setEnabled(false);
			ImageView bg = 
				(ImageView)getView().findViewById(R.id.recorder_bg_imageview);
			ImageView recording_bg = 
				(ImageView)getView().findViewById(R.id.recorder_bg_imageview_recording);
			bg.setVisibility(View.VISIBLE);
			recording_bg.setVisibility(View.INVISIBLE);
			recording_bg.clearAnimation();
			
		} else if(mode==RecorderService.Mode.Pause){
			// Pause shows the record image again and keeps stop enabled. It only halts the
			// animation; the recording background stays visible.
			left_button.setImageResource(R.drawable.btn_record);
			left_button.setEnabled(true);
			right_button.setEnabled(true);
			ImageView bg = 
			(ImageView)getView().findViewById(R.id.recorder_bg_imageview_recording);
			bg.clearAnimation();
			
		}
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.record_left_button){
			// Taps before the service connects do nothing.
			if(myService==null) return;
			if(mode==RecorderService.Mode.None){
				// The trial session runs only when starting from None, not when resuming from
				// Pause. On failure it shows the error dialog and leaves mode at None.
				if(checkCanRecord()==false){
					AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
					dlg.setTitle(R.string.faild_init_recorder_title);
					dlg.setMessage(R.string.faild_init_recorder_message);
					dlg.setPositiveButton("OK",null);
					dlg.show();
					return;
				}
				
				// The local mode is advanced first so that the setRecordLayout call after the
				// branches draws the new state.
				mode=RecorderService.Mode.Record;
				
				// A fresh recording needs initRecord before startRecording; resuming from Pause
				// uses restartRecording instead.
				myService.initRecord();
				myService.startRecording();
				sendNotification(this.getString(R.string.notification_recording));
			}else if(mode==RecorderService.Mode.Record){
				mode=RecorderService.Mode.Pause;
				myService.pauseRecording();
				sendNotification(
					this.getString(R.string.notification_pause));
			}else if(mode==RecorderService.Mode.Pause){
				mode=RecorderService.Mode.Record;
				myService.restartRecording();
				sendNotification(
					this.getString(R.string.notification_recording));
			}
			// Runs after every branch, redrawing the buttons for the new mode.
			setRecordLayout(mode);

			
		} else if(id==R.id.record_right_button){
			// The stop button always takes the stopRecording path (false), not
			// stopRecordingFinishApp.
			pushStopRecord(false);
			cancelNotification();
		}else if(id==R.id.test1_button){
			cancelNotification();
		}
	}
	public void pushStopRecord(boolean finish_saved){
		// Resets the screen to None before the service stops, then clears the notification and
		// shows 00:00:00.
		mode=RecorderService.Mode.None;
		setRecordLayout(RecorderService.Mode.None);
		// true routes to stopRecordingFinishApp and false to stopRecording; both receive the
		// activity.
		if(finish_saved){
			myService.stopRecordingFinishApp(getActivity());
		} else{
			myService.stopRecording(getActivity());
		}
		cancelNotification();
		setRecordTimeText(0);
	}
	void cancelNotification(){
		NotificationManager mManager = 
			(NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			// cancelAll removes every notification this app posted, including the recording one
			// with id 1.
			mManager.cancelAll();
	}
	void sendNotification(String notif_text){
			
		Notification n=null;
		Intent i=null;		
		PendingIntent pend=null;
		
		String title = this.getString(R.string.notification_title);
		// The notification displays 3 as its number.
		int badge_number=3;
		boolean use_custom_contentview=false;
		
		n = new Notification();
		
		n.icon = R.drawable.ongoing_mic;
		n.tickerText = notif_text;
		n.number = badge_number;
		// FLAG_ONGOING_EVENT keeps the user from clearing it, so it stays until cancelNotification
		// runs.
		n.flags = Notification.FLAG_ONGOING_EVENT;
		n.when = System.currentTimeMillis();
		
		i = new Intent(getActivity().getApplicationContext(), MainActivity.class);
		
		// SINGLE_TOP reuses MainActivity when it is already on top instead of stacking a new copy.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pend = PendingIntent.getActivity(getActivity(), 0, i, 0);
		
		n.contentIntent = pend;
		if(use_custom_contentview){
	        RemoteViews contentView = 
	          	new RemoteViews(getActivity().getPackageName(),
	                      R.layout.custom_notification_layout);
	        n.contentView = contentView;
		} else {
			n.setLatestEventInfo(getActivity().getApplicationContext(), title, notif_text, pend);
		}
		NotificationManager m = 
			(NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Id 1 is reused on every call, so switching between recording and pause replaces the text
		// of the one notification.
		m.notify(1, n);
		
	}
	/**
	 * Tries a real MediaRecorder session writing checker.3gp on external storage, then deletes the
	 * file. Any exception from setup, prepare or start returns false.
	 */
	public boolean checkCanRecord(){
		boolean enable = true;
		MediaRecorder recorder = new MediaRecorder();
		String filePath = Environment.getExternalStorageDirectory() + "/checker.3gp";
		recorder.setOutputFile(filePath);
		try{
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC); 
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			
			recorder.prepare();
			recorder.start();
			Thread.sleep(1);
			try{
				recorder.stop();
			}catch(RuntimeException e){
				// Thrown when no data has arrived yet; the microphone did start.
			}
			File file = new File(filePath);
			if(file.exists()==true)file.delete();
		}catch(Exception e){
			enable = false;
			e.printStackTrace();
		}finally{
			// free the microphone for the real recording
			recorder.release();
		}
		return enable;
	}
	
	void level_tick(){
		 // Only Record polls the service. Pause and None both show an empty level bar, and the
		 // clock keeps the last value shown.
		 if(mode == RecorderService.Mode.Record){
			level_progress.setProgress(myService.current_record_level);
			setRecordTimeText(myService.getRecordTime());
		}else{
			level_progress.setProgress(0);
		}
	}
	void setRecordTimeText(long recording_time){

		last_display_record_time = recording_time;
		String pattern="HH:mm:ss";
		
		Date date = new Date(recording_time);
		
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// GMT makes the formatter treat the milliseconds as a plain duration. For example,
		// 3,723,000 ms shows as 01:02:03 in every device time zone, where local time would add the
		// zone offset.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT")); 
		String time_str = sdf.format(date);
		record_time_textview.setText(time_str);
	}

}
