/*
 * Lazily creates one LanguageService from the injected Context and, on each get, also injects its
 * annotated members through that same context.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.language.LanguageService;

import roboguice.RoboGuice;

@Singleton
public class LanguageServiceProvider implements Provider<LanguageService> {

    private LanguageService languageService;

    @Inject
    private Context context;

    @Override
    public LanguageService get() {
        if (languageService == null) {
            // The context is passed to the constructor here and used again below to locate the
            // injector for member injection.
            languageService = new LanguageService(context);
        }
        RoboGuice.injectMembers(context, languageService);
        return languageService;
    }

}
