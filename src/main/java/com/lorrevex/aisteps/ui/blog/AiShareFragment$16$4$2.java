/*
 * Error side of the delete request: runs the fragment's refresh task through the dialog listener's
 * reference and logs the Volley error under the fragment's tag, without an attachment check or
 * toast.
 */
package com.lorrevex.aisteps.ui.blog;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import unnamed.AppLog;

    final class AiShareFragment$16$4$2 implements Response.ErrorListener
    {

        @Override
        public final void onErrorResponse(VolleyError volleyerror)
        {
            click.parent.fragment.startRefreshTask();
            AppLog.error(AiShareFragment.TAG, "volleyError", volleyerror);
        }

        final AiShareFragment$16$4 click;

        AiShareFragment$16$4$2(AiShareFragment$16$4 click)
        {
            this.click = click;
        }
    }
