// Stand-in for the Dropbox SDK v1 (see DropboxAPI): the app's key and secret.
package com.dropbox.client2.session;

public class AppKeyPair extends TokenPair {
    public AppKeyPair(String key, String secret) {
        super(key, secret);
    }
}
