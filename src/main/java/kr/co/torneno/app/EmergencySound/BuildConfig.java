package kr.co.torneno.app.EmergencySound;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
