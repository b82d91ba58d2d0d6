package com.lorrevex.aisteps.ui.widgets;

/**
 * Sets the first split of a SplitView once its sizes are known (posted to the view's handler):
 * the primary panel gets splitSize. The callback learns that size through onModeChanged (it may
 * derive the drag limit from it); without a callback the view caps nothing.
 */
public final class SplitView$1 implements Runnable
{
    final SplitView splitView;

    public SplitView$1(SplitView splitView)
    {
        this.splitView = splitView;
    }

    @Override
    public void run()
    {
        if (splitView.callback != null)
        {
            splitView.callback.onModeChanged(splitView.splitSize);
        }
        splitView.splitterPosition = splitView.splitSize;
        splitView.updateSplitter();
    }
}
