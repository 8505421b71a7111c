// Stand-in for SoundCloud's java-api-wrapper (see ApiWrapper): an access and a refresh token.
package com.soundcloud.api;

public class Token {
    public String access;
    public String refresh;

    public Token(String access, String refresh) {
        this.access = access;
        this.refresh = refresh;
    }
}
