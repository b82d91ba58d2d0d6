package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads images into ImageViews off the main thread, one background task per view, showing
 * loadingImage until the image is ready. Loaded images go into imageCache, keyed by their data.
 * Work can be paused (while the list flings) and told to exit early. Subclasses produce the
 * bitmap in processBitmap.
 */
public abstract class ImageWorker {

    public Bitmap loadingImage;
    public ImageCache imageCache;
    public final Resources resources;
    /** Target width and height, in pixels, of the images. */
    public final int imageSize;

    boolean exitTasksEarly = false;
    boolean pauseWork = false;
    final Object pauseWorkLock = new Object();

    protected ImageWorker(Context context, int imageSize) {
        this.resources = context.getResources();
        this.imageSize = imageSize;
    }

    /**
     * Produces the bitmap for data; runs on a background thread. Null means no image.
     */
    protected abstract Bitmap processBitmap(Object data);

    /**
     * Shows the image for data in imageView: from the cache at once, else loaded in the
     * background. Null data shows loadingImage.
     */
    public final void loadImage(Object data, ImageView imageView) {
        if (data == null) {
            imageView.setImageBitmap(loadingImage);
            return;
        }
        Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromMemCache(String.valueOf(data)) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(data, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
            imageView.setImageDrawable(new AsyncDrawable(resources, loadingImage, task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Pausing holds background tasks before they start decoding; resuming releases them.
     */
    public final void setPauseWork(boolean pauseWork) {
        synchronized (pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!pauseWork) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * When set, running and queued tasks finish without decoding or showing anything.
     */
    public final void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /**
     * The largest power of two by which the image in options (bounds only decoded) can be
     * scaled down while both sides stay at least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Cancels the view's running task if it loads other data. Returns false when a task for the
     * same data is already running.
     */
    static boolean cancelPotentialWork(Object data, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            if (data.equals(task.data)) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).taskReference.get();
            }
        }
        return null;
    }

    /** Placeholder drawable that remembers the task loading into its view. */
    static final class AsyncDrawable extends BitmapDrawable {
        final WeakReference<BitmapWorkerTask> taskReference;

        AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            taskReference = new WeakReference<BitmapWorkerTask>(task);
        }
    }

    final class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        final Object data;
        private final WeakReference<ImageView> imageViewReference;

        BitmapWorkerTask(Object data, ImageView imageView) {
            this.data = data;
            this.imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (pauseWorkLock) {
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        // Cancelled while waiting; checked below.
                    }
                }
            }
            Bitmap bitmap = null;
            if (!isCancelled() && !exitTasksEarly && getAttachedImageView() != null) {
                bitmap = processBitmap(data);
            }
            if (bitmap != null && imageCache != null) {
                imageCache.addBitmapToCache(String.valueOf(data), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled() || exitTasksEarly) {
                return;
            }
            ImageView imageView = getAttachedImageView();
            if (bitmap != null && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        /** The view, while it still shows this task's placeholder. */
        ImageView getAttachedImageView() {
            ImageView imageView = imageViewReference.get();
            return getBitmapWorkerTask(imageView) == this ? imageView : null;
        }
    }
}
