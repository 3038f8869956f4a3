package minebex.com.photocollagenew.helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import minebex.com.photocollagenew.customComponents.CollageGridInfo;

/**
 * State shared by the screens of one collage: the data files' lists, the chosen layout, the
 * editor's current choices and the finished picture.
 */
public class MineBex {

    // The editor's option panels, menu1 to menu5.
    public static final int FRAME_COLOR = 1;
    public static final int PATTERN = 2;
    public static final int BACKGROUND = 3;
    public static final int FRAME = 4;
    public static final int FILTERS = 5;

    public static ArrayList<Collage> collages = new ArrayList<Collage>();
    public static ArrayList<ColorItem> colors = new ArrayList<ColorItem>();
    public static ArrayList<PatternItem> patterns = new ArrayList<PatternItem>();
    public static ArrayList<FrameItem> frames = new ArrayList<FrameItem>();
    public static ArrayList<Filter> filters = new ArrayList<Filter>();

    public static CollageGridInfo info;
    public static Collage SELECTED_COLLAGE;
    public static String selectedPath = "";

    // Colours as "#RRGGBB"; the collage overlay starts white.
    public static String CURRENT_COLLAGE_COLOR = "#FFFFFF";
    public static String CURRENT_BACKGROUND = "#FFFFFF";
    public static RelativeLayout current_selected_container_collage_color;
    public static RelativeLayout current_selected_container_background;

    public static Bitmap finishBitmap;
    public static Bitmap myBitmap;
    public static Activity galleryActivity;

    // Which screen was just left, for the ad shown on the next one.
    public static boolean fromMain, fromGallery, fromEditor, fromFinish;

    // True while the editor's filter task runs.
    public static boolean newThreadStarted = false;
}
