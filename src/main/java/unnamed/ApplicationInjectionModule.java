package unnamed;

import android.provider.SearchRecentSuggestions;

import com.android.volley.RequestQueue;
import com.lorrevex.aisteps.chat.ChatMessageService;
import com.lorrevex.aisteps.db.helper.ChatMessageDbHelper;
import com.lorrevex.aisteps.db.helper.ConferenceDbHelper;
import com.lorrevex.aisteps.db.helper.DisplayNameDbHelper;
import com.lorrevex.aisteps.db.helper.FileTransferDbHelper;
import com.lorrevex.aisteps.filetransfer.FileTransferDbService;
import com.lorrevex.aisteps.filetransfer.FileTransferService;
import com.lorrevex.aisteps.inject.SipInjectionModule;
import com.lorrevex.aisteps.inject.provider.ApplicationPreferencesProvider;
import com.lorrevex.aisteps.inject.provider.ChatHistoryDeletionWebServiceProvider;
import com.lorrevex.aisteps.inject.provider.ChatMessageDbHelperProvider;
import com.lorrevex.aisteps.inject.provider.ChatMessageServiceProvider;
import com.lorrevex.aisteps.inject.provider.ConferenceDbHelperProvider;
import com.lorrevex.aisteps.inject.provider.ConferenceServiceProvider;
import com.lorrevex.aisteps.inject.provider.ContactsWebServiceProvider;
import com.lorrevex.aisteps.inject.provider.DisplayNameDbHelperProvider;
import com.lorrevex.aisteps.inject.provider.DisplayNameServiceProvider;
import com.lorrevex.aisteps.inject.provider.EventConferenceServiceProvider;
import com.lorrevex.aisteps.inject.provider.FileTransferDbHelperProvider;
import com.lorrevex.aisteps.inject.provider.FileTransferDbServiceProvider;
import com.lorrevex.aisteps.inject.provider.FileTransferServiceProvider;
import com.lorrevex.aisteps.inject.provider.HistoryWebServiceProvider;
import com.lorrevex.aisteps.inject.provider.LanguageServiceProvider;
import com.lorrevex.aisteps.inject.provider.NotificationServiceProvider;
import com.lorrevex.aisteps.inject.provider.PresenceStatusThreadServiceProvider;
import com.lorrevex.aisteps.inject.provider.PresenceWebServiceProvider;
import com.lorrevex.aisteps.inject.provider.RecentCallWebServiceProvider;
import com.lorrevex.aisteps.inject.provider.RecentsServiceProvider;
import com.lorrevex.aisteps.inject.provider.RequestQueueProvider;
import com.lorrevex.aisteps.inject.provider.UserServiceProvider;
import com.lorrevex.aisteps.language.LanguageService;
import com.lorrevex.aisteps.notification.NotificationService;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.rest.ChatHistoryDeletionWebService;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.DisplayNameService;
import com.lorrevex.aisteps.rest.HistoryWebService;
import com.lorrevex.aisteps.rest.PresenceWebService;
import com.lorrevex.aisteps.rest.RecentCallWebService;
import com.lorrevex.aisteps.sip.conference.ConferenceService;
import com.lorrevex.aisteps.sip.conference.EventConferenceSipService;
import com.lorrevex.aisteps.user.UserService;

/**
 * Guice bindings for file transfer. Each service key is supplied by its own provider class.
 */
public final class ApplicationInjectionModule extends SipInjectionModule {

    public static Class<?> getSipActiveCallServiceClass() {
        return SipInjectionModule.getPjsipActiveCallServiceClass();
    }

    @Override
    public final void configure() {
        // The parent's bindings come first. Guice fails when the injector is built if a key is
        // bound twice, so keys here must not also be bound by the parent.
        super.configure();

        // These bindings have no scope, so Guice calls the provider on every injection. Any
        // sharing of instances depends on the provider itself.
        bind(RequestQueue.class).toProvider(RequestQueueProvider.class);
        bind(ApplicationPreferences.class).toProvider(ApplicationPreferencesProvider.class);
        // SearchRecentSuggestionsFactory caches its instance, so each factory object hands out one
        // SearchRecentSuggestions.
        bind(SearchRecentSuggestions.class).toProvider(SearchRecentSuggestionsFactory.class);
        bind(LanguageService.class).toProvider(LanguageServiceProvider.class);
        bind(NotificationService.class).toProvider(NotificationServiceProvider.class);
        bind(UserService.class).toProvider(UserServiceProvider.class);
        bind(ChatHistoryDeletionWebService.class).toProvider(ChatHistoryDeletionWebServiceProvider.class);
        bind(PresenceWebService.class).toProvider(PresenceWebServiceProvider.class);
        // PresenceStatusService is bound to the thread-based provider. Anything injecting the
        // interface gets that implementation.
        bind(PresenceStatusService.class).toProvider(PresenceStatusThreadServiceProvider.class);
        bind(HistoryWebService.class).toProvider(HistoryWebServiceProvider.class);
        bind(ConferenceDbHelper.class).toProvider(ConferenceDbHelperProvider.class);
        bind(ConferenceService.class).toProvider(ConferenceServiceProvider.class);
        bind(EventConferenceSipService.class).toProvider(EventConferenceServiceProvider.class);
        bind(DisplayNameDbHelper.class).toProvider(DisplayNameDbHelperProvider.class);
        bind(DisplayNameService.class).toProvider(DisplayNameServiceProvider.class);
        bind(RecentCallWebService.class).toProvider(RecentCallWebServiceProvider.class);
        bind(ContactsWebService.class).toProvider(ContactsWebServiceProvider.class);
        bind(RecentsService.class).toProvider(RecentsServiceProvider.class);
        bind(ChatMessageDbHelper.class).toProvider(ChatMessageDbHelperProvider.class);
        bind(ChatMessageService.class).toProvider(ChatMessageServiceProvider.class);
        bind(FileTransferDbHelper.class).toProvider(FileTransferDbHelperProvider.class);
        bind(FileTransferService.class).toProvider(FileTransferServiceProvider.class);
        bind(FileTransferDbService.class).toProvider(FileTransferDbServiceProvider.class);
    }
}
