package minebex.com.photocollagenew.helpers;

/**
 * A frame of the frame panel: its preview drawable and the frame image laid over the collage.
 */
public class FrameItem {

    public String thumbnail;
    public String frameImg;
}
