/*
 * Checks that the StringUtils concat helpers write null as "null", and that
 * appendPositionDescription appends into the builder it is given and returns that builder's whole
 * text. The Robolectric runner supplies android.util.Xml.
 */
package util;

import static org.junit.Assert.*;

import android.util.Xml;
import java.io.StringReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {
    @Test
    public void nullsShowAsTextAndPositionKeepsWholeBuilder() throws Exception {
        assertEquals("nullx", StringUtils.concat(null, "x"));
        assertEquals("anullb", StringUtils.concat3("a", null, "b"));
        assertEquals("anullnull", StringUtils.concatWithFragment("a", null, null));

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<a/>"));
        // Moves the parser onto the start tag so it has a position to describe.
        parser.next();
        StringBuilder sb = StringUtils.startBuilder("pre:");
        String out = StringUtils.appendPositionDescription(parser, sb, "!");
        assertEquals("pre:" + parser.getPositionDescription() + "!", out);
        // The returned string equals the builder, so the "pre:" prefix is kept in the result.
        assertEquals(out, sb.toString());
    }
}
