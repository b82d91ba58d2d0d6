/*
 * Shows one image filling the screen, loaded asynchronously by ImageLoader from the URL given at
 * construction, with a progress spinner that the listener hides once loading completes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorrevex.aisteps.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class FullScreenImageDialog extends Dialog {

	private String imageUrl;

	public FullScreenImageDialog(Context context, String imageUrl) {
		super(context, R.style.full_screen_dialog);
		this.imageUrl = imageUrl;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_fullscreen);
		// Set after the content view so that the window stretches to the full screen instead of
		// wrapping the layout.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		final ProgressBar spinner = (ProgressBar) findViewById(R.id.full_image_spinner);
		ImageView fullImage = (ImageView) findViewById(R.id.full_image);
		ImageLoader.getInstance().displayImage(imageUrl, fullImage, new SpinnerHidingImageListener(this, spinner));
	}

}
