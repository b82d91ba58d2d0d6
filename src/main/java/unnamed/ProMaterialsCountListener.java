/*
 * Fills the image, video and other subtitles of the professional materials screen with file counts
 * from a Counter response, for example "12 " followed by the files label.
 */
package unnamed;

import com.android.volley.Response;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.user.Counter;

final class ProMaterialsCountListener implements Response.Listener<Counter> {

    final ProMaterialsFragment fragment;

    ProMaterialsCountListener(ProMaterialsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Counter response) {
        // Returns when the fragment is detached, because getString needs an attached fragment and
        // the subtitles may be gone.
        if (fragment.getActivity() == null) {
            return;
        }

        String count = response.getPicCount();
        // A null count leaves that subtitle as it was.
        if (count != null) {
            fragment.imagesSubtitle.setText(count + " " + fragment.getString(R.string.files_label));
        }

        count = response.getVideoCount();
        if (count != null) {
            fragment.videosSubtitle.setText(count + " " + fragment.getString(R.string.files_label));
        }

        count = response.getOtherCount();
        if (count != null) {
            fragment.otherSubtitle.setText(count + " " + fragment.getString(R.string.files_label));
        }
    }
}
