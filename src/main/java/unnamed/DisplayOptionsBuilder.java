package unnamed;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Display options set through public fields, built into Universal Image Loader's
 * DisplayImageOptions. Unset fields keep the library's defaults.
 */
public final class DisplayOptionsBuilder {
    public boolean cacheInMemory = false;
    public boolean cacheOnDisk = false;
    public ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
    public boolean considerExifParams = false;

    public final DisplayImageOptions build() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .imageScaleType(imageScaleType)
                .considerExifParams(considerExifParams)
                .build();
    }
}
