package torlaza.pro.erecorder;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
