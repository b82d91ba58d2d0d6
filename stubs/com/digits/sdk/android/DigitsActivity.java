/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), which no registry serves and
 * whose sign-in service can't be had here: the members the app's Digits screens call, no server.
 */
package com.digits.sdk.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.DigitsController;

/** A Digits screen: its layout, the extras it needs, and the controller that its button submits. */
public abstract class DigitsActivity extends Activity {

    DigitsController controller;

    abstract int getLayoutId();

    abstract boolean checkExtras(Bundle extras);

    abstract DigitsController createController(Bundle extras);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null || !checkExtras(extras)) {
            finish();
            return;
        }
        setContentView(getLayoutId());
        controller = createController(extras);
    }

    void setUpEditText(EditText editText) {
        editText.requestFocus();
    }

    void styleButton(final StateButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.submit(DigitsActivity.this);
            }
        });
    }

    void hideView(TextView view) {
        view.setVisibility(View.INVISIBLE);
    }

    void setUpResendText(TextView view) {
        view.setVisibility(View.GONE);
    }
}
