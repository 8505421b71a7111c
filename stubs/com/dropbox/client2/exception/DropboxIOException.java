// Stand-in for the Dropbox SDK v1 (see DropboxAPI): a failed read or write.
package com.dropbox.client2.exception;

public class DropboxIOException extends DropboxException {
    public DropboxIOException(Throwable cause) {
        super(cause);
    }
}
