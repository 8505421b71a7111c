package torlaza.pro.erecorder;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Records the microphone as 16-bit mono PCM, on a thread of its own, into a new .wav file in
 * Define.MANAGE_DIRECTORY_PATH. Pause stops appending and restart appends to the same file; stop
 * completes the RIFF header's sizes and refreshes MainActivity's list.
 */
public class RecorderService extends Service {
	private static final String TAG = RecorderService.class.getName();

	enum Mode { None, Record, Pause }

	private volatile Mode mode = Mode.None;

	/**
	 * 0 to 100 for the level bar: the last buffer's dB over AudioWaveVisulalizerView's display
	 * maximum.
	 */
	volatile int current_record_level;
	/**
	 * Milliseconds recorded so far, pauses left out; 0 again after stop.
	 */
	volatile long record_total_msec;

	private AudioRecord recorder;
	private RandomAccessFile wav_file;
	private Thread record_thread;
	private int sample_rate;
	private long data_bytes;

	class MyBinder extends Binder {
		RecorderService getService() {
			return RecorderService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	Mode getMode() {
		return mode;
	}

	long getRecordTime() {
		return record_total_msec;
	}

	/**
	 * The recording-quality radio (CustomRadio1 to 3) that holds "check" chooses low, medium or
	 * high; with none checked, high.
	 */
	static int getSampleRate(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if ("check".equals(prefs.getString("CustomRadio1", ""))) {
			return 8000;
		}
		if ("check".equals(prefs.getString("CustomRadio2", ""))) {
			return 22050;
		}
		return 44100;
	}

	void initRecord() {
		sample_rate = getSampleRate(this);
		int buffer_size = AudioRecord.getMinBufferSize(sample_rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sample_rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer_size);
		data_bytes = 0;
		record_total_msec = 0;
		try {
			File dir = new File(Define.MANAGE_DIRECTORY_PATH);
			dir.mkdirs();
			wav_file = new RandomAccessFile(new File(dir, StringTool.makeDateString() + ".wav"), "rw");
			writeHeader();
		} catch (IOException e) {
			Log.e(TAG, "cannot create the wav file", e);
		}
	}

	/**
	 * The 44-byte RIFF/WAVE header of 16-bit mono PCM at sample_rate, with the sizes of the data
	 * written so far.
	 */
	private void writeHeader() throws IOException {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt((int) (36 + data_bytes)).put("WAVEfmt ".getBytes());
		header.putInt(16).putShort((short) 1).putShort((short) 1).putInt(sample_rate).putInt(sample_rate * 2);
		header.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt((int) data_bytes);
		wav_file.seek(0);
		wav_file.write(header.array());
	}

	void startRecording() {
		mode = Mode.Record;
		recorder.startRecording();
		record_thread = new Thread(new Runnable() {
			public void run() {
				recordLoop();
			}
		});
		record_thread.start();
	}

	private void recordLoop() {
		short[] buffer = new short[sample_rate / 10];
		ByteBuffer bytes = ByteBuffer.allocate(buffer.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		while (mode == Mode.Record) {
			int read = recorder.read(buffer, 0, buffer.length);
			if (read < 0) {
				break;
			}
			if (read == 0) {
				continue;
			}
			bytes.clear();
			bytes.asShortBuffer().put(buffer, 0, read);
			try {
				wav_file.write(bytes.array(), 0, read * 2);
			} catch (IOException e) {
				Log.e(TAG, "cannot write the wav file", e);
				break;
			}
			data_bytes += read * 2;
			record_total_msec = data_bytes * 1000 / (sample_rate * 2);
			double decibel = AudioWaveVisulalizerView.shortBufferArrayToDeciBel(Arrays.copyOf(buffer, read));
			current_record_level = (int) Math.max(0, Math.min(100, decibel * 100 / AudioWaveVisulalizerView.DISPLAY_DECIBEL_MAX));
		}
	}

	private void stopRecordThread() {
		try {
			record_thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		recorder.stop();
		current_record_level = 0;
	}

	void pauseRecording() {
		mode = Mode.Pause;
		stopRecordThread();
	}

	void restartRecording() {
		startRecording();
	}

	/**
	 * Saves the file and reloads MainActivity's list; without a recording it does nothing.
	 */
	void stopRecording(Activity activity) {
		if (recorder == null) {
			return;
		}
		mode = Mode.None;
		stopRecordThread();
		recorder.release();
		recorder = null;
		try {
			writeHeader();
			wav_file.close();
		} catch (IOException e) {
			Log.e(TAG, "cannot complete the wav file", e);
		}
		record_total_msec = 0;

		MainActivity main = (MainActivity) activity;
		if (Define.LIST_UPDATE_ASYNC_MODE) {
			new ListUpdateAsync(main).execute();
		} else {
			main.keep_info.wavfile_manager.loadFileList(main);
			main.updateListOnOutsideThread();
		}
	}

	void stopRecordingFinishApp(Activity activity) {
		stopRecording(activity);
		activity.finish();
	}
}
