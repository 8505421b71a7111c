/*
 * Robolectric tests drive MainActivity's recording list: which WAV files it lists and how,
 * selecting a row into the player, play, pause, seek and end of playback, confirmed and failed
 * deletes, waveform bars, and the size and time texts. Each test first writes its files with
 * Host.writeWav, after Host.setUp, and only then calls start(), which launches the activity and
 * caches its list fragment and list view. The helpers select rows by clicking freshly built row
 * views, advance the main looper, and answer the delete confirmation dialog, so every helper
 * except text needs start() to have run.
 */
package torlaza.pro.erecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordListTest {

    /**
     * These three fields are null until start() runs; select, idle and confirmDelete all read
     * them.
     */
    MainActivity activity;
    RecordListFragment fragment;
    ListView list;

    @Before
    public void setUp() {
        Host.setUp();
    }

    void start() throws Exception {
        // Host.start returns the launched activity, which this test treats as MainActivity.
        activity = (MainActivity) Host.start();
        fragment = activity.list_fragment;
        list = activity.findViewById(R.id.list_view);
    }

    /**
     * Reads the text of the view with this id under root; it throws ClassCastException if that
     * view is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    void select(int position) {
        // A new row view is built for the position and clicked, with the position also passed as
        // the row id, so the click goes through the list's item-click path.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    void idle(int msec) throws InterruptedException {
        // Advances the main looper's virtual clock first, then the real sleep lets the player's
        // timer post its updates, and the last idle runs what it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(msec));
        Thread.sleep(300); // the player's fast timer ticks in real time
        shadowOf(Looper.getMainLooper()).idle();
    }

    void confirmDelete() {
        activity.findViewById(R.id.list_delete_button).performClick();
        // The dialog is checked by its title before the positive button is pressed, so a different
        // dialog makes the test fail instead of deleting.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.file_delete_alert_message), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the list refresh and pick its next selection before the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsPlayableWavsNewestNameFirst() throws Exception {
        // At 8000 Hz, 8000 samples last 1 s and the 16000 samples below last 2 s, which gives the
        // "00:01" and "00:02" expected later.
        File a = Host.writeWav("20260101_a.wav", 8000, new short[8000]);
        Host.writeWav("20260202_b.wav", 8000, new short[16000]);
        // A text file and a 100-byte .wav that holds no valid audio; neither becomes a row, so two
        // rows are expected.
        Files.write(new File(Define.MANAGE_DIRECTORY_PATH, "notes.txt").toPath(), "memo".getBytes());
        Files.write(new File(Define.MANAGE_DIRECTORY_PATH, "broken.wav").toPath(), new byte[100]);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of each MediaPlayer created while the activity starts, so the loop
        // below can see that none of them reached PREPARED.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        start();
        for (ShadowMediaPlayer player : players) { // a player per file only read its length
            assertTrue(player.getState() != ShadowMediaPlayer.State.PREPARED);
        }

        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        // "20260202_b.wav" sorts after "20260101_a.wav", so the larger name is row 0.
        assertEquals("20260202_b.wav", text(row, R.id.row_title_textview));
        assertEquals("00:02", text(row, R.id.row_sec_textview));
        // 16000 16-bit samples are 32000 bytes; with a 44-byte header that makes 32044 bytes, and
        // 32044 / 1024 = 31.29.
        assertEquals("31.29 KB", text(row, R.id.row_size_textview));
        row = list.getAdapter().getView(1, null, list);
        assertEquals("20260101_a.wav", text(row, R.id.row_title_textview));
        assertEquals("00:01", text(row, R.id.row_sec_textview));
        // The expected date is the file's modification time in the default time zone and locale,
        // with a two-digit year.
        assertEquals(new SimpleDateFormat("yy/MM/dd HH:mm").format(new Date(a.lastModified())), text(row, R.id.row_date_textview));
    }

    @Test
    public void selectPlayPauseSeekAndEnd() throws Exception {
        // 24000 samples at 8000 Hz last 3 s, so the end time reads "00:03" and the seek bar's
        // maximum is 3000 ms.
        Host.writeWav("a.wav", 8000, new short[24000]);
        start();
        SeekBar seekbar = activity.findViewById(R.id.seekBar1);
        // Play stays disabled until a row is selected.
        assertFalse(activity.findViewById(R.id.list_play_button).isEnabled());

        select(0);
        WavListPlayer player = activity.player_service.player;
        assertEquals("a.wav", player.ready_wav.filename);
        assertEquals("00:03", text(activity.getWindow().getDecorView(), R.id.list_endtime_textview));
        assertEquals(3000, seekbar.getMax());
        assertTrue(activity.findViewById(R.id.list_play_button).isEnabled());
        // Waits for the thread that reads the file into bars, so the count is final.
        fragment.visualizer_view.visualize_all_thread.join();
        // 48000 data bytes plus the 44-byte header make 48044 bytes, and reading them 1024 at a
        // time takes 47 reads.
        assertEquals(47, fragment.visualizer_view.vol_list_all.size()); // a bar per 1024 bytes read

        activity.findViewById(R.id.list_play_button).performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_pause_button).getVisibility());
        idle(1000);
        assertEquals("00:01", text(activity.getWindow().getDecorView(), R.id.list_currenttime_textview));

        activity.findViewById(R.id.list_pause_button).performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_play_button).getVisibility());

        // Simulates a user drag: start tracking, move to 2000 ms, release; the position text
        // follows while the player stays paused.
        fragment.onStartTrackingTouch(seekbar);
        seekbar.setProgress(2000);
        fragment.onStopTrackingTouch(seekbar);
        assertEquals("00:02", text(activity.getWindow().getDecorView(), R.id.list_currenttime_textview));
        assertFalse(player.isPlaying());
        activity.findViewById(R.id.list_play_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Playback resumes from the sought position, 2000 ms, which integer division turns into 2.
        assertEquals(2, player.getMsec() / 1000);

        // 1.5 s more runs past the 3 s end, so completion puts back the play button and rewinds
        // the bar and the text to zero.
        idle(1500);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_play_button).getVisibility());
        assertEquals(0, seekbar.getProgress());
        assertEquals("00:00", text(activity.getWindow().getDecorView(), R.id.list_currenttime_textview));
    }

    @Test
    public void deleteAsksThenSelectsFirstLeftOrClearsPlayer() throws Exception {
        Host.writeWav("a.wav", 8000, new short[8000]);
        File b = Host.writeWav("b.wav", 8000, new short[16000]);
        start();
        // Row 0 is b.wav, the larger name.
        select(0);
        MediaPlayer first = activity.player_service.player.mediaplayer;

        confirmDelete();
        // The MediaPlayer of the deleted file is released, which puts it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertFalse(b.exists());
        assertEquals(1, list.getCount());
        // After the delete the first remaining row is checked and loaded, so a.wav's 1 s length
        // replaces b.wav's.
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals("a.wav", activity.player_service.player.ready_wav.filename);
        assertEquals("00:01", text(activity.getWindow().getDecorView(), R.id.list_endtime_textview));

        confirmDelete();
        // Deleting the last row leaves no selection, so the seek bar's maximum and the end time
        // are reset to zero.
        assertEquals(0, list.getCount());
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekBar1)).getMax());
        assertEquals("00:00", text(activity.getWindow().getDecorView(), R.id.list_endtime_textview));
    }

    @Test
    public void waveformDrawsNoBarForQuietChunks() throws Exception {
        short[] quiet = new short[24000];
        Arrays.fill(quiet, (short) 1); // about -22 dB
        Host.writeWav("a.wav", 8000, quiet);
        start();
        select(0);
        AudioWaveVisulalizerView view = fragment.visualizer_view;
        view.visualize_all_thread.join();
        // The surface callbacks are called by hand in the same order a real surface uses; the
        // first doDraw comes before the size is known and must not throw.
        view.surfaceCreated(view.getHolder());
        Canvas screen = new Canvas(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888));
        view.getThread().doDraw(screen); // a frame before the surface has its size
        view.surfaceChanged(view.getHolder(), 0, 100, 80);
        view.getThread().doDraw(screen);
        view.surfaceDestroyed(view.getHolder());

        // The bars are drawn into view.bmp_canvas, whose shadow keeps every line drawn, in order.
        ShadowLegacyCanvas bars = Shadow.extract(view.bmp_canvas);
        // With a height of 80, half is 40; the first chunk spans the file header, so its bar
        // reaches more than 40 px.
        assertTrue(bars.getDrawnLine(0).stopY - bars.getDrawnLine(0).startY > 40); // the header's chunk
        for (int i = 1; i < 47; i++) {
            ShadowCanvas.LinePaintHistoryEvent bar = bars.getDrawnLine(i);
            // The other 46 chunks are all quiet, so each line starts and stops at y 40, the
            // middle, and has no length.
            assertEquals(40, bar.startY, 0);
            assertEquals(40, bar.stopY, 0);
        }
    }

    @Test
    public void failedDeleteShowsAlertAndKeepsRow() throws Exception {
        File a = Host.writeWav("a.wav", 8000, new short[8000]);
        start();
        select(0);
        // Removing the file after selection makes the delete fail, so the failure alert is shown
        // and the row stays.
        a.delete();

        confirmDelete();
        assertEquals(activity.getString(R.string.file_delete_alert_faild_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, list.getCount());
    }

    @Test
    public void sizeTextThresholds() {
        WavFileObj wav = new WavFileObj("a.wav");
        // By these expectations, 0 and 1024 bytes both read "0 KB" while 1536 reads "1.50 KB"; 1
        // MiB still reads "1024.00 KB", and 1.5 MiB and 1.5 GiB switch to MB and GB.
        long[] sizes = {0, 1024, 1536, 1024 * 1024, 3 * 1024 * 1024 / 2, 3L * 1024 * 1024 * 1024 / 2};
        String[] shown = {"0 KB", "0 KB", "1.50 KB", "1024.00 KB", "1.50 MB", "1.50 GB"};
        for (int i = 0; i < sizes.length; i++) {
            wav.size = sizes[i];
            assertEquals(shown[i], wav.getSizeStr());
        }
    }

    @Test
    public void timeTextAddsHoursPastAnHour() {
        // 125000 ms is 2 min 5 s, so the text is "02:05"; 3725000 ms is 1 h 2 min 5 s, so an
        // unpadded hour field is added in front.
        assertEquals("02:05", WavListPlayer.convertMsecToDisplayStr(125000));
        assertEquals("1:02:05", WavListPlayer.convertMsecToDisplayStr(3725000));
    }
}
