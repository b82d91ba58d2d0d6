/*
 * Lazily creates a single ChatHistoryDeletionWebService for the injector and fills its injected
 * members from the context's injector before each hand-out.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.rest.ChatHistoryDeletionWebService;

import roboguice.RoboGuice;

@Singleton
public class ChatHistoryDeletionWebServiceProvider implements Provider<ChatHistoryDeletionWebService> {

    private ChatHistoryDeletionWebService chatHistoryDeletionWebService;

    @Inject
    private Context context;

    @Override
    public ChatHistoryDeletionWebService get() {
        if (chatHistoryDeletionWebService == null) {
            // The no-argument constructor leaves injected fields unset; they are filled only by
            // the injectMembers call below, so the constructor cannot rely on them.
            chatHistoryDeletionWebService = new ChatHistoryDeletionWebService();
        }
        RoboGuice.injectMembers(context, chatHistoryDeletionWebService);
        return chatHistoryDeletionWebService;
    }

}
