/*
 * Starts three loads at once (contacts, recent calls and the blog feed) and calls the
 * PreloadCallback when all three have reported back. Each load gets its own listener, which sets
 * one flag here through a package-private method. Contacts and blog errors also count as done, so
 * the callback fires even when those requests fail.
 */
package unnamed;

import android.content.Context;

import com.google.inject.Inject;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.user.UserService;

import roboguice.RoboGuice;

public class DataPreloader {

    static final String logTag = DataPreloader.class.getName();

    @Inject
    private RecentsService recentsService;
    @Inject
    private ContactsWebService contactsWebService;
    @Inject
    private UserInfoWebService userInfoWebService;
    @Inject
    private BlogWebService blogWebService;
    @Inject
    private UserService userService;

    /**
     * notifyIfAllLoaded fires only when all three flags are true. They are never reset, so any
     * report arriving after all three are set triggers the callback again.
     */
    boolean contactDataPreloaded = false;
    boolean recentEventsPreloaded = false;
    boolean blogDataPreloaded = false;

    final Context context;
    private final PreloadCallback callback;

    public DataPreloader(Context context, PreloadCallback callback) {
        this.context = context;
        RoboGuice.injectMembers(context, this);
        this.callback = callback;
    }

    final void onBlogDataPreloaded() {
        blogDataPreloaded = true;
        notifyIfAllLoaded();
    }

    final void onContactDataPreloaded() {
        contactDataPreloaded = true;
        AppLog.debug(logTag, "contactDataPreloaded() notifying datapreloaded callback of prelaoded data");
        notifyIfAllLoaded();
    }

    final void notifyIfAllLoaded() {
        if (contactDataPreloaded && recentEventsPreloaded && blogDataPreloaded) {
            AppLog.debug(logTag, "dataPreloadedCallBack() notifying datapreloaded callback of prelaoded data");
            // A null callback is allowed; the loads still run but nobody is notified.
            if (callback != null) callback.onPreloaded();
        }
    }

    final void onRecentEventDataPreloaded() {
        recentEventsPreloaded = true;
        notifyIfAllLoaded();
        AppLog.debug(logTag, "recentEventDataPreloaded() notifying datapreloaded callback of prelaoded data");
    }

    public final void preload() {
        contactsWebService.getUserContacts(new ContactsResponseListener(this), new ContactsErrorListener(this), false);

        recentsService.pullRecentCallsFromServer(new RecentsLoadedListener(this));

        blogWebService.getBlogFeed(userService.getUserId(), 1L, false, new BlogResponseListener(this),
                new BlogErrorListener(this));
    }
}
