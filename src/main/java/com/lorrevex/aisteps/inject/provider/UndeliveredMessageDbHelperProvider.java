/*
 * Lazily builds one UndeliveredMessageDbHelper from the injected Context and returns it on every
 * request after RoboGuice member injection, so all callers of this provider share one helper
 * instance.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.db.helper.UndeliveredMessageDbHelper;

import roboguice.RoboGuice;

@Singleton
public class UndeliveredMessageDbHelperProvider implements Provider<UndeliveredMessageDbHelper> {

    private UndeliveredMessageDbHelper undeliveredMessageDbHelper;

    @Inject
    private Context context;
    
    @Override
    public UndeliveredMessageDbHelper get() {
        if (undeliveredMessageDbHelper == null) {
            undeliveredMessageDbHelper = new UndeliveredMessageDbHelper(context);
        }
        // Injection follows construction, so the helper's constructor can use only the context it
        // is given.
        RoboGuice.injectMembers(context, undeliveredMessageDbHelper);
        return undeliveredMessageDbHelper;
    }

}
