package minebex.com.photocollagenew.helpers;

import minebex.com.photocollagenew.gpuimage.GPUImageFilter;

/**
 * One entry of the editor's filters panel.
 */
public class Filter {

    public GPUImageFilter filter;

    public Filter(GPUImageFilter filter) {
        this.filter = filter;
    }
}
