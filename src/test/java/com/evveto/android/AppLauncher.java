package com.evveto.android;

import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.activities.login.LoginNormalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app in its host, as the Android launcher would: the stand-in backend on this machine,
 * the launcher intent to SplashActivity, and a PNG of each screen it reaches under target/screens.
 * Run: mvn test -Dtest=AppLauncher (native graphics, as robolectric.properties sets for all runs)
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @BeforeClass
    public static void server() throws Exception {
        System.out.println("Backend stand-in at " + AppHost.server().url());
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
    public void launch() throws Exception {
        AppHost.launch(AppHost.launcherIntent(), LoginNormalActivity.class, new File("target/screens/logged-out"));
        AppHost.register("launcher@example.com", "secret1", "Anna");
        AppHost.launch(AppHost.launcherIntent(), MainActivity.class, new File("target/screens/logged-in"));
    }
}
