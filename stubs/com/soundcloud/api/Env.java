// Stand-in for SoundCloud's java-api-wrapper (see ApiWrapper).
package com.soundcloud.api;

public enum Env {
    LIVE
}
