/*
 * Dialog button listener that only dismisses the dialog, so choosing this button sends no request
 * and leaves the feed as it is.
 */
package com.lorrevex.aisteps.ui.blog;

import android.content.DialogInterface;

    final class AiShareFragment$16$3 implements DialogInterface.OnClickListener
    {

        @Override
        public final void onClick(DialogInterface dialoginterface, int i)
        {
            dialoginterface.dismiss();
        }

        final AiShareFragment$16 parent;

        AiShareFragment$16$3(AiShareFragment$16 parent)
        {
            this.parent = parent;
        }
    }
