package lanbetra.mtsoundsleep.deluxe;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
