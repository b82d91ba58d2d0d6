/*
 * Runnable that makes the fragment's drawer toggle sync its indicator with the drawer layout's
 * current state.
 */
package com.lorrevex.aisteps.ui;

public final class DrawerSyncRunnable implements Runnable {
    final NavigationDrawerFragment fragment;

    public DrawerSyncRunnable(NavigationDrawerFragment fragment){
        this.fragment = fragment;
    }

    @Override public void run() {
        fragment.drawerToggle.syncState();
    }
}
