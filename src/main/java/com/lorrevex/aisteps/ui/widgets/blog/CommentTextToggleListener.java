package com.lorrevex.aisteps.ui.widgets.blog;

import android.view.View;

public final class CommentTextToggleListener implements View.OnClickListener
{
    final CommentTextView owner;

    public CommentTextToggleListener(CommentTextView owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v)
    {
        // Flipping the field alone changes nothing visible. setExpanded applies the ellipsis and
        // the line limit.
        this.owner.expanded = !this.owner.expanded;
        this.owner.setExpanded(this.owner.expanded);

        // This will give the user cursor focus and therefore
        // the able to scroll item instantly into view
        this.owner.requestFocusFromTouch();
    }
}
