/*
 * Marks contact data as preloaded on DataPreloader once the contacts request succeeds; the
 * response object is not read.
 */
package unnamed;

import com.android.volley.Response;

final class ContactsResponseListener implements Response.Listener {

    final DataPreloader preloader;

    ContactsResponseListener(DataPreloader preloader) {
        this.preloader = preloader;
    }

    @Override
    public final void onResponse(Object response) {
        preloader.onContactDataPreloaded();
    }
}
