package com.lorrevex.aisteps.ui.blog;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import unnamed.AppLog;

/**
 * When the connections cannot be loaded the panel rows keep their state; startRefreshTask runs and
 * the error is logged.
 */
final class AiShareFragment$4 implements Response.ErrorListener
{

    @Override
    public final void onErrorResponse(VolleyError volleyerror)
    {
        fragment.startRefreshTask();
        AppLog.error(AiShareFragment.TAG, "volleyError", volleyerror);
    }

    final AiShareFragment fragment;

    AiShareFragment$4(AiShareFragment fragment)
    {
        this.fragment = fragment;
    }
}
