/*
 * Shows the finished collage from MineBex.finishBitmap and lets the user save it as a PNG, share
 * it to Facebook, Twitter or Instagram through ShareManager, start a new collage, or go back.
 * Saving first checks the write-storage permission. Once it is granted, whether at once, after the
 * permission dialog, or after the settings screen, SaveImageTask writes the file off the UI thread
 * and then asks CMSMain for an interstitial. The static CURRENT_SHARE records the chosen network
 * so onShareTaskFinished can pick its failure message. Screens share state through static MineBex
 * fields and the static editorActivity, which setEditor must fill before "new collage" is tapped.
 */
package minebex.com.photocollagenew;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import minebex.com.photocollagenew.helpers.AndroidFileIO;
import minebex.com.photocollagenew.helpers.FileIO;
import minebex.com.photocollagenew.helpers.MineBex;
import minebex.com.photocollagenew.helpers.SingleMediaScanner;
import minebex.com.photocollagenew.helpers.share.ShareManager;

public class FinishActivity extends CMSActivity implements ShareManager.IShareTaskStatus
{
	public static final int FACE = 0;
	public static final int TWITTER = 1;
	public static final int INSTAGRAM = 4;

	public static final int CUSTOM = 3;

	/**
	 * -1 matches none of the share constants, so a failed share reported before any network button
	 * was tapped shows no toast.
	 */
	public static int CURRENT_SHARE = -1;

	ImageView buttonBack;
	ImageView imagePreview;
	Bitmap bitmapForShare;

	ImageView imageViewFacebook;
	ImageView imageViewTwitter;
	ImageView imageViewInstagram;
	ImageView imageViewGallery;
	ImageView imageViewNewCollage;

	File imageForShare;
	public ImageView progressBar;

	/**
	 * Static, so it outlives this instance; only setEditor assigns it and only the new-collage
	 * button reads it.
	 */
	static EditorActivity editorActivity;
	RelativeLayout adView;



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish);
		darkSoftKey();
		init();
	}

	/**
	 * Ignores actionID and always asks for the cms_banner view. Old views are removed first, so
	 * repeated callbacks leave a single banner.
	 */
	public void bannerAvaiableForActionID(String actionID) {
		ViewGroup view = CMSMain.bannerViewForActionID(FinishActivity.this, getString(R.string.cms_banner));
		if (view != null)
		{
			adView.setVisibility(View.VISIBLE);
			adView.removeAllViews();
			adView.addView(view);
			adView.requestFocus();
		}
		super.bannerAvaiableForActionID(actionID);
	}
	public void bannerUnavaibleForActionID(String actionID) {
		if (adView != null)
		{
			adView.setVisibility(View.GONE);
		}
	}


	/**
	 * Called from onCreate after setContentView. The progress image stays hidden until a save
	 * starts, and every button shares buttonClick.
	 */
	public void init()
	{
		adView = (RelativeLayout)findViewById(R.id.adView);
		progressBar = ((ImageView) findViewById(R.id.progressBar));
		progressBar.setVisibility(View.GONE);

		imagePreview = (ImageView) findViewById(R.id.imagePreview);

		imagePreview.setImageBitmap(MineBex.finishBitmap);

		imageViewGallery = (ImageView) findViewById(R.id.imageViewGallery);
		imageViewGallery.setOnClickListener(buttonClick);

		imageViewFacebook = (ImageView) findViewById(R.id.imageViewFacebook);
		imageViewFacebook.setOnClickListener(buttonClick);

		imageViewTwitter = (ImageView) findViewById(R.id.imageViewTwitter);
		imageViewTwitter.setOnClickListener(buttonClick);

		imageViewInstagram = (ImageView) findViewById(R.id.imageViewInstagram);
		imageViewInstagram.setOnClickListener(buttonClick);

		imageViewNewCollage = (ImageView) findViewById(R.id.imageViewNewCollage);
		imageViewNewCollage.setOnClickListener(buttonClick);

		buttonBack = (ImageView) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(buttonClick);


	}
	public static void setEditor(EditorActivity e)
	{
		editorActivity = e;
	}

	/**
	 * Back and new-collage are handled here. Every other button falls through to
	 * onSaveOrShareClick.
	 */
	View.OnClickListener buttonClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			switch (v.getId())
			{
				case R.id.buttonBack:

					finish();

					break;
				case R.id.imageViewNewCollage:

					// Requires setEditor to have been called and MineBex.galleryActivity to
					// be set. Clearing the shared collage state lets the next collage start empty.
					editorActivity.finish();
					MineBex.galleryActivity.finish();
					MineBex.galleryActivity = null;
					MineBex.SELECTED_COLLAGE = null;
					MineBex.selectedPath = "";
					MineBex.finishBitmap = null;
					MineBex.myBitmap = null;

					// Closing this screen too means the editor, the gallery and this screen are
					// all finished by one tap.
					finish();

					break;

				default:
					onSaveOrShareClick(v);
			}
		}

	};

	/**
	 * Each share button sets CURRENT_SHARE before sharing, so the later onShareTaskFinished
	 * callback knows which app was meant. All three share the same bitmap, a Play Store link built
	 * from this package name, and the same message and title strings.
	 */
	public void onSaveOrShareClick(View v)
	{
		switch (v.getId())
		{

			case R.id.imageViewGallery:

				checkPermissionAndRun();

				break;
			case R.id.imageViewFacebook:

				CURRENT_SHARE = FACE;

				ShareManager.getInstance().initShareManager(this, getShareBitmap(),"http://play.google.com/store/apps/details?id="+getPackageName(),getString(R.string.message), getString(R.string.title));
				ShareManager.getInstance().shareViaSocialNetworks( new String[]{"com.facebook.katana"});

				break;
			case R.id.imageViewTwitter:

				CURRENT_SHARE = TWITTER;
				ShareManager.getInstance().initShareManager(this, getShareBitmap(),"http://play.google.com/store/apps/details?id="+getPackageName(),getString(R.string.message), getString(R.string.title));
				ShareManager.getInstance().shareViaSocialNetworks( new String[]{"com.twitter.android"});

				break;
			case R.id.imageViewInstagram:

				CURRENT_SHARE = INSTAGRAM;

				ShareManager.getInstance().initShareManager(this, getShareBitmap(),"http://play.google.com/store/apps/details?id="+getPackageName(),getString(R.string.message), getString(R.string.title));
				ShareManager.getInstance().shareViaSocialNetworks( new String[]{"com.instagram.android"});

				break;


		}
	}

	/**
	 * Can be null once the new-collage reset has cleared MineBex.finishBitmap, and onResume closes
	 * the screen in that case.
	 */
	private Bitmap getShareBitmap()
	{
		return MineBex.finishBitmap;
	}

	/**
	 * When permission is missing, this only requests it and returns. The save then continues in
	 * onRequestPermissionsResult.
	 */
	public void checkPermissionAndRun()
	{
		int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_EXTERNAL_STORAGE_CODE );
			return;
		}
		saveImageAs();

	}
	/**
	 * Shared by the permission request and the settings-screen launch, so both
	 * onRequestPermissionsResult and onActivityResult recognise it.
	 */
	static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;


	/**
	 * Does not check requestCode, and reads only the first result because only one permission is
	 * ever requested. An empty result array, as from an interrupted request, does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0)
		{
			// Checking whether user granted the permission or not.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				saveImageAs();
			}
			else if(grantResults[0] == PackageManager.PERMISSION_DENIED)
			{
				//check if user clicked never ask
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					// A true rationale means the user can still be asked, so "yes" requests again
					// and its answer comes back to this method.
					AlertDialog.Builder builder = new AlertDialog.Builder(FinishActivity.this);
					builder.setTitle(getString(R.string.permission_denied));
					builder.setMessage(getString(R.string.permission_storage_save));
					builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							ActivityCompat.requestPermissions(FinishActivity.this,new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_EXTERNAL_STORAGE_CODE);
						}
					});

					builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{

						}
					});
					builder.show();
				}
				else
				{

					// With no rationale shown, a new request would not show a dialog, so the user
					// is sent to this app's settings page instead.
					AlertDialog.Builder builder = new AlertDialog.Builder(FinishActivity.this);
					builder.setTitle(getString(R.string.permission_denied));
					builder.setMessage(getString(R.string.permission_storage_save_settings));
					builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							// The settings screen reports no grant, so onActivityResult checks the
							// permission again itself.
							startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);

						}
					});

					builder.setNegativeButton(getString(R.string.cancel), null);
					builder.show();

				}
			}

		}
	}
	/**
	 * If permission is still denied after returning from settings, nothing happens and no dialog
	 * is shown again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE)
		{
			int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED)
			{
				saveImageAs();
				return;
			}
		}
	}


	public void saveImageAs()
	{
		getShareBitmap();
		saveImage();
	}

	public void saveImage()
	{
		// From API 11 on, the thread-pool executor is chosen so this save does not wait behind
		// other AsyncTasks on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		}
		else
		{
			new SaveImageTask().execute((Void) null);
		}

	}

	/**
	 * Returns true only when the PNG was written and closed without error. A failed compression or
	 * an IOException gives false.
	 */
	public class SaveImageTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... arg0)
		{

			System.gc();
			FileIO files = new AndroidFileIO(FinishActivity.this);
			try
			{
				String currentTime = String.valueOf(System.currentTimeMillis());
				// Named by the current time in milliseconds, so each save makes a new file unless
				// two saves start in the same millisecond.
				String filename = currentTime + ".png";
				OutputStream out = files.writeFile(filename);
				try
				{
					Bitmap icon=getShareBitmap();

					// PNG is lossless, so the quality value of 100 does not change the output.
					// A failed compression is a failed save.
					if (!icon.compress(Bitmap.CompressFormat.PNG, 100, out))
						return false;

					out.flush();
				}
				finally
				{
					// Also runs when compression fails, because the early return inside the try
					// still passes through finally.
					out.close();
				}

				new SingleMediaScanner(FinishActivity.this, files.returnFile(filename));

			}
			catch (IOException e)
			{
				e.printStackTrace();

				return false;
			}

			return true;

		}

		@Override
		protected void onPreExecute()
		{
			progressBar.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(FinishActivity.this, R.anim.rotate_picture);
			// Repeats 20 times after the first run, so the spinner plays 21 cycles at most even if
			// the save takes longer. onPostExecute clears it in any case.
			anim.setRepeatCount(20);
			progressBar.startAnimation(anim);

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result)
		{

			progressBar.setVisibility(View.GONE);
			progressBar.clearAnimation();
			// Boolean.TRUE.equals also treats a null result as failure, so the toast appears only
			// on success.
			if (Boolean.TRUE.equals(result))
			{
				Toast.makeText(getApplicationContext(), getString(R.string.ImageSavedToGalleryMessage), Toast.LENGTH_LONG).show();
			}

			// The interstitial is requested whether or not the save succeeded.
			CMSMain.showInterstitialForActionID(FinishActivity.this, getString(R.string.cms_save_or_share));
		}

		@Override
		protected void onCancelled()
		{

			progressBar.setVisibility(View.GONE);
			progressBar.clearAnimation();

			CMSMain.showInterstitialForActionID(FinishActivity.this, getString(R.string.cms_save_or_share));

		}
	}


	@Override
	public void onPause()
	{
		// Set on every pause, which includes a share app or the settings screen coming to the
		// front.
		MineBex.fromFinish = true;
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ShareManager.getInstance().onResume();

		if (getShareBitmap() == null) 	finish();
		else if (MineBex.fromEditor || MineBex.fromMain)
		{
			MineBex.fromMain = false;
			MineBex.fromEditor = false;
			if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_click))) CMSMain.showInterstitialForActionID(this, getString(R.string.cms_click));
		}
	}

	@Override
	public void stickeeAvaiableForActionID(String actionID) {
		super.stickeeAvaiableForActionID(getString(R.string.cms_stickeez));
		try {
			CMSMain.showStickeeForActionID(FinishActivity.this, getString(R.string.cms_stickeez));
		}
		catch (Exception ex) {

		}
	}
	/**
	 * Does nothing if the layout has no stickyR. Otherwise it replaces any earlier sticky view.
	 */
	public void stickeeViewAvaiableForActionID(String actionID) {
		super.stickeeViewAvaiableForActionID(actionID);
		RelativeLayout stickyR = (RelativeLayout)findViewById(R.id.stickyR);
		if (stickyR != null){
			ViewGroup view = CMSMain.stickyViewForActionID(FinishActivity.this, getString(R.string.cms_stickeez));
			if (view != null)
			{
				stickyR.removeAllViews();
				stickyR.addView(view);
			}
		}
	}


	@Override
	public void onBackPressed()
	{
		MineBex.fromFinish = true;
		super.onBackPressed();
	}


	public void darkSoftKey()
	{
		// Applies only above HONEYCOMB_MR2, that is from API 14, where SYSTEM_UI_FLAG_LOW_PROFILE
		// exists.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			// Dim the system bars.
			int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	@Override
	public void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage)
	{
		if(shareProcessStatus == false) {
			String message = "";

			switch (CURRENT_SHARE) {
				case FACE:
					message = getString(R.string.NoFacebookInstalledMessage);
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					break;
				case TWITTER:
					message = getString(R.string.NoTwitterInstalledMessage);
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					break;

				case INSTAGRAM:
					message = getString(R.string.NoInstagramInstalledMessage);
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
			}
		}

		CMSMain.showInterstitialForActionID(FinishActivity.this, getString(R.string.cms_save_or_share));


	}
}
