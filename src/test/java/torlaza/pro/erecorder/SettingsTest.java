/*
 * Robolectric tests cover the settings activity opened from MainActivity's settings button: its
 * headers and screens, the three quality radios and the sample rate they set, the mobile-data
 * switch, the exit item, the ad-free purchase header, and the Dropbox and SoundCloud switches.
 * settings() starts MainActivity, clicks its settings button, and builds CustomPreferenceActivity
 * from the intent MainActivity started for a result. open() clicks a header and runs pending
 * fragment transactions so the screen can be inspected at once. The ad-free flag and the
 * owned-item set are static, so setUp and tearDown reset both around each test.
 */
package torlaza.pro.erecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Both are set by settings(); opened is kept so a result can be passed back to main by hand.
     */
    MainActivity main;
    ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() {
        Host.setUp();
        // Static state outlives a test, so it is reset before and after each one.
        App.adfree = false;
        IabHelper.OWNED_SKUS.clear();
    }

    @After
    public void tearDown() {
        App.adfree = false;
        IabHelper.OWNED_SKUS.clear();
        // The exit test installs the fake microphone through RecorderTest, so it is cleared here
        // too.
        ShadowAudioRecord.clearSource();
    }

    /** MainActivity's settings button, and the settings activity it starts. */
    CustomPreferenceActivity settings() throws Exception {
        main = (MainActivity) Host.start();
        main.findViewById(R.id.header_setting_button).performClick();
        // The intent MainActivity started for a result is used to build the settings activity, so
        // it gets the same extras.
        opened = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(CustomPreferenceActivity.class, opened.intent).setup().get();
    }

    static PreferenceActivity.Header header(CustomPreferenceActivity settings, int title) {
        // Linear search by title resource; null when no header has that title, which the ad-free
        // test relies on.
        for (PreferenceActivity.Header header : settings.header_list) {
            if (header.titleRes == title) {
                return header;
            }
        }
        return null;
    }

    /** Clicks a header; returns the fragment it shows. */
    static Fragment open(CustomPreferenceActivity settings, int title) {
        PreferenceActivity.Header header = header(settings, title);
        // The header's index in header_list is passed with it, the same pair a real header click
        // would give.
        settings.onHeaderClick(header, settings.header_list.indexOf(header));
        // Without this, the header's fragment transaction is still pending and the manager would
        // not hold the new screen.
        settings.getFragmentManager().executePendingTransactions();
        // Returns the first fragment the manager holds, which these tests take as the screen just
        // shown.
        return settings.getFragmentManager().getFragments().get(0);
    }

    static void click(PreferenceFragment fragment, String key) {
        // Clicks the preference through its screen, so its change handling runs as for a tap.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
    }

    @Test
    public void headersOpenTheirScreens() throws Exception {
        CustomPreferenceActivity settings = settings();
        assertTrue(open(settings, R.string.setting_menu_recording_audio) instanceof CustomPreferenceActivity.TestPref);
        PreferenceFragment sharing = (PreferenceFragment) open(settings, R.string.setting_menu_file_sharing);
        assertTrue(sharing.findPreference("preference_soundcloud_switch") instanceof SwitchPreference);
        PreferenceFragment general = (PreferenceFragment) open(settings, R.string.setting_menu_general);
        assertTrue(general.findPreference("preference_app_exit") != null);

        WebView help = open(settings, R.string.setting_menu_help).getView().findViewById(R.id.help_webview);
        // The help screen loads faq.html from the app's assets, and the file must exist and be
        // non-empty.
        assertEquals("file:///android_asset/faq.html", shadowOf(help).getLastLoadedUrl());
        try (InputStream faq = settings.getAssets().open("faq.html")) {
            assertTrue(faq.read() > 0);
        }
    }

    @Test
    public void qualityRadiosStayExclusiveAndSetTheRecordingRate() throws Exception {
        CustomPreferenceActivity.TestPref quality = (CustomPreferenceActivity.TestPref) open(settings(), R.string.setting_menu_recording_audio);
        assertEquals(44100, RecorderService.getSampleRate(main));
        // Lets the list of radio rows lay out, so its children exist before they are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = quality.getView().findViewById(android.R.id.list);

        // Clicking the first row selects the first radio, which gives 8000 Hz; the other two are
        // stored and shown as unchecked.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("check uncheck uncheck", stored());
        assertEquals("check uncheck uncheck", shown(list));
        assertEquals(8000, RecorderService.getSampleRate(main));
        // Clicking the radio inside row 1 works as a row click does: it stores the second choice
        // and gives 22050 Hz.
        list.getChildAt(1).findViewById(R.id.radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("uncheck check uncheck", stored());
        assertEquals("uncheck check uncheck", shown(list));
        assertEquals(22050, RecorderService.getSampleRate(main));
        assertTrue(quality.radio_pref_manager.cradio_list.get(1).getRadioEnable());
        assertFalse(quality.radio_pref_manager.cradio_list.get(0).getRadioEnable());
    }

    /** The radios of the rows on screen. */
    static String shown(ViewGroup list) {
        // Reads the first three rows' RadioButtons into the same "check"/"uncheck" words the
        // preferences store, so both strings compare directly.
        String s = "";
        for (int i = 0; i < 3; i++) {
            s += (i > 0 ? " " : "") + (((RadioButton) list.getChildAt(i).findViewById(R.id.radio)).isChecked() ? "check" : "uncheck");
        }
        return s;
    }

    String stored() {
        String s = "";
        for (int i = 1; i <= 3; i++) {
            // A missing key reads as "", which would show up as a blank in the joined string.
            s += (i > 1 ? " " : "") + PreferenceManager.getDefaultSharedPreferences(main).getString("CustomRadio" + i, "");
        }
        return s;
    }

    @Test
    public void mobileDataSwitchStoredOrDisabledWithoutMobileNetwork() throws Exception {
        CustomPreferenceActivity settings = settings();
        PreferenceFragment general = (PreferenceFragment) open(settings, R.string.setting_menu_general);
        // With the default shadow network state the switch is enabled, and one click stores true.
        assertTrue(general.findPreference("preference_enable_3g").isEnabled());
        click(general, "preference_enable_3g");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("preference_enable_3g", false));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing mobile network info makes the device look as if it has no mobile network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Switching to another screen and back rebuilds the general screen, so it reads the
        // network state again.
        open(settings, R.string.setting_menu_help);
        Preference mobile = ((PreferenceFragment) open(settings, R.string.setting_menu_general)).findPreference("preference_enable_3g");
        assertFalse(mobile.isEnabled());
        assertEquals(main.getString(R.string.setting_3g_summary), mobile.getSummary().toString());
    }

    @Test
    public void exitSavesTheRecordingAndEndsTheApp() throws Exception {
        RecorderTest.microphone();
        CustomPreferenceActivity settings = settings();
        main.findViewById(R.id.record_left_button).performClick();
        // 8000 samples at 44100 Hz; the record time is 8000 * 1000 / 44100 = 181 ms after integer
        // division.
        RecorderTest.speak(8000, (short) 100);
        RecorderService service = ((AudioRecorderFragment) main.getFragmentManager().findFragmentById(R.id.fragment1)).myService;
        RecorderTest.waitFor(() -> service.getRecordTime() == 8000 * 1000 / 44100);

        PreferenceFragment general = (PreferenceFragment) open(settings, R.string.setting_menu_general);
        click(general, "preference_app_exit");
        assertTrue(settings.isFinishing());
        // The settings activity's result is passed to main by hand, which is what makes main
        // finish.
        shadowOf(main).receiveResult(opened.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        File[] saved = new File(Define.MANAGE_DIRECTORY_PATH).listFiles();
        assertEquals(1, saved.length);
        // The recording in progress is saved on exit: 8000 16-bit samples are 16000 bytes, plus a
        // 44-byte header.
        assertEquals(44 + 16000, saved[0].length());
    }

    @Test
    public void adFreeHeaderStaysUntilTheItemIsOwned() throws Exception {
        CustomPreferenceActivity settings = settings();
        PreferenceActivity.Header adfree = header(settings, R.string.setting_adfree_title);
        // Clicking the ad-free header while the item is not owned leaves the flag false and keeps
        // the header.
        settings.onHeaderClick(adfree, settings.header_list.indexOf(adfree));
        assertFalse(App.adfree);
        assertTrue(settings.header_list.contains(adfree));
        // Main is finished so the next settings() starts a fresh MainActivity.
        main.finish();

        // Marks the ad-free item as owned, so the next start sets App.adfree and the header list
        // drops that header, leaving 4.
        IabHelper.OWNED_SKUS.add(InAppBillingSupporter.SKU_ADFREE);
        settings = settings();
        assertTrue(App.adfree);
        assertEquals(null, header(settings, R.string.setting_adfree_title));
        assertEquals(4, settings.header_list.size());
    }

    @Test
    public void dropboxLinkMadeInSettingsHoldsForThePopup() throws Exception {
        // dropbox.dir names a temporary folder; uploads are then looked for in it.
        System.setProperty("dropbox.dir", Files.createTempDirectory("dropbox").toString());
        // AsyncTasks run at once on the calling thread, so their results are there when the next
        // line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShareTest.network(ConnectivityManager.TYPE_WIFI);
        Host.writeWav("a.wav", 8000, new short[8000]);
        PreferenceFragment sharing = (PreferenceFragment) open(settings(), R.string.setting_menu_file_sharing);
        click(sharing, "preference_dropbox_switch");
        // Clicking the switch starts the sign-in; onResume, as on return from it, completes the
        // link and checks the switch.
        sharing.onResume(); // back from the sign-in
        assertTrue(((SwitchPreference) sharing.findPreference("preference_dropbox_switch")).isChecked());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The link made in settings is used by the list popup's Dropbox button without signing in
        // again.
        ShareTest.selectFirst(main);
        ShareTest.share(main, R.id.popup_dropbox_button);
        assertTrue(new File(System.getProperty("dropbox.dir"), Define.DROPBOX_MANAGE_DIR + "a.wav").exists());

        // A second click on the switch unlinks the account.
        click(sharing, "preference_dropbox_switch");
        assertFalse(main.dropbox_manager.checkLinked());
    }

    @Test
    public void soundCloudSwitchLogsInAndOut() throws Exception {
        PreferenceFragment sharing = (PreferenceFragment) open(settings(), R.string.setting_menu_file_sharing);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(sharing, "preference_soundcloud_switch");
        // Finishes the login the switch opened, after which a new SoundCloudManager finds a usable
        // token; the second click logs out.
        SoundCloudTest.login("me@example.com", "secret");
        assertTrue(new SoundCloudManager(main).checkEnableToken());

        click(sharing, "preference_soundcloud_switch");
        assertFalse(new SoundCloudManager(main).checkEnableToken());
    }
}
