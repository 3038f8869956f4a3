/*
 * Tests the filter panel opened by menu5, which shows one preview per filter built from the
 * selected photo. Tapping a filter replaces that area's photo. editorWithFilters waits, through
 * idleUntil, until MineBex.newThreadStarted turns false, and the previews are read only after
 * that. The expected values come from EditorTest's solid photos: inverting flips the RGB bits, and
 * grayscale gives equal red, green and blue.
 */
package minebex.com.photocollagenew;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;

import minebex.com.photocollagenew.customComponents.ImageArea;
import minebex.com.photocollagenew.helpers.MineBex;
import minebex.com.photocollagenew.helpers.Resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class FiltersTest extends AppFlow {

    // The filters as Resources lists them.
    static final int GRAYSCALE = 1, INVERT = 3;

    static int inverted(int color) {
        // XOR flips only the RGB bits and keeps alpha: 0xFF336699 becomes 0xFFCC9966.
        return color ^ 0x00FFFFFF;
    }

    static int preview(EditorActivity editor, int filter) {
        ImageView preview = editor.optionsLayout.getChildAt(filter).findViewById(R.id.previewImageView);
        Bitmap bitmap = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // Takes the centre pixel of the option's preview bitmap.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int photoPixel(ImageArea area) {
        // Draws the whole area and takes its centre, where the solid photo shows.
        return draw(area).getPixel(area.getWidth() / 2, area.getHeight() / 2);
    }

    EditorActivity editorWithFilters() throws InterruptedException {
        EditorActivity editor = editor(EditorTest.RECT_AND_CIRCLE);
        editor.menu5.performClick();
        // Previews are read only after the flag drops.
        idleUntil(() -> !MineBex.newThreadStarted);
        return editor;
    }

    @Test
    public void previewsAreOnePerFilterFromTheSelectedPhoto() throws Exception {
        EditorActivity editor = editorWithFilters();
        int filters = new Resources().getFilters(editor).size();
        assertEquals(filters, editor.optionsLayout.getChildCount());
        assertEquals(inverted(EditorTest.CIRCLE_PHOTO), preview(editor, INVERT));
        int gray = preview(editor, GRAYSCALE);
        assertEquals(Color.red(gray), Color.green(gray));
        assertEquals(Color.red(gray), Color.blue(gray));

        // Another area selected while the panel is open gets its own previews.
        EditorTest.touch(editor.allAreas.get(0), MotionEvent.ACTION_DOWN, 10, 10);
        // Selecting the new area rebuilds the previews, so the test waits on the flag again.
        idleUntil(() -> !MineBex.newThreadStarted);
        assertEquals(filters, editor.optionsLayout.getChildCount());
        assertEquals(inverted(EditorTest.RECT_PHOTO), preview(editor, INVERT));
    }

    @Test
    public void aFilterReplacesThePhotoInPlaceAndNeverStacks() throws Exception {
        EditorActivity editor = editorWithFilters();
        ImageArea area = editor.selectedImageArea;
        EditorTest.touch(area, MotionEvent.ACTION_DOWN, 10, 10);
        // Drags the photo 20 px first so that keeping its position after the filter is a real
        // check.
        EditorTest.touch(area, MotionEvent.ACTION_MOVE, 30, 10);
        float centerX = area.images.get(0).centerX, scaleX = area.images.get(0).scaleX;

        EditorTest.tapOption(editor, INVERT);
        // Still one image, so the filter replaced the photo instead of adding a layer.
        assertEquals(1, area.getNumOfImages());
        assertEquals(inverted(EditorTest.CIRCLE_PHOTO), photoPixel(area));
        assertEquals(centerX, area.images.get(0).centerX, 0);
        assertEquals(scaleX, area.images.get(0).scaleX, 0);

        // Grayscale now starts from the original, not from the inverted photo.
        EditorTest.tapOption(editor, GRAYSCALE);
        assertEquals(1, area.getNumOfImages());
        // Grayscale previews are made from the original photo, so matching one here shows the
        // filter did not start from the inverted copy.
        assertEquals(preview(editor, GRAYSCALE), photoPixel(area));
        assertNotEquals(EditorTest.CIRCLE_PHOTO, photoPixel(area));
    }
}
