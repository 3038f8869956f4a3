package minebex.com.photocollagenew.helpers;

import java.util.ArrayList;

/**
 * One collage layout of the layouts data file: its thumbnail and overlay drawables and its
 * picture holders.
 */
public class Collage {

    public String thumbnail;
    public String mask;
    public ArrayList<PictureHolder> pictureHolders = new ArrayList<PictureHolder>();
}
