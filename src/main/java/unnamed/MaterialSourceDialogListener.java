package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.lorrevex.aisteps.R;

/**
 * Materials source dialog listener.
 *
 */
final class MaterialSourceDialogListener implements DialogInterface.OnClickListener {

    /**
     * Out class reference.
     */
    final AddMaterialMenuListener outer;

    /**
     * Instantiate listener.
     *
     * @param outer - out class reference
     */
    MaterialSourceDialogListener(AddMaterialMenuListener outer) {
        this.outer = outer;
    }

    /**
     * Offers a chooser of gallery apps plus camera capture. Request code 1 is used for images and
     * 2 for videos, as ContactGalleryFragment.onActivityResult expects.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent galleryIntent = new Intent();

        // check selected option
        switch (which) {
            // image materials
            case 0:
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                // create camera intent
                Intent intentCaptureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // create intent chooser
                Intent chooserImages = Intent.createChooser(galleryIntent, outer.outer.getString(R.string.select_or_make_picture_label));
                // EXTRA_INITIAL_INTENTS adds the camera as an extra choice next to the gallery
                // apps.
                chooserImages.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentCaptureImage});
                // start chooser activity
                outer.outer.startActivityForResult(chooserImages, 1);
                break;
            // video materials
            case 1:
                galleryIntent.setType("video/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                // create video intent object
                Intent intentCaptureVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // create chooser object and start activity
                Intent chooserVideos = Intent.createChooser(galleryIntent, outer.outer.getString(R.string.select_or_make_video_label));
                // The video camera is offered as an extra choice next to the video pickers.
                chooserVideos.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentCaptureVideo});
                // start chooser activity
                outer.outer.startActivityForResult(chooserVideos, 2);
                break;

            // Any other index starts nothing, and the dialog is still closed.
            default:
                //ignore
        }

        dialog.cancel();
    }
}
