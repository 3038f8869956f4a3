/*
 * Builds Collage layouts from collages.xml. A collage tag starts a new layout, and each holder tag
 * after it adds a PictureHolder to that layout. A holder therefore belongs to the nearest collage
 * tag before it.
 */
package minebex.com.photocollagenew.parsers;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

import minebex.com.photocollagenew.helpers.Collage;
import minebex.com.photocollagenew.helpers.PictureHolder;

/**
 * Reads the collage layouts of collages.xml. A layout goes into collages when the next one
 * starts, so the last one read stays in collage.
 */
public class PhotoFramesParser extends AssetXmlParser {

    public ArrayList<Collage> collages = new ArrayList<Collage>();
    public Collage collage;

    public PhotoFramesParser(Context context) {
        super(context);
    }

    public void loadFrames() throws XmlPullParserException, IOException {
        parse("collages.xml");
    }

    @Override
    void onTag(String tag, XmlPullParser parser) {
        if (tag.equals("collage")) {
            if (collage != null) {
                collages.add(collage);
            }
            collage = new Collage();
            collage.thumbnail = parser.getAttributeValue(null, "thumbnail");
            collage.mask = parser.getAttributeValue(null, "mask");
        } else if (tag.equals("holder")) {
            PictureHolder holder = new PictureHolder();
            // parseInt throws NumberFormatException when an attribute is missing or not an
            // integer, and that stops the whole parse.
            holder.x = Integer.parseInt(parser.getAttributeValue(null, "x"));
            holder.y = Integer.parseInt(parser.getAttributeValue(null, "y"));
            holder.width = Integer.parseInt(parser.getAttributeValue(null, "width"));
            holder.height = Integer.parseInt(parser.getAttributeValue(null, "height"));
            // A holder with no mask attribute gets null here, in place of the field's "" default.
            holder.mask = parser.getAttributeValue(null, "mask");
            // The file must have a collage tag before its first holder, because holders are added
            // to collage.
            collage.pictureHolders.add(holder);
        }
    }
}
