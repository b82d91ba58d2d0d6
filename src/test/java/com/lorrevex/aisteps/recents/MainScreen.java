package com.lorrevex.aisteps.recents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrevex.aisteps.AiStepsApplication;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.core.LoginService$1;
import com.lorrevex.aisteps.sip.AppServices;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.recents.RecentEventFragment;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua.SipServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.RecentEventItem;

/** The main screen as a logged-in user reaches it, and what it shows of recents and their badges. */
public final class MainScreen {
    private MainScreen() {
    }

    /**
     * Logs in through the app's own login (as LoginActivity's form does), lets the SIP stack
     * register, and opens the main screen that the login starts once its data is preloaded.
     */
    public static ActivityController<MainActivity> logIn(AppServices services, String email, String password,
            String sipId) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The login screen registers the app's receivers when it shows (LoginActivity.onResume).
        ((AiStepsApplication) app).registerReceivers();
        LoginService loginService = TestSupport.inject(LoginService.class);
        loginService.webService.loginWithEmail(email, password, new LoginService$1(loginService), e -> { });
        Intent[] main = new Intent[1];
        services.runUntil(() -> SipServer.get().isRegistered(sipId)
                && (main[0] != null || (main[0] = shadowOf(app).getNextStartedActivity()) != null));
        if (main[0] == null || !MainActivity.class.getName().equals(main[0].getComponent().getClassName())) {
            throw new AssertionError("the login opened no main screen: " + main[0]);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main[0]).setup();
        services.settle();
        return controller;
    }

    public static RecentEventFragment recents(MainActivity activity) {
        return (RecentEventFragment) activity.pagerAdapter.getItem(activity.pagerAdapter.recentIndex);
    }

    /** The text of the badge over the recents tab, or null while it is hidden. */
    public static String recentsTabBadge(MainActivity activity) {
        return badge(activity.getActionBar().getTabAt(activity.pagerAdapter.recentIndex).getCustomView());
    }

    /** The text of the badge over a tab button of the recents screen (e.g. R.id.recents_calls_btn), or null. */
    public static String recentsBadge(MainActivity activity, int tabButtonId) {
        return badge(recents(activity).getView().findViewById(tabButtonId));
    }

    /** The text of the badge that BadgeView put over the view, or null while it is hidden. */
    static String badge(View target) {
        ViewGroup frame = (ViewGroup) target.getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof BadgeView) {
                BadgeView badge = (BadgeView) frame.getChildAt(i);
                return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
            }
        }
        throw new AssertionError("no badge over " + target);
    }

    /** The list of the recents page that lists events of this type (calls, chats or contact requests). */
    public static ListView recentsList(MainActivity activity, Class<?> eventType) {
        ViewGroup pager = (ViewGroup) recents(activity).getView().findViewById(R.id.recentPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(android.R.id.list);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0
                    && eventType.isInstance(((RecentEventItem<?>) list.getAdapter().getItem(0)).getRecentEvent())) {
                return list;
            }
        }
        return null;
    }

    /** The row titles a recents page shows for events of this type, top first; empty when there is none. */
    public static List<String> titles(MainActivity activity, Class<?> eventType) {
        List<String> titles = new ArrayList<>();
        ListView list = recentsList(activity, eventType);
        if (list != null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.calllog_item_title)).getText().toString());
            }
        }
        return titles;
    }

    /** The last screen of this kind started since the last look, or null (the main screen starts others too). */
    public static Intent started(Class<?> activity) {
        Intent found = null;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (activity.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    /** Taps a row of a recents page, as the user would. */
    public static void tapRow(MainActivity activity, Class<?> eventType, int position) {
        ListView list = recentsList(activity, eventType);
        titles(activity, eventType);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }
}
