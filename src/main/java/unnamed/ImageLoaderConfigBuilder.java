package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.concurrent.Executor;

/**
 * Image loader settings held in public fields, so the caller can fill the defaults itself. build()
 * hands them to Universal Image Loader's ImageLoaderConfiguration.Builder; fields left unset are
 * filled there with the library's defaults.
 */
public final class ImageLoaderConfigBuilder {
    public Context context;
    public Executor taskExecutor;
    public Executor taskExecutorForCachedImages;
    public boolean customExecutor = false;
    public boolean customExecutorForCachedImages = false;
    public int threadPoolSize = ImageLoaderConfiguration.Builder.DEFAULT_THREAD_POOL_SIZE;
    public int threadPriority = ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY;
    public QueueProcessingType tasksProcessingType = ImageLoaderConfiguration.Builder.DEFAULT_TASK_PROCESSING_TYPE;
    public DiskCache diskCache;
    public FileNameGenerator diskCacheFileNameGenerator;
    public long diskCacheSize = 0;
    public int diskCacheFileCount = 0;
    public MemoryCache memoryCache;
    public int memoryCacheSize = 0;
    public boolean denyCacheImageMultipleSizes = false;
    public ImageDownloader imageDownloader;
    public ImageDecoder imageDecoder;
    public boolean writeLogs = false;
    public DisplayImageOptions defaultDisplayImageOptions;

    public ImageLoaderConfigBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public final ImageLoaderConfiguration build() {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(threadPoolSize)
                .threadPriority(threadPriority)
                .tasksProcessingOrder(tasksProcessingType);
        // Only executors flagged custom are handed over. One built here from the defaults is built
        // again by the library the same way, which then owns it (shuts it down on stop).
        if (customExecutor) {
            builder.taskExecutor(taskExecutor);
        }
        if (customExecutorForCachedImages) {
            builder.taskExecutorForCachedImages(taskExecutorForCachedImages);
        }
        if (diskCache != null) {
            builder.diskCache(diskCache);
        } else {
            if (diskCacheFileNameGenerator != null) {
                builder.diskCacheFileNameGenerator(diskCacheFileNameGenerator);
            }
            if (diskCacheSize > 0) {
                builder.diskCacheSize((int) diskCacheSize);
            }
            if (diskCacheFileCount > 0) {
                builder.diskCacheFileCount(diskCacheFileCount);
            }
        }
        if (memoryCache != null) {
            builder.memoryCache(memoryCache);
        } else {
            if (memoryCacheSize > 0) {
                builder.memoryCacheSize(memoryCacheSize);
            }
            if (denyCacheImageMultipleSizes) {
                builder.denyCacheImageMultipleSizesInMemory();
            }
        }
        if (imageDownloader != null) {
            builder.imageDownloader(imageDownloader);
        }
        if (imageDecoder != null) {
            builder.imageDecoder(imageDecoder);
        }
        if (defaultDisplayImageOptions != null) {
            builder.defaultDisplayImageOptions(defaultDisplayImageOptions);
        }
        if (writeLogs) {
            builder.writeDebugLogs();
        }
        return builder.build();
    }
}
