package minebex.com.photocollagenew.helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sends a picture, with a message, a title and a link, to one of the given apps. The activity
 * hears of the outcome through IShareTaskStatus: false at once when no app could be sent to,
 * true when the user comes back from the app that was sent to.
 */
public class ShareManager {

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage);
    }

    private static ShareManager instance;

    private Activity activity;
    private IShareTaskStatus listener;
    private Bitmap bitmap;
    private String link, message, title;

    // The app that a share was started for, until the user is back (onResume).
    private String startedPackage;

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * activity must implement IShareTaskStatus.
     */
    public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        this.listener = (IShareTaskStatus) activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
    }

    /**
     * Starts the share with the first of packages that is installed.
     */
    public void shareViaSocialNetworks(String[] packages) {
        for (String packageName : packages) {
            try {
                activity.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(packageName);
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, writeImage());
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
                startedPackage = packageName;
            } catch (IOException e) {
                listener.onShareTaskFinished(false, e.getMessage());
            }
            return;
        }
        listener.onShareTaskFinished(false, "not installed");
    }

    /** The picture as a file in the cache, readable by the app it is sent to. */
    private Uri writeImage() throws IOException {
        File dir = new File(activity.getCacheDir(), "share");
        dir.mkdirs();
        File file = new File(dir, "collage.png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    public void onResume() {
        if (startedPackage != null) {
            String packageName = startedPackage;
            startedPackage = null;
            listener.onShareTaskFinished(true, packageName);
        }
    }
}
