package com.lorrevex.aisteps.ui.blog;

import android.content.Intent;
import android.view.View;

/**
 * Opens the LiveJournal sync settings of the signed-in user from the social panel. The rows are
 * coloured again in onResume when the user comes back.
 */
final class AiShareFragment$6 implements View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(fragment.getActivity(), LiveJournalSettingsActivity.class);
        intent.putExtra("EXTRA_USER_ID", fragment.userService.getUserId());
        fragment.startActivityForResult(intent, 1);
    }

    final AiShareFragment fragment;

    AiShareFragment$6(AiShareFragment fragment)
    {
        this.fragment = fragment;
    }
}
