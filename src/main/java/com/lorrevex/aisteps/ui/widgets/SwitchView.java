package com.lorrevex.aisteps.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch that can be put back to its previous state without telling its listener, for
 * when the action the user started by toggling it fails or is cancelled.
 */
public class SwitchView extends Switch
{
    private OnCheckedChangeListener checkedChangeListener;

    public SwitchView(Context context)
    {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Flips the checked state back. The listener is detached meanwhile, so undoing a toggle does
     * not start the opposite action.
     */
    public void revertChecked()
    {
        super.setOnCheckedChangeListener(null);
        setChecked(!isChecked());
        super.setOnCheckedChangeListener(checkedChangeListener);
    }
}
