/*
 * Drives MainActivity under Robolectric against StandInServer: each test stores a wallet and pool
 * through TestSupport, launches and checks what the main screen shows. The tests cover the stats,
 * workers and graph, other currencies and exchanges, failed or empty answers and pulling to
 * refresh. They also cover the choice of layout by screen height, the wallet spinner, the drawer
 * and the identicon. Tests that change the screen after launch call settle before asserting.
 */
package com.quarivik.CMRigMobileETH;

import static com.quarivik.CMRigMobileETH.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.jjoe64.graphview.GraphView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Runs before every test, so the server is up again even after a test that stopped it.
     */
    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void mainScreenShowsTheWalletsStatsWorkersAndGraph() throws Exception {
        store(WALLET, false);
        MainActivity activity = launch();

        assertEquals("ETH Pool", activity.getSupportActionBar().getTitle());
        assertEquals("100 MH/s", text(activity, R.id.viewReported));
        assertEquals("97.5 MH/s", text(activity, R.id.viewCurrent));
        assertEquals("95 MH/s", text(activity, R.id.viewAverage));
        // shares with their percentages of the valid ones
        assertEquals("100(96%)/3(3%)/1(1%)", text(activity, R.id.viewShares));
        // 0.02 ETH at the 2000 USD price checked below gives 40 USD.
        assertEquals("0.02 ETH\n40 USD", text(activity, R.id.viewUnpaid));
        assertEquals("2", text(activity, R.id.viewWorkers));
        assertEquals("0.05", text(activity, R.id.viewEthBtc));
        assertEquals("2000", text(activity, R.id.viewEthUsd));
        assertEquals("40000", text(activity, R.id.viewBtcUsd));
        assertEquals("1.5 ETH", text(activity, R.id.viewBalanceETH));
        // 1.5 ETH × 2000 = 3000 USD, and 1.5 × 0.05 = 0.075 BTC.
        assertEquals("3000 USD", text(activity, R.id.viewBalanceUSD));
        assertEquals("0.075 BTC", text(activity, R.id.viewBalanceBTC));
        // the worker that was never seen is left out
        ListView workers = activity.findViewById(R.id.listDuration);
        assertEquals(2, workers.getAdapter().getCount());
        assertEquals("rig1", ((java.util.Map<?, ?>) workers.getAdapter().getItem(0)).get("worker"));
        GraphView graph = activity.findViewById(R.id.main_graph);
        assertEquals(3, graph.getSeries().size());
        // Three series are on the graph; the first holds four points, counted by walking its
        // iterator over the widest range.
        assertEquals(4, count(graph.getSeries().get(0).getValues(Double.MIN_VALUE, Double.MAX_VALUE)));
        // a screen below 1790 px gets the old layout, without the earnings
        assertEquals("Old variant", prefs().getString("select_main_fragment", ""));
        // eth_day belongs only to the layouts with earnings, so its absence confirms the old
        // layout.
        assertNull(activity.findViewById(R.id.eth_day));
    }

    @Test
    public void etcPoolUsesTheEtcApiAndExplorer() throws Exception {
        store(ETC_WALLET, true);
        MainActivity activity = launch();

        assertEquals("ETC Pool", activity.getSupportActionBar().getTitle());
        assertEquals("ETC/BTC", text(activity, R.id.coin_btc));
        assertEquals("30", text(activity, R.id.viewEthUsd));
        // 0.05 ETC at 30 USD gives 1.5 USD.
        assertEquals("0.05 ETC\n1.5 USD", text(activity, R.id.viewUnpaid));
        assertEquals("12 ETC", text(activity, R.id.viewBalanceETH));
    }

    @Test
    public void otherCurrencyAndExchangeScaleThePrices() throws Exception {
        store(WALLET, false);
        prefs().edit().putString("select_currency", "EUR").putString("select_currency_exchange", "Poloniex").commit();
        MainActivity activity = launch();

        // the ticker's 2100 and 42000 times the rate feed's 0.9
        assertEquals("ETH/EUR", text(activity, R.id.coin_usd));
        assertEquals("1890", text(activity, R.id.viewEthUsd));
        assertEquals("37800", text(activity, R.id.viewBtcUsd));
        // 0.02 × 1890 = 37.8, and below 1.5 × 1890 = 2835.
        assertEquals("0.02 ETH\n37.8 EUR", text(activity, R.id.viewUnpaid));
        assertEquals("2835 EUR", text(activity, R.id.viewBalanceUSD));
    }

    @Test
    public void walletWithoutDataGivesNoDataErrorAlsoAfterItsScreenWasLeft() throws Exception {
        store(UNKNOWN_WALLET, false);
        MainActivity activity = launch();

        assertEquals(activity.getString(R.string.NoDataError), ShadowToast.getTextOfLatestToast());
        // With no data the workers' field stays empty.
        assertEquals("", text(activity, R.id.viewWorkers));

        // the fetch posts its toast, and the screen is left before the toast is shown
        ShadowToast.reset();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The completed count taken before the switch lets the loop below wait for exactly the
        // fetch that the new MainFragment starts.
        long done = pool.getCompletedTaskCount();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MainFragment()).commitNow();
        // Polling the executor, rather than settling, waits only for the background part, so its
        // result is still queued when PayoutsFragment takes over.
        while (pool.getCompletedTaskCount() == done) {
            Thread.sleep(20);
        }
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new PayoutsFragment()).commitNow();
        settle();
        // The toast still appears after its fragment was replaced.
        assertEquals(activity.getString(R.string.NoDataError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAnswerGivesErrorGetJsonAndPullingDownFetchesAgain() throws Exception {
        store(WALLET, false);
        // With the server stopped, the first fetch gets no answer.
        StandInServer.stop();
        MainActivity activity;
        try {
            activity = launch();
            assertEquals(activity.getString(R.string.ErrorGetJson), ShadowToast.getTextOfLatestToast());
            assertEquals("", text(activity, R.id.viewWorkers));
        } finally {
            // finally restarts the server even when an assertion fails, and before the pull below,
            // which needs it.
            StandInServer.start();
        }
        SwipeRefreshLayout swipe = activity.findViewById(R.id.container);
        // The listener has no public getter, so it is read from the private mListener field and
        // called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
        assertEquals("2", text(activity, R.id.viewWorkers));
        // a second pull: the list keeps showing its rows and lays out while the new ones load
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        ListView workers = activity.findViewById(R.id.listDuration);
        // Laying the list out one pixel taller forces a new layout pass while the second fetch is
        // still pending.
        workers.layout(0, 0, workers.getWidth(), workers.getHeight() + 1);
        assertEquals(2, workers.getAdapter().getCount());
        // Lets the second fetch finish before the test ends.
        settle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void firstStartOnATallScreenShowsTheDefaultLayoutWithEarningsAndPayout() throws Exception {
        store(WALLET, false);
        MainActivity activity = launch();

        assertEquals("Default", prefs().getString("select_main_fragment", ""));
        // 0.00001 ETH a minute × 1440 = 0.0144 a day, and 0.0144 × 7 = 0.1008 a week.
        assertEquals("0.0144", text(activity, R.id.eth_day));
        assertEquals("0.1008", text(activity, R.id.eth_week));
        // 0.0144 × 2000 = 28.8 USD a day and × 30 = 864 a month; 0.0144 × 0.05 = 0.00072 BTC,
        // shown as 0.0007.
        assertEquals("28.8", text(activity, R.id.usd_day));
        assertEquals("864", text(activity, R.id.usd_mon));
        assertEquals("0.0007", text(activity, R.id.btc_day));
        assertEquals("ETH", text(activity, R.id.view_coin));
        // 2500 of the 5000 minutes that 0.05 ETH takes at 0.00001 ETH a minute
        assertEquals(50, ((ProgressBar) activity.findViewById(R.id.progressBar2)).getProgress());
        // The remaining 5000 − 2500 = 2500 minutes are 41 h 40 m, that is 1d 17h 40m.
        assertTrue(text(activity, R.id.progressText2).startsWith("Next payout: 1d 17h 40m ("));
    }

    @Test
    public void payoutOutOfReachInAMonthCountsDown28Days() throws Exception {
        store(WALLET2, false);
        // The layout is set by preference here, not by screen height.
        prefs().edit().putString("select_main_fragment", "Alternative variant").commit();
        MainActivity activity = launch();

        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.progressBar2)).getProgress());
        // A payout beyond a month shows progress 0 and a countdown of 28d 0h 0m.
        assertTrue(text(activity, R.id.progressText2).startsWith("Next payout: 28d 0h 0m ("));
        // this wallet has no history yet: the graph stays empty, the stats are still shown
        assertEquals("30 MH/s", text(activity, R.id.viewReported));
        assertEquals("0.25 ETH", text(activity, R.id.viewBalanceETH));
    }

    @Test
    public void spinnerListsTheBackupSwitchesWalletsAndCopiesTheAddress() throws Exception {
        // The backup is written before launch, so the spinner lists both wallets from it.
        JSONHelper.exportToJSON(org.robolectric.RuntimeEnvironment.getApplication(), Arrays.asList(
                new Wallets("Main", WALLET, false), new Wallets("Classic", ETC_WALLET, true)));
        store(WALLET, false);
        MainActivity activity = launch();
        Spinner spinner = activity.findViewById(R.id.spinner);
        assertEquals(2, spinner.getAdapter().getCount());
        // Row 1 is built straight from the adapter to read its name, address and icon without
        // opening the spinner.
        android.view.View row = spinner.getAdapter().getView(1, null, spinner);
        assertEquals("Classic", ((TextView) row.findViewById(R.id.nameWallet)).getText().toString());
        assertEquals(ETC_WALLET, ((TextView) row.findViewById(R.id.weekofday)).getText().toString());
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.icon)).getDrawable());

        // Choosing the second wallet stores its address and the ETC pool, then reloads the screen
        // for it.
        spinner.setSelection(1);
        settle();
        assertEquals(ETC_WALLET, prefs().getString("wallet", ""));
        assertTrue(prefs().getBoolean("switch_etc_pool", false));
        assertEquals("ETC Pool", activity.getSupportActionBar().getTitle());
        assertEquals("12 ETC", text(activity, R.id.viewBalanceETH));

        // A long click copies the shown wallet's address and confirms with a toast.
        spinner.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ETC_WALLET, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackClosesTheDrawerFirst() throws Exception {
        store(WALLET, false);
        MainActivity activity = launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it; once the drawer is closed, back finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // performIdentifierAction runs the item as a tap in the drawer would.
        nav.getMenu().performIdentifierAction(R.id.nav_payouts, 0);
        settle();
        assertTrue(shown(activity) instanceof PayoutsFragment);
        nav.getMenu().performIdentifierAction(R.id.nav_walletManage, 0);
        settle();
        assertTrue(shown(activity) instanceof ManagerWalletsFragment);
        assertEquals(activity.getString(R.string.manage_wallets), activity.getSupportActionBar().getTitle());
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        settle();
        assertTrue(shown(activity) instanceof MainFragment);
        nav.getMenu().performIdentifierAction(R.id.nav_manage, 0);
        // Settings and EnterAdress open as activities, not fragments, so they are checked through
        // the started intents.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_test, 0);
        assertEquals(EnterAdress.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    }

    @Test
    public void identiconDependsOnTheAddressAloneNotItsCase() {
        // Blockies lower-cases the address before seeding, so both cases give the same bitmap,
        // which sameAs compares pixel by pixel.
        assertTrue(Blockies.createIcon(WALLET).sameAs(Blockies.createIcon(WALLET.toUpperCase())));
        assertFalse(Blockies.createIcon(WALLET).sameAs(Blockies.createIcon(WALLET2)));
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static int count(java.util.Iterator<?> values) {
        int n = 0;
        // The iterator has no size, so it is advanced to the end while counting.
        for (; values.hasNext(); values.next()) {
            n++;
        }
        return n;
    }
}
