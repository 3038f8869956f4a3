package minebex.com.photocollagenew.helpers;

/**
 * A pattern of the pattern panel: the texture drawable, which is its own preview.
 */
public class PatternItem {

    public String thumbnail;
}
