package com.evveto.android;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.activities.login.LoginNormalActivity;
import com.evveto.android.ui.fragments.RateUserFragment;
import com.evveto.android.util.PreferenceManagerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The two routes of a start from the launcher: logged out, and logged in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.server();
    }

    @Before
    public void reset() throws Exception {
        AppHost.reset();
    }

    @After
    public void finish() {
        AppHost.finish();
    }

    @Test
    public void loggedOutStartAsksWarmupAndReachesLogin() throws Exception {
        Activity activity = AppHost.launch(AppHost.launcherIntent(), LoginNormalActivity.class, null);

        assertTrue(activity instanceof LoginNormalActivity);
        assertNotNull(PreferenceManagerUtils.getWarmup(activity));
    }

    @Test
    public void loggedInStartReachesMainWithDeckAndMenu() throws Exception {
        long userId = AppHost.register("start@example.com", "secret1", "Anna");

        MainActivity main = (MainActivity) AppHost.launch(AppHost.launcherIntent(), MainActivity.class, null);

        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof RateUserFragment);
        assertEquals(String.valueOf(userId), EvvetoApp.getUser().id);
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.recycleMenu);
        assertEquals(8, menu.getAdapter().getItemCount());
    }
}
