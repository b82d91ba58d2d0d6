/*
 * Shows an About screen with the installed app version and two tappable entries that open web
 * pages in a browser. The buttons are wired to the onClick handlers from the layout XML. onCreate
 * builds the styled button and link texts, and looks up the version name from the package manager.
 * Selecting any options menu item leaves the screen.
 */
package com.lorrevex.aisteps.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrevex.aisteps.R;

import roboguice.inject.InjectView;

/**
 * Activity that shows the current app version and links to the product website and the privacy policy.
 */
public class AboutActivity extends BaseRoboFragmentActivity {
    private static final String TAG = AboutActivity.class.getName();

    /**
     * RoboGuice fills these view fields once setContentView runs in onCreate, so they are null
     * before that call.
     */
    @InjectView(R.id.about_go_to_aisteps_com)
    private Button aistepsComButton;
    @InjectView(R.id.about_version_text)
    private TextView versionText;
    @InjectView(R.id.about_privacy_policy)
    private TextView privacyPolicyText;

    /**
     * OnClick event handler which is connected in XML layout. On this event user is redirected to the product website
     */
    public void onClickGoToAistepsCom(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.walkfit.example"));
        // REORDER_TO_FRONT brings an already running activity for this intent forward instead of
        // starting another copy.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(browserIntent);
    }

    /**
     * Works the same way as onClickGoToAistepsCom, but opens the terms-of-use page of the same
     * site.
     */
    public void onClickPrivacyPolicy(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.walkfit.example/terms-of-use"));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(browserIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Set title to actionbar
        getActionBar().setTitle(getString(R.string.title_activity_about));

        // The website part of the button text is shown in bold
        String buttonText = "   " + getString(R.string.go_to) + " walkfit.example" +
                "   ";
        SpannableString ss = new SpannableString(buttonText);
        // The bold span runs from the first character of the site name to the end of the text, so
        // it also covers the three trailing spaces. For example, if go_to is five characters long,
        // the site name starts at index 3 + 5 + 1 = 9. The name is always present because the text
        // is built with it just above.
        ss.setSpan(new StyleSpan(Typeface.BOLD), buttonText.indexOf("walkfit.example"),
                ss.length(), 0);
        aistepsComButton.setText(ss);

        String privacas = getResources().getString(R.string.privacy_policy);
        SpannableString privacasSpannable = new SpannableString(privacas);
        // The whole text is underlined so that it reads as a link.
        privacasSpannable.setSpan(new UnderlineSpan(), 0, privacasSpannable.length(), 0);
        privacyPolicyText.setText(privacasSpannable);

        String versionString = getResources().getString(R.string.version);
        // This default is shown if the package lookup below throws NameNotFoundException.
        String appVersionName = "1.0";
        try {
            PackageManager pm = getPackageManager();
            appVersionName = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        versionText.setText(versionString + " " + appVersionName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Every menu item, not only Home, goes back and is reported as handled.
        onBackPressed();
        return true;
    }
}
