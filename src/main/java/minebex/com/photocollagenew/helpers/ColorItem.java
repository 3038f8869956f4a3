package minebex.com.photocollagenew.helpers;

/**
 * A colour of the colour and background panels: its swatch drawable and its RRGGBB value.
 */
public class ColorItem {

    public String thumbnail;
    public String color;
}
