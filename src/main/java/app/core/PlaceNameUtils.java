package app.core;

/** Text tests on place and station names. */
public final class PlaceNameUtils {

    private PlaceNameUtils() {
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
