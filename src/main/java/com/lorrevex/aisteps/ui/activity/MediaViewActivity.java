package com.lorrevex.aisteps.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.widgets.image.ZoomImageView;
import com.lorrevex.aisteps.utils.ImageVideoService;
import com.nostra13.universalimageloader.core.ImageLoader;

import unnamed.FullImageLoadListener;

/**
 * Full-screen viewer for one image, taken from either a URL or a local path.
 */
public class MediaViewActivity extends BaseRoboActivity {
	private String filePath;
	private int rotation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_view);
		// EXTRA_FILE_PATH is required. If the extra is missing, filePath is null and startsWith
		// throws.
		filePath = getIntent().getStringExtra("EXTRA_FILE_PATH");
		rotation = getIntent().getIntExtra("EXTRA_FILE_ROTATION", 0);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ProgressBar spinner = (ProgressBar) findViewById(R.id.blog_full_image_spinner);
		ZoomImageView imageView = (ZoomImageView) findViewById(R.id.blog_full_image);
		// Paths starting with "http", which also covers https, load asynchronously while the
		// spinner shows. Only that listener receives the rotation. Other paths are decoded
		// synchronously on the main thread.
		if (filePath.startsWith("http")) {
			ImageLoader.getInstance().displayImage(filePath, imageView, new FullImageLoadListener(spinner, rotation));
		} else {
			spinner.setVisibility(View.GONE);
			imageView.setImageBitmap(ImageVideoService.loadBitmap(filePath));
		}
	}
}
