/*
 * Checks a recording's memo and label through the memo dialog, across reopen, restart and a new
 * recording. It then tests DataBaseManager directly: registering files, finding deleted ones,
 * matching a file's size and time, permission flags, and the defaults of memo and label.
 */
package torlaza.pro.erecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MemoTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    /**
     * Files are registered in the database by the sync timer, so start waits one cycle before
     * memos can be opened.
     */
    static MainActivity start() throws Exception {
        MainActivity activity = (MainActivity) Host.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the sync timer's first cycle
        return activity;
    }

    /** Selects the first row, then share → text memo; returns the dialog's view. */
    static View openMemo(MainActivity activity) {
        ShareTest.selectFirst(activity);
        ShareTest.share(activity, R.id.popup_addmemo_button);
        WavFileObj wav = activity.list_fragment.getSelectingWavFileObj();
        // The dialog fragment is added with the file's name as its tag.
        return ((AddMemoDialogFragment) activity.getFragmentManager().findFragmentByTag(wav.filename)).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void memoAndLabelKeptAcrossReopenAndRestart() throws Exception {
        // One second of silence at 8000 Hz.
        Host.writeWav("a.wav", 8000, new short[8000]);
        MainActivity activity = start();
        View memo = openMemo(activity);
        assertEquals("a.wav", text(memo, R.id.memo_filename_textview));
        // The date line shows the manager's last_modified string unchanged.
        assertEquals(activity.keep_info.wavfile_manager.getFile("a.wav").last_modified, text(memo, R.id.memo_record_date_textview));
        assertEquals("", text(memo, R.id.memo_edittext));

        memo.findViewById(R.id.memo_edit_button).performClick();
        AlertDialog labels = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the third label in the list. The asserts below show it is Interview, and that the
        // title then shows the label instead of the file name.
        shadowOf(labels).clickOnItem(2);
        labels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Interview", text(memo, R.id.memo_filename_textview));
        ((EditText) memo.findViewById(R.id.memo_edittext)).setText("call back on Monday");
        memo.findViewById(R.id.memo_save_button).performClick();
        memo.findViewById(R.id.memo_back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Reopening must read the label and memo back from the database, not from the closed
        // dialog.
        memo = openMemo(activity);
        assertEquals("Interview", text(memo, R.id.memo_filename_textview));
        assertEquals("call back on Monday", text(memo, R.id.memo_edittext));

        activity.finish();
        shadowOf(Looper.getMainLooper()).idle();
        // A new activity in the same process still shows them, so both were stored.
        memo = openMemo(start());
        assertEquals("Interview", text(memo, R.id.memo_filename_textview));
        assertEquals("call back on Monday", text(memo, R.id.memo_edittext));
    }

    @Test
    public void recordingMadeInThisRunTakesMemo() throws Exception {
        // The folder is empty here, so the new recording is the only row.
        MainActivity activity = start();
        activity.findViewById(R.id.record_left_button).performClick();
        activity.findViewById(R.id.record_right_button).performClick();
        View memo = openMemo(activity);
        ((EditText) memo.findViewById(R.id.memo_edittext)).setText("new");
        // Only back is pressed, not save, yet the memo must reach the database.
        memo.findViewById(R.id.memo_back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String name = activity.list_fragment.getSelectingWavFileObj().filename;
        assertEquals("new", activity.sync_manager.db_manager.getMemo(name));
    }

    /**
     * Writes each name as 800 samples, a tenth of a second at 8000 Hz, and returns a fresh manager
     * loaded from the folder.
     */
    static WavFileManager files(Context context, String... names) throws Exception {
        for (String name : names) {
            Host.writeWav(name, 8000, new short[800]);
        }
        WavFileManager manager = new WavFileManager(Define.MANAGE_DIRECTORY_NAME);
        manager.loadFileList(context);
        return manager;
    }

    static Set<String> set(String... names) {
        return set(Arrays.asList(names));
    }

    static Set<String> set(List<String> names) {
        return new HashSet<>(names);
    }

    @Test
    public void newAndDeletedFilesFoundByName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataBaseManager db = new DataBaseManager(context);
        WavFileManager manager = files(context, "a.wav", "b.wav");
        db.addAllNewFilenameInList(manager);
        Host.writeWav("c.wav", 8000, new short[800]);
        manager.loadFileList(context);
        // The second call adds only c.wav, since a.wav and b.wav are already rows, so the count is
        // 3, not 5.
        db.addAllNewFilenameInList(manager);
        assertEquals(3, db.getFileList().size());
        assertEquals(set("a.wav", "b.wav", "c.wav"), set(db.getFileList()));

        db.syncUpdate("c.wav", Define.SYNC_STATE_SYNCED);
        // Rows a, b and c minus the kept a.wav leave b and c. With true, both come back whatever
        // their state. With false, only rows in SYNC_STATE_NOSYNC come back, and c was just marked
        // synced.
        assertEquals(set("b.wav", "c.wav"), set(db.getDeleteFileNameList(Arrays.asList("a.wav"), true, 0)));
        assertEquals(Arrays.asList("b.wav"), db.getDeleteFileNameList(Arrays.asList("a.wav"), false, Define.SYNC_STATE_NOSYNC));
        // Gives the indices in the first list of the names the second lacks: b at 1 and d at 3.
        assertEquals(Arrays.asList(1, 3), Utility.getDiffIndexListString(Arrays.asList("a", "b", "c", "d"), Arrays.asList("c", "a")));
    }

    @Test
    public void changedFileNoLongerMatchesItsRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataBaseManager db = new DataBaseManager(context);
        WavFileManager manager = files(context, "a.wav");
        db.addAllNewFilenameInList(manager);
        WavFileObj wav = manager.getFile("a.wav");
        assertTrue(db.checkExistFileSizeAndTime("a.wav", wav.size, wav.last_modified));

        // Rewriting a.wav with 1600 samples makes it 3244 bytes instead of 1644, so the stored
        // size no longer matches.
        File file = Host.writeWav("a.wav", 8000, new short[1600]);
        assertFalse(db.checkExistFileSizeAndTime("a.wav", file.length(), wav.last_modified));
        // A different time fails as well, so both size and time must match.
        assertFalse(db.checkExistFileSizeAndTime("a.wav", wav.size, "99/01/01 00:00"));
    }

    @Test
    public void testRecordIsWritten() {
        DataBaseManager db = new DataBaseManager(RuntimeEnvironment.getApplication());
        // write stores a row named NEW NAME whose upload flag starts at none.
        db.write();
        assertTrue(db.checkExist("NEW NAME"));
        assertEquals(Define.USER_UPLOAD_FLAG_NONE, db.getUploadPermission("NEW NAME"));
    }

    @Test
    public void permissionFlagsClearedAndEmptyMemoVersusLabel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataBaseManager db = new DataBaseManager(context);
        db.addAllNewFilenameInList(files(context, "a.wav", "b.wav"));
        db.setUploadPermissionFlag("a.wav", Define.USER_UPLOAD_FLAG_ACCESEPT);
        db.setDownloadPermissionFlag("b.wav", Define.USER_DOWNLOAD_FLAG_DENIED);
        // Clears both flags of every row, whichever was set.
        db.clearUpDownPermissionFlag();
        for (String name : new String[] {"a.wav", "b.wav"}) {
            assertEquals(Define.USER_UPLOAD_FLAG_NONE, db.getUploadPermission(name));
            assertEquals(Define.USER_DOWNLOAD_FLAG_NONE, db.getDownloadPermission(name));
        }

        // A missing memo reads as an empty string but a missing label as null, for a registered
        // file and an unknown one alike.
        assertEquals("", db.getMemo("a.wav"));
        assertNull(db.getLabel("a.wav"));
        assertEquals("", db.getMemo("missing.wav"));
        assertNull(db.getLabel("missing.wav"));
        db.setLabel("a.wav", "Idea");
        assertEquals("Idea", db.getLabel("a.wav"));
    }
}
