/*
 * Hands out one ChatMessageDbHelper per provider, constructed from the injected Context on the
 * first get and member-injected again on each later get.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.db.helper.ChatMessageDbHelper;

import roboguice.RoboGuice;

@Singleton
public class ChatMessageDbHelperProvider implements Provider<ChatMessageDbHelper> {

	/**
	 * Null until the first get; afterwards every call returns this same helper.
	 */
	private ChatMessageDbHelper chatMessageDbHelper;

	@Inject
	private Context context;
	
    @Override
    public ChatMessageDbHelper get() {
        if (chatMessageDbHelper == null) {
        	chatMessageDbHelper = new ChatMessageDbHelper(context);
        }
        RoboGuice.injectMembers(context, chatMessageDbHelper);
        return chatMessageDbHelper;
    }

}
