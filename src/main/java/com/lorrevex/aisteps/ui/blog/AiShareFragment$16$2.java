/*
 * Error side of the hide request: runs the fragment's refresh task, then logs the Volley error
 * under the fragment's tag, without checking that the fragment is still attached.
 */
package com.lorrevex.aisteps.ui.blog;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import unnamed.AppLog;

    final class AiShareFragment$16$2 implements Response.ErrorListener
    {

        @Override
        public final void onErrorResponse(VolleyError volleyerror)
        {
            parent.fragment.startRefreshTask();
            AppLog.error(AiShareFragment.TAG, "volleyError", volleyerror);
        }

        final AiShareFragment$16 parent;

        AiShareFragment$16$2(AiShareFragment$16 parent)
        {
            this.parent = parent;
        }
    }
