package torlaza.pro.erecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part of a start, which Android does on a device: the app's services are registered
 * for binding, MediaPlayer learns a WAV file's length from its header (other files can't be
 * played), and the storage root stays the one Define read when it loaded, its eRecorder folder
 * empty at first.
 */
final class Host {

    static void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(new File(Define.MANAGE_DIRECTORY_PATH).getParentFile().toPath());
        File dir = new File(Define.MANAGE_DIRECTORY_PATH);
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        Application app = RuntimeEnvironment.getApplication();
        List<Class<? extends Service>> services = Arrays.asList(RecorderService.class, PlayerService.class);
        for (Class<? extends Service> cls : services) {
            Intent intent = new Intent(app, cls);
            Service service = Robolectric.buildService(cls, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            int msec = wavMsec(new File((String) ReflectionHelpers.getField(source, "dataSource")));
            return msec < 0 ? null : new ShadowMediaPlayer.MediaInfo(msec, 0);
        });
    }

    /** The launcher activity that the manifest names, started as Android starts it. */
    static Activity start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static int wavMsec(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[44];
            in.readFully(header);
            ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            if (!new String(header, 0, 4).equals("RIFF") || !new String(header, 8, 4).equals("WAVE")) {
                return -1;
            }
            return (int) (b.getInt(40) * 1000L / b.getInt(28));
        } catch (IOException e) {
            return -1;
        }
    }

    /** A WAV file of 16-bit mono PCM in the app's folder. */
    static File writeWav(String name, int rate, short[] samples) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples.length * 2);
        for (short s : samples) {
            b.putShort(s);
        }
        File file = new File(Define.MANAGE_DIRECTORY_PATH, name);
        java.nio.file.Files.write(file.toPath(), b.array());
        return file;
    }
}
