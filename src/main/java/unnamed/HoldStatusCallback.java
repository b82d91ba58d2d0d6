/*
 * Fills the in-call fragment's second-call line with a formatted on-hold message once a
 * display-name lookup finishes.
 */
package unnamed;

import android.content.res.Resources;

import com.lorrevex.aisteps.R;

final class HoldStatusCallback implements ResponseListener {
    final InCallFragment callFragment;
    final Resources resources;

    HoldStatusCallback(final InCallFragment callFragment, final Resources resources) {
        this.callFragment = callFragment;
        this.resources = resources;
    }

    @Override
	public final void onError(Exception e) {
        // On failure the loading text goes into the message, so the line still shows the on-hold
        // text.
        String name = String.format(resources.getString(R.string.user_is_on_hold),
                resources.getString(R.string.loading));
        callFragment.secondCallText.setText(name);
		
	}

	@Override
	public final void onResult(String displayName) {
        String name = String.format(resources.getString(R.string.user_is_on_hold),
                displayName);
        callFragment.secondCallText.setText(name);
	}
}
