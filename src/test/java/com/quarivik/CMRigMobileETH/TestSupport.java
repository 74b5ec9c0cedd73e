/*
 * Holds the helpers the test classes share: fixed wallet addresses, the app's default preferences,
 * launching MainActivity, and waiting until its background work and posted messages are done.
 */
package com.quarivik.CMRigMobileETH;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

/** What the tests and the launcher share: the sample data's wallets, the preferences, waiting. */
final class TestSupport {
    static final String WALLET = "0x00a1b2c3d4e5f60718293a4b5c6d7e8f90a1b2c3";
    static final String WALLET2 = "0x7e57b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0";
    static final String ETC_WALLET = "0xe7c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0";
    static final String UNKNOWN_WALLET = "0x000000000000000000000000000000000000dead";

    private TestSupport() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void store(String wallet, boolean etcPool) {
        // commit writes synchronously, so an activity built right after reads these values.
        prefs().edit().putString("wallet", wallet).putBoolean("switch_etc_pool", etcPool).commit();
    }

    static MainActivity launch() throws InterruptedException {
        // setup runs create, start, resume and visible; settle then waits for the loads those
        // steps begin.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until no AsyncTask is left running or queued and nothing is posted. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        // Five quiet checks in a row, about 100 ms, are needed because a task that ends can post
        // work that starts another; after 30 s the loop returns without failing and leaves the
        // verdict to the test's asserts.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            // Runs the messages due on the main looper, among them AsyncTask results posted back
            // to it.
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }
}
