package minebex.com.photocollagenew.helpers;

import android.content.Context;

import java.util.ArrayList;

import minebex.com.photocollagenew.gpuimage.GPUImageColorInvertFilter;
import minebex.com.photocollagenew.gpuimage.GPUImageContrastFilter;
import minebex.com.photocollagenew.gpuimage.GPUImageFilter;
import minebex.com.photocollagenew.gpuimage.GPUImageGrayscaleFilter;
import minebex.com.photocollagenew.gpuimage.GPUImageSepiaFilter;

/**
 * The filters of the editor's filters panel, in the order they are shown; the first leaves the
 * photo as it is.
 */
public class Resources {

    public ArrayList<Filter> getFilters(Context context) {
        ArrayList<Filter> filters = new ArrayList<Filter>();
        filters.add(new Filter(new GPUImageFilter()));
        filters.add(new Filter(new GPUImageGrayscaleFilter()));
        filters.add(new Filter(new GPUImageSepiaFilter()));
        filters.add(new Filter(new GPUImageColorInvertFilter()));
        filters.add(new Filter(new GPUImageContrastFilter(1.5f)));
        return filters;
    }
}
