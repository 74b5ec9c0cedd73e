/*
 * Checks the wallet entry form and what a saved address does to the main screen. The form is
 * opened as QuickStart on a first start, from the drawer, or built directly. The helper enter
 * builds whatever activity an intent names, fills in a name and address and presses add, so the
 * tests follow the app's own navigation. A test that leaves MainActivity pauses and stops it,
 * saves in the form, then restarts, starts, resumes and settles it before checking the stored
 * wallet, the backup and the figures loaded from StandInServer.
 */
package com.quarivik.CMRigMobileETH;

import static com.quarivik.CMRigMobileETH.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WalletEntryTest {
    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    /** Fills the entry form that the intent opens and saves it; gives the finished activity. */
    private static EnterAdress enter(Intent intent, String address) throws Exception {
        // The class comes from the intent's component, so QuickStart and other entry intents both
        // work; the cast of the built activity throws unless that class is EnterAdress or a
        // subclass of it.
        EnterAdress entry = (EnterAdress) Robolectric.buildActivity(
                (Class<? extends EnterAdress>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        settle();
        entry.editWalletName.setText("Rig");
        entry.editWallet.setText(address);
        // The add button runs the same save a tap would; callers judge the outcome by isFinishing,
        // the stored wallet and the backup.
        entry.findViewById(R.id.buttonAddWallet).performClick();
        return entry;
    }

    @Test
    public void firstStartOpensQuickStartAndTheSavedWalletFillsTheMainScreen() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // Nothing is stored in a fresh test environment, so the first activity MainActivity starts
        // is QuickStart.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(QuickStart.class.getName(), next.getComponent().getClassName());
        main.pause().stop();

        assertTrue(enter(next, WALLET).isFinishing());
        main.restart().start().resume();
        settle();
        assertEquals(WALLET, prefs().getString("wallet", ""));
        // The worker count comes from StandInServer's answer for the newly stored WALLET.
        assertEquals("2", text(main.get(), R.id.viewWorkers));
        // Once a wallet is stored, MainActivity's start of NotificationService shows up in the
        // application's started services.
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void enterAdressAddsASecondWalletThatBecomesTheStoredOne() throws Exception {
        JSONHelper.exportToJSON(RuntimeEnvironment.getApplication(), Collections.singletonList(new Wallets("Main", WALLET, false)));
        store(WALLET, false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_test, 0);
        main.pause().stop();

        enter(shadowOf(main.get()).getNextStartedActivity(), WALLET2);
        main.restart().start().resume();
        settle();
        // The new address replaces WALLET as the stored one and is added to the backup; the main
        // screen then shows its own worker count and both wallets in the spinner.
        assertEquals(WALLET2, prefs().getString("wallet", ""));
        assertEquals(2, JSONHelper.importFromJSON(main.get()).size());
        assertEquals("1", text(main.get(), R.id.viewWorkers));
        assertEquals(2, ((Spinner) main.get().findViewById(R.id.spinner)).getAdapter().getCount());
    }

    @Test
    public void savedWalletsAreListedBelowTheForm() throws Exception {
        EnterAdress entry = Robolectric.buildActivity(EnterAdress.class).setup().get();
        settle();
        // Without a backup the form shows one toast and an empty list; after the export below, a
        // fresh form shows the other toast and lists both wallets.
        assertEquals("Не удалось открыть данные", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) entry.findViewById(R.id.listSever)).getAdapter().getItemCount());

        JSONHelper.exportToJSON(RuntimeEnvironment.getApplication(), Arrays.asList(
                new Wallets("Main", WALLET, false), new Wallets("Classic", ETC_WALLET, true)));
        entry = Robolectric.buildActivity(EnterAdress.class).setup().get();
        settle();
        assertEquals("Данные восстановлены", ShadowToast.getTextOfLatestToast());
        RecyclerView list = entry.findViewById(R.id.listSever);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows hold editable fields; child 1 is the second wallet because the list has just been
        // laid out from the top.
        assertEquals("Classic", ((EditText) list.getChildAt(1).findViewById(R.id.full_item_name)).getText().toString());
        assertEquals(ETC_WALLET, ((EditText) list.getChildAt(1).findViewById(R.id.full_item_key)).getText().toString());
    }

    @Test
    public void emptyAddressIsRefused() throws Exception {
        EnterAdress entry = enter(new Intent(RuntimeEnvironment.getApplication(), EnterAdress.class), "");
        // An empty address keeps the form open with the FieldWallet error, and nothing reaches the
        // preferences or the backup, for which importFromJSON gives null.
        assertFalse(entry.isFinishing());
        assertEquals(entry.getString(R.string.FieldWallet), entry.editWallet.getError().toString());
        assertNull(prefs().getString("wallet", null));
        assertNull(JSONHelper.importFromJSON(entry));
    }
}
