/*
 * Reloads the recordings file list off the UI thread, then has MainActivity refresh its list on
 * the UI thread. The context must be a MainActivity, since both steps cast it.
 */
package torlaza.pro.erecorder;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;

public class ListUpdateAsync extends AsyncTask<Void, Long, Boolean> {

    private boolean mCanceled;
    private Context mContext;
    String download_filename;
    String save_dir_path;
    DropboxAPI.Entry download_entry;

    public ListUpdateAsync(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        if (mCanceled) {
            return false;
        } else {
            MainActivity activity = ((MainActivity) mContext);

            activity.keep_info.wavfile_manager.loadFileList(mContext);

            // Returns true only when a list fragment exists.
            if (activity.list_fragment != null) {
                return true;

            } else {
                return false;
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (result) {
            MainActivity activity = ((MainActivity) mContext);

            // The fragment is checked again because it may have gone away while the list was
            // loading.
            if (activity.list_fragment != null) {
                activity.updateListOnOutsideThread();
            }
        }
    }
}
