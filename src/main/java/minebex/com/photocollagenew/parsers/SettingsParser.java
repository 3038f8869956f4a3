/*
 * Copies each setting tag's key and value attributes into the Constants singleton as they are read
 * and ignores other tags. For a repeated key, putValue receives the later value after the earlier
 * one.
 */
package minebex.com.photocollagenew.parsers;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import minebex.com.photocollagenew.helpers.Constants;

/**
 * Reads the key and value pairs of settings.xml into Constants.
 */
public class SettingsParser extends AssetXmlParser {

    public SettingsParser(Context context) {
        super(context);
    }

    public void loadSettings() throws XmlPullParserException, IOException {
        parse("settings.xml");
    }

    @Override
    void onTag(String tag, XmlPullParser parser) {
        if (tag.equals("setting")) {
            // A missing attribute is passed to putValue as null.
            Constants.getInstance().putValue(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "value"));
        }
    }
}
