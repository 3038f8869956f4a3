package minebex.com.photocollagenew.helpers;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The surface that GPUImage renders its filters on.
 */
public class GPUImageGLSurfaceView extends GLSurfaceView {

    public GPUImageGLSurfaceView(Context context) {
        super(context);
    }
}
