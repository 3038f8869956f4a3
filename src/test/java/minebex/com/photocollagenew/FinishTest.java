/*
 * Tests the finish screen reached from a layout-6 editor: saving the snapshot to the public
 * Pictures directory, the storage-refusal path, sharing to a named app package, starting a new
 * collage, and going back. Shadow toasts, alert dialogs, the media scanner and the package manager
 * observe the effects. MineBex.finishBitmap is the reference image that each saved or shared copy
 * is compared with.
 */
package minebex.com.photocollagenew;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import minebex.com.photocollagenew.helpers.MineBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FinishTest extends AppFlow {

    FinishActivity finishScreen() {
        return finish(editor(EditorTest.RECT_AND_CIRCLE));
    }

    @Test
    public void saveWritesTheCollageAsATimestampedPngScansItAndSaysSo() throws Exception {
        FinishActivity finish = finishScreen();
        finish.imageViewGallery.performClick();
        // Saving finishes asynchronously, so the test waits until the latest toast is the
        // saved-to-gallery message.
        idleUntil(() -> finish.getString(R.string.ImageSavedToGalleryMessage).equals(ShadowToast.getTextOfLatestToast()));

        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file is expected, so the Pictures directory must start empty in each test.
        assertEquals(1, saved.length);
        // The name must be thirteen decimal digits then .png, such as 1234567890123.png.
        assertTrue(saved[0].getName().matches("\\d{13}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(MineBex.finishBitmap.getWidth(), png.getWidth());
        assertEquals(MineBex.finishBitmap.getHeight(), png.getHeight());
        // PNG is lossless, so a sampled pixel must match the snapshot exactly.
        assertEquals(MineBex.finishBitmap.getPixel(100, 100), png.getPixel(100, 100));
        // The saved file's absolute path must have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void saveWithoutPermissionSendsToSettings() {
        FinishActivity finish = finishScreen();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Permission is denied only after the finish screen exists, so just the save meets the
        // refusal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        finish.imageViewGallery.performClick();
        assertEquals(FinishActivity.REQUEST_EXTERNAL_STORAGE_CODE, shadowOf(finish).getLastRequestedPermission().requestCode);

        // Delivers a denial for the storage request; the screen answers with a dialog sending the
        // user to settings.
        finish.onRequestPermissionsResult(102, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(finish.getString(R.string.permission_storage_save_settings),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void shareSendsTheImageToTheInstalledAppOrSaysItIsMissing() throws Exception {
        FinishActivity finish = finishScreen();
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Installing this package gives the share button an app to target.
        shadowOf(finish.getPackageManager()).installPackage(twitter);

        finish.imageViewTwitter.performClick();
        Intent share = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals(finish.getString(R.string.title), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(finish.getString(R.string.message)));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + finish.getPackageName()));
        // Opens the shared stream Uri through the content resolver and decodes it, to confirm the
        // collage image itself was shared.
        try (InputStream sent = finish.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(MineBex.finishBitmap.getWidth(), BitmapFactory.decodeStream(sent).getWidth());
        }

        finish.imageViewFacebook.performClick();
        // Neither app is installed, so each button only shows its not-installed toast.
        assertEquals(finish.getString(R.string.NoFacebookInstalledMessage), ShadowToast.getTextOfLatestToast());
        finish.imageViewInstagram.performClick();
        assertEquals(finish.getString(R.string.NoInstagramInstalledMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newCollageClosesTheScreensAndClearsTheState() {
        EditorActivity editor = editor(EditorTest.RECT_AND_CIRCLE);
        // Captured before the finish screen opens, since starting a new collage sets
        // MineBex.galleryActivity to null.
        Activity gallery = MineBex.galleryActivity;
        FinishActivity finish = finish(editor);
        finish.imageViewNewCollage.performClick();

        assertTrue(finish.isFinishing());
        assertTrue(editor.isFinishing());
        assertTrue(gallery.isFinishing());
        assertNull(MineBex.SELECTED_COLLAGE);
        assertNull(MineBex.finishBitmap);
        assertNull(MineBex.galleryActivity);

        // The home screen is back and starts another collage.
        MainActivity home = (MainActivity) controllers.get(0).get();
        assertFalse(home.isFinishing());
        tapLayout(home, 1);
        // Identity comparison: the stored layout is the list entry itself.
        assertTrue(MineBex.SELECTED_COLLAGE == MineBex.collages.get(1));
        follow(home, GalleryActivity.class);
    }

    @Test
    public void backReturnsToTheEditor() {
        EditorActivity editor = editor(EditorTest.RECT_AND_CIRCLE);
        FinishActivity finish = finish(editor);
        finish.buttonBack.performClick();
        assertTrue(finish.isFinishing());
        // Back closes only the finish screen; the editor stays open.
        assertFalse(editor.isFinishing());
    }
}
