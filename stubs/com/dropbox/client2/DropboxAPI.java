// Stand-in for the Dropbox SDK v1 (served by no registry here): the account is a folder of this
// machine, set by the system property dropbox.dir (default: <java.io.tmpdir>/dropbox).
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    static File root() {
        return new File(System.getProperty("dropbox.dir", new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()));
    }

    private File linkedFile(String path) throws DropboxUnlinkedException {
        if (!session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
        return new File(root(), path);
    }

    private static Entry entryOf(File file) {
        Entry entry = new Entry();
        entry.path = file.getPath();
        entry.bytes = file.length();
        entry.rev = Long.toHexString(file.lastModified()) + Long.toHexString(System.nanoTime());
        return entry;
    }

    public Account accountInfo() throws DropboxException {
        linkedFile("");
        Account account = new Account();
        account.displayName = System.getProperty("user.name");
        return account;
    }

    /**
     * fileLimit, hash, list and rev are ignored here, and a missing path throws a plain
     * DropboxException. The Dropbox SDK uses those arguments to list folders and choose a
     * revision, and reports a missing path as a DropboxServerException with status 404.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        File file = linkedFile(path);
        if (!file.exists()) {
            throw new DropboxException();
        }
        return entryOf(file);
    }

    public UploadRequest putFileOverwriteRequest(String path, final InputStream is, final long length, final ProgressListener listener) throws DropboxException {
        final File file = linkedFile(path);
        return new UploadRequest() {
            volatile boolean aborted;

            public void abort() {
                aborted = true;
            }

            public Entry upload() throws DropboxException {
                file.getParentFile().mkdirs();
                try (InputStream in = is; OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        if (aborted) {
                            throw new DropboxPartialFileException(done);
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        if (listener != null) {
                            // Progress is reported after every 8 KB buffer, whereas the SDK spaces
                            // these calls by the listener's progressInterval.
                            listener.onProgress(done, length);
                        }
                    }
                } catch (IOException e) {
                    throw new DropboxIOException(e);
                }
                if (aborted) {
                    file.delete();
                    throw new DropboxPartialFileException(length);
                }
                return entryOf(file);
            }
        };
    }

    public static class Entry {
        public long bytes;
        public String path;
        public String rev;

        public String fileName() {
            return new File(path).getName();
        }
    }

    public static class Account {
        public String displayName;
    }

    public interface UploadRequest {
        void abort();

        Entry upload() throws DropboxException;
    }
}
