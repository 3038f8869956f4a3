package minebex.com.photocollagenew.parsers;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

import minebex.com.photocollagenew.helpers.PatternItem;

/**
 * Reads the patterns of patterns.xml. A pattern goes into patterns when the next one starts, so
 * the last one read stays in pattern.
 */
public class PatternParser extends AssetXmlParser {

    public ArrayList<PatternItem> patterns = new ArrayList<PatternItem>();
    public PatternItem pattern;

    public PatternParser(Context context) {
        super(context);
    }

    public void loadFrames() throws XmlPullParserException, IOException {
        parse("patterns.xml");
    }

    @Override
    void onTag(String tag, XmlPullParser parser) {
        if (tag.equals("pattern")) {
            if (pattern != null) {
                patterns.add(pattern);
            }
            pattern = new PatternItem();
            pattern.thumbnail = parser.getAttributeValue(null, "thumbnail");
        }
    }
}
