/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), which no registry serves and
 * whose sign-in service can't be had here: the members the app's Digits screens call, no server.
 */
package com.digits.sdk.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A button that shows a start, a progress and a finish text. */
public class StateButton extends Button {

    public CharSequence startText;
    public CharSequence progressText;
    public CharSequence finishText;

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        startText = getText();
    }

    /** Shows the start text and takes taps again. */
    public void updateText() {
        setText(startText);
        setEnabled(true);
    }

    /** Progress: shows the progress text and takes no taps. */
    public void a() {
        setText(progressText);
        setEnabled(false);
    }

    /** Finished: shows the finish text. */
    public void b() {
        setText(finishText);
        setEnabled(false);
    }
}
