package com.lorrevex.aisteps.ui.blog;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import unnamed.AppLog;

/**
 * On a failed post reload the feed stays as it is; startRefreshTask runs and the error is logged.
 */
final class AiShareFragment$2 implements Response.ErrorListener
{

    @Override
    public final void onErrorResponse(VolleyError volleyerror)
    {
        fragment.startRefreshTask();
        AppLog.error(AiShareFragment.TAG, "volleyError", volleyerror);
    }

    final AiShareFragment fragment;

    AiShareFragment$2(AiShareFragment fragment)
    {
        this.fragment = fragment;
    }
}
