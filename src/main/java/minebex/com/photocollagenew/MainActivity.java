/*
 * Builds the home grid of collage layouts from data that four parsers load into static MineBex
 * fields. A tap goes through a write-storage permission check before GalleryActivity starts.
 * onCreate loads settings and parser data before init() builds the grid, so the adapter's items
 * reflect MineBex.collages at that moment. The CMS callbacks place banner and sticky views into
 * layout containers, and back presses and resumes decide when interstitials appear. The static
 * IN_MAIN_ACTIVITY flag is set on create and resume and cleared on stop and when the gallery
 * opens; startInterstitialAvaiableForActionID reads it before showing the start interstitial.
 */
package minebex.com.photocollagenew;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;

import java.util.ArrayList;

import minebex.com.photocollagenew.adapters.CollagePreviewAdapter;
import minebex.com.photocollagenew.customComponents.CollageGridInfo;
import minebex.com.photocollagenew.helpers.Collage;
import minebex.com.photocollagenew.helpers.Constants;
import minebex.com.photocollagenew.helpers.FireInterstitalOnStartHelper;
import minebex.com.photocollagenew.helpers.MineBex;
import minebex.com.photocollagenew.helpers.PreferencesManager;
import minebex.com.photocollagenew.parsers.ColorParser;
import minebex.com.photocollagenew.parsers.FrameParser;
import minebex.com.photocollagenew.parsers.PatternParser;
import minebex.com.photocollagenew.parsers.PhotoFramesParser;
import minebex.com.photocollagenew.parsers.SettingsParser;

/**
 * Home screen that shows the collage layouts in a grid. Tapping one stores the choice in
 * MineBex and opens GalleryActivity once storage permission is held. It also hosts the CMS ad
 * callbacks.
 */
public class MainActivity extends CMSActivity {

    /**
     * Read by startInterstitialAvaiableForActionID so the start interstitial shows only while this
     * screen is in front; being static, it is shared by every instance of the activity.
     */
    public static boolean IN_MAIN_ACTIVITY = false;

    RelativeLayout adView;

    CollagePreviewAdapter adapter;
    RecyclerView collagesGridView;

    Handler handler;

    /**
     * Used both for the runtime permission requests and for launching the app-settings screen,
     * whose return onActivityResult recognizes by this code.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IN_MAIN_ACTIVITY = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        darkSoftKey();

        // Passes true to startCMS only when the CMSfromServer string equals YES in any letter
        // case, so "yes" also counts; any other value passes false.
        if(getString(R.string.CMSfromServer).equalsIgnoreCase("YES")){
            CMSMain.startCMS(true);
        } else {
            CMSMain.startCMS(false);
        }

        SettingsParser settingsParser = new SettingsParser(getApplicationContext());
        // An exception from loadSettings is caught and ignored, so the rest of onCreate still
        // runs.
        try {
            settingsParser.loadSettings();

        } catch(Exception ex) {

        }
        // Hands the app context and stored preferences to the start-interstitial singleton, which
        // startInterstitialAvaiableForActionID later asks whether to fire.
        FireInterstitalOnStartHelper.getInstance().onActivityCreate(getApplicationContext(), PreferencesManager.getInstance(getApplicationContext()).getPref());
        adView = (RelativeLayout)findViewById(R.id.adView);

        // Must run before init(), because getAllCollages builds the grid from
        // MineBex.collages.
        initXMLs(this);
        init();
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {

        // The banner is always fetched for the cms_banner action, whatever actionID triggered the
        // callback; when none comes back, the container is left exactly as it was.
        ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));
        if(banner != null) {
            adView.setVisibility(View.VISIBLE);
            // Clearing first keeps a single banner in the container when this callback fires
            // repeatedly.
            adView.removeAllViews();
            adView.addView(banner);
            adView.requestFocus();
        }

        super.bannerAvaiableForActionID(actionID);
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {

        // The null check covers a call that arrives before onCreate has looked the container up.
        if(adView != null){
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Each parser's list replaces the matching MineBex field, then that parser's single
     * trailing item is appended to it. Everything shares one try block, so an exception stops the
     * later parsers and their MineBex fields keep their previous values.
     */
    private void initXMLs(Context context) {

        try {
            PhotoFramesParser photoFramesParser = new PhotoFramesParser(context);
            photoFramesParser.loadFrames();
            MineBex.collages = photoFramesParser.collages;
            MineBex.collages.add(photoFramesParser.collage);

            ColorParser colorParser = new ColorParser(context);
            colorParser.loadFrames();
            MineBex.colors = colorParser.colors;
            MineBex.colors.add(colorParser.color);

            PatternParser patternParser = new PatternParser(context);
            patternParser.loadFrames();
            MineBex.patterns = patternParser.patterns;
            MineBex.patterns.add(patternParser.pattern);

            FrameParser frameParser = new FrameParser(context);
            frameParser.loadFrames();
            MineBex.frames = frameParser.frames;
            MineBex.frames.add(frameParser.frame);

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void init() {

        handler = new Handler();
        collagesGridView = (RecyclerView) findViewById(R.id.collagesGridView);

        // The selection is written to MineBex before the permission check, so it is already in
        // place on every path that later reaches openGallery, including the dialog and settings
        // round trips.
        adapter = new CollagePreviewAdapter(this, getAllCollages(), new CollagePreviewAdapter.AdapterInterface() {
            @Override
            public void onClick(CollageGridInfo info) {
                MineBex.info = info;
                MineBex.SELECTED_COLLAGE = info.colage;

                checkPermissionAndRun();
            }
        });
        // Four columns; for example, 9 collages lay out as rows of 4, 4 and 1.
        collagesGridView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        collagesGridView.setAdapter(adapter);
    }

    private void openGallery() {
        Intent i = new Intent(this, GalleryActivity.class);
        startActivity(i);

        // Cleared right after the gallery starts, so a start-interstitial callback arriving before
        // onStop no longer treats this screen as in front.
        IN_MAIN_ACTIVITY = false;
    }

    public void checkPermissionAndRun() {
        // Only WRITE_EXTERNAL_STORAGE is checked; when it is already granted the gallery opens at
        // once, otherwise the user's answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            openGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Android delivers an empty result array when the request is interrupted, and then nothing
        // happens; only the first entry is read, matching the single permission requested.
        if(grantResults.length>0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                openGallery();

            } else if(grantResults[0] == PackageManager.PERMISSION_DENIED) {

                // True when the user denied without choosing "don't ask again"; a Yes/No dialog
                // then offers to send the same request again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(R.string.permission_storage_gallery));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();

                } else {

                    // Here the system will not show the prompt again, so the dialog instead offers
                    // this app's details page in system settings.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                    builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", MainActivity.this.getPackageName(), null);
                            intent.setData(uri);
                            // Started for result with the same request code, so onActivityResult
                            // rechecks the permission when the user comes back.
                            startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored and the permission itself is rechecked; coming back without
        // granting it simply leaves the user on this screen.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }
        }
    }

    public void darkSoftKey() {
        // HONEYCOMB_MR2 is API 13, so the low-profile flag, which dims the system bar, applies
        // from API 14 up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {

            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public ArrayList<CollageGridInfo> getAllCollages() {

        ArrayList<CollageGridInfo> data = new ArrayList<>();

        for (Collage c : MineBex.collages) {

            CollageGridInfo info = new CollageGridInfo();

            // Drawable IDs are looked up by the names stored in each Collage; getIdentifier
            // returns 0 when no drawable has that name.
            info.thumbnailResource = getResources().getIdentifier(c.thumbnail, "drawable", getPackageName());
            info.collageResource = getResources().getIdentifier(c.mask, "drawable", getPackageName());
            // The image count equals the layout's picture holders, e.g. a collage with three
            // holders reports 3.
            info.numOfImages = c.pictureHolders.size();

            // Every thumbnail is decoded up front, one bitmap per collage, before the grid
            // appears; the adapter's destroyAll recycles them.
            info.bmp = BitmapFactory.decodeResource(getResources(), info.thumbnailResource);
            info.colage = c;

            data.add(info);
        }

        return data;
    }

    /**
     * Set on the first back press that CMS does not consume; after that, either a consumed back
     * press or dismissal of the exit interstitial finishes the activity.
     */
    boolean cmsShouldExit=false;
    // Handle back button. If interstitial should shown that interstitial first
    @Override
    public void onBackPressed (){
        // When CMS consumes the press, the activity finishes only if an exit was already started.
        // Otherwise the exit interstitial is requested, and if it cannot be shown the activity
        // finishes at once.
        if(CMSMain.onBackPressed()){
            if(cmsShouldExit)
                finish();
        }else{
            cmsShouldExit=true;
            if (!CMSMain.showInterstitialForActionID(this,getString(R.string.cms_app_exit))) {
                finish();
            }
        }
    }
    //Calls when interstitial dismissed
    @Override
    public void fullScreenADclosedForActionID(String actionID) {
        // If exit is clicked and we need to exit interstitial
        if(actionID.equalsIgnoreCase(getString(R.string.cms_app_exit))&&cmsShouldExit)
            finish();
    }


    @Override
    public void onPause() {
        MineBex.fromMain=true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        IN_MAIN_ACTIVITY = false;
        super.onStop();
    }

    @Override
    public void onResume() {

        IN_MAIN_ACTIVITY = true;
        super.onResume();
        // Returning from the gallery or finish flow shows the cms_click interstitial once; both
        // flags are cleared, so a later resume does not show it again.
        if(MineBex.fromGallery||MineBex.fromFinish) {
            MineBex.fromFinish=false;
            MineBex.fromGallery=false;
            CMSMain.showInterstitialForActionID(this,getString(R.string.cms_click));
        }
    }

    @Override
    public void stickeeAvaiableForActionID(String actionID) {

        // The base class always receives the fixed cms_stickeez action rather than the incoming
        // actionID; any exception from showing the stickee is caught and ignored.
        super.stickeeAvaiableForActionID(getString(R.string.cms_stickeez));
        try {
            CMSMain.showStickeeForActionID(this, getString(R.string.cms_stickeez));
        } catch (Exception e) {

        }
    }

    @Override
    public void stickeeViewAvaiableForActionID(String actionID) {

        super.stickeeViewAvaiableForActionID(actionID);

        // The container is looked up on every call, and the sticky view is placed only when both
        // the container and the CMS view exist; clearing first keeps just one sticky.
        RelativeLayout stickyR = (RelativeLayout) findViewById(R.id.stickyR);
        if (stickyR != null) {

            ViewGroup sticky = CMSMain.stickyViewForActionID(this, getString(R.string.cms_stickeez));
            if (sticky != null) {
                stickyR.removeAllViews();
                stickyR.addView(sticky);
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Frees the thumbnail bitmaps built in getAllCollages; adapter stays null until init has
        // run.
        if(adapter != null) {
            adapter.destroyAll();
        }

        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex as soon as the base context is attached, before onCreate, so classes
        // in secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {

        // A missing showStartInterstitialOnFirstLunch value defaults to "NO". The start
        // interstitial shows only when IN_MAIN_ACTIVITY is true and the helper agrees for that
        // value.
        String isYesOrNo = Constants.getInstance().getValue("showStartInterstitialOnFirstLunch");
        if(isYesOrNo == null){
            isYesOrNo = "NO";
        }

        if (IN_MAIN_ACTIVITY && FireInterstitalOnStartHelper.getInstance().checkForFireStartInterstitial(getApplicationContext(), isYesOrNo)) {
            CMSMain.showStartInterstitialForActionID(this, getString(R.string.cms_app_start));
        }
    }
}
