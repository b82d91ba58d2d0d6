package com.lorrevex.aisteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorrevex.aisteps.ui.activity.LoginActivity;
import com.lorrevex.aisteps.user.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/** The start: the manifest's Application builds its injector, then the launcher shows the login form. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationInjectsAndLauncherShowsLoginForm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AiStepsApplication);
        UserService userService = RoboGuice.getBaseApplicationInjector(RuntimeEnvironment.getApplication())
                .getInstance(UserService.class);
        assertNotNull(userService);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_email).getVisibility());
        assertTrue(activity.findViewById(R.id.login_password).isShown());
    }
}
