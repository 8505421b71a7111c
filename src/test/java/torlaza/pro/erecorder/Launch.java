/*
 * Host.setUp empties the folder and registers the services, the optional copy fills the folder,
 * and Host.start launches the app. The window's view tree is then printed depth-first. Hidden
 * views are skipped together with all their children, and list rows are read from the adapter
 * rather than from the rows on screen.
 */
package torlaza.pro.erecorder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app in Robolectric as Android would and prints what the main screen shows. Run with
 * mvn -q test -Dtest=Launch [-Dwavs=FOLDER]: the WAV files in FOLDER are first put in the device's
 * eRecorder folder. Surefire skips this class by default (its name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Host.setUp();
        String wavs = System.getProperty("wavs");
        if (wavs != null) {
            // The name test ignores case, so A.WAV is copied too. A file of the same name already
            // in the folder is replaced.
            for (File f : new File(wavs).listFiles((dir, name) -> name.toLowerCase().endsWith(".wav"))) {
                Files.copy(f.toPath(), new File(Define.MANAGE_DIRECTORY_PATH, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Activity activity = Host.start();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Tested before ViewGroup, since a ListView is one. getView builds each row anew, so rows
        // that would be off screen are printed too.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            System.out.println("[list: " + list.getCount() + " recordings]");
            for (int i = 0; i < list.getCount(); i++) {
                StringBuilder row = new StringBuilder("  " + (i + 1) + ".");
                collect(list.getAdapter().getView(i, null, list), row);
                System.out.println(row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            // Buttons are TextViews, so they print their label here.
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else {
            // Views without an id hold a negative id, so the resource name is looked up only for
            // ids that were set.
            String name = view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println("[" + view.getClass().getSimpleName() + name + (view.isEnabled() ? "" : ", disabled") + "]");
        }
    }

    /**
     * Appends the text of every TextView in the row, in layout order, whatever its visibility.
     */
    private static void collect(View view, StringBuilder row) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), row);
            }
        } else if (view instanceof TextView) {
            row.append("  ").append(((TextView) view).getText());
        }
    }
}
