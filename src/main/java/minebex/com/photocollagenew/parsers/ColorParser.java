package minebex.com.photocollagenew.parsers;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

import minebex.com.photocollagenew.helpers.ColorItem;

/**
 * Reads the colours of colors.xml. A colour goes into colors when the next one starts, so the
 * last one read stays in color.
 */
public class ColorParser extends AssetXmlParser {

    public ArrayList<ColorItem> colors = new ArrayList<ColorItem>();
    public ColorItem color;

    public ColorParser(Context context) {
        super(context);
    }

    public void loadFrames() throws XmlPullParserException, IOException {
        parse("colors.xml");
    }

    @Override
    void onTag(String tag, XmlPullParser parser) {
        if (tag.equals("color")) {
            if (color != null) {
                colors.add(color);
            }
            color = new ColorItem();
            color.thumbnail = parser.getAttributeValue(null, "thumbnail");
            color.color = parser.getAttributeValue(null, "color");
        }
    }
}
