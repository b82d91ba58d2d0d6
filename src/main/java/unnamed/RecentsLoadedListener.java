/*
 * When recent calls finish loading, broadcasts ACTION_REFRESH_RECENT_CHATS through the preloader's
 * context, then marks recent events as preloaded, which may fire the preload callback.
 */
package unnamed;

import android.content.Intent;

final class RecentsLoadedListener implements CompletionListener {

    final DataPreloader preloader;

    RecentsLoadedListener(DataPreloader preloader) {
        this.preloader = preloader;
    }

    @Override
    public final void onComplete() {
        preloader.context.sendBroadcast(new Intent("ACTION_REFRESH_RECENT_CHATS"));

        preloader.onRecentEventDataPreloaded();
        AppLog.debug(DataPreloader.logTag, "Done preloading recent events");
    }
}
