/*
 * Robolectric tests cover recording: record, pause, resume and stop producing a WAV file that
 * leaves the pauses out, the quality setting choosing the sample rate, the level meter, a failed
 * or early-stopped microphone probe, and restarting NLDTimer. A static queue acts as the
 * microphone: ShadowAudioRecord reads from it, and tests fill it with speak. Recording runs apart
 * from the test thread, so tests poll the service's record time with waitFor, then advance the
 * main looper with idle so the UI timers refresh the text. setUp installs the source before the
 * activity starts, and tearDown clears it.
 */
package torlaza.pro.erecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    /** The microphone: what the test puts here is what AudioRecord reads. */
    static final ConcurrentLinkedQueue<Short> mic = new ConcurrentLinkedQueue<>();

    MainActivity activity;
    AudioRecorderFragment recorder;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        microphone();
        activity = (MainActivity) Host.start();
        // The recorder fragment is the one placed at R.id.fragment1 in the activity's layout.
        recorder = (AudioRecorderFragment) activity.getFragmentManager().findFragmentById(R.id.fragment1);
    }

    /** AudioRecord reads what the test puts in mic. */
    static void microphone() {
        mic.clear();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Copies at most size samples and returns how many it copied, which is 0 once the
                // queue is empty, so the recording advances only by what a test has spoken; the
                // blocking flag is ignored.
                int n = 0;
                Short s;
                while (n < size && (s = mic.poll()) != null) {
                    buffer[offset + n++] = s;
                }
                return n;
            }
        });
    }

    @After
    public void tearDown() {
        // The source is static, so clearing it keeps later tests from reading this class's queue.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Appends count copies of value; at 44100 Hz, 44100 samples are one second of audio.
     */
    static void speak(int count, short value) {
        for (int i = 0; i < count; i++) {
            mic.add(value);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 2 ms for at most 10 s of real time, then fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(2);
        }
    }

    /**
     * Only the main looper's virtual clock moves; the recording side is not paced by it.
     */
    void idle(int msec) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(msec));
    }

    String timerText() {
        return ((TextView) activity.findViewById(R.id.recorder_timer_textview)).getText().toString();
    }

    String notificationText() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ticker text of the first notification, or null when none is posted, which tests use to
        // check that the notification is gone.
        return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0).tickerText.toString();
    }

    @Test
    public void recordPauseResumeStopSavesWavLeavingPausesOut() throws Exception {
        RecorderService service = recorder.myService;
        activity.findViewById(R.id.record_left_button).performClick();
        assertEquals(RecorderService.Mode.Record, service.getMode());
        assertEquals("Recording", notificationText());
        speak(44100, (short) 1000);
        // 44100 samples at the default 44100 Hz come to 1000 ms of recorded time.
        waitFor(() -> service.getRecordTime() == 1000);
        // Lets the UI timer run so the timer text and the level bar catch up with the service.
        idle(200);
        assertEquals("00:00:01", timerText());
        // rms 1000 is about 38 dB, 47 % of the 80 dB display scale
        assertEquals(47, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());

        activity.findViewById(R.id.record_left_button).performClick();
        assertEquals(RecorderService.Mode.Pause, service.getMode());
        assertEquals("Paused", notificationText());
        // Two seconds paused leave the timer at one second and the meter at zero.
        idle(2000);
        assertEquals("00:00:01", timerText());
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());

        activity.findViewById(R.id.record_left_button).performClick();
        assertEquals("Recording", notificationText());
        // 22050 samples at 44100 Hz add 500 ms, so the total is 1500 ms.
        speak(22050, (short) -2000);
        waitFor(() -> service.getRecordTime() == 1500);

        activity.findViewById(R.id.record_right_button).performClick();
        assertEquals(RecorderService.Mode.None, service.getMode());
        assertEquals(null, notificationText());
        assertEquals("00:00:00", timerText());

        File[] files = new File(Define.MANAGE_DIRECTORY_PATH).listFiles();
        assertEquals(1, files.length);
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(files[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // 44100 + 22050 = 66150 mono 16-bit samples, i.e. 132300 data bytes.
        int data = (44100 + 22050) * 2;
        assertEquals(44 + data, wav.limit());
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        // The RIFF size at offset 4 counts everything after the first 8 bytes: the 36 remaining
        // header bytes plus the data.
        assertEquals(36 + data, wav.getInt(4));
        // Offsets 22, 24, 34 and 40 are the standard WAV fields for channel count, sample rate,
        // bits per sample and data size.
        assertEquals(1, wav.getShort(22));
        assertEquals(44100, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        assertEquals(data, wav.getInt(40));
        assertEquals(1000, wav.getShort(44));
        // Sample 44099 is the last one before the pause and sample 44100 the first one after it,
        // so nothing was written for the pause.
        assertEquals(1000, wav.getShort(44 + 44099 * 2));
        assertEquals(-2000, wav.getShort(44 + 44100 * 2));
        assertEquals(-2000, wav.getShort(44 + data - 2));

        // The new file shows up as row 0 with the same 1500 ms length and 44 + 132300 byte size.
        WavFileObj row = activity.list_fragment.list_adapter.getItem(0);
        assertEquals(files[0].getName(), row.filename);
        assertEquals(1500, row.end_time);
        assertEquals(44L + data, row.size);
    }

    @Test
    public void qualitySettingChoosesSampleRate() {
        Context context = RuntimeEnvironment.getApplication();
        // With no quality stored, the rate is 44100.
        assertEquals(44100, RecorderService.getSampleRate(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("CustomRadio1", "uncheck").putString("CustomRadio2", "check").putString("CustomRadio3", "uncheck").commit();
        assertEquals(22050, RecorderService.getSampleRate(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("CustomRadio1", "check").putString("CustomRadio2", "uncheck").commit();
        assertEquals(8000, RecorderService.getSampleRate(context));
    }

    @Test
    public void silenceShowsNoLevel() throws Exception {
        activity.findViewById(R.id.record_left_button).performClick();
        // 4410 zero samples are 100 ms of silence.
        speak(4410, (short) 0);
        waitFor(() -> recorder.myService.getRecordTime() == 100);
        idle(200);
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        activity.findViewById(R.id.record_right_button).performClick();
    }

    /** A device whose microphone is taken by another app. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            throw new IllegalStateException("microphone busy");
        }
    }

    /** A device whose recorder has no data yet when stopped right after its start. */
    @Implements(MediaRecorder.class)
    public static class NoDataYet extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @Config(shadows = NoDataYet.class)
    public void microphoneProbeStoppedBeforeDataStillRecords() {
        activity.findViewById(R.id.record_left_button).performClick();
        // Even though stop throws, pressing record still reaches Record mode.
        assertEquals(RecorderService.Mode.Record, recorder.myService.getMode());
        activity.findViewById(R.id.record_right_button).performClick();
    }

    @Test
    public void timerTicksAgainWhenStartedAfterItStopped() {
        // A one-slot array, so the anonymous timer can change the count.
        int[] ticks = {0};
        NLDTimer timer = new NLDTimer(100) {
            public int tickCallback(int param) {
                return ticks[0]++;
            }
        };
        timer.start();
        idle(250);
        timer.stop();
        idle(500);
        int stopped = ticks[0];
        timer.start();
        idle(250);
        // Restarted with a 100 ms interval, the timer ticks at 100 and 200 ms within 250 ms, so
        // exactly two ticks are added after the stop.
        assertEquals(stopped + 2, ticks[0]);
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void failedMicrophoneProbeShowsAlertAndStartsNothing() {
        activity.findViewById(R.id.record_left_button).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.faild_init_recorder_title), shadowOf(alert).getTitle().toString());
        // Both the service and the fragment stay in None mode, and no notification is posted.
        assertEquals(RecorderService.Mode.None, recorder.myService.getMode());
        assertEquals(RecorderService.Mode.None, recorder.mode);
        assertEquals(null, notificationText());
    }
}
