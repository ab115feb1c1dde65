package com.evveto.android;

import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.activities.login.LoginNormalActivity;

import org.junit.Test;

import java.io.File;

/**
 * Starts the app in its host, as the Android launcher would: the stand-in backend on this machine,
 * the launcher intent to SplashActivity, and a PNG of each screen it reaches under target/screens.
 * Run: mvn test -Dtest=AppLauncher (native graphics, as robolectric.properties sets for all runs)
 */
public class AppLauncher extends HostedTest {

    @Test
    public void launch() throws Exception {
        System.out.println("Backend stand-in at " + AppHost.server().url());
        AppHost.launch(AppHost.launcherIntent(), LoginNormalActivity.class, new File("target/screens/logged-out"));
        AppHost.register("launcher@example.com", "secret1", "Anna");
        AppHost.launch(AppHost.launcherIntent(), MainActivity.class, new File("target/screens/logged-in"));
    }
}
