/*
 * Lets the user fill each slot of the collage held in MineBex.SELECTED_COLLAGE with a photo from
 * device storage, then passes the chosen file paths to EditorActivity. The first time the window
 * gains focus, initScroll builds a strip of slot containers, one per picture holder, and the
 * permission check runs. The GalleryView grid is set up only once storage permission is granted,
 * and its select and deselect callbacks both go to onItemClick, which fills the first empty slot.
 * A slot counts as filled when its imageFromGallery view is visible, and its photo path is kept as
 * the container's tag. When every slot is filled, a self-reposting Runnable blinks the next
 * button. CMS callbacks place banner, interstitial and sticky ads in the layout.
 */
package minebex.com.photocollagenew;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanbetec.gallery.GalleryView;
import com.lanbetec.helpers.GalleryItem;
import com.lanbetec.helpers.SDCardGallery;
import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import minebex.com.photocollagenew.helpers.BitmapHelper;
import minebex.com.photocollagenew.helpers.MineBex;
import minebex.com.photocollagenew.helpers.PictureHolder;

/**
 * Implements GalleryView.GalleryInterface so the photo grid reports picks back to this activity,
 * while CMSActivity supplies the ad callbacks that are overridden below.
 */
public class GalleryActivity extends CMSActivity implements GalleryView.GalleryInterface {
    /**
     * Used both for the runtime permission request and for the app settings screen opened from the
     * denial dialog. onActivityResult checks it to recognise the return from settings.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    RelativeLayout adView;
    ImageView buttonBack, buttonNext;
    Handler handler;
    /**
     * Holds the most recently decoded gallery pick. Each pick replaces the reference, and
     * onDestroy recycles whatever is left in it.
     */
    Bitmap myBitmap = null;
    /**
     * Set by darkSoftKey when the API level is 13 or lower.
     */
    boolean isUnder13 = false;
    LinearLayout thumbsLayout;
    HorizontalScrollView horizontalScrollView;
    RelativeLayout scrollContainer;
    /**
     * bmp holds the last slot preview built in initScroll. maskica holds the last decoded mask and
     * is recycled before the next mask is decoded.
     */
    Bitmap bmp = null, maskica = null;
    GalleryView galleryGridView;
    Canvas canvas;
    Bitmap thumb = null;
    /**
     * Set true when a pick completes the set and false when any slot is cleared.
     * isAllImagesAreSelected() works the state out again from the views instead of reading this
     * field.
     */
    boolean allImagesAreSelected;
    /**
     * Makes initScroll and the permission check run only on the first focus change. The strip
     * needs scrollContainer to be laid out first, because its height sizes every preview.
     */
    public boolean firstIn;
    private ImageLoader imageLoader;
    private Handler customHandler;
    private Runnable updateTimerThread;
    /**
     * Blink state for the next button: blink is true while the image is cleared, and numOfBlink
     * counts completed blinks.
     */
    boolean blink;
    int previousHalfSecondTicks;
    int numOfBlink;

    int numberOfSelectedImages;
    boolean showInterstitial = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, and init's findViewById calls
        // need the content view to be set already.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        darkSoftKey();
        setContentView(R.layout.activity_gallery);
        adView = (RelativeLayout) findViewById(R.id.adView);
        numberOfSelectedImages=0;
        initImageLoader();

        init();
        firstIn = true;
        allImagesAreSelected = false;
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {

        ViewGroup banner;
        // The banner is looked up with the cms_banner resource, not the actionID passed in. A null
        // result leaves adView unchanged.
        banner = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));

        if (null != banner) {
            adView.setVisibility(View.VISIBLE);
            adView.removeAllViews();
            adView.addView(banner);
            adView.requestFocus();
        }

        super.bannerAvaiableForActionID(actionID);
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        if (null != adView)
            adView.setVisibility(View.GONE);
    }

    /**
     * Sets up the shared ImageLoader singleton with disk caching, stretched scaling, RGB_565
     * bitmaps (2 bytes per pixel), a weak-reference memory cache and only one cached size per
     * image.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory();

        ImageLoaderConfiguration config = builder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Binds the buttons and strip views, resets the blink counters and builds the blink Runnable.
     * The Runnable only starts once onItemClick fills the last slot.
     */
    private void init() {
        handler = new Handler();
        buttonBack = (ImageView) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(buttonListener);
        buttonNext = (ImageView) findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(buttonListener);
        thumbsLayout = (LinearLayout) findViewById(R.id.thumbsLayout);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        scrollContainer = (RelativeLayout) findViewById(R.id.scrollContainer);

        previousHalfSecondTicks = 0;
        numOfBlink = 0;
        blink = false;

        customHandler = new Handler();

        // Blinks the next button every half second until it has blinked three times
        updateTimerThread = new Runnable() {

            public void run() {
                // An uptime of 1,750 ms gives 3 half-second ticks.
                // A change in the tick value marks one toggle of the button image.
                int halfSecondTicks = (int) (SystemClock.uptimeMillis() / 500);
                if (previousHalfSecondTicks != halfSecondTicks) {

                    // A blink counts only on the change from cleared back to the next icon. Three
                    // blinks therefore take six toggles, about three seconds.
                    if (blink == true) {
                        numOfBlink++;
                        buttonNext.setImageResource(R.drawable.next);
                    } else {
                        buttonNext.setImageResource(0);
                    }
                    blink = !blink;

                    previousHalfSecondTicks = halfSecondTicks;
                }
                // Reposts with no delay until three blinks are done, so the tick check runs on
                // every pass of the main looper. onPause removes it, and a slot click resets
                // numOfBlink so it can blink again later.
                if (numOfBlink < 3) {
                    customHandler.postDelayed(this, 0);
                }
            }
        };
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (firstIn) {
            firstIn = false;
            super.onWindowFocusChanged(hasFocus);
            initScroll();
            // Storage permission is checked only after initScroll has built the strip, so grid
            // picks always have slots to go into.
            checkPermissionAndRun();

        }
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Without permission, it asks for it, and initGalleryGrid waits for
     * onRequestPermissionsResult. With permission, the grid is built straight away.
     */
    public void checkPermissionAndRun() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_EXTERNAL_STORAGE_CODE);
        } else {

            initGalleryGrid();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was cancelled; nothing happens, and the grid stays
        // unbuilt. Only the first entry is read because only one permission is requested.
        if (grantResults.length > 0){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initGalleryGrid();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Check if we can ask user again (if not - he will see only settings)
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    // Yes asks for the permission again and No closes the activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(R.string.permission_storage_gallery));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(GalleryActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                        }
                    });
                    builder.show();
                } else {
                    // The permission can no longer be requested in-app, so the only way forward is
                    // the app details settings screen. Its return is handled in onActivityResult.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                    builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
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
        // On return from settings, the permission is checked again, and the grid is built only if
        // it is now granted.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                initGalleryGrid();
            }
        }
    }

    private void initGalleryGrid() {
        galleryGridView = (GalleryView) findViewById(R.id.galleryGridView);
        galleryGridView.setHorizontalFadingEdgeEnabled(false);
        // The listener is registered before images are loaded, so every selection callback reaches
        // onItemSelected or onItemDeselected.
        galleryGridView.setGalleryInterface(this);
        galleryGridView.displayImagesFromSDCard(this, true);
        galleryGridView.setDisplayChech(false);
    }

    public void initScroll() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Works out the screen diagonal in inches. For example, 1080x1920 at 480 dpi gives about
        // 2203 / 480 = 4.59, so px stays at the density. 1600x2560 at 320 dpi gives about 9.43, so
        // px doubles to 4.0.
        double screenInches = Math.sqrt(dm.widthPixels * dm.widthPixels
                + dm.heightPixels * dm.heightPixels) / dm.densityDpi;
        float px = dm.density;
        if (screenInches > 9.0) {
            px = px * 2;
        } else if (screenInches > 6.0) {
            px = (float) (px * 1.5);
        }
        LayoutInflater inflater =
                (LayoutInflater) getApplicationContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        if (MineBex.info != null && MineBex.info.collageResource != -1) {
            // The thumbnail request is 50 units scaled by px and rounded, for example 150x150
            // pixels when px is 3.0. Without a collage resource the activity closes.
            thumb = BitmapHelper.decodeSampledBitmapFromResource(getResources(), MineBex.info.collageResource, (int) (50 * px + 0.5f), (int) (50 * px + 0.5f));
        } else {
            finish();
            return;
        }
        // p draws the collage thumbnail with filtering, and paint fills each slot shape in the
        // maskForPreview colour.
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setDither(false);
        PictureHolder paramHolder;
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.maskForPreview));
        if (MineBex.SELECTED_COLLAGE != null && MineBex.SELECTED_COLLAGE.pictureHolders != null) {
            // Adds one container per picture holder, in holder order. Child i of thumbsLayout
            // therefore matches holder i, and the paths array sent to the editor keeps that order.
            for (int i = 0; i < MineBex.SELECTED_COLLAGE.pictureHolders.size(); i++) {
                paramHolder = MineBex.SELECTED_COLLAGE.pictureHolders.get(i);
                final RelativeLayout finalContainer = (RelativeLayout) inflater.inflate(R.layout.thumb_preview, null);
                ImageView imagepreview = (ImageView) finalContainer.findViewById(R.id.imagePreview);
                // Each preview is a square as tall as scrollContainer.
                int scaleHeight = scrollContainer.getHeight();

                bmp = Bitmap.createBitmap(scaleHeight, scaleHeight, Bitmap.Config.ARGB_4444);
                canvas = new Canvas(bmp);

                if (paramHolder.mask.equals("")) {
                    Rect rect = new Rect();
                    // Holder geometry is in a 720-unit space scaled to the preview size with
                    // integer division. For example, with scaleHeight 180, x 360 and width 360
                    // give left 90 and right 180.
                    rect.left = paramHolder.x * scaleHeight / 720;
                    rect.top = paramHolder.y * scaleHeight / 720;
                    rect.right = (paramHolder.x + paramHolder.width) * scaleHeight / 720;
                    rect.bottom = (paramHolder.y + paramHolder.height) * scaleHeight / 720;

                    canvas.drawRect(rect, paint);
                } else {
                    if (maskica != null)
                        maskica.recycle();
                    maskica = null;

                    // The mask drawable is found by its resource name as stored in the holder.
                    maskica = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(paramHolder.mask, "drawable", getPackageName()));

                    Matrix matrix = new Matrix();

                    // The canvas is moved to the holder's origin, the mask is scaled to the
                    // holder's size, and the canvas is then moved back so the thumbnail drawn next
                    // starts at the canvas origin.
                    canvas.translate(paramHolder.x * scaleHeight / 720, paramHolder.y * scaleHeight / 720);
                    matrix.postScale(((((float) scaleHeight) * paramHolder.width) / 720) / maskica.getWidth(),
                            ((((float) scaleHeight) * paramHolder.height) / 720) / maskica.getHeight());

                    canvas.drawBitmap(maskica, matrix, paint);
                    canvas.translate(-scaleHeight * paramHolder.x / 720, -scaleHeight * paramHolder.y / 720);
                }
                Matrix matrix = new Matrix();
                // Stretches the collage thumbnail over the whole preview and draws it last, on top
                // of the slot shape.
                matrix.postScale((float) bmp.getWidth() / thumb.getWidth(), (float) bmp.getHeight() / thumb.getHeight());
                canvas.drawBitmap(thumb, matrix, p);
                imagepreview.setImageBitmap(bmp);

                finalContainer.setPadding(5, 0, 5, 0);

                // Tapping a slot clears it by hiding its picked image and remove icon. onItemClick
                // treats a hidden imageFromGallery as empty, so the next pick fills the
                // lowest-index empty slot.
                finalContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView imageFromGallery;
                        imageFromGallery = (ImageView) finalContainer.findViewById(R.id.imageFromGallery);
                        imageFromGallery.setVisibility(View.GONE);
                        ImageView removePhoto;
                        removePhoto = (ImageView) finalContainer.findViewById(R.id.removePhoto);
                        removePhoto.setVisibility(View.GONE);
                        allImagesAreSelected = false;
                        // Resetting the counter lets the next button blink again once the set is
                        // complete.
                        numOfBlink = 0;
                        focusOnView(horizontalScrollView, finalContainer);
                    }
                });

                thumbsLayout.addView(finalContainer);
            }
        } else {
            // Without a selected collage there are no slots to fill, so the activity closes.
            finish();
        }
    }

    View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonBack:
                    finish();
                    break;
                case R.id.buttonNext:
                    if (isAllImagesAreSelected()) {
                        // Reads each slot's path from the tag set in onItemClick, in strip order.
                        String[] allpaths = new String[thumbsLayout.getChildCount()];
                        for (int i = 0; i < thumbsLayout.getChildCount(); i++) {
                            allpaths[i] = (String) thumbsLayout.getChildAt(i).getTag();
                        }

                        Intent intent = new Intent(GalleryActivity.this, EditorActivity.class);
                        intent.putExtra("paths", allpaths);
                        setResult(RESULT_OK, intent);
                        startActivity(intent);
                        MineBex.galleryActivity = GalleryActivity.this;
                    } else {
                        // The neutral button's listener does nothing, so OK simply closes the
                        // message.
                        AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivity.this);
                        builder.setMessage(getString(R.string.not_enough_photos)).setNeutralButton(
                                "OK", dialogClickListener).show();
                    }
                    break;
            }
        }
    };

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    /**
     * Both selecting and deselecting in the grid go to onItemClick, so either one fills a slot
     * with that item.
     */
    @Override
    public void onItemSelected(GalleryItem item, int position) {

        onItemClick(item, position);
    }

    @Override
    public void onItemDeselected(GalleryItem item, int position) {
        onItemClick(item, position);
    }

    /**
     * These grid callbacks are empty, so error images and selection limits get no response here.
     */
    @Override
    public void clickOnErrorImage(GalleryItem item, int position) {

    }

    @Override
    public void maxSelectedItemsReached(GalleryItem item, int position) {

    }

    @Override
    public void selectedItemsOverflow(GalleryItem item, int position) {

    }

    /**
     * Scans the strip for the first slot whose imageFromGallery is hidden. It decodes the picked
     * file at about 100x100 and fills that slot only if the decode gives a live bitmap. It returns
     * after that first empty slot either way, so a failed decode changes nothing, and a pick with
     * no empty slot is ignored. The item is cast to SDCardGallery.
     */
    private void onItemClick(GalleryItem item, int position) {
        RelativeLayout container;
        for (int i = 0; i < thumbsLayout.getChildCount(); i++) {
            container = (RelativeLayout) thumbsLayout.getChildAt(i);

            ImageView imageFromGallery;
            ImageView removePhoto;
            imageFromGallery = (ImageView) container.findViewById(R.id.imageFromGallery);
            if (imageFromGallery.getVisibility() == View.GONE) {
                myBitmap = null;
                myBitmap = BitmapHelper.decodeSampledBitmapFromResource(((SDCardGallery) item).sdcardPath, 100, 100);
                if (myBitmap != null && !myBitmap.isRecycled()) {
                    imageFromGallery.setImageBitmap(myBitmap);
                    imageFromGallery.setVisibility(View.VISIBLE);
                    removePhoto = (ImageView) container.findViewById(R.id.removePhoto);
                    removePhoto.setVisibility(View.VISIBLE);
                    // The path stored here is what the next button later collects into the paths
                    // extra.
                    container.setTag(((SDCardGallery) item).sdcardPath);
                    focusOnView(horizontalScrollView, container);
                    // Only the pick that completes the set starts the blink.
                    if (isAllImagesAreSelected()) {
                        allImagesAreSelected = true;
                        customHandler.postDelayed(updateTimerThread, 0);
                    }
                }
                return;
            }
        }
    }

    /**
     * Queries MediaStore for each image's file path and id and keeps only entries whose path is an
     * existing regular file. The list comes back in reverse of the query order. An exception is
     * printed, and the entries collected so far are still returned.
     */
    private ArrayList<SDCardGallery> getGalleryPhotos() {
        ArrayList<SDCardGallery> galleryList = new ArrayList<SDCardGallery>();

        try {
            final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

            Cursor imagecursor = managedQuery(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    null, null, null);

            if (imagecursor != null && imagecursor.getCount() > 0) {

                while (imagecursor.moveToNext()) {
                    SDCardGallery item = new SDCardGallery();

                    int dataColumnIndex = imagecursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    int idColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);

                    item.sdcardPath = imagecursor.getString(dataColumnIndex);
                    item.id = imagecursor.getInt(idColumnIndex);

                    File f = new File(item.sdcardPath);
                    if (f.isFile()) {
                        galleryList.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.reverse(galleryList);
        return galleryList;
    }

    private void focusOnView(final HorizontalScrollView scroll, final View view) {
        // Posted so the measurement runs after any pending layout of the newly changed slot.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int vLeft = view.getLeft();
                int vRight = view.getRight();
                int sWidth = scroll.getWidth();
                // Centres the view in the scroll window. For example, left 400, right 600 and
                // width 800 scroll to (1000 - 800) / 2 = 100.
                scroll.smoothScrollTo((vLeft + vRight - sWidth) / 2, 0);
            }
        });
    }

    /**
     * Returns false at the first slot with a hidden imageFromGallery. An empty strip returns true.
     */
    public boolean isAllImagesAreSelected() {
        for (int i = 0; i < thumbsLayout.getChildCount(); i++) {
            RelativeLayout container = (RelativeLayout) thumbsLayout.getChildAt(i);
            ImageView imageFromGallery;
            imageFromGallery = (ImageView) container.findViewById(R.id.imageFromGallery);
            if (imageFromGallery.getVisibility() == View.GONE) {
                return false;
            }
        }
        return true;
    }


    public void darkSoftKey() {
        // Above API level 13 the system bars are dimmed; otherwise only isUnder13 is set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            View decorView = getWindow().getDecorView();
            // Dim the system bars.
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            isUnder13 = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The interstitial is tried only on arrival from the main or editor screen. Both flags are
        // cleared first, so a plain resume does not show it again.
        if (MineBex.fromMain || MineBex.fromEditor) {
            MineBex.fromEditor = false;
            MineBex.fromMain = false;
            if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_click))) {
                CMSMain.showInterstitialForActionID(this, getString(R.string.cms_click));
            }
        }

        // Without a selected collage and its holders the activity closes.
        if (MineBex.SELECTED_COLLAGE == null || MineBex.SELECTED_COLLAGE.pictureHolders == null) {
            finish();
        }

        // Restores the next icon in case a blink left it cleared.
        buttonNext.setImageResource(R.drawable.next);

    }

    @Override
    public void onPause() {
        // Stops any blinking and restores the icon before leaving, and marks MineBex.fromGallery.
        customHandler.removeCallbacks(updateTimerThread);
        buttonNext.setImageResource(R.drawable.next);
        MineBex.fromGallery = true;
        super.onPause();

    }

    @Override
    public void stickeeAvaiableForActionID(String actionID) {
        // Passes the cms_stickeez action to super instead of the actionID given. Any exception
        // from showing the stickee is swallowed.
        super.stickeeAvaiableForActionID(getString(R.string.cms_stickeez));
        try {
            CMSMain.showStickeeForActionID(this, getString(R.string.cms_stickeez));

        } catch (Exception ex) {
        }
    }

    @Override
    public void stickeeViewAvaiableForActionID(String actionID) {
        super.stickeeViewAvaiableForActionID(actionID);
        // The layout may lack the sticky container. A null ad view leaves the container unchanged.
        RelativeLayout stickyR = (RelativeLayout) findViewById(R.id.stickyR);
        if (null != stickyR) {
            ViewGroup ad = CMSMain.stickyViewForActionID(this, getString(R.string.cms_stickeez));
            if (null != ad) {
                stickyR.removeAllViews();
                stickyR.addView(ad);
            }
        }

    }

    @Override
    public void onBackPressed() {
        MineBex.fromGallery = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Recycles the bitmaps held in fields first, then each slot's preview and picked image,
        // and clears their drawables.
        if (myBitmap != null) {
            myBitmap.recycle();
            myBitmap = null;
        }
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        if (thumb != null) {
            thumb.recycle();
            thumb = null;
        }
        if (maskica != null) {
            maskica.recycle();
            maskica = null;
        }
        if(thumbsLayout!=null){
            for(int i=0; i<thumbsLayout.getChildCount(); i++){
                ImageView imagePreview = (ImageView)thumbsLayout.getChildAt(i).findViewById(R.id.imagePreview);
                if(imagePreview!=null) {
                    // The preview drawable is taken as a BitmapDrawable, which initScroll set on
                    // every slot.
                    Bitmap bm = ((BitmapDrawable) imagePreview.getDrawable()).getBitmap();
                    bm.recycle();
                    imagePreview.setImageDrawable(null);
                }

                ImageView imageFromGallery = (ImageView)thumbsLayout.getChildAt(i).findViewById(R.id.imageFromGallery);
                if(imageFromGallery!=null) {
                    // An empty slot may have no drawable, so this cast and recycle sit in a try
                    // block whose failure is ignored.
                    try {
                        Bitmap bm = ((BitmapDrawable) imageFromGallery.getDrawable()).getBitmap();
                        bm.recycle();
                        imageFromGallery.setImageDrawable(null);
                    } catch (Exception ex) {

                    }
                }

                ImageView removePhoto = (ImageView)thumbsLayout.getChildAt(i).findViewById(R.id.removePhoto);
                if(removePhoto!=null){
                    removePhoto.setImageDrawable(null);
                }
            }
            thumbsLayout.removeAllViews();
            thumbsLayout.destroyDrawingCache();
            // After the views are removed the field is cleared, so a later call finds no strip to
            // walk.
            thumbsLayout=null;
        }

        super.onDestroy();
    }
}
