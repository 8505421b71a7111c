package torlaza.pro.erecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void startShowsRecorderAndListAndOpensSettings() throws Exception {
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
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CustomPreferenceActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Define.REQUEST_CODE_SETTING, started.requestCode);
    }
}
