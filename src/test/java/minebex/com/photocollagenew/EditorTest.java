/*
 * Tests the collage editor on layout 6 by reading pixels from the rendered collage. They cover
 * photo placement under the overlay, colour and pattern tints, per-area background, frames, touch
 * gestures and the hand-off of the snapshot to the finish screen. The helpers map points of a
 * 720-unit square onto the drawn bitmap's real size, tap and inspect entries of optionsLayout, and
 * build multi-pointer touch events. Each test starts from a fresh editor. Clicking a menu button
 * changes which list optionsLayout holds, so tapOption indexes refer to the list of the menu
 * clicked last.
 */
package minebex.com.photocollagenew;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import minebex.com.photocollagenew.customComponents.ImageArea;
import minebex.com.photocollagenew.helpers.MineBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class EditorTest extends AppFlow {

    // A rectangle holder on the left, a circle holder on the right; the photos in them.
    static final int RECT_AND_CIRCLE = 6;
    /**
     * The solid colours expected inside each holder; the tests compare exact pixels against them,
     * so they must match the photos the editor was opened with.
     */
    static final int RECT_PHOTO = PHOTO_COLORS[3], CIRCLE_PHOTO = PHOTO_COLORS[2];

    /** The collage's pixel at a point of the 720 square. */
    static int pixel(EditorActivity editor, int x, int y) {
        Bitmap collage = draw(editor.centerContainer);
        // Multiplying before dividing keeps precision: on a 1080 px bitmap, x = 185 becomes 185 *
        // 1080 / 720 = 277 after integer division.
        return collage.getPixel(x * collage.getWidth() / 720, y * collage.getHeight() / 720);
    }

    static void tapOption(EditorActivity editor, int index) {
        // Clicks the child directly, so index must be below optionsLayout's child count, or
        // getChildAt returns null and this throws.
        editor.optionsLayout.getChildAt(index).performClick();
    }

    static int ticked(EditorActivity editor, int index) {
        // Returns a visibility constant such as View.VISIBLE or View.GONE, compared as such by the
        // tests.
        return editor.optionsLayout.getChildAt(index).findViewById(R.id.selectImageView).getVisibility();
    }

    static int colour(int index) {
        // The colour string must be plain hex digits without a prefix, or parseInt throws; OR-ing
        // 0xFF000000 makes it opaque, so "FF0000" becomes 0xFFFF0000.
        return 0xFF000000 | Integer.parseInt(MineBex.colors.get(index).color, 16);
    }

    static Bitmap drawable(EditorActivity editor, String name) {
        return BitmapFactory.decodeResource(editor.getResources(),
                editor.getResources().getIdentifier(name, "drawable", editor.getPackageName()));
    }

    /** One touch event with a pointer at each x, y pair, in the view's pixels. */
    static void touch(View view, int action, float... xy) {
        // An odd trailing value is ignored; each x, y pair is one pointer.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids equal indexes, so pointer 0 keeps the same id across successive events, which
            // the pinch test relies on.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0 and precision is 1; going through dispatchTouchEvent runs the
        // view's normal touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void showsEachPhotoInItsHolderUnderTheOverlay() {
        EditorActivity editor = editor(RECT_AND_CIRCLE);

        // At height 360, x = 185 lies inside the rectangle holder, x = 535 inside the circle and x
        // = 360 on the overlay between them.
        assertEquals(RECT_PHOTO, pixel(editor, 185, 360));
        assertEquals(CIRCLE_PHOTO, pixel(editor, 535, 360));
        assertEquals(Color.WHITE, pixel(editor, 360, 360));
        // The circle's mask clips its photo: the area's own background shows in the corner.
        assertEquals(Color.WHITE, draw(editor.allAreas.get(1)).getPixel(2, 2));
        assertEquals(CIRCLE_PHOTO, draw(editor.allAreas.get(1)).getPixel(70, 70));

        // The editor opens on the frame-colour list, one option per MineBex colour.
        assertEquals(MineBex.FRAME_COLOR, EditorActivity.CURRENT_TYPE);
        assertEquals(MineBex.colors.size(), editor.optionsLayout.getChildCount());
    }

    @Test
    public void colourTintsTheOverlayAndMovesTheTick() {
        EditorActivity editor = editor(RECT_AND_CIRCLE);
        tapOption(editor, 2);
        // x = 10 lies on the overlay's left edge, away from both holders.
        assertColor(colour(2), pixel(editor, 10, 360));
        assertEquals(View.VISIBLE, ticked(editor, 2));

        tapOption(editor, 4);
        assertColor(colour(4), pixel(editor, 10, 360));
        assertEquals(RECT_PHOTO, pixel(editor, 185, 360));
        assertEquals(View.VISIBLE, ticked(editor, 4));
        // A second tap moves the tick, so only one colour shows as ticked at a time.
        assertEquals(View.GONE, ticked(editor, 2));
    }

    @Test
    public void patternFillsTheOverlayWithTheTiledTexture() {
        EditorActivity editor = editor(RECT_AND_CIRCLE);
        editor.menu2.performClick();
        assertEquals(MineBex.patterns.size(), editor.optionsLayout.getChildCount());
        tapOption(editor, 0);

        Bitmap texture = drawable(editor, MineBex.patterns.get(0).thumbnail);
        Bitmap overlay = ((BitmapDrawable) editor.collage.getDrawable()).getBitmap();
        // The 360 px overlay takes 6 tiles of 60 px a side; these points are above the circle.
        assertColor(texture.getPixel(2, 2), overlay.getPixel(245, 5));
        assertColor(texture.getPixel(32, 32), overlay.getPixel(210, 30));
        // 210 and 270 are one 60 px tile apart, so both points fall on the same spot of the
        // texture.
        assertColor(texture.getPixel(32, 32), overlay.getPixel(270, 30));
        // Inside the circle holder the overlay stays fully transparent; the pattern fills only its
        // opaque part.
        assertEquals(0, Color.alpha(overlay.getPixel(267, 180)));
    }

    @Test
    public void backgroundColoursOnlyTheSelectedArea() {
        EditorActivity editor = editor(RECT_AND_CIRCLE);
        editor.menu3.performClick();
        assertEquals(MineBex.BACKGROUND, EditorActivity.CURRENT_TYPE);
        tapOption(editor, 3);

        ImageArea circle = editor.allAreas.get(1);
        // Nothing was touched, so the circle is the area the editor selected when it opened.
        assertSame(circle, editor.selectedImageArea);
        assertEquals(colour(3), ((ColorDrawable) circle.getBackground()).getColor());
        assertEquals(colour(3), draw(circle).getPixel(2, 2));
        // The rectangle keeps its white background, which shows the colour goes to the selected
        // area alone.
        assertEquals(Color.WHITE, ((ColorDrawable) editor.allAreas.get(0).getBackground()).getColor());
        assertEquals(View.VISIBLE, ticked(editor, 3));
    }

    @Test
    public void frameLaysItsImageOverTheCollage() {
        EditorActivity editor = editor(RECT_AND_CIRCLE);
        editor.menu4.performClick();
        assertEquals(MineBex.frames.size(), editor.optionsLayout.getChildCount());
        // Before a frame is chosen, the left edge shows plain white.
        assertEquals(Color.WHITE, pixel(editor, 8, 360));
        tapOption(editor, 0);

        assertColor(drawable(editor, MineBex.frames.get(0).frameImg).getPixel(2, 2), pixel(editor, 8, 360));
        // The frame covers the edge while the photo inside the holder still shows.
        assertEquals(RECT_PHOTO, pixel(editor, 185, 360));
    }

    @Test
    public void touchSelectsAnAreaDragMovesItsPhotoPinchScalesIt() {
        EditorActivity editor = editor(RECT_AND_CIRCLE);
        ImageArea rect = editor.allAreas.get(0);
        assertEquals(RECT_PHOTO, draw(rect).getPixel(70, 5));

        touch(rect, MotionEvent.ACTION_DOWN, 70, 100);
        assertSame(rect, editor.selectedImageArea);
        // Drags the single pointer 30 px down inside the rectangle.
        touch(rect, MotionEvent.ACTION_MOVE, 70, 130);
        // The photo just covered the holder's height; moved down, the background shows above it.
        assertEquals(Color.WHITE, draw(rect).getPixel(70, 5));
        assertEquals(RECT_PHOTO, draw(rect).getPixel(70, 40));

        ImageArea.Img photo = rect.images.get(0);
        float scale = photo.scaleX, width = photo.maxX - photo.minX;
        // The pointer index 1 is packed into the action bits; the pointers are 40 px apart (130 to
        // 170).
        touch(rect, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 70, 130, 70, 170);
        // Moving the second pointer to 210 makes the gap 80 px, twice 40, so the photo's scale and
        // width should double.
        touch(rect, MotionEvent.ACTION_MOVE, 70, 130, 70, 210);
        assertEquals(2 * scale, photo.scaleX, 1e-4);
        assertEquals(2 * width, photo.maxX - photo.minX, 1);
    }

    @Test
    public void nextSendsTheCollageSnapshotToTheFinishScreen() {
        EditorActivity editor = editor(RECT_AND_CIRCLE);
        FinishActivity finish = finish(editor);

        Bitmap shown = ((BitmapDrawable) finish.imagePreview.getDrawable()).getBitmap();
        assertSame(MineBex.finishBitmap, shown);
        // The snapshot is taken at the container's on-screen size.
        assertEquals(editor.centerContainer.getWidth(), shown.getWidth());
        assertEquals(RECT_PHOTO, shown.getPixel(185 * shown.getWidth() / 720, 360 * shown.getHeight() / 720));
        assertEquals(CIRCLE_PHOTO, shown.getPixel(535 * shown.getWidth() / 720, 360 * shown.getHeight() / 720));
    }
}
