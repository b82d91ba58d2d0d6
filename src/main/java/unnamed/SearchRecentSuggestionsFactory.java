/*
 * A Guice provider that creates one SearchRecentSuggestions for the suggestions provider's
 * authority on first request. It returns that same instance on every later call.
 */
package unnamed;

import android.content.Context;
import android.provider.SearchRecentSuggestions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.lorrevex.aisteps.ui.widgets.search.SampleRecentSuggestionsProvider;

public class SearchRecentSuggestionsFactory implements Provider<SearchRecentSuggestions> {
    private SearchRecentSuggestions suggestions;
    @Inject
    private Context context;
    @Override
    public SearchRecentSuggestions get() {
        if (suggestions == null) {
            suggestions = new SearchRecentSuggestions(context,
                    SampleRecentSuggestionsProvider.AUTHORITY, 1);
        }
        return suggestions;
    }
}
