/*
 * Runs the payouts screen, the settings screen and NotificationService against StandInServer.
 * Payouts are opened through the drawer, settings through the intent that MainActivity starts, and
 * the service through its start intent or a plain create. Before each test, startServer stores
 * WALLET with the pool flag off. Screen tests wait with settle from TestSupport, while the service
 * tests poll the posted notification on wall-clock time with notificationText.
 */
package com.quarivik.CMRigMobileETH;

import static com.quarivik.CMRigMobileETH.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Payouts, settings and the notification service, each reached as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    @Before
    public void startServer() throws Exception {
        // start returns at once when the server already runs, so calling it before every test
        // costs nothing.
        StandInServer.start();
        store(WALLET, false);
    }

    private static ListView openPayouts(MainActivity activity) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_payouts, 0);
        settle();
        return activity.findViewById(R.id.listPayouts);
    }

    @Test
    public void payoutsAreListedNewestFirst() throws Exception {
        ListView list = openPayouts(launch());
        assertEquals(2, list.getAdapter().getCount());
        Map<?, ?> newest = (Map<?, ?>) list.getAdapter().getItem(0);
        // Only the tail with the amount is checked; the text before the three spaces is not fixed
        // by this test.
        assertTrue(newest.get("paid").toString().endsWith("   0.05 ETH"));
        assertTrue(newest.get("txHash").toString().startsWith("0x5e1f0a7c"));
        assertTrue(((Map<?, ?>) list.getAdapter().getItem(1)).get("paid").toString().endsWith("   0.0512 ETH"));
    }

    @Test
    public void payoutsWithoutAnAnswerGiveTheToast() throws Exception {
        MainActivity activity = launch();
        // The server stops only after launch, so the main screen loads normally and only the
        // payouts request finds no server.
        StandInServer.stop();
        try {
            ListView list = openPayouts(activity);
            assertEquals(activity.getString(R.string.ErrorGetJson), ShadowToast.getTextOfLatestToast());
            // With no answer, the list gets no adapter at all rather than an empty one.
            assertNull(list.getAdapter());
        } finally {
            // The server is static and shared by later tests in the run, so it is brought back in
            // finally; start then reads the data file again.
            StandInServer.start();
        }
    }

    @Test
    public void settingsChangedOnTheirScreenAreFollowedByTheMainScreen() throws Exception {
        prefs().edit().putString("select_main_fragment", "Old variant").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manage, 0);
        // The drawer item only starts SettingsActivity; the shadow hands back that intent so the
        // test can build the activity itself.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Main is paused and stopped while settings are in front, then brought back by restart,
        // start and resume, the calls Android makes on return, so the test sees whatever main
        // reloads on that path.
        main.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((ListPreference) settings.findPreference("select_currency")).setValue("EUR");
        main.restart().start().resume();
        settle();
        // the pool's 2000 times the rate feed's 0.9
        assertEquals("1800", text(main.get(), R.id.viewEthUsd));
        assertEquals("ETH/EUR", text(main.get(), R.id.coin_usd));

        main.pause().stop();
        ((ListPreference) settings.findPreference("select_main_fragment")).setValue("Alternative variant");
        ((ListPreference) settings.findPreference("select_currency_exchange")).setValue("Poloniex");
        main.restart().start().resume();
        settle();
        assertEquals("0.0144", text(main.get(), R.id.eth_day));
        assertEquals("1890", text(main.get(), R.id.viewEthUsd));
    }

    private static String notificationText() throws InterruptedException {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String appName = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        // Polls up to 500 times with 20 ms pauses, about 10 s, and returns null on timeout, so the
        // caller's assertEquals fails with a visible mismatch.
        for (int i = 0; i < 500; i++) {
            Notification notification = shadowOf(manager).getNotification(NotificationService.NOTIFICATION_ID);
            CharSequence text = notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            // A text equal to the app name counts as not yet updated and is skipped.
            if (text != null && !text.toString().equals(appName)) {
                return text.toString();
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void startedServiceNotifiesTheWorkersAndHashrate() throws Exception {
        launch();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The service is built from the very intent MainActivity started, then given a start
        // command with flags 0 and start id 1.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        try {
            assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
            assertEquals("Workers: 2, current 97.5 MH/s", notificationText());
        } finally {
            // The service is destroyed even when an assert fails, so it is torn down before the
            // next test.
            service.destroy();
        }
    }

    @Test
    public void serviceSaysWhenThePoolHasNoData() throws Exception {
        store(UNKNOWN_WALLET, false);
        // Only create is called, with no start command, yet the text must still arrive; for a
        // wallet with no miner entry, StandInServer answers currentStats with NO DATA and the list
        // calls with empty arrays.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        try {
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NoDataError), notificationText());
        } finally {
            service.destroy();
        }
    }
}
