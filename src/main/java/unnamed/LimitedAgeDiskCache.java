package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache limited by total size and file count: Universal Image Loader's LruDiskCache. The
 * reserve directory is a field set after construction, so the library cache is opened on first
 * use. If it cannot be opened, an unlimited cache over the same directories is used instead.
 */
public final class LimitedAgeDiskCache implements DiskCache {
    final File cacheDir;
    final FileNameGenerator fileNameGenerator;
    final long cacheMaxSize;
    final int cacheMaxFileCount;
    public File reserveCacheDir;
    private DiskCache cache;

    public LimitedAgeDiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize, int cacheMaxFileCount) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
        this.cacheMaxSize = cacheMaxSize;
        this.cacheMaxFileCount = cacheMaxFileCount;
    }

    private synchronized DiskCache cache() {
        if (cache == null) {
            try {
                cache = new LruDiskCache(cacheDir, reserveCacheDir, fileNameGenerator, cacheMaxSize, cacheMaxFileCount);
            } catch (IOException e) {
                L.e(e);
                cache = new UnlimitedDiskCache(cacheDir, reserveCacheDir, fileNameGenerator);
            }
        }
        return cache;
    }

    @Override
    public File getDirectory() {
        return cache().getDirectory();
    }

    @Override
    public File get(String imageUri) {
        return cache().get(imageUri);
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        return cache().save(imageUri, imageStream, listener);
    }

    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws IOException {
        return cache().save(imageUri, bitmap);
    }

    @Override
    public boolean remove(String imageUri) {
        return cache().remove(imageUri);
    }

    @Override
    public void close() {
        cache().close();
    }

    @Override
    public void clear() {
        cache().clear();
    }
}
