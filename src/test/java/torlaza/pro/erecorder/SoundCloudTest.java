/*
 * Robolectric tests of the app's SoundCloud login, upload and logout paths, each checked by the
 * title of the latest alert dialog. setUp points soundcloud.dir at a per-test temporary folder and
 * makes AsyncTask background work run inline on the calling thread. It then writes a.wav from a
 * zeroed 8000-sample array, passes TYPE_WIFI to ShareTest.network and starts the activity.
 * Successful uploads are compared byte for byte with the copy that appears under tracks in that
 * folder.
 */
package torlaza.pro.erecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundCloudTest {

    @Rule
    public TemporaryFolder account = new TemporaryFolder();

    MainActivity activity;
    File wav;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // The folder-backed ApiWrapper reads soundcloud.dir at each post, so this must be set
        // before any upload. A fresh TemporaryFolder per test keeps one test's tracks out of the
        // next.
        System.setProperty("soundcloud.dir", account.getRoot().getPath());
        // Background work of every AsyncTask then runs on the calling thread. An upload's work is
        // therefore done when its call returns, leaving only main-looper callbacks to idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        wav = Host.writeWav("a.wav", 8000, new short[8000]);
        ShareTest.network(ConnectivityManager.TYPE_WIFI);
        activity = (MainActivity) Host.start();
    }

    void shareToSoundCloud() {
        ShareTest.selectFirst(activity);
        ShareTest.share(activity, R.id.popup_soundcloud_button);
    }

    /** Fills the login dialog that is showing and presses OK; returns the name it showed. */
    static String login(String name, String password) {
        // Takes whichever alert dialog was shown last, so the caller must have just opened the
        // login dialog. The email text is read before it is overwritten, so a test can check which
        // name was prefilled.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText user = dialog.findViewById(R.id.soundcloud_dialog_input_email);
        String shown = user.getText().toString();
        user.setText(name);
        ((EditText) dialog.findViewById(R.id.soundcloud_dialog_input_pass)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    String alertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void loginThenUploadThroughPopup() throws Exception {
        shareToSoundCloud();
        assertEquals(activity.getString(R.string.sound_cloud_login_alert_title), alertTitle());
        login("me@example.com", "secret");
        assertEquals(activity.getString(R.string.sound_cloud_login_success), alertTitle());
        // A new SoundCloudManager still reports a token, so the login stored it somewhere other
        // than the manager that showed the dialog.
        assertTrue(new SoundCloudManager(activity).checkEnableToken());

        shareToSoundCloud();
        assertEquals(activity.getString(R.string.sound_cloud_upload_success), alertTitle());
        assertArrayEquals(Files.readAllBytes(wav.toPath()), Files.readAllBytes(new File(account.getRoot(), "tracks/a.wav").toPath()));
    }

    @Test
    public void failedLoginKeepsNameAndLogoutDropsToken() {
        SoundCloudManager manager = new SoundCloudManager(activity);
        manager.displayLoginDialog(activity);
        // ApiWrapper.login throws on an empty password, so this attempt must end in the failure
        // alert with no token stored.
        login("me@example.com", "");
        assertEquals(activity.getString(R.string.sound_cloud_login_faild), alertTitle());
        assertFalse(manager.checkEnableToken());

        manager.displayLoginDialog(activity);
        // The returned value is the email field's text before typing, which shows that the name
        // from the failed attempt was kept.
        assertEquals("me@example.com", login("me@example.com", "secret"));
        assertTrue(manager.checkEnableToken());
        manager.logout();
        assertFalse(manager.checkEnableToken());
    }

    @Test
    public void uploadWithoutTokenOrFileFails() {
        new SoundCloudManager(activity).upload(wav.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.sound_cloud_upload_faild), alertTitle());
        assertFalse(new File(account.getRoot(), "tracks/a.wav").exists());

        // Stores a token pair under the keys this test expects the manager to read. The second
        // attempt can then fail only because the file was deleted.
        activity.getSharedPreferences("soundcloud_prefs", 0).edit().putString("ACCESS_KEY", "a").putString("ACCESS_SECRET", "r").commit();
        wav.delete();
        new SoundCloudManager(activity).upload(wav.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.sound_cloud_upload_faild), alertTitle());
    }

    @Test
    public void cancelBeforeTheUploadStartsFailsItQuietly() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions escaping any thread, so a crash in the Cancel button's abort thread
        // is recorded rather than lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        boolean[] failed = {false};
        SoundCloudUpload upload = new SoundCloudUpload(activity, "id", "secret", wav.getPath()) {
            public void failedUploadCallback() {
                failed[0] = true;
            }
        };
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Threads whose class name starts with SoundCloudUpload's name, such as its nested or
        // anonymous classes, are joined. This waits for the abort to finish before the handler is
        // restored.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(SoundCloudUpload.class.getName())) {
                thread.join(); // the Cancel button's abort
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
        upload.execute();
        shadowOf(Looper.getMainLooper()).idle();
        // crashes only holds what reached the handler before it was restored, that is, the abort
        // thread's errors. With the inline executor, an exception from execute would have been
        // thrown at that call instead.
        assertEquals(0, crashes.size());
        assertTrue(failed[0]);
    }
}
