/*
 * Static helpers for building strings and for setting text sizes in a chain of view lookups. None
 * of them keeps state.
 */
package common.util;

import android.view.View;
import android.widget.TextView;

/**
 * Small string and text helpers shared by the app's screens.
 */
public class StringUtils {

    /** A builder that starts with a. */
    public static StringBuilder newBuilder(String a) {
        // StringBuilder.append(null) adds the text "null", so a null a starts the builder with
        // that word.
        return new StringBuilder().append(a);
    }

    /** A builder that starts with a and b. */
    public static StringBuilder newBuilder(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static String concat(String a, String b) {
        // Java string concatenation turns a null argument into the text "null"; e.g. concat(null,
        // "x") gives "nullx".
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /** Appends b and c to sb and returns the whole text. */
    public static String concat(StringBuilder sb, String b, String c) {
        // sb itself is modified, so a caller that reuses the builder also sees b and c appended.
        return sb.append(b).append(c).toString();
    }

    /**
     * Sets tv's text size to scale * size in the given TypedValue unit (0 = pixels), then returns
     * the view with the given id under root, so that rows of text views are set up in a chain.
     */
    public static View findScaledTextView(float scale, float size, TextView tv, int unit, View root, int id) {
        // E.g. scale 1.5 with size 20 gives 30 in the given unit.
        tv.setTextSize(unit, scale * size);
        // The lookup is independent of tv and returns null when root has no such id.
        return root.findViewById(id);
    }
}
