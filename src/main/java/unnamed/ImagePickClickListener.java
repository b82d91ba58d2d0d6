package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.lorrevex.aisteps.R;

/**
 * Tapping an image (an event's picture, the profile avatar) offers the gallery apps with the camera beside them. The picture comes
 * back to the activity's onActivityResult.
 */
public final class ImagePickClickListener implements View.OnClickListener {

    private final Activity activity;

    private final int requestCode;

    public ImagePickClickListener(Activity activity) {
        this(activity, 1);
    }

    /**
     * The picture comes back under the given request code.
     */
    public ImagePickClickListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        Intent chooser = Intent.createChooser(galleryIntent, activity.getString(R.string.select_or_make_picture_label));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        activity.startActivityForResult(chooser, requestCode);
    }
}
