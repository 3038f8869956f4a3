/*
 * Resolves the public pictures directory once, at construction, and maps each file name to a file
 * inside it. writeFile creates the directory when needed and opens a stream that replaces any file
 * of that name.
 */
package minebex.com.photocollagenew.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files in the device's shared pictures folder.
 */
public class AndroidFileIO implements FileIO {

    private final File picturesDir;

    public AndroidFileIO(Context context) {
        picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    @Override
    public OutputStream writeFile(String fileName) throws IOException {
        // The result is not checked; when the folder already exists this does nothing.
        picturesDir.mkdirs();
        return new FileOutputStream(returnFile(fileName));
    }

    @Override
    public File returnFile(String fileName) {
        return new File(picturesDir, fileName);
    }
}
