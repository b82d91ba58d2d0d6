/*
 * Shows one image across the whole window. The image comes from the path passed in the intent.
 * Paths that start with "http" go to the shared ImageLoader together with the rotation extra and a
 * listener that holds the spinner. Any other path is read from disk and shown at once, and the
 * spinner is hidden.
 */
package com.lorrevex.aisteps.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.utils.ImageVideoService;
import com.nostra13.universalimageloader.core.ImageLoader;

import unnamed.FullImageLoadListener;

/**
 * Simple activity that renders a full screen image
 */
public class BlogMediaViewActivity extends BaseRoboActivity {

    private String filePath;
    private int fileRotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_view);

        // EXTRA_FILE_PATH is required, because the startsWith check below calls a method on it.
        // The rotation defaults to 0.
        filePath = getIntent().getStringExtra("EXTRA_FILE_PATH");
        fileRotation = getIntent().getIntExtra("EXTRA_FILE_ROTATION", 0);

        // Make the window fill the screen
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ProgressBar spinner = (ProgressBar) findViewById(R.id.blog_full_image_spinner);
        ImageView fullImage = (ImageView) findViewById(R.id.blog_full_image);

        // If it is http link display in image loader library else display from disk
        if (filePath.startsWith("http")) {
            // The rotation extra is used only on this remote branch.
            ImageLoader.getInstance().displayImage(filePath, fullImage, new FullImageLoadListener(spinner, fileRotation));
        } else {
            spinner.setVisibility(View.GONE);
            // The local branch hides the spinner first and sets the bitmap on the calling thread,
            // without applying the rotation.
            Bitmap bmp = ImageVideoService.loadBitmap(filePath);
            fullImage.setImageBitmap(bmp);
        }
    }
}
