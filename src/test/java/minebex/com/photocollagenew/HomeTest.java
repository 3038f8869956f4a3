/*
 * Tests the home screen: the layout grid built from assets/collages.xml, the loading of the
 * colour, pattern and frame lists, the storage-permission flow before the gallery opens, back, and
 * the start-interstitial rule read from settings.xml. countInAsset counts opening tags in the
 * asset text, so the expected sizes follow the data files instead of fixed numbers.
 */
package minebex.com.photocollagenew;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Scanner;

import minebex.com.photocollagenew.helpers.Constants;
import minebex.com.photocollagenew.helpers.FireInterstitalOnStartHelper;
import minebex.com.photocollagenew.helpers.MineBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppFlow {

    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** How many times tag opens in the data file. */
    int countInAsset(MainActivity home, String file, String tag) throws Exception {
        try (InputStream in = home.getAssets().open(file)) {
            // The \A delimiter makes the whole stream a single token, read in one next() call.
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The trailing space counts only tags with attributes; limit -1 keeps trailing empty
            // pieces, so "<a x/><a y/>" split on "<a " gives 3 pieces, which means 2 tags.
            return text.split("<" + tag + " ", -1).length - 1;
        }
    }

    @Test
    public void opensOnFourColumnGridOfEveryLayoutWithEachDataItemOnce() throws Exception {
        MainActivity home = home();

        int layouts = countInAsset(home, "collages.xml", "collage");
        // At least two layouts, so checking the last index differs from checking the first.
        assertTrue(layouts > 1);
        assertEquals(layouts, home.collagesGridView.getAdapter().getItemCount());
        // Every item is laid out as a child.
        assertEquals(layouts, home.collagesGridView.getChildCount());
        assertEquals(4, ((GridLayoutManager) home.collagesGridView.getLayoutManager()).getSpanCount());
        assertNotNull(home.adapter.data.get(layouts - 1).bmp);

        assertEquals(countInAsset(home, "colors.xml", "color"), MineBex.colors.size());
        assertEquals(countInAsset(home, "patterns.xml", "pattern"), MineBex.patterns.size());
        assertEquals(countInAsset(home, "frames.xml", "frame"), MineBex.frames.size());
        HashSet<String> thumbnails = new HashSet<>();
        MineBex.collages.forEach(c -> thumbnails.add(c.thumbnail));
        MineBex.colors.forEach(c -> thumbnails.add(c.thumbnail));
        MineBex.patterns.forEach(p -> thumbnails.add(p.thumbnail));
        MineBex.frames.forEach(f -> thumbnails.add(f.thumbnail));
        // The set can reach the summed size only if no thumbnail name repeats within or across the
        // four lists.
        assertEquals(layouts + MineBex.colors.size() + MineBex.patterns.size() + MineBex.frames.size(), thumbnails.size());
    }

    @Test
    public void tapWithPermissionStoresTheLayoutAndOpensTheGallery() {
        grantStorage();
        MainActivity home = home();
        tapLayout(home, 2);

        assertSame(MineBex.collages.get(2), MineBex.SELECTED_COLLAGE);
        // The tapped layout is stored both as SELECTED_COLLAGE and in MineBex.info.
        assertSame(MineBex.collages.get(2), MineBex.info.colage);
        follow(home, GalleryActivity.class);
    }

    @Test
    public void refusedPermissionAsksAgainThenSendsToSettings() {
        MainActivity home = home();
        tapLayout(home, 0);
        // Without a grant, the tap asks for storage permission instead of opening the gallery.
        assertEquals(MainActivity.REQUEST_EXTERNAL_STORAGE_CODE, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());

        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        // With the rationale flag on, a denial shows the explanation dialog.
        home.onRequestPermissionsResult(102, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.permission_storage_gallery), shadowOf(dialog).getMessage());
        ShadowActivity.PermissionsRequest first = shadowOf(home).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Its positive button asks again, which makes a new request object.
        assertNotSame(first, shadowOf(home).getLastRequestedPermission());
        assertEquals(STORAGE[0], shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        // With the rationale flag off, a denial offers the settings screen instead.
        home.onRequestPermissionsResult(102, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.permission_storage_gallery_settings), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings;
        do {
            // Permission requests are started for a result too.
            settings = shadowOf(home).getNextStartedActivityForResult();
        } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction()));
        assertEquals(MainActivity.REQUEST_EXTERNAL_STORAGE_CODE, settings.requestCode);

        // Back from the settings screen with the permission given.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the requests and the settings screen started so far
        }
        // Emptying the queue first makes the follow below see only the gallery.
        grantStorage();
        // The result is CANCELED, yet the gallery opens, so the screen checks the permission
        // itself rather than the result code.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        follow(home, GalleryActivity.class);
    }

    @Test
    public void backClosesTheApp() {
        MainActivity home = home();
        home.onBackPressed();
        // Back finishes the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void startInterstitialRuleReadsTheSettingAndCountsStarts() throws Exception {
        MainActivity home = home();
        String setting = Constants.getInstance().getValue("showStartInterstitialOnFirstLunch");
        assertEquals(1, countInAsset(home, "settings.xml", "setting key=\"showStartInterstitialOnFirstLunch\" value=\"" + setting + "\""));
        // The setting appears exactly once in settings.xml with the value read through Constants,
        // and that value is NO.
        assertEquals("NO", setting);
        FireInterstitalOnStartHelper rule = FireInterstitalOnStartHelper.getInstance();
        assertFalse(rule.checkForFireStartInterstitial(home, setting));
        // On a first start, NO gives false and YES gives true.
        assertTrue(rule.checkForFireStartInterstitial(home, "YES"));

        home();
        // After one more start of the home screen, the rule fires even for NO, so it depends on
        // how many starts have been counted.
        assertTrue(rule.checkForFireStartInterstitial(home, setting));
    }
}
