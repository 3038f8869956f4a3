package minebex.com.photocollagenew.helpers;

/**
 * A place for one photo in a collage, on a 720 x 720 square. mask names the drawable that shapes
 * it, or is "" for a plain rectangle.
 */
public class PictureHolder {

    public int x;
    public int y;
    public int width;
    public int height;
    public String mask = "";
}
