// Stand-in for the Dropbox SDK v1 (see DropboxAPI): a transfer stopped part way.
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {
    public final long bytesTransferred;

    public DropboxPartialFileException(long bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
    }
}
