/*
 * Drives the wallet manager screen of MainActivity against a two-wallet backup and checks the
 * list, the edit dialog's save and delete buttons, and the address hints. Each test starts from
 * openManageWallets, which writes the backup, stores the first wallet as the current one with its
 * pool flag off, opens the screen through the drawer, and keeps the fragment so the tests can
 * reach its dialog fields. After a change, backup() and prefs() show what the fragment wrote.
 */
package com.quarivik.CMRigMobileETH;

import static com.quarivik.CMRigMobileETH.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ManagerWalletsTest {
    private MainActivity activity;
    private ManagerWalletsFragment fragment;

    @Before
    public void openManageWallets() throws Exception {
        StandInServer.start();
        // Row 0 is Main with the pool flag off and row 1 is Classic with it on; the tests refer to
        // them by these positions.
        JSONHelper.exportToJSON(RuntimeEnvironment.getApplication(), Arrays.asList(
                new Wallets("Main", WALLET, false), new Wallets("Classic", ETC_WALLET, true)));
        // Main's address becomes the current wallet, so editing or deleting row 0 touches the
        // stored wallet.
        store(WALLET, false);
        activity = launch();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_walletManage, 0);
        settle();
        fragment = (ManagerWalletsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private List<Wallets> backup() {
        // The list is read again on each call, so an assert sees what the fragment last exported,
        // not a list from before the click.
        return JSONHelper.importFromJSON(activity);
    }

    private void tapRow(int position) {
        ListView list = fragment.getView().findViewById(R.id.listWallets);
        // The shadow's item click runs the list's click listener, which opens the edit dialog for
        // that wallet.
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void listShowsEveryWalletOfTheBackup() {
        ListView list = fragment.getView().findViewById(R.id.listWallets);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is built straight from the adapter, without layout; the address shows in the view
        // named weekofday.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Classic", ((TextView) row.findViewById(R.id.nameWallet)).getText().toString());
        assertEquals(ETC_WALLET, ((TextView) row.findViewById(R.id.weekofday)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
    }

    @Test
    public void saveWritesTheEditedWalletInItsPlaceAndTheSpinnerFollows() throws Exception {
        tapRow(0);
        assertTrue(fragment.dialog.isShowing());
        assertEquals(WALLET, fragment.editWallet.getText().toString());
        fragment.editWalletName.setText("Rig farm");
        fragment.poolSwitchEdit.setChecked(true);
        fragment.buttonSaveWallet.performClick();

        assertEquals(activity.getString(R.string.data_save), ShadowToast.getTextOfLatestToast());
        // Row 0 is rewritten in place: its name and pool flag change while Classic stays at index
        // 1.
        assertEquals("Rig farm", backup().get(0).getName());
        assertTrue(backup().get(0).getPool());
        assertEquals("Classic", backup().get(1).getName());
        // the stored wallet was edited: its pool flag follows the switch
        assertTrue(prefs().getBoolean("switch_etc_pool", false));

        // Back on the main screen, the spinner is rebuilt from the backup, and its first item's
        // name key carries the new name.
        activity.onBackPressed();
        settle();
        Spinner spinner = activity.findViewById(R.id.spinner);
        assertEquals("Rig farm", ((Map<?, ?>) spinner.getAdapter().getItem(0)).get("name"));
    }

    @Test
    public void deleteRemovesTheWalletAndStoresTheFirstLeftOrNone() {
        tapRow(0);
        fragment.buttonDelWallet.performClick();
        assertEquals(activity.getString(R.string.data_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, backup().size());
        // With Main gone, the first wallet left, Classic, becomes the stored one and brings its
        // pool flag, true.
        assertEquals(ETC_WALLET, prefs().getString("wallet", ""));
        assertTrue(prefs().getBoolean("switch_etc_pool", false));

        tapRow(0);
        fragment.buttonDelWallet.performClick();
        assertEquals(0, backup().size());
        // When no wallet is left, the key holds an empty string rather than being removed; the
        // opposite defaults, null and true, make both asserts fail if nothing was written.
        assertEquals("", prefs().getString("wallet", null));
        assertFalse(prefs().getBoolean("switch_etc_pool", true));
    }

    @Test
    public void addressFieldHints() {
        tapRow(0);
        EditText address = (EditText) fragment.editWallet;
        address.setText("");
        assertEquals(activity.getString(R.string.FieldWallet), address.getError().toString());
        address.setText("0x12");
        assertEquals(activity.getString(R.string.TooShortWallet), address.getError().toString());
        // Same 42 characters as WALLET with only the first two changed, so only the start rule
        // fails; "0x12" before keeps the prefix and fails on length alone.
        address.setText("ab" + WALLET.substring(2));
        assertEquals(activity.getString(R.string.StartWallet), address.getError().toString());
        address.setText(WALLET);
        // A valid address also gets an error text, the GoodWallet message, so getError is not null
        // here either.
        assertEquals(activity.getString(R.string.GoodWallet), address.getError().toString());
    }
}
