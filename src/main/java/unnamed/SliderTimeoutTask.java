/*
 * Background task that waits 15 seconds off the UI thread if the fragment's pro switch is
 * disabled, and skips the wait if it is already enabled. Then, on the UI thread, it calls
 * NavigationDrawerFragment.clearRefreshTask and enables the switch. Exceptions in either step are
 * logged rather than thrown.
 */
package unnamed;

import android.os.AsyncTask;

import com.lorrevex.aisteps.ui.NavigationDrawerFragment;

public final class SliderTimeoutTask extends AsyncTask<Void, Void, Void> {
    final NavigationDrawerFragment fragment;
    public SliderTimeoutTask(NavigationDrawerFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
	protected Void doInBackground(Void... params) {
        return waitAndEnable();
    }

    private Void waitAndEnable() {
        final boolean isEnabled = NavigationDrawerFragment.getProSwitch(fragment).isEnabled();
        if (!isEnabled) {
            try {
                Thread.sleep(15000L);
            } catch (InterruptedException e) {
                AppLog.error(NavigationDrawerFragment.getLogTag(), "SliderTimeoutAsyncTask doInBackground", e);
            }
        }
        return null;
    }

    @Override
	protected void onPostExecute(Void result) {
        try {
        	NavigationDrawerFragment.clearRefreshTask(fragment);
        	NavigationDrawerFragment.getProSwitch(fragment).setEnabled(true);
			super.onPostExecute(result);
        } catch (Exception e) {
            AppLog.error(NavigationDrawerFragment.getLogTag(), "SliderTimeoutAsyncTask onPostExecute", e);
        }
    }
}
