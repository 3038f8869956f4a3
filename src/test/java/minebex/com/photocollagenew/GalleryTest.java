/*
 * Tests the photo picker for layout 6. thumbsLayout has one slot per holder, and each slot's
 * preview highlights only its own holder. galleryGridView lists the store's photos newest first,
 * taken from MediaProvider.paths. Tapping a photo fills the first empty slot and tapping a slot
 * empties it. Next requires every slot to be filled and passes the paths in slot order.
 */
package minebex.com.photocollagenew;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lanbetec.helpers.SDCardGallery;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import minebex.com.photocollagenew.helpers.MineBex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppFlow {

    // Layout 6 has a rectangle holder on the left and a circle holder on the right.
    static final int RECT_AND_CIRCLE = 6;

    static String path(GalleryActivity gallery, int position) {
        // Grid items are SDCardGallery entries; the slot tags are compared with their sdcardPath.
        return ((SDCardGallery) gallery.galleryGridView.getItemAtPosition(position)).sdcardPath;
    }

    /** The pixel of a slot's image at a point of the 720 square. */
    static int pixel(View slot, int viewId, int x, int y) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) slot.findViewById(viewId)).getDrawable()).getBitmap();
        // Maps a 720-square point onto the slot bitmap the same way the editor's pixel helper
        // does.
        return bitmap.getPixel(x * bitmap.getWidth() / 720, y * bitmap.getHeight() / 720);
    }

    static void assertFilled(GalleryActivity gallery, int slot, int position) {
        View container = gallery.thumbsLayout.getChildAt(slot);
        assertEquals(View.VISIBLE, container.findViewById(R.id.imageFromGallery).getVisibility());
        // A filled slot carries the path of its photo as its tag.
        assertEquals(path(gallery, position), container.getTag());
        // Newest first: grid position 0 is the last photo in the store.
        assertEquals(PHOTO_COLORS[PHOTO_COLORS.length - 1 - position], pixel(container, R.id.imageFromGallery, 360, 360));
    }

    @Test
    public void showsASlotPerHolderAboveTheDevicesExistingPhotos() {
        // Adds a path to a file that was never written; the count check below shows it is left out
        // of the grid.
        MediaProvider.paths.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "deleted.png").getPath());
        GalleryActivity gallery = gallery(RECT_AND_CIRCLE);

        assertEquals(2, gallery.thumbsLayout.getChildCount());
        int highlight = gallery.getResources().getColor(R.color.maskForPreview);
        View rectSlot = gallery.thumbsLayout.getChildAt(0);
        View circleSlot = gallery.thumbsLayout.getChildAt(1);
        assertColor(highlight, pixel(rectSlot, R.id.imagePreview, 185, 360));
        // The rectangle's slot leaves the circle's area fully transparent, so only its own holder
        // is highlighted.
        assertEquals(0, Color.alpha(pixel(rectSlot, R.id.imagePreview, 535, 360)));
        assertColor(highlight, pixel(circleSlot, R.id.imagePreview, 535, 360));
        // The circle's mask, not its square, is highlighted; the overlay covers the corner.
        assertColor(Color.WHITE, pixel(circleSlot, R.id.imagePreview, 385, 210));

        assertEquals(PHOTO_COLORS.length, gallery.galleryGridView.getCount());
        // The missing file was appended after the real photos, so index PHOTO_COLORS.length - 1 is
        // the newest real one, which leads the grid.
        assertEquals(MediaProvider.paths.get(PHOTO_COLORS.length - 1), path(gallery, 0));
    }

    @Test
    public void photoTapFillsTheFirstEmptySlotAndSlotTapEmptiesIt() {
        GalleryActivity gallery = gallery(RECT_AND_CIRCLE);
        tapPhoto(gallery, 0);
        tapPhoto(gallery, 1);
        assertFilled(gallery, 0, 0);
        assertFilled(gallery, 1, 1);

        View firstSlot = gallery.thumbsLayout.getChildAt(0);
        // Tapping a filled slot clears its image and hides its remove icon.
        firstSlot.performClick();
        assertEquals(View.GONE, firstSlot.findViewById(R.id.imageFromGallery).getVisibility());
        assertEquals(View.GONE, firstSlot.findViewById(R.id.removePhoto).getVisibility());

        tapPhoto(gallery, 2);
        // The new photo goes into the freed first slot rather than after the filled one.
        assertFilled(gallery, 0, 2);
        assertFilled(gallery, 1, 1);
    }

    @Test
    public void nextWantsEverySlotThenOpensTheEditorWithPathsInSlotOrder() {
        GalleryActivity gallery = gallery(RECT_AND_CIRCLE);
        tapPhoto(gallery, 1);
        gallery.buttonNext.performClick();
        assertEquals(gallery.getString(R.string.not_enough_photos), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // With one slot empty, Next shows a dialog and starts nothing.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        tapPhoto(gallery, 0);
        gallery.buttonNext.performClick();
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // Slot 0 got grid photo 1 and slot 1 got photo 0, so slot order gives path 1 before path
        // 0.
        assertArrayEquals(new String[]{path(gallery, 1), path(gallery, 0)}, editor.getStringArrayExtra("paths"));
    }

    @Test
    public void aLayoutWithoutItsOverlayClosesTheGalleryWithNoSlots() {
        grantStorage();
        MainActivity home = home();
        tapLayout(home, RECT_AND_CIRCLE);
        // Cleared after the layout tap but before the gallery starts, so the gallery opens without
        // an overlay resource.
        MineBex.info.collageResource = -1;
        GalleryActivity gallery = follow(home, GalleryActivity.class);
        assertTrue(gallery.isFinishing());
        assertEquals(0, gallery.thumbsLayout.getChildCount());
    }

    @Test
    public void backClosesTheGallery() {
        GalleryActivity gallery = gallery(0);
        gallery.buttonBack.performClick();
        assertTrue(gallery.isFinishing());
    }
}
