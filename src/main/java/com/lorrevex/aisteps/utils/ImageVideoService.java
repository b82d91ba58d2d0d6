package com.lorrevex.aisteps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.activity.ImageProcessActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.AppLog;
import unnamed.FileUtils;
import unnamed.FormUtils;

/**
 * Picking, capturing, decoding and saving images (and videos) for the screens that attach media.
 * Pictures that exist only in memory (a camera thumbnail, a crop) are written to temporary files
 * in the app's cache folder, named with TEMP_PREFIX, until deleteTempBitmaps removes them.
 */
public class ImageVideoService {

    public static final String TAG = ImageVideoService.class.getSimpleName();

    /** Request codes of the start* methods, as their callers' onActivityResult expects them. */
    public static final int REQUEST_IMAGE_CAPTURE = 100;
    public static final int REQUEST_VIDEO_CAPTURE = 101;
    public static final int REQUEST_MEDIA_PICK = 102;
    public static final int REQUEST_IMAGE_PICK = 103;

    /** Request code under which ImageProcessActivity answers with the "imagePath" extra. */
    public static final int REQUEST_IMAGE_PROCESS = 2;

    private static final String TEMP_PREFIX = "tmp_bitmap_";

    /** Longest side of a bitmap decoded by loadBitmap. */
    private static final int MAX_BITMAP_SIZE = 1024;

    /** Longest side of a bitmap made by scaleBitmap. */
    private static final int THUMBNAIL_SIZE = 320;

    @Inject
    public Context context;

    public final void startImageCapture(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
    }

    public final void startVideoCapture(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO_CAPTURE);
    }

    /**
     * Picks one image or video from the gallery apps.
     */
    public final void startMediaPicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/* video/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        activity.startActivityForResult(Intent.createChooser(intent,
                activity.getString(R.string.select_or_make_picture_label)), REQUEST_MEDIA_PICK);
    }

    /**
     * Picks one image from the gallery apps, with the camera offered beside them.
     */
    public final void startImagePicker(Activity activity) {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        Intent chooser = Intent.createChooser(galleryIntent, activity.getString(R.string.select_or_make_picture_label));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        activity.startActivityForResult(chooser, REQUEST_IMAGE_PICK);
    }

    /**
     * The file path of a picked or captured picture. A picked file gives its own path (copied to a
     * temporary file when the provider gives none); a camera that returned only a thumbnail gives
     * the thumbnail saved to a temporary file. Null for a cancelled or empty result.
     */
    public String getImagePathFromResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri != null) {
            String path = FileUtils.getPath(context, uri);
            return path != null ? path : copyToTempFile(uri);
        }
        Object thumbnail = data.getExtras() != null ? data.getExtras().get("data") : null;
        if (thumbnail instanceof Bitmap) {
            return saveBitmap((Bitmap) thumbnail, null);
        }
        return null;
    }

    private String copyToTempFile(Uri uri) {
        File file = new File(context.getCacheDir(), TEMP_PREFIX + System.currentTimeMillis());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            AppLog.error(TAG, "copyToTempFile", e);
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Writes the bitmap as a JPEG temporary file and returns its path. A null bitmap, or a failed
     * write, returns the given fallback path.
     */
    public String saveBitmap(Bitmap bitmap, String fallbackPath) {
        if (bitmap == null) {
            return fallbackPath;
        }
        File file = new File(context.getCacheDir(), TEMP_PREFIX + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            AppLog.error(TAG, "saveBitmap", e);
            return fallbackPath;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Removes every temporary picture file this service wrote.
     */
    public void deleteTempBitmaps() {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(TEMP_PREFIX) && !file.delete()) {
                    AppLog.debug(TAG, "could not delete " + file);
                }
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                AppLog.debug(TAG, "close", e);
            }
        }
    }

    /**
     * Decodes the image file sampled down by powers of two until it fits reqWidth x reqHeight
     * (the result can be up to twice as large on each side). Null when the file is no image.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes a local image file for display, no larger than about 1024 pixels a side.
     */
    public static Bitmap loadBitmap(String path) {
        return loadBitmap(path, MAX_BITMAP_SIZE);
    }

    /**
     * Decodes a local image file sampled down until its longer side is no larger than about
     * maxSide (up to twice that).
     */
    public static Bitmap loadBitmap(String path, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, bounds);
        }
        boolean wide = bounds.outWidth >= bounds.outHeight;
        return decodeSampledBitmap(path, wide ? maxSide : 1, wide ? 1 : maxSide);
    }

    /**
     * Scales a bitmap down so its longer side is at most the thumbnail size, keeping its aspect.
     * Smaller bitmaps and null come back unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= THUMBNAIL_SIZE) {
            return bitmap;
        }
        float scale = (float) THUMBNAIL_SIZE / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * Shows the image file in the view, decoded at about the view's size (at least 150 pixels).
     */
    public static void showThumbnail(String path, ImageView imageView) {
        if (path == null || imageView == null) {
            return;
        }
        int size = Math.max(150, Math.max(imageView.getWidth(), imageView.getHeight()));
        imageView.setImageBitmap(decodeSampledBitmap(path, size, size));
    }

    /**
     * Opens the crop screen on the image; it answers the activity under REQUEST_IMAGE_PROCESS with
     * the saved file in the "imagePath" extra.
     */
    public static void openImageProcessActivity(Activity activity, String imagePath) {
        if (imagePath != null) {
            activity.startActivityForResult(createImageProcessIntent(activity, imagePath), REQUEST_IMAGE_PROCESS);
        }
    }

    /**
     * As openImageProcessActivity, answering the fragment.
     */
    public static void openImageProcessFragment(Fragment fragment, String imagePath) {
        if (imagePath != null && fragment.getActivity() != null) {
            fragment.startActivityForResult(createImageProcessIntent(fragment.getActivity(), imagePath), REQUEST_IMAGE_PROCESS);
        }
    }

    private static Intent createImageProcessIntent(Context context, String imagePath) {
        Intent intent = new Intent(context, ImageProcessActivity.class);
        intent.putExtra("imagePath", imagePath);
        return intent;
    }

    /**
     * The MIME type for the file's extension, e.g. "image/jpeg"; null when it is unknown.
     */
    public static String getMimeType(String path) {
        return FormUtils.getMimeType(path);
    }
}
