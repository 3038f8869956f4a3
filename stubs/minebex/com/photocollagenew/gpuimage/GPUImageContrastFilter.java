/* STAND-IN for GPUImage's contrast filter: channels are stretched about mid grey by contrast. */
package minebex.com.photocollagenew.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

    public GPUImageContrastFilter(float contrast) {
        float shift = (1 - contrast) * 128;
        matrix.set(new float[] {
                contrast, 0, 0, 0, shift,
                0, contrast, 0, 0, shift,
                0, 0, contrast, 0, shift,
                0, 0, 0, 1, 0});
    }
}
