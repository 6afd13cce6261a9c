package street.racing.champion;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
