// Stand-in for the Dropbox SDK v1 (see DropboxAPI): sign-in is plain, with no browser; a started
// authentication succeeds and finishAuthentication hands out a new token pair.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.TokenPair;

import java.util.UUID;

public class AndroidAuthSession {

    private TokenPair accessTokenPair;
    private boolean authStarted;

    public AndroidAuthSession(AppKeyPair appKeyPair, TokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    public void startAuthentication(Context context) {
        authStarted = true;
    }

    public boolean authenticationSuccessful() {
        return authStarted;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (!authStarted) {
            throw new IllegalStateException();
        }
        authStarted = false;
        accessTokenPair = new TokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public TokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    public void setAccessTokenPair(TokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    public boolean isLinked() {
        return accessTokenPair != null;
    }

    public void unlink() {
        accessTokenPair = null;
    }
}
