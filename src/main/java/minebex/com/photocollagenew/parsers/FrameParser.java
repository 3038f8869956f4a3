package minebex.com.photocollagenew.parsers;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

import minebex.com.photocollagenew.helpers.FrameItem;

/**
 * Reads the frames of frames.xml. A frame goes into frames when the next one starts, so the last
 * one read stays in frame.
 */
public class FrameParser extends AssetXmlParser {

    public ArrayList<FrameItem> frames = new ArrayList<FrameItem>();
    public FrameItem frame;

    public FrameParser(Context context) {
        super(context);
    }

    public void loadFrames() throws XmlPullParserException, IOException {
        parse("frames.xml");
    }

    @Override
    void onTag(String tag, XmlPullParser parser) {
        if (tag.equals("frame")) {
            if (frame != null) {
                frames.add(frame);
            }
            frame = new FrameItem();
            frame.thumbnail = parser.getAttributeValue(null, "thumbnail");
            frame.frameImg = parser.getAttributeValue(null, "frameImg");
        }
    }
}
