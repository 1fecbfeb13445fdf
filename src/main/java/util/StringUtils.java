/*
 * Static helpers that join strings with a StringBuilder; a null argument appears as "null".
 */
package util;

import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {
    public static String concatWithFragment(String init, Fragment fragment, String after) {
        StringBuilder sb = new StringBuilder().append(init);
        // Appends the fragment's toString() output.
        sb.append(fragment);
        sb.append(after);
        return sb.toString();
    }

    public static String concat(String one, String two) {
        StringBuilder sb = new StringBuilder().append(one);
        sb.append(two);
        return sb.toString();
    }

    public static String concat3(String one, String two, String three) {
        StringBuilder sb = new StringBuilder().append(one);
        sb.append(two);
        sb.append(three);
        return sb.toString();
    }

    /**
     * Appends to the caller's builder, so sb is changed and the result also includes whatever sb
     * already held.
     */
    public static String appendPositionDescription(XmlPullParser parser, StringBuilder sb, String after) {
        sb.append(parser.getPositionDescription());
        sb.append(after);
        return sb.toString();
    }

    public static StringBuilder startBuilder(String one) {
        StringBuilder sb = new StringBuilder();
        sb.append(one);
        return sb;
    }
}
