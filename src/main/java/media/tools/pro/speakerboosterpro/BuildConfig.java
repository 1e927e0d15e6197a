package media.tools.pro.speakerboosterpro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
