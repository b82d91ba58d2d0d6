/*
 * Provides a lazily built ChatMessageService; because the provider is a singleton and caches it,
 * every caller of this provider shares that one service.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.chat.ChatMessageService;

import roboguice.RoboGuice;

@Singleton
public class ChatMessageServiceProvider implements Provider<ChatMessageService> {

	private ChatMessageService chatMessageService;

	@Inject
	private Context context;

    @Override
    public ChatMessageService get() {
        if (chatMessageService == null) {
        	chatMessageService = new ChatMessageService();
        }
        // Member injection is repeated on each call, after construction, so the service's injected
        // fields are set when it is returned.
        RoboGuice.injectMembers(context, chatMessageService);
        return chatMessageService;
    }

}
