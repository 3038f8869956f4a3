package minebex.com.photocollagenew.customComponents;

import android.graphics.Bitmap;

import minebex.com.photocollagenew.helpers.Collage;

/**
 * One cell of the home screen's grid: the layout, its thumbnail and its overlay resource.
 */
public class CollageGridInfo {

    public int thumbnailResource;
    // -1 until an overlay resource is found.
    public int collageResource = -1;
    public int numOfImages;
    public Bitmap bmp;
    public Collage colage;
}
