package com.lorrevex.aisteps.ui.widgets.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.SearchView;

import unnamed.SearchController;

/**
 * The action-bar search box of the lists. Typed text filters through a SearchController; a
 * submitted query also goes to the searchable activity set with setActivity (MainActivity turns
 * it into a contact or service search, and the voice button into speech recognition).
 */
public class AiStepsSearchView extends SearchView {

    /**
     * Null until setQueryListener. Told when the box opens (onStop: the list stops showing
     * everything and a search begins) and when it closes (onReset: the full list comes back).
     */
    private SearchController queryListener;

    public AiStepsSearchView(Context context) {
        super(context);
    }

    public AiStepsSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every text change goes to filter, a submitted query to onFilterResult. The submit is not
     * consumed, so an activity with searchable info still receives ACTION_SEARCH.
     */
    public void setQueryListener(final SearchController controller) {
        this.queryListener = controller;
        setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                controller.onFilterResult(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                controller.filter(newText);
                return true;
            }
        });
    }

    /**
     * Takes the searchable configuration (hint, voice button, recent suggestions) of the given
     * activity. An activity without one leaves the box without voice search and launches nothing
     * on submit.
     */
    public void setActivity(Activity activity) {
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
    }

    @Override
    public void onActionViewExpanded() {
        super.onActionViewExpanded();
        if (queryListener != null) {
            queryListener.onStop();
        }
    }

    @Override
    public void onActionViewCollapsed() {
        super.onActionViewCollapsed();
        if (queryListener != null) {
            queryListener.onReset();
        }
    }
}
