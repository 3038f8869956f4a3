/*
 * Base for Robolectric tests that walk the app's screens in order: home, gallery, editor, finish.
 * Before each test it writes four small solid-colour PNGs to the cache and registers MediaProvider
 * under the media store authority, so the app's image queries list those files. Each step reads
 * the intent the previous screen started, checks its target, sends the old screen to the back and
 * launches the new one. The test keeps every controller and destroys each one after the test.
 */
package minebex.com.photocollagenew;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app from its launcher the way a user does, screen by screen, with the device's
 * photos served by a media store provider that lists files the test made.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {

    // The device's photos, solid colours, in media store order.
    static final int[] PHOTO_COLORS = {0xFF3366CC, 0xFF33CC66, 0xFFCC6633, 0xFF996699};

    /**
     * Every controller launch has built, in order, so closeScreens can destroy each one.
     */
    final ArrayList<ActivityController<?>> controllers = new ArrayList<>();

    public static class MediaProvider extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates sees the paths that
         * devicePhotos filled.
         */
        static final ArrayList<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, and values are added by column name, so the
            // projection's order does not matter. Ids start at 1: photo0 gets id 1.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.size(); i++) {
                cursor.newRow().add(MediaStore.Images.Media.DATA, paths.get(i)).add(MediaStore.Images.Media._ID, i + 1);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void devicePhotos() throws Exception {
        MediaProvider.paths.clear();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        for (int i = 0; i < PHOTO_COLORS.length; i++) {
            // Each photo is 120 x 90 and one flat colour, so any pixel of it identifies the photo.
            Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            photo.eraseColor(PHOTO_COLORS[i]);
            File file = new File(dir, "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MediaProvider.paths.add(file.getPath());
        }
        // Queries on EXTERNAL_CONTENT_URI resolve to this authority and so reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, for work done on background threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, and then the assertion below fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        // Gives the window focus as a shown screen would get it, then runs any work this posts.
        controller.windowFocusChanged(true);
        idle();
        return controller.get();
    }

    /** Starts the activity that from last started, as the system does: from goes to the back. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // followed only once.
        assertTrue(intent != null && intent.getComponent().getClassName().equals(type.getName()));
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == from) {
                // The old screen is paused and stopped but not destroyed, as it would be going to
                // the back.
                controller.pause().stop();
            }
        }
        return launch(type, intent);
    }

    MainActivity home() {
        return launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** The home screen's layout at index, tapped. */
    static void tapLayout(MainActivity home, int index) {
        // The item at index must already be laid out; otherwise the holder is null.
        home.collagesGridView.findViewHolderForAdapterPosition(index).itemView
                .findViewById(R.id.itemCollageImageView).performClick();
    }

    GalleryActivity gallery(int layout) {
        // Storage permission is granted before the home screen starts.
        grantStorage();
        MainActivity home = home();
        tapLayout(home, layout);
        return follow(home, GalleryActivity.class);
    }

    /** The gallery's photo at index, tapped. */
    static void tapPhoto(GalleryActivity gallery, int index) {
        gallery.galleryGridView.performItemClick(null, index, index);
    }

    /** The editor, with the layout's slots filled by the newest photos in turn. */
    EditorActivity editor(int layout) {
        GalleryActivity gallery = gallery(layout);
        // Taps as many photos, from position 0, as the gallery has thumbnail slots.
        for (int i = 0; i < gallery.thumbsLayout.getChildCount(); i++) {
            tapPhoto(gallery, i);
        }
        gallery.buttonNext.performClick();
        return follow(gallery, EditorActivity.class);
    }

    FinishActivity finish(EditorActivity editor) {
        editor.buttonNext.performClick();
        return follow(editor, FinishActivity.class);
    }

    /** Colours equal to within 4444 bitmaps' precision. */
    static void assertColor(int expected, int actual) {
        // Checks each of the four bytes alone. 17 is 255 / 15, one step of a 4-bit channel:
        // expected 0x33 against 0x44 passes, and against 0x45 it fails.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(String.format("expected %08x, was %08x", expected, actual),
                    Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) <= 17);
        }
    }

    static Bitmap draw(View view) {
        // The view must be laid out already, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
