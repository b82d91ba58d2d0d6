/*
 * Comment text that switches between a collapsed form, at most five lines ending in an ellipsis,
 * and an expanded form with no line limit. expanded is package-visible so
 * CommentTextToggleListener can flip it and then call setExpanded.
 */
package com.lorrevex.aisteps.ui.widgets.blog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lorrevex.aisteps.ui.widgets.BaseTextView;

public class CommentTextView extends BaseTextView
{
    boolean expanded = false;
    
    public CommentTextView(Context context)
    {
        this(context, null);
    }

    public CommentTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        // Applies the collapsed form at construction.
        setExpanded(expanded);
    }

    public void setExpanded(boolean exp)
    {
        this.expanded = exp;
        if (expanded)
        {
            setEllipsize(null);
            setMaxLines(Integer.MAX_VALUE);
        }
        else
        {
            setEllipsize(TextUtils.TruncateAt.END);
            setMaxLines(5);
        }
    }
}
