/*
 * An Android screen that builds a collage from a chosen template and the user's photos, then lets
 * the user restyle it before moving on. onCreate reads the photo paths and init binds the views.
 * The first window-focus callback makes centerContainer square and calls initDynamicItems, which
 * places one ImageArea per picture holder. Each of the five menu buttons sets the static
 * CURRENT_TYPE and fills optionsLayout with option thumbnails, and tapping a thumbnail applies
 * that choice. Filter thumbnails are rendered off the UI thread by InitTask into the shared
 * bitmaps list. Much of the state lives in static MineBex fields that other screens also read and
 * set.
 */
package minebex.com.photocollagenew;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;

import java.util.ArrayList;

import minebex.com.photocollagenew.customComponents.ImageArea;
import minebex.com.photocollagenew.gpuimage.GPUImage;
import minebex.com.photocollagenew.gpuimage.GPUImageFilter;
import minebex.com.photocollagenew.helpers.Collage;
import minebex.com.photocollagenew.helpers.Filter;
import minebex.com.photocollagenew.helpers.GPUImageGLSurfaceView;
import minebex.com.photocollagenew.helpers.MineBex;
import minebex.com.photocollagenew.helpers.PictureHolder;
import minebex.com.photocollagenew.helpers.Resources;

public class EditorActivity extends CMSActivity implements ImageArea.OnSelectInterface {

	/**
	 * Says which option list is showing, as one of the MineBex type constants; populateColor's tap
	 * handler reads it to decide between coloring the selected area's background and coloring the
	 * collage. It stays -1 until initDynamicItems or a menu tap sets it, and being static it keeps
	 * its value across editor instances.
	 */
	public static int CURRENT_TYPE = -1;

	public ImageView menu1;
	public ImageView menu2;
	public ImageView menu3;
	public ImageView menu4;
	public ImageView menu5;
	RelativeLayout scrollContainer;
	HorizontalScrollView horizontalScrollView;
	public ImageView progressBar;
	LinearLayout optionsLayout;
	LinearLayout layoutBottom;

	RelativeLayout headerImageView;
	RelativeLayout imageContainer;
	RelativeLayout adView;
	public RelativeLayout centerContainer;

	ImageView collage;
	ImageView frame;

	/**
	 * The area that background colors and filters apply to; initDynamicItems assigns each new area
	 * here in turn, so after layout it holds the last slot created.
	 */
	public ImageArea selectedImageArea;

	ImageView buttonBack;
	ImageView buttonNext;
	
	Handler handler;

	GPUImage gpuImage;

	/**
	 * image, image2, mask and pomBM are scratch bitmaps for the color and pattern tap handlers,
	 * which recycle them and set them back to null at the end of each tap.
	 */
	Bitmap image;
	Bitmap image2;
	Bitmap mask;
	Bitmap pomBM;

	/**
	 * Most recently decoded slot mask, already scaled to that slot's pixel size.
	 */
	Bitmap frameMask;

	/**
	 * One ImageArea per picture holder, in holder order; makeBitmap pairs entry i with holder i,
	 * and onDestroy empties the list.
	 */
	public ArrayList<ImageArea> allAreas;

	/**
	 * Photo paths from the launching Intent; initDynamicItems gives path i to slot i, so the array
	 * needs at least as many entries as the collage has holders.
	 */
	String[] allPaths;

	/**
	 * Static, so onDestroy sets it back to true; that way the next editor instance runs its
	 * one-time layout again.
	 */
	static boolean firstIn = true;

	boolean showInterstitial = false;

	/**
	 * Back closes the editor; Next snapshots the collage area and opens FinishActivity.
	 */
	View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonBack:
				finish();
				break;

			case R.id.buttonNext:
				// Returns null when the view cannot produce a drawing cache; in that case no
				// snapshot is stored and FinishActivity is started anyway.
				Bitmap bmp = getViewBitmap(centerContainer);
				if (bmp != null) {
					// A mutable copy goes into the static MineBex.finishBitmap, because the local
					// bitmap is recycled a few lines further down.
					MineBex.finishBitmap = bmp.copy(bmp.getConfig(), true);
				}

				Intent i = new Intent(EditorActivity.this, FinishActivity.class);
				startActivity(i);

				FinishActivity.setEditor(EditorActivity.this);

				if (bmp != null) {
					bmp.recycle();
				}

				break;
			}
		}
	};

	View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps are ignored while progressBar is visible, which is from InitTask.onPreExecute
			// until onPostExecute, so the option list cannot be replaced while filter thumbnails
			// are being rendered.
			if (progressBar.getVisibility() == View.GONE) {
				// Every highlight is cleared first, so only the tapped button ends up with
				// selected_bgd.
				menu1.setBackgroundResource(0);
				menu2.setBackgroundResource(0);
				menu3.setBackgroundResource(0);
				menu4.setBackgroundResource(0);
				menu5.setBackgroundResource(0);
				switch (v.getId()) {
				case R.id.menu1:
					menu1.setBackgroundResource(R.drawable.selected_bgd);
					CURRENT_TYPE = MineBex.FRAME_COLOR;
					populateColor();
					break;
				case R.id.menu2:
					menu2.setBackgroundResource(R.drawable.selected_bgd);
					CURRENT_TYPE = MineBex.PATTERN;
					populatePatterns();
					break;
				case R.id.menu3:
					menu3.setBackgroundResource(R.drawable.selected_bgd);
					CURRENT_TYPE = MineBex.BACKGROUND;
					// Background reuses the color list; CURRENT_TYPE must be set before
					// populateColor runs, because both the selection marker and the tap handler
					// branch on it.
					populateColor();
					break;
				case R.id.menu4:
					menu4.setBackgroundResource(R.drawable.selected_bgd);
					CURRENT_TYPE = MineBex.FRAME;
					populateFrames();
					break;
				case R.id.menu5:
					menu5.setBackgroundResource(R.drawable.selected_bgd);
					CURRENT_TYPE = MineBex.FILTERS;
					// newThreadStarted stops a second render while one is running. On API 11 and
					// later the task goes to the thread pool executor; older versions fall back to
					// plain execute.
					if (MineBex.newThreadStarted == false) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new InitTask().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, null);
							
						} else {
							new InitTask().execute((Void) null);
						}
					}
					break;

				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_editor);
		
		darkSoftKey();

		// May be null if the launching Intent has no "paths" extra; initDynamicItems indexes it
		// per holder.
		allPaths = getIntent().getStringArrayExtra("paths");

		selectedImageArea = null;
		allAreas = new ArrayList<ImageArea>();

		// init only binds views and listeners; the slots are built later in onWindowFocusChanged,
		// after centerContainer has been measured.
		init();

	}
	
	/**
	 * Replaces adView's content with the banner for the cms_banner id, then passes the callback on
	 * to CMSActivity.
	 */
	@Override
	public void bannerAvaiableForActionID(String actionID) {
		ViewGroup banner = CMSMain.bannerViewForActionID(this,
				getString(R.string.cms_banner));
		if (banner != null) {
			adView.setVisibility(View.VISIBLE);
			adView.removeAllViews();
			adView.addView(banner);
			adView.requestFocus();
		}
		super.bannerAvaiableForActionID(actionID);
	}

	@Override
	public void bannerUnavaibleForActionID(String actionID) {
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the first focus gain after firstIn is reset does layout work. For example, a container
	 * measured at 720x1000 becomes a centered 720x720 square, and then the slots are built.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (firstIn == true) {
			firstIn = false;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Math.min(centerContainer.getWidth(),
							centerContainer.getHeight()), Math.min(
							centerContainer.getWidth(),
							centerContainer.getHeight()));
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			centerContainer.setLayoutParams(params);

			centerContainer.invalidate();

			super.onWindowFocusChanged(hasFocus);
			initDynamicItems();
		} else
			super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Looks up every view, hides the progress spinner, attaches the shared click listeners, and
	 * tags each menu button with its MineBex type constant.
	 */
	protected void init() {

		adView = (RelativeLayout) findViewById(R.id.adView);

		scrollContainer = (RelativeLayout) findViewById(R.id.scrollContainer);

		layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);

		headerImageView = (RelativeLayout) findViewById(R.id.headerImageView);

		progressBar = (ImageView) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		handler = new Handler();

		centerContainer = (RelativeLayout) findViewById(R.id.centerContainer);

		imageContainer = (RelativeLayout) findViewById(R.id.imageContainer);

		optionsLayout = (LinearLayout) findViewById(R.id.optionsLayout);

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);

		collage = (ImageView) findViewById(R.id.collage);

		frame = (ImageView) findViewById(R.id.frame);

		buttonBack = (ImageView) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(buttonListener);

		buttonNext = (ImageView) findViewById(R.id.buttonNext);
		buttonNext.setOnClickListener(buttonListener);

		menu1 = (ImageView) findViewById(R.id.menu1);
		menu1.setOnClickListener(menuClickListener);
		menu1.setTag(MineBex.FRAME_COLOR);

		menu2 = (ImageView) findViewById(R.id.menu2);
		menu2.setOnClickListener(menuClickListener);
		menu2.setTag(MineBex.PATTERN);

		menu3 = (ImageView) findViewById(R.id.menu3);
		menu3.setOnClickListener(menuClickListener);
		menu3.setTag(MineBex.BACKGROUND);

		menu4 = (ImageView) findViewById(R.id.menu4);
		menu4.setOnClickListener(menuClickListener);
		menu4.setTag(MineBex.FRAME);

		menu5 = (ImageView) findViewById(R.id.menu5);
		menu5.setOnClickListener(menuClickListener);
		menu5.setTag(MineBex.FILTERS);

	}

	/**
	 * Picks the collage from MineBex.info.colage, falling back to MineBex.SELECTED_COLLAGE. Any
	 * exception during that choice is swallowed and leaves c null, in which case no slots are
	 * built and no options are shown.
	 */
	public void initDynamicItems() {
		centerContainer.invalidate();

		Collage c = null;

		try {
			if (MineBex.info.colage != null) {
				c = MineBex.info.colage;
			} else if (MineBex.SELECTED_COLLAGE != null) {
				c = MineBex.SELECTED_COLLAGE;
			} else
				c = null;
		} catch (Exception e) {

		}

		// Each holder becomes an ImageArea sized and offset from the 720 px reference. For
		// example, on a 540 px container a holder with width 360 and x 180 gets a 270 px width and
		// a 135 px left margin.
		if (c != null) {
			collage.setImageResource(MineBex.info.collageResource);

			for (int i = 0; i < c.pictureHolders.size(); i++) {

				PictureHolder holder = c.pictureHolders.get(i);
				ImageArea imageArea = new ImageArea(getApplicationContext());
				imageArea.setEditorActivity(this);
				imageArea.setPictureHolder(holder);

				// holder coordinates are given for a 720 px wide collage
				int w = (holder.width * centerContainer.getWidth()) / 720;
				int h = (holder.height * centerContainer.getWidth()) / 720;

				// Height and both margins are also scaled by the container width, which works
				// because onWindowFocusChanged made the container square.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						w, h);
				params.setMargins((holder.x * centerContainer.getWidth())
						/ 720,
						(holder.y * centerContainer.getWidth())
								/ 720, 0, 0);

				// A non-empty mask name is looked up as a drawable, scaled to exactly w by h, and
				// handed to the area before the area is added.
				if (holder.mask.equals("") == false) {
					frameMask = BitmapFactory
							.decodeResource(
									getResources(),
									getResources().getIdentifier(holder.mask,
											"drawable", getPackageName()));
					frameMask = Bitmap
							.createScaledBitmap(frameMask, w, h, true);
					imageArea.setFinalMask(frameMask);
					imageContainer.addView(imageArea, params);
				} else {
					imageContainer.addView(imageArea, params);
				}

				// Photo i fills slot i.
				imageArea.addImage(allPaths[i], holder);// allPaths[i] - the
														// full
														// path
				this.selectedImageArea = imageArea;

				allAreas.add(imageArea);

				// Set on every pass, so MineBex.selectedPath ends up as the first image path of
				// the last slot.
				MineBex.selectedPath = selectedImageArea.images.get(0).path;
				
			}

			// The editor opens with the frame-color menu highlighted and its colors listed.
			CURRENT_TYPE = MineBex.FRAME_COLOR;
			menu1.setBackgroundResource(R.drawable.selected_bgd);
			populateColor();
		}
	}

	/**
	 * Lists one thumbnail per MineBex.colors entry and tags it with the color's hex digits,
	 * without the leading '#'. The check mark goes on the entry whose "#"+color string exactly
	 * matches the stored value, which is the selected area's background in background mode and
	 * MineBex.CURRENT_COLLAGE_COLOR otherwise.
	 */
	public void populateColor() {
		optionsLayout.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < MineBex.colors.size(); i++) {

			RelativeLayout container = (RelativeLayout) inflater.inflate(
					R.layout.item_option, null);
			ImageView previewImageView = (ImageView) container
					.findViewById(R.id.previewImageView);
			previewImageView.setImageResource(getResources().getIdentifier(
					MineBex.colors.get(i).thumbnail, "drawable",
					getPackageName()));

			previewImageView.setTag(MineBex.colors.get(i).color);

			// In background mode this dereferences selectedImageArea, so an area must already
			// exist when menu3 is tapped.
			if (CURRENT_TYPE == MineBex.BACKGROUND) {
				if (selectedImageArea.CURRENT_BACKGROUND.equals("#"
						+ MineBex.colors.get(i).color)) {
					ImageView selectImageView = (ImageView) container
							.findViewById(R.id.selectImageView);
					selectImageView.setVisibility(View.VISIBLE);
					MineBex.current_selected_container_background = container;
				}
			} else {
				if (MineBex.CURRENT_COLLAGE_COLOR.equals("#"
						+ MineBex.colors.get(i).color)) {
					ImageView selectImageView = (ImageView) container
							.findViewById(R.id.selectImageView);
					selectImageView.setVisibility(View.VISIBLE);
					MineBex.current_selected_container_collage_color = container;
				}
			}

			container.setPadding(15, 5, 15, 5);

			container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView previewImageView = (ImageView) v
							.findViewById(R.id.previewImageView);

					// Colors only the selected area, stores the "#rrggbb" string on it, and moves
					// the check mark from the previously marked container to the tapped one.
					if (CURRENT_TYPE == MineBex.BACKGROUND) {
						selectedImageArea
								.setBackgroundColor(Color
										.parseColor("#"
												+ previewImageView
														.getTag()));
						selectedImageArea.CURRENT_BACKGROUND = "#"
								+ previewImageView.getTag();

						if (MineBex.current_selected_container_background != null) {
							ImageView temp = (ImageView) MineBex.current_selected_container_background
									.findViewById(R.id.selectImageView);
							temp.setVisibility(View.GONE);
						}

						ImageView selectImageView = (ImageView) v
								.findViewById(R.id.selectImageView);
						selectImageView.setVisibility(View.VISIBLE);
						MineBex.current_selected_container_background = (RelativeLayout) v;
					} else {
						
						// Recolors the collage template. A 120x120 solid swatch is stretched over
						// the template drawable and drawn with SRC_IN, so the color shows only
						// where the template has alpha and the template's own colors are replaced.
						image = Bitmap.createBitmap(120, 120,
								Bitmap.Config.ARGB_8888);
						image.eraseColor(Color.parseColor("#"
								+ previewImageView.getTag()));

						mask = BitmapFactory.decodeResource(getResources(),
								MineBex.info.collageResource);

						// pomBM takes the template's size and holds the template's alpha for the
						// SRC_IN pass below.
						pomBM = Bitmap.createBitmap(mask.getWidth(),
								mask.getHeight(), Bitmap.Config.ARGB_4444);

						Canvas c = new Canvas(pomBM);

						Paint p = new Paint();
						p.setAntiAlias(true);
						p.setFilterBitmap(true);
						p.setDither(false);

						Matrix matrix = new Matrix();

						c.drawBitmap(mask, matrix, p);

						matrix = new Matrix();

						// The swatch is stretched to the template's size; for example, a 720x720
						// template gives a scale of 6.0 on each axis.
						matrix.postScale((float) mask.getWidth()
								/ (float) image.getWidth(),
								(float) mask.getHeight()
										/ (float) image.getHeight());

						Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
						p.setXfermode(xfermode);

						c.drawBitmap(
								image.copy(image.getConfig(), true),
								matrix, p);

						// collage gets a copy, because pomBM is recycled a few lines below.
						collage.setImageBitmap(pomBM.copy(pomBM.getConfig(), true));
						MineBex.CURRENT_COLLAGE_COLOR = "#"
								+ previewImageView.getTag();

						if (MineBex.current_selected_container_collage_color != null) {
							ImageView temp = (ImageView) MineBex.current_selected_container_collage_color
									.findViewById(R.id.selectImageView);
							temp.setVisibility(View.GONE);
						}

						ImageView selectImageView = (ImageView) v
								.findViewById(R.id.selectImageView);
						selectImageView.setVisibility(View.VISIBLE);
						MineBex.current_selected_container_collage_color = (RelativeLayout) v;
						
						// Scratch bitmaps are freed on every tap, so the next tap decodes the
						// template again.
						if (pomBM != null) {
							pomBM.recycle();
							pomBM = null;
						}
						if (image != null) {
							image.recycle();
							image = null;
						}
						if (mask != null) {
							mask.recycle();
							mask = null;
						}
					}

				}
			});

			optionsLayout.addView(container);

		}

	}

	/**
	 * Lists the pattern textures with thumbnails sized to the scroll strip's height minus 5 px,
	 * and tags each with its drawable name. A tap fills the collage template with that texture,
	 * using the same SRC_IN masking as the collage colors.
	 */
	public void populatePatterns() {
		optionsLayout.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < MineBex.patterns.size(); i++) {

			RelativeLayout container = (RelativeLayout) inflater.inflate(
					R.layout.item_option, null);
			ImageView previewImageView = (ImageView) container
					.findViewById(R.id.previewImageView);

			// Uses scrollContainer's current height, so the strip must already be laid out; a
			// height of 5 or less would give a zero or negative size.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					scrollContainer.getHeight() - 5, scrollContainer.getHeight() - 5);

			previewImageView.setLayoutParams(params);

			previewImageView.setImageResource(getResources().getIdentifier(
					MineBex.patterns.get(i).thumbnail, "drawable",
					getPackageName()));

			previewImageView.setTag(MineBex.patterns.get(i).thumbnail);

			container.setPadding(15, 10, 15, 10);

			container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView previewImageView = (ImageView) v
							.findViewById(R.id.previewImageView);
					image2 = BitmapFactory.decodeResource(
							getResources(),
							getResources().getIdentifier(
									(String) previewImageView.getTag(),
									"drawable", getPackageName()));

					mask = BitmapFactory.decodeResource(getResources(),
							MineBex.info.collageResource);

					// The texture is tiled to exactly the template's size, so the scale applied
					// below works out to 1.0 on both axes.
					image = makeBitmapFromTexture(image2.copy(
							image2.getConfig(), true), mask.getWidth(),
							mask.getHeight());

					pomBM = Bitmap.createBitmap(mask.getWidth(),
							mask.getHeight(), Bitmap.Config.ARGB_4444);

					Canvas c = new Canvas(pomBM);

					Paint p = new Paint();
					p.setAntiAlias(true);
					p.setFilterBitmap(true);
					p.setDither(false);

					Matrix matrix = new Matrix();

					c.drawBitmap(mask, matrix, p);

					matrix = new Matrix();

					matrix.postScale((float) mask.getWidth()
							/ (float) image.getWidth(),
							(float) mask.getHeight()
									/ (float) image.getHeight());

					Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
					p.setXfermode(xfermode);

					c.drawBitmap(image.copy(image.getConfig(), true), matrix, p);

					// collage shows a copy, since pomBM and the other scratch bitmaps are recycled
					// right after.
					collage.setImageBitmap(pomBM.copy(pomBM.getConfig(), true));

					if (pomBM != null) {
						pomBM.recycle();
						pomBM = null;
					}
					if (image != null) {
						image.recycle();
						image = null;
					}
					if (mask != null) {
						mask.recycle();
						mask = null;
					}
					
					if (image2 != null) {
						image2.recycle();
						image2 = null;
					}
				}
			});

			optionsLayout.addView(container);

		}

	}

	/**
	 * Lists the frame overlays, tagging each thumbnail with the drawable name of its full-size
	 * frame image. A tap sets the frame ImageView to that drawable and shows no selection mark.
	 */
	public void populateFrames() {
		optionsLayout.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < MineBex.frames.size(); i++) {

			RelativeLayout container = (RelativeLayout) inflater.inflate(
					R.layout.item_option, null);
			ImageView previewImageView = (ImageView) container
					.findViewById(R.id.previewImageView);

			previewImageView.setImageResource(getResources().getIdentifier(
					MineBex.frames.get(i).thumbnail, "drawable",
					getPackageName()));

			previewImageView.setTag(MineBex.frames.get(i).frameImg);

			container.setPadding(15, 15, 15, 15);

			container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView previewImageView = (ImageView) v
							.findViewById(R.id.previewImageView);

					frame.setImageResource(getResources().getIdentifier(
							(String) previewImageView.getTag(), "drawable",
							getPackageName()));

				}
			});

			optionsLayout.addView(container);

		}

	}

	/**
	 * Builds one thumbnail per rendered filter bitmap and tags each with its GPUImageFilter. A tap
	 * re-renders the selected area's first image through that filter. A null list leaves the
	 * current options in place.
	 */
	public void populateFilters(ArrayList<Bitmap> bitmaps) {

		if (bitmaps != null) {

			optionsLayout.removeAllViews();

			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Thumbnail i is paired with filter i of the list InitTask rendered. The pairing holds
			// only while InitTask produced a bitmap for every filter in order.
			for (int i = 0; i < Math.min(bitmaps.size(), data
					.size()); i++) {

				RelativeLayout container = (RelativeLayout) inflater.inflate(
						R.layout.item_option, null);
				ImageView previewImageView = (ImageView) container
						.findViewById(R.id.previewImageView);

				// The view gets its own copy, because every bitmap in the list is recycled at the
				// end of this method.
				previewImageView.setImageBitmap(bitmaps.get(i).copy(
						bitmaps.get(i).getConfig(), true));

				previewImageView.setTag(data.get(i).filter);
				container.setPadding(15, 10, 15, 10);
				container.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Filters always start from the unfiltered original. The first tap saves a
						// copy of the current bitmap as nativeBitmap, and later taps copy from
						// nativeBitmap, so filters replace each other instead of stacking.
						Bitmap b;
						ImageView previewImageView = (ImageView) v
								.findViewById(R.id.previewImageView);
						final ImageArea.Img image = selectedImageArea.images.get(0);
						final String path = image.path;

						if (image.nativeBitmap == null) {
							b = image.b.copy(image.b.getConfig(), true);
							image.nativeBitmap = image.b.copy(
									image.b.getConfig(), true);
						} else {
							b = image.nativeBitmap.copy(
									image.nativeBitmap.getConfig(), true);
						}

						// A fresh GPUImage with its own surface view is made per tap, separate
						// from the one InitTask uses for thumbnails.
						GPUImage gpuImage = new GPUImage(getApplicationContext());
						gpuImage
								.setGLSurfaceView(new GPUImageGLSurfaceView(
										getApplicationContext()));
						gpuImage.setImage(b.copy(b.getConfig(), true));
						gpuImage.setFilter((GPUImageFilter) previewImageView
								.getTag());
						if (gpuImage.getBitmap() != null) {

							gpuImage.getBitmapWithFilterApplied();
						}

						ImageArea.lookAtLastValues = true;
						// The filtered bitmap is added as a new image, and the old image's
						// original, path and thumbnail source are copied onto it before the old
						// image is removed, leaving one image per area.
						selectedImageArea.addImage(
								gpuImage.getBitmapWithFilterApplied(), null);

						if (image.nativeBitmap != null) {
							selectedImageArea.getImage(
									selectedImageArea.getNumOfImages() - 1).nativeBitmap = image.nativeBitmap
									.copy(image.nativeBitmap.getConfig(), true);
						}
						selectedImageArea.getImage(
								selectedImageArea.getNumOfImages() - 1).path = path;
						// smallNativeBitmap must be non-null here; it is also the bitmap InitTask
						// renders thumbnails from.
						selectedImageArea
								.getImage(selectedImageArea.getNumOfImages() - 1).smallNativeBitmap = image.smallNativeBitmap
								.copy(image.smallNativeBitmap.getConfig(), true);

						// The old image is removed only after its fields have been copied, since
						// all the copies come from it.
						selectedImageArea.removeImage(image);

						selectedImageArea.invalidate();
						
						if (b != null) {
							b.recycle();
						}

					}
				});

				optionsLayout.addView(container);

				optionsLayout.invalidate();
			}
		}
		
		// Once the views hold their copies, the shared list is recycled and emptied, so the next
		// InitTask run starts from an empty list.
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.size(); i++)
				if (bitmaps.get(i) != null) {
					bitmaps.get(i).recycle();
					bitmaps.set(i, null);
				}
			bitmaps.clear();
		}

	}

	/**
	 * Tiles a texture over a width by height bitmap, using just enough equal tiles to cover it,
	 * each scaled down from the texture.
	 */
	public Bitmap makeBitmapFromTexture(Bitmap texture, float width,
			float height) {
		// The cast applies to width before the integer division. For example, width 720 and a 256
		// px texture give 720/256 = 2, plus 1, so 3 tiles of 240 px; a texture wider than the
		// target gives 1 tile stretched to the full width.
		int sizeWidth = (int) width / texture.getWidth() + 1;
		int sizeHeight = (int) height / texture.getHeight() + 1;

		// Integer division can leave a few pixels at the right or bottom edge uncovered; for
		// example, a 700 px width in 3 tiles gives 233 px tiles covering 699 px.
		Bitmap bitmap = Bitmap.createScaledBitmap(texture, (int) width
				/ sizeWidth, (int) height / sizeHeight, false);
		Bitmap comboBmp = Bitmap.createBitmap((int) width, (int) height,
				Bitmap.Config.ARGB_8888);

		Canvas comboImage = new Canvas(comboBmp);
		for (int i = 0; i < sizeWidth; i++) {
			for (int j = 0; j < sizeHeight; j++) {
				comboImage.drawBitmap(bitmap, bitmap.getWidth() * i,
						bitmap.getHeight() * j, null);
			}
		}
		return comboBmp;
	}

	/**
	 * Required by ImageArea.OnSelectInterface; selecting an image here takes no action.
	 */
	@Override
	public void onSelectImage(int currentImageId) {

	}

	/**
	 * Starts a filter render under the same newThreadStarted guard and executor choice as the
	 * filters menu.
	 */
	public void callRefreshFilters() {

		if (MineBex.newThreadStarted == false) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						null);
				
			} else {
				new InitTask().execute((Void) null);
			}
		}
	}

	/**
	 * Sets MineBex.fromEditor before the activity pauses, whatever the reason for leaving.
	 */
	@Override
	public void onPause() {
		MineBex.fromEditor = true;
		super.onPause();

	}

	/**
	 * InitTask adds a rendered filter output here on its worker thread, and populateFilters and
	 * onDestroy recycle and clear it on the UI thread.
	 */
	ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Holds the latest filter output inside doInBackground before it is copied into bitmaps.
	 */
	Bitmap bmp = null;

	/**
	 * The filter list for the current render; populateFilters pairs its entries with bitmaps by
	 * index.
	 */
	ArrayList<Filter> data;

	// The latest filter task, cancelled when the editor is destroyed.
	InitTask initTask;

	/**
	 * Renders every filter over the selected area's first image's smallNativeBitmap while a
	 * rotating spinner replaces the option list, then hands the results to populateFilters.
	 * onPreExecute sets the newThreadStarted guard and onPostExecute and onCancelled clear it.
	 * publishProgress(10) is used only to get onProgressUpdate to run once on the UI thread.
	 */
	@SuppressLint("NewApi")
	public class InitTask extends AsyncTask<Void, Integer, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Reuses MineBex.filters when it has entries; otherwise a new filter list is built
			// through Resources.getFilters.
			Resources resources = new Resources();
			if (MineBex.filters == null) {
				data = resources
						.getFilters(getApplicationContext());
			} else if (MineBex.filters.size() <= 0)
				data = resources
						.getFilters(getApplicationContext());
			else {
				data = MineBex.filters;
			}

			// The GPUImage is stored in the field so onProgressUpdate can attach its surface view
			// on the UI thread.
			gpuImage = new GPUImage(getApplicationContext());
			gpuImage.setImage(selectedImageArea.images.get(0).smallNativeBitmap);
			publishProgress(10);

			for (Filter it : data) {
				// Cancellation is checked between filters, so onDestroy's cancel(false) stops the
				// loop before the next filter rather than in the middle of one.
				if (isCancelled())
					break;
				GPUImageFilter item = it.filter;

				gpuImage.setFilter(item);

				try {
					// A filter is skipped when getBitmap is null or rendering throws, so bitmaps
					// can end up shorter than data.
					if (gpuImage.getBitmap() != null) {
						bmp = gpuImage.getBitmapWithFilterApplied();
						bitmaps.add(bmp.copy(bmp.getConfig(), true));

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			if(bmp != null)
			{
				bmp.recycle();
				bmp = null;
			}
			
	
			return true;
		}

		/**
		 * Attaches a GPUImageGLSurfaceView created on the UI thread; the progress value itself is
		 * ignored.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(
					getApplicationContext()));
			super.onProgressUpdate(values);
		}

		/**
		 * Runs on the UI thread before doInBackground: it sets the guard, records this task for
		 * onDestroy, hides the options, and shows the spinner sized to the strip's height minus 20
		 * px.
		 */
		@Override
		protected void onPreExecute() {
			MineBex.newThreadStarted = true;
			initTask = this;
			optionsLayout.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					scrollContainer.getHeight() - 20, scrollContainer.getHeight() - 20);

			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.CENTER_VERTICAL);

			progressBar.setLayoutParams(params);

			progressBar.setVisibility(View.VISIBLE);
			Animation an = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.rotate_picture);
			// The rotation animation repeats 20 times after the first run rather than
			// indefinitely; onPostExecute clears it.
			an.setRepeatCount(20);

			progressBar.startAnimation(an);
			super.onPreExecute();
		}

		/**
		 * Hides the spinner, builds the thumbnails, shows the list again, and releases the guard
		 * so a new render may start.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			progressBar.setVisibility(View.GONE);
			progressBar.clearAnimation();
			populateFilters(bitmaps);
			optionsLayout.setVisibility(View.VISIBLE);
			MineBex.newThreadStarted = false;
		}

		@Override
		protected void onCancelled() {
			MineBex.newThreadStarted = false;
		}

		/**
		 * Reads only the file's bounds first, then decodes it with the power-of-two sample size
		 * from the inner calculateInSampleSize.
		 */
		public Bitmap decodeSampledBitmapFromResource(String path, int reqWidth,
				int reqHeight) {

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		}

		/**
		 * First fits the requested box to the image's aspect ratio, then doubles the sample while
		 * both halved sides stay above it. For example, 4000x3000 with a 1000x1000 request gives
		 * reqHeight 750; 2000 > 1000 and 1500 > 750 give 2, then 1000 > 1000 fails, so the result
		 * is 2.
		 */
		public int calculateInSampleSize(BitmapFactory.Options options,
				int reqWidth, int reqHeight) {
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			// A landscape image keeps reqWidth and derives reqHeight from it; square or portrait
			// images keep reqHeight and derive reqWidth.
			if (width > height) {
				reqHeight = (height * reqWidth) / width;
			} else {
				reqWidth = (width * reqHeight) / height;
			}

			if (height > reqHeight || width > reqWidth) {

				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				while ((halfHeight / inSampleSize) > reqHeight
						&& (halfWidth / inSampleSize) > reqWidth) {
					inSampleSize *= 2;
				}
			}

			return inSampleSize;
		}
	}

	/**
	 * Same two-pass decode as InitTask's version, but it uses the outer calculateInSampleSize,
	 * which makes no aspect adjustment.
	 */
	public Bitmap decodeSampledBitmapFromResource(String path, int reqWidth,
			int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Doubles the sample while both halved sides stay above the request. For example, 4000x3000
	 * with 1000x1000 reaches 2, since 1000 > 1000 fails next; the result is at least 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Snapshots a view through its drawing cache with a transparent background. The view's cache
	 * flag and background color are restored on both return paths.
	 */
	private Bitmap getViewBitmap(View view) {
		view.clearFocus();
		view.setPressed(false);

		boolean willNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);

		int color = view.getDrawingCacheBackgroundColor();
		view.setDrawingCacheBackgroundColor(0);

		// A cache built under a non-zero background color is dropped, so the rebuild uses the
		// transparent color set above.
		if (color != 0) {
			view.destroyDrawingCache();
		}
		view.buildDrawingCache();
		Bitmap cacheBitmap = view.getDrawingCache();
		if (cacheBitmap == null) {
			view.setWillNotCacheDrawing(willNotCache);
			view.setDrawingCacheBackgroundColor(color);
			return null;
		}

		// The bitmap is taken before destroyDrawingCache releases the cache.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		view.destroyDrawingCache();
		view.setWillNotCacheDrawing(willNotCache);
		view.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	/**
	 * Renders the collage at twice the container size over MineBex.CURRENT_BACKGROUND, drawing
	 * each area's first image at its holder's doubled offset. For example, holder x 180 on a 540
	 * px container translates by 2*(180*540)/720 = 270.
	 */
	public Bitmap makeBitmap() {
		Bitmap bmp = Bitmap.createBitmap(centerContainer.getWidth() * 2,
				centerContainer.getHeight() * 2, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.parseColor(MineBex.CURRENT_BACKGROUND));
		for (int i = 0; i < MineBex.SELECTED_COLLAGE.pictureHolders.size(); i++) {
			PictureHolder holder = MineBex.SELECTED_COLLAGE.pictureHolders
					.get(i);
			ImageArea area = allAreas.get(i);

			canvas.translate(2 * (holder.x * centerContainer.getWidth())
					/ 720, 2 * (holder.y * centerContainer
					.getWidth()) / 720);

			ImageArea.Img image = area.images.get(0);

			// The image's center and scale are doubled in place and its bounds recomputed from
			// them; the Img keeps these doubled values after the call.
			image.centerX *= 2;
			image.centerY *= 2;

			image.scaleX *= 2;
			image.scaleY *= 2;
			
			float ws = (image.width / 2) * image.scaleX;
			float hs = (image.height / 2) * image.scaleY;

			image.minX = image.centerX - ws;
			image.minY = image.centerY - hs;

			image.maxX = image.centerX + ws;
			image.maxY = image.centerY + hs;

			image.draw(canvas);

			// Undoes this holder's translation, so the next holder's offset is applied from the
			// canvas origin.
			canvas.translate(-2 * (holder.x * centerContainer.getWidth())
					/ 720, -2 * (holder.y * centerContainer
					.getWidth()) / 720);
		}

		return bmp;
	}

	/**
	 * Closes the editor when no collage with holders is selected. Otherwise, after coming back
	 * from the gallery or the finish screen, it clears both flags and shows the cms_click
	 * interstitial if one is ready.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (MineBex.SELECTED_COLLAGE == null
				|| MineBex.SELECTED_COLLAGE.pictureHolders == null) {
			finish();
		} else {
			if (MineBex.fromGallery || MineBex.fromFinish) {
				MineBex.fromFinish = false;
				MineBex.fromGallery = false;
				if (CMSMain.isADreadyForActionID(this,
						getString(R.string.cms_click)))
					CMSMain.showInterstitialForActionID(this,
							getString(R.string.cms_click));
			}
		}
	}
	
	/**
	 * Passes the cms_stickeez id to super instead of the received actionID, and swallows any
	 * exception from showing the stickee.
	 */
	@Override
	public void stickeeAvaiableForActionID(String actionID){
		
		super.stickeeAvaiableForActionID(getString(R.string.cms_stickeez));
		try {
			CMSMain.showStickeeForActionID(this, getString(R.string.cms_stickeez));
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void stickeeViewAvaiableForActionID(String actionID) {

		super.stickeeViewAvaiableForActionID(actionID);
		
		// Returns when the layout has no stickyR container.
		RelativeLayout stickyR = (RelativeLayout)findViewById(R.id.stickyR);
		if(stickyR == null)
			return;
		
		ViewGroup sticky =CMSMain.stickyViewForActionID(this, getString(R.string.cms_stickeez));
		
		if(sticky != null)
		{
			stickyR.removeAllViews();
			stickyR.addView(sticky);
		}

	}
	
	/**
	 * Sets the same MineBex.fromEditor flag as onPause before normal back handling.
	 */
	@Override
	public void onBackPressed() {
		
		MineBex.fromEditor = true;
		super.onBackPressed();
	}
	
	/**
	 * Static state is reset first, because it outlives this instance: the task guard, and firstIn
	 * so the next editor lays out again. cancel(false) returns true only for a task that had not
	 * finished, and in that case data and bitmaps are left alone.
	 */
	@Override
	protected void onDestroy() {
		MineBex.newThreadStarted = false;
		firstIn = true;
		// A filter task that is still running keeps data and bitmaps: it stops at its next filter,
		// and the lists go with the editor.
		boolean taskRunning = initTask != null && initTask.cancel(false);
		
		// Clears the list in place; when it is MineBex.filters, the shared static list is emptied
		// as well.
		if(data != null && !taskRunning)
			data.clear();
		
		if (bitmaps != null && !taskRunning) {

			for (int i = 0; i < bitmaps.size(); i++)
				if (bitmaps.get(i) != null) {
					bitmaps.get(i).recycle();
					bitmaps.set(i, null);
				}
			bitmaps.clear();
		}
		
		// Each thumbnail's drawable is dropped before the views are removed, to release the views'
		// references to the copied bitmaps.
		if(optionsLayout != null)
		{
			for(int i = 0; i< optionsLayout.getChildCount(); i++)
			{
				ImageView previewImageView = (ImageView)optionsLayout.getChildAt(i).findViewById(R.id.previewImageView);
				
				if(previewImageView != null)
					previewImageView.setImageDrawable(null);
			}
			optionsLayout.removeAllViews();
		}
		
		// Removes each area's last image and drops the area from the list.
		if(allAreas != null)
		{
			for(int i = 0; i< allAreas.size(); i++)
			{
				allAreas.get(i).removeLastImage();
				allAreas.set(i, null);
			}
			allAreas.clear();
		}
		
		super.onDestroy();
	}

	/**
	 * On API 14 and later, dims the system bars with SYSTEM_UI_FLAG_LOW_PROFILE; on older versions
	 * it does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void darkSoftKey(){
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){ 
			View decorView = getWindow().getDecorView();

			int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;

			decorView.setSystemUiVisibility(uiOptions);
		}
	}
}
