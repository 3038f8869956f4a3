/* STAND-IN for GPUImage's grayscale filter: the colour matrix drops all saturation. */
package minebex.com.photocollagenew.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
        matrix.setSaturation(0);
    }
}
