package com.lorrevex.aisteps.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorrevex.aisteps.R;

/**
 * Container of the user status rows (online, away, busy, offline). One row carries a check mark
 * (the current status), and while a change is being synced the chosen row carries a spinner
 * instead. Rows are addressed by their view ids.
 */
public class UserStatusProgressWidget extends LinearLayout
{
    private ImageView doneMark;
    private ProgressBar progressMark;
    private int progressRowId = View.NO_ID;

    public UserStatusProgressWidget(Context context)
    {
        super(context);
        createMarks(context);
    }

    public UserStatusProgressWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        createMarks(context);
    }

    public UserStatusProgressWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        createMarks(context);
    }

    private void createMarks(Context context)
    {
        doneMark = new ImageView(context);
        doneMark.setImageResource(R.drawable.ic_chat_check);
        progressMark = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressMark.setIndeterminate(true);
    }

    /**
     * Puts the check mark on the given row and ends any progress shown.
     */
    public void markDone(int rowId)
    {
        progressRowId = View.NO_ID;
        detach(progressMark);
        moveTo(doneMark, rowId);
    }

    /**
     * Ends the progress: the row that showed the spinner gets the check mark. Without a row in
     * progress only the spinner is removed.
     */
    public void markDone()
    {
        if (progressRowId != View.NO_ID)
        {
            markDone(progressRowId);
        }
        else
        {
            detach(progressMark);
        }
    }

    /**
     * Shows the spinner on the given row. The check mark leaves its row until markDone.
     */
    public void markProgress(int rowId)
    {
        progressRowId = rowId;
        detach(doneMark);
        moveTo(progressMark, rowId);
    }

    private void moveTo(View mark, int rowId)
    {
        detach(mark);
        // The rows normally sit inside this widget; a row placed beside it is found through the
        // parent.
        View row = findViewById(rowId);
        if (row == null && getParent() instanceof View)
        {
            row = ((View) getParent()).findViewById(rowId);
        }
        if (row instanceof ViewGroup)
        {
            ((ViewGroup) row).addView(mark);
        }
    }

    private static void detach(View mark)
    {
        if (mark.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) mark.getParent()).removeView(mark);
        }
    }
}
