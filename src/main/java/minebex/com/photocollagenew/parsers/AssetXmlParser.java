/*
 * Opens the named asset and walks it with a pull parser as UTF-8, passing every start tag to the
 * subclass's onTag in document order. Subclasses keep their own state across those calls. The
 * stream is closed even when parsing throws.
 */
package minebex.com.photocollagenew.parsers;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one of the data files in the app's assets and hands each start tag to onTag.
 */
abstract class AssetXmlParser {

    final Context context;

    AssetXmlParser(Context context) {
        this.context = context;
    }

    void parse(String fileName) throws XmlPullParserException, IOException {
        InputStream in = context.getAssets().open(fileName);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // End tags and text are skipped; a child's start tag always arrives after its
            // parent's.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    onTag(parser.getName(), parser);
                }
            }
        } finally {
            in.close();
        }
    }

    abstract void onTag(String tag, XmlPullParser parser);
}
