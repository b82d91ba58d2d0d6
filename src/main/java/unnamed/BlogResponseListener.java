/*
 * Marks the blog feed as preloaded on DataPreloader when the request succeeds; the response object
 * is not read.
 */
package unnamed;

import com.android.volley.Response;

final class BlogResponseListener implements Response.Listener {

    final DataPreloader preloader;

    BlogResponseListener(DataPreloader preloader) {
        this.preloader = preloader;
    }

    @Override
    public final void onResponse(Object response) {
        preloader.onBlogDataPreloaded();
    }
}
