package com.lorrevex.aisteps.ui.blog;

import android.app.Activity;

/**
 * Turns the activity's progress spinner off once a response or an error has arrived. The thread
 * only hands the change to the UI thread; nothing happens if the fragment has left its activity by
 * then.
 */
final class AiShareFragment$9 extends Thread
{

    @Override
    public final void run()
    {
        final Activity activity = fragment.getActivity();
        if(activity != null)
        {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    activity.setProgressBarIndeterminateVisibility(false);
                }
            });
        }
    }

    final AiShareFragment fragment;

    AiShareFragment$9(AiShareFragment fragment)
    {
        this.fragment = fragment;
    }
}
