/*
 * Robolectric tests cover sharing the selected recording from the list's share popup: by mail
 * intent, by Dropbox upload after sign-in, refusal with no network or on mobile data without the
 * 3G setting, the upload-failure callback, and the Utility network checks. Each test points
 * dropbox.dir at a fresh TemporaryFolder, runs AsyncTasks inline, and writes one 1-second WAV
 * before the activity starts. network() sets the active network, link() stores access keys, and
 * share() opens the popup and clicks one of its buttons. The static helpers are also used by
 * SettingsTest.
 */
package torlaza.pro.erecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;

import com.dropbox.client2.DropboxAPI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Rule
    public TemporaryFolder account = new TemporaryFolder();

    MainActivity activity;
    File wav;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        System.setProperty("dropbox.dir", account.getRoot().getPath());
        // AsyncTasks run inline, so an upload has finished when share returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        wav = Host.writeWav("a.wav", 8000, new short[8000]);
    }

    static void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // null clears the active network; any other type becomes a connected active network of
        // that type.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    void start() throws Exception {
        // The activity comes from MemoTest.start, and its first row is then selected.
        activity = MemoTest.start();
        selectFirst(activity);
    }

    static void selectFirst(MainActivity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    Button share(int button) {
        return share(activity, button);
    }

    /** share → the popup's button; returns the popup's Dropbox button. */
    static Button share(MainActivity activity, int button) {
        activity.findViewById(R.id.list_share_button).performClick();
        // The Dropbox button is looked up before the click so the caller can read its label
        // afterwards.
        Button dropbox = activity.list_fragment.popup.getContentView().findViewById(R.id.popup_dropbox_button);
        activity.list_fragment.popup.getContentView().findViewById(button).performClick();
        // Runs work the click posted, such as alerts and callbacks, before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return dropbox;
    }

    File uploaded() {
        return new File(account.getRoot(), Define.DROPBOX_MANAGE_DIR + "a.wav");
    }

    static String latestAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message are joined by "|" so one assertion checks both; null when no dialog
        // has been shown.
        return alert == null ? null : shadowOf(alert).getTitle() + "|" + shadowOf(alert).getMessage();
    }

    static void link() {
        // Stores an access key and secret in the Dropbox preferences, so the share takes the path
        // of an account that is already linked.
        RuntimeEnvironment.getApplication().getSharedPreferences(DropBoxManager.PREFS_NAME, 0).edit()
                .putString(Define.ACCESS_KEY_NAME, "key").putString(Define.ACCESS_SECRET_NAME, "secret").commit();
    }

    @Test
    public void mailSendsTheWav() throws Exception {
        start();
        share(R.id.popup_email_button);
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("audio/wav", mail.getType());
        // The mail intent carries the WAV as a file URI of its path, typed audio/wav.
        assertEquals(Uri.parse("file://" + wav.getPath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void dropboxSignsInFirstThenUploads() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        start();
        share(R.id.popup_dropbox_button);
        // The first share only starts a sign-in, so nothing is linked or uploaded yet.
        assertFalse(activity.dropbox_manager.checkLinked());
        assertFalse(uploaded().exists());

        // back from the sign-in
        activity.onResume();
        assertTrue(activity.dropbox_manager.checkLinked());
        // The account info arrives elsewhere, so the test polls until the activity has it.
        RecorderTest.waitFor(() -> activity.dropbox_account != null);

        Button dropbox = share(R.id.popup_dropbox_button);
        // Once the account is known, the button's label adds the account name on a second line.
        assertEquals("DropBox\n(" + System.getProperty("user.name") + ")", dropbox.getText().toString());
        assertArrayEquals(Files.readAllBytes(wav.toPath()), Files.readAllBytes(uploaded().toPath()));
        DataBaseManager db = activity.sync_manager.db_manager;
        // After upload the database marks the file synced and keeps a non-empty revision code.
        assertEquals(Define.SYNC_STATE_SYNCED, db.getSyncState("a.wav"));
        assertFalse(db.getRevisionCode("a.wav").isEmpty());
    }

    @Test
    public void noNetworkShowsAlert() throws Exception {
        network(null);
        link();
        start();
        share(R.id.popup_dropbox_button);
        // With no network the dialog shows its text as the title, with an empty message.
        assertEquals(activity.getString(R.string.cannot_connect_network_message) + "|", latestAlert());
        assertFalse(uploaded().exists());
    }

    @Test
    public void mobileDataUploadsOnlyWith3GSetting() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        link();
        start();
        share(R.id.popup_dropbox_button);
        // On mobile data without the 3G setting the text is in the message and the title is empty.
        assertEquals("|" + activity.getString(R.string.cannot_connect_3gnetwork_message), latestAlert());
        assertFalse(uploaded().exists());

        // Turning on the 3G setting lets the same share upload over mobile data.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("preference_enable_3g", true).commit();
        share(R.id.popup_dropbox_button);
        assertTrue(uploaded().exists());
    }

    @Test
    public void failedUploadIsReported() {
        final String[] failed = new String[1];
        // The manager's callbacks are overridden so the test can record which one ran: "uploaded"
        // on success, or the file name on failure.
        DropBoxManager manager = new DropBoxManager(RuntimeEnvironment.getApplication(), "key", "secret") {
            @Override
            public void uploadCallback(DropboxAPI.Entry entry) {
                failed[0] = "uploaded";
            }

            @Override
            public void faildUploadCallback(String filename) {
                failed[0] = filename;
            }
        };
        manager.upload(RuntimeEnvironment.getApplication(), wav.getPath(), false);
        // Runs the callback posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a.wav", failed[0]);
        assertFalse(uploaded().exists());
    }

    @Test
    public void networkChecks() {
        Context context = RuntimeEnvironment.getApplication();
        // By default the shadow device has a mobile network; removing its info makes
        // check3GNetworkDevice false.
        assertTrue(Utility.check3GNetworkDevice(context));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(Utility.check3GNetworkDevice(context));

        // Wi-Fi counts as both connected and Wi-Fi, mobile only as connected, and no active
        // network as neither.
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(Utility.checkNetworkConnected(context));
        assertTrue(Utility.checkNetworkConnectedWifi(context));
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(Utility.checkNetworkConnected(context));
        assertFalse(Utility.checkNetworkConnectedWifi(context));
        network(null);
        assertFalse(Utility.checkNetworkConnected(context));
        assertFalse(Utility.checkNetworkConnectedWifi(context));

    }
}
