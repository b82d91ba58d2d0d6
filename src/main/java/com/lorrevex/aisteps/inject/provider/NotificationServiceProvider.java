/*
 * Supplies a single NotificationService, created without arguments on the first request and
 * member-injected via the context before every return.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.notification.NotificationService;

import roboguice.RoboGuice;

@Singleton
public class NotificationServiceProvider implements Provider<NotificationService> {

	private NotificationService notificationService;

    @Inject
	private Context context;

    @Override
    public NotificationService get() {
        if (notificationService == null) {
        	notificationService = new NotificationService();
        }
        RoboGuice.injectMembers(context, notificationService);
        return notificationService;
    }

}
