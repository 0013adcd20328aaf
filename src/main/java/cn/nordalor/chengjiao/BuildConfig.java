package cn.nordalor.chengjiao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
