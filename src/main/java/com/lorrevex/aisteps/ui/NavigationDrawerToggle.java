/*
 * Action bar drawer toggle, tied to a NavigationDrawerFragment, that rebuilds the host's options
 * menu each time the drawer finishes opening or closing.
 */
package com.lorrevex.aisteps.ui;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.lorrevex.aisteps.R;

/**
 * Drawer toggle that refreshes the options menu when the drawer opens or closes.
 */ public final class NavigationDrawerToggle extends ActionBarDrawerToggle {

    /**
     * Uses the ic_drawer icon, and the two strings as the open and close descriptions of the
     * toggle.
     */
    public NavigationDrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout, R.drawable.ic_drawer, R.string.open_navigation_drawer, R.string.close_navigation_drawer);
        this.fragment = fragment;
    }

    final NavigationDrawerFragment fragment;

    @Override public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // When the fragment is not attached, getActivity may be null, so the menu is left alone.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (!fragment.isAdded()) {
            return;
        }

        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }
}
