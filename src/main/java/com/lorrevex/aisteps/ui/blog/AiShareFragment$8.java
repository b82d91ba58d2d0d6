package com.lorrevex.aisteps.ui.blog;

import android.app.Activity;

/**
 * Turns the activity's progress spinner on while a feed, post or connections request runs (off, as
 * AiShareFragment$9, once its answer or error has arrived). The thread
 * only hands the change to the UI thread; nothing happens if the fragment has left its activity by
 * then.
 */
class AiShareFragment$8 extends Thread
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
                    activity.setProgressBarIndeterminateVisibility(visible);
                }
            });
        }
    }

    final AiShareFragment fragment;

    private final boolean visible;

    AiShareFragment$8(AiShareFragment fragment)
    {
        this(fragment, true);
    }

    AiShareFragment$8(AiShareFragment fragment, boolean visible)
    {
        this.fragment = fragment;
        this.visible = visible;
    }
}
