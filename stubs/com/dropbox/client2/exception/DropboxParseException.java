// Stand-in for the Dropbox SDK v1 (see DropboxAPI).
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {
}
