package com.lorrevex.aisteps.ui.widgets.search;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries offered as suggestions by the search box.
 */
public class SampleRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "com.lorrevex.aisteps.ui.widgets.search.SampleRecentSuggestionsProvider";

    public SampleRecentSuggestionsProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
