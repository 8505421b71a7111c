/*
 * Uploads one local file into a Dropbox folder on a background thread, overwriting any file of the
 * same name, while an optional horizontal progress dialog shows the percent done. The constructor
 * builds the dialog and its Cancel button. doInBackground creates and runs the put request.
 * onProgressUpdate and onPostExecute run on the UI thread and pass results to three empty hook
 * methods that a subclass overrides to react to progress, success or failure. The cancel flag and
 * the request handle are shared by the Cancel handler and the worker, so a cancel before the
 * request exists is caught by the flag checks, and a cancel after that aborts the request.
 */
package torlaza.pro.erecorder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DropBoxUpload extends AsyncTask<Void, Long, Boolean> {

    private DropboxAPI<?> mApi;
    private String mPath;
    private boolean mCanceled;
    private Context mContext;
    private File mFile;
    private long mFileLen;
    private String mErrorMsg;
    private final ProgressDialog mDialog;
    private DropboxAPI.UploadRequest mRequest;
    boolean upload_abort_enable;
    boolean display_indicator;
    DropboxAPI.Entry uploaded_entry;
    private static final boolean MODE_INVISIBLE = true;

    public DropBoxUpload(Context context, DropboxAPI<?> api, String dropboxPath, File file, boolean _display_indicator) {
        // We set the context this way so we don't accidentally leak activities
        mContext = context.getApplicationContext();

        // The length is read once here, so every percent in onProgressUpdate is measured against
        // the file's size at construction time.
        mFileLen = file.length();
        mApi = api;
        mPath = dropboxPath;
        mFile = file;
        display_indicator = _display_indicator;

        mDialog = new ProgressDialog(context);
        mDialog.setMax(100);
        mDialog.setMessage(context.getString(R.string.soundcloud_dropbox_uploading) + " " + file.getName());
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setProgress(0);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        // The handler sets the flag and message first, then calls abort on a fresh thread, not on
        // the UI thread. If the request does not exist yet, only the flag stops the upload, at one
        // of doInBackground's checks.
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCanceled = true;
                mErrorMsg = "Canceled";

                // This will cancel the putFile operation
                Thread t = new Thread() {
                    public void run() {
                        // The request may not have been created yet
                        if (mRequest != null) {
                            mRequest.abort();
                        }
                    }
                };
                t.start();
            }
        });

        if(display_indicator) {
            mDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        FileInputStream fis = null;
        try {
            // By creating a request, we get a handle to the putFile operation,
            // so we can cancel it later if we want to
            if (mCanceled) {
                return false;
            }

            fis = new FileInputStream(mFile);
            // The file name is appended directly, so mPath must end with a separator: "/rec/" and
            // "a.wav" give "/rec/a.wav", but "/rec" gives "/reca.wav".
            String path = mPath + mFile.getName();
            // Creating the request only yields a handle that Cancel can abort; the transfer
            // happens in upload(). The listener sends the byte count through publishProgress,
            // about every 500 ms, to onProgressUpdate.
            mRequest = mApi.putFileOverwriteRequest(path, fis, mFile.length(),
                    new ProgressListener() {
                        @Override
                        public long progressInterval() {
                            // Update the progress bar every half-second or so
                            return 500;
                        }

                        @Override
                        public void onProgress(long progress, long total) {
                            publishProgress(progress);
                        }
                    });

            // This catches a cancel that arrived while the request was being built.
            if (mCanceled) {
                return false;
            }
            if (mRequest != null) {
                // upload() blocks until the transfer ends and returns the entry that onPostExecute
                // hands to finishCallback; an abort during the transfer lands in the
                // DropboxPartialFileException catch.
                uploaded_entry = mRequest.upload();
                upload_abort_enable = true;
                if (mCanceled) {
                    // cancel(true) marks the task cancelled, so AsyncTask skips onPostExecute and
                    // neither hook runs, even though the file already reached Dropbox.
                    cancel(true);
                    mRequest.abort();
                    return true;
                }
                return true;
            }

        } catch (DropboxUnlinkedException e) {
            // This session wasn't authenticated properly or user unlinked
            mErrorMsg = "This app wasn't authenticated properly.";
        } catch (DropboxFileSizeException e) {
            // File size too big to upload via the API
            mErrorMsg = "This file is too big to upload";
        } catch (DropboxPartialFileException e) {
            // We canceled the operation
            mErrorMsg = "Upload canceled";
        } catch (DropboxServerException e) {
            // Server-side exception; no status code gets special handling here.
            if (e.error == DropboxServerException._401_UNAUTHORIZED) {
                // Unauthorized
            } else if (e.error == DropboxServerException._403_FORBIDDEN) {
                // Not allowed to access this
            } else if (e.error == DropboxServerException._404_NOT_FOUND) {
                // Path not found
            } else {
                int error = e.error;
            }
            // Prefer the user-facing Dropbox error message
            mErrorMsg = e.body.userError;
            if (mErrorMsg == null) {
                mErrorMsg = e.body.error;
            }
        } catch (DropboxIOException e) {
            // Network error
            mErrorMsg = "Network error.  Try again.";
        } catch (DropboxParseException e) {
            // Couldn't parse the server response
            mErrorMsg = "Dropbox error.  Try again.";
        } catch (DropboxException e) {
            // Unknown error
            mErrorMsg = "Unknown error.  Try again.";
        } catch (FileNotFoundException e) {
        } finally {
            // The stream is closed on every path, and a failure to close is ignored.
            if (fis != null) {
                try { fis.close(); } catch (IOException e) {}
            }
        }

        // Reached after any caught exception or a null request, so all of these report failure.
        return false;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {

        long upload_byte = progress[0];
        // The percent is rounded to the nearest whole number: 2,675 of 10,000 bytes gives 26.75 +
        // 0.5 = 27.25, which becomes 27.
        int percent = (int) (100.0 * progress[0] / mFileLen + 0.5);
        // The hook gets every update whether or not the dialog is shown.
        changeProgressCallback(upload_byte, percent);
        if (display_indicator) {
            mDialog.setProgress(percent);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(display_indicator) {
            mDialog.dismiss();
        }
        // On success the hook gets a final 100% call after finishCallback, because the last
        // interval update may have reported less than the full size.
        if (result) {
            finishCallback(uploaded_entry);
            changeProgressCallback(mFileLen, 100);
        } else {
            // Only the file name is passed; the reason stays in the private mErrorMsg.
            faildCallback(mFile.getName());
        }
    }

    /**
     * These hooks do nothing here; an anonymous subclass overrides the ones it needs.
     */
    public void finishCallback(DropboxAPI.Entry upload_entry) {
    }

    public void faildCallback(String file_name) {
    }

    public void changeProgressCallback(long upload_byte, int percent) {
    }

}
