package com.evveto.android;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host set-up every test of the app shares: the backend stand-in started before the
 * Application (so the app's settings point at it), AppHost's reset before each test and its
 * activities destroyed after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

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
}
