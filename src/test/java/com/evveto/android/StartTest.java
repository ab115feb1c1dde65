/*
 * Launches the app from its launcher intent twice. Without an account it expects the login screen
 * and a stored warmup value. After a registration it expects the main screen showing the rating
 * fragment, the registered user as the current user, and an eight-entry menu.
 */
package com.evveto.android;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.activities.login.LoginNormalActivity;
import com.evveto.android.ui.fragments.RateUserFragment;
import com.evveto.android.util.PreferenceManagerUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The two routes of a start from the launcher: logged out, and logged in. */
public class StartTest extends HostedTest {

    @Test
    public void loggedOutStartAsksWarmupAndReachesLogin() throws Exception {
        Activity activity = AppHost.launch(AppHost.launcherIntent(), LoginNormalActivity.class, null);

        assertTrue(activity instanceof LoginNormalActivity);
        // Non-null shows only that a warmup value was stored by the time login appears. Its
        // content is not checked.
        assertNotNull(PreferenceManagerUtils.getWarmup(activity));
    }

    @Test
    public void loggedInStartReachesMainWithDeckAndMenu() throws Exception {
        long userId = AppHost.register("start@example.com", "secret1", "Anna");

        MainActivity main = (MainActivity) AppHost.launch(AppHost.launcherIntent(), MainActivity.class, null);

        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof RateUserFragment);
        // The app holds the user id as a string, so the numeric id from registration is compared
        // as text.
        assertEquals(String.valueOf(userId), EvvetoApp.getUser().id);
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.recycleMenu);
        assertEquals(8, menu.getAdapter().getItemCount());
    }
}
