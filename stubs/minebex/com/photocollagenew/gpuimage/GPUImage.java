/*
 * STAND-IN for the GPUImage OpenGL renderer, which cannot run here. It needs no GL surface: it
 * applies the set filter on the CPU, drawing the input bitmap through the filter's colour matrix.
 */
package minebex.com.photocollagenew.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    /** The GL renderer draws into the view; the CPU stand-in has nothing to attach. */
    public void setGLSurfaceView(GLSurfaceView view) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** The input image, unfiltered. */
    public Bitmap getBitmap() {
        return image;
    }

    /** A new bitmap: the input image with the filter applied. */
    public Bitmap getBitmapWithFilterApplied() {
        return filter.apply(image);
    }
}
