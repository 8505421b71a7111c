// Stand-in for the Dropbox SDK v1 (see DropboxAPI): the base of its errors.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException() {
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
