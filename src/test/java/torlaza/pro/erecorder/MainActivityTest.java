/*
 * Checks MainActivity on Host's simulated device. It covers what the first screen shows with one
 * recording, that an unreadable folder gives an empty list, and that destroying the activity
 * leaves no bound service or scheduled task.
 */
package torlaza.pro.erecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void startShowsRecorderAndListAndOpensSettings() throws Exception {
        // 8000 silent samples at 8000 Hz make one second of audio and give the list its single
        // row.
        Host.writeWav("a.wav", 8000, new short[8000]);
        Activity activity = Host.start();
        assertTrue(activity instanceof MainActivity);

        assertEquals("00:00:00", ((TextView) activity.findViewById(R.id.recorder_timer_textview)).getText().toString());
        assertTrue(activity.findViewById(R.id.record_left_button).isShown());
        assertTrue(activity.findViewById(R.id.list_play_button).isShown());
        ListView list = activity.findViewById(R.id.list_view);
        assertTrue(list.isShown());
        assertEquals(1, list.getCount());

        activity.findViewById(R.id.header_setting_button).performClick();
        // The settings button must use startActivityForResult with REQUEST_CODE_SETTING, which
        // onActivityResult matches.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CustomPreferenceActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Define.REQUEST_CODE_SETTING, started.requestCode);
    }

    @Test
    public void startsWithAnEmptyListWhenStorageCannotBeRead() throws Exception {
        File dir = new File(Define.MANAGE_DIRECTORY_PATH);
        // Host.setUp has just emptied the folder, so deleting the directory succeeds.
        dir.delete();
        dir.createNewFile(); // a file where the folder should be: it can't be listed
        try {
            assertEquals(0, ((ListView) Host.start().findViewById(R.id.list_view)).getCount());
        } finally {
            // Removes the plain file so the next Host.setUp can create the folder again.
            dir.delete();
        }
    }

    @Test
    public void leavingTheAppReleasesServicesAndTimers() {
        // Built from the class rather than the launch intent, so the controller can drive pause,
        // stop and destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        // Two seconds of idling would run any timer the sync had left scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        // ZERO means the main looper holds no pending task at all.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
