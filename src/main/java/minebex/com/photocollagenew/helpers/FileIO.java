package minebex.com.photocollagenew.helpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where the app writes the files that it saves.
 */
public interface FileIO {

    OutputStream writeFile(String fileName) throws IOException;

    File returnFile(String fileName);
}
