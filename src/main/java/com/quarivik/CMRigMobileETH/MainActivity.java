/*
 * Hosts the drawer screen: it swaps MainFragment, PayoutsFragment or ManagerWalletsFragment into
 * the fragment container and opens the settings and address-entry screens. It also keeps a wallet
 * spinner in the drawer header in step with SharedPreferences. The current address lives both in
 * the field wallet and under the preference key "wallet". onUpdate rebuilds the spinner from the
 * JSON backup and selects that address, and the spinner listener writes a newly picked address and
 * its pool flag back. onResume reloads the fragment when the stored address or chosen layout
 * changed elsewhere. startService starts the notification service once an address exists;
 * otherwise it opens QuickStart.
 */
package com.quarivik.CMRigMobileETH;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private View headerView;
    private DrawerLayout drawer;
    public NavigationView navigationView; //menu
    Spinner spinner;
    public SharedPreferences sp; //sharedpreferences для работы с key-value
    /**
     * These allow at most 0, 2, 4 and 1 fraction digits respectively; for example, nf turns
     * 1.23456 into "1.23" and nf3 turns it into "1".
     */
    NumberFormat nf3 = new DecimalFormat("#");
    NumberFormat nf = new DecimalFormat("#.##");
    NumberFormat nf2 = new DecimalFormat("#.####");
    NumberFormat nf4 = new DecimalFormat("#.#");
    /**
     * Seconds since the epoch, taken once when the activity object is built and not refreshed
     * afterwards.
     */
    long unixTime = System.currentTimeMillis() / 1000L;
    private String TAG = "CMRig logs main:";
    String wallet; //adress of current wallet
    /**
     * Holds the switch_etc_pool preference as last read; true selects the "ETC Pool" title.
     */
    Boolean switchEtcPool = false;
    List<Wallets> listWallets;
    ArrayAdapter<Wallets> adapter2;
    /**
     * The select_main_fragment value in effect when MainFragment was last built; onResume compares
     * it with the stored value to decide on a rebuild.
     */
    String choose_main_fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before onUpdate and startService, which both depend on it. An empty string means no
        // address has been entered yet.
        wallet = sp.getString("wallet", "");

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        headerView = navigationView.getHeaderView(0);
        spinner = headerView.findViewById(R.id.spinner);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Runs only on a fresh start; after recreation the fragment manager restores the shown
        // fragment by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MainFragment()).commit();
            navigationView.setCheckedItem(R.id.nav_home);
            onUpdate();

            //выбираем экран по умолчанию в зависимости от параметров экрана телефона
            choose_main_fragment = sp.getString("select_main_fragment", "notSelect"); //получаем данные из бд
            // When no layout is chosen yet, one is picked from the display height in pixels: 1920
            // px gives "Default", while 1280 px gives "Old variant". choose_main_fragment still
            // holds "notSelect" afterwards, so when onResume reaches its comparison it sees a
            // different value and rebuilds MainFragment.
            if (sp.getString("select_main_fragment", "notSelect").equals("notSelect")) { //если не выбран, то выставляем значение по умолчнию
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int screenH = size.y;
                SharedPreferences.Editor editor = sp.edit(); //инициализация редактора
                if (screenH >= 1790) {
                    //для телефонов высотой от 1790
                    editor.putString("select_main_fragment", "Default");
                    editor.apply();
                } else {
                    //для телефонов высотой до 1790
                    editor.putString("select_main_fragment", "Old variant");
                    editor.apply();
                }
            }
        }

        // Fires when the user picks an entry and also after the adapter and selection set in
        // onUpdate. Reselecting the stored address writes nothing, so only a different address
        // triggers the write and the fragment reload.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View position, int index, long id) {
                String currentWallet = listWallets.get(index).getWallet();
                wallet = sp.getString("wallet", "");
                SharedPreferences.Editor editor = sp.edit();

                // The title uses the flag as stored before this pick; the new wallet's flag is
                // written only further down.
                switchEtcPool = sp.getBoolean("switch_etc_pool", false);
                if (switchEtcPool) {
                    getSupportActionBar().setTitle("ETC Pool");
                } else {
                    getSupportActionBar().setTitle("ETH Pool");
                }

                if (!currentWallet.equals(wallet)) {
                    editor.putString("wallet", currentWallet);
                    editor.putBoolean("switch_etc_pool", listWallets.get(index).getPool());
                    // commit, unlike apply, writes to storage before returning, so the new address
                    // and pool flag are persisted before the fragment is replaced.
                    editor.commit();
                    wallet = currentWallet;
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MainFragment()).commit(); //обновляем фрагмент главного экрана
                }
                drawer.closeDrawer(GravityCompat.START);
            }

            @Override
            public void onNothingSelected(AdapterView<?> spinner) {
            }
        });

        // A long press copies the current address, not necessarily the row pressed, to the
        // clipboard and vibrates for 100 ms as feedback.
        spinner.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", wallet);
                clipboard.setPrimaryClip(clip);
                Vibrator v2 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v2.vibrate(100);
                Toast.makeText(MainActivity.this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        startService();//запуск службы уведомлений
    }

    //для обновления списка всех кошельков пользователя из бэкапа
    void onUpdate() {
        // importFromJSON returns null when there is no readable backup. In that case the list is
        // seeded with the current address under an empty name and exported, so a backup exists
        // from then on.
        listWallets = JSONHelper.importFromJSON(this);


        if (listWallets == null) { //если внешнего бэкапа нет, то используем внутренний
            listWallets = new ArrayList<Wallets>();
            if (!wallet.equals("")) {
                adapter2 = new ArrayAdapter<Wallets>(this, android.R.layout.simple_list_item_1, listWallets);
                // The seeded entry stores the address lowercased, while the field wallet keeps its
                // case, and the selection loop below compares the two exactly.
                Wallets item = new Wallets("", wallet.toLowerCase(), sp.getBoolean("switch_etc_pool", false));
                listWallets.add(item);
                adapter2.notifyDataSetChanged();
                JSONHelper.exportToJSON(this, listWallets);
            }
        }

        // Each map carries the keys name, text and image, which ImageTextAdapter casts to String,
        // String and Bitmap.
        ArrayList<Map<String, ?>> listNames = new ArrayList<Map<String, ?>>();
        try {
            for (int i = 0; i < listWallets.size(); i++) {
                Map<String, Object> dataFromSpinner = new HashMap<String, Object>();

                dataFromSpinner.put("name", listWallets.get(i).getName());
                dataFromSpinner.put("text", listWallets.get(i).getWallet());
                dataFromSpinner.put("image", Blockies.createIcon(listWallets.get(i).getWallet()));
                listNames.add(dataFromSpinner);
            }

            ImageTextAdapter adapter = new ImageTextAdapter(this, listNames);
            spinner.setAdapter(adapter);

            // Every matching index is selected in turn, so with duplicate addresses the last one
            // wins. With no match the spinner keeps its default first item.
            for (int i = 0; i < listWallets.size(); i++) {
                if (listWallets.get(i).getWallet().equals(wallet)) {
                    spinner.setSelection(i);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {//нажатие на кнопку назад
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {//возварщение приложения из фона
        super.onResume();
        //меняет текст в Заголовке в зависимоти о выбранного порла
        switchEtcPool = sp.getBoolean("switch_etc_pool", false);
        if (switchEtcPool) {
            getSupportActionBar().setTitle("ETC Pool");
        } else {
            getSupportActionBar().setTitle("ETH Pool");
        }

        // An empty address means none was known at the last check; if one has been stored since,
        // the notification service is started now.
        if (wallet == "") {
            wallet = sp.getString("wallet", "");
            if (wallet != "") {
                startService();
            }
        }else if (!choose_main_fragment.equals(sp.getString("select_main_fragment", "notSelect"))
                || !wallet.equals(sp.getString("wallet", ""))){
            // Another layout, or another wallet stored meanwhile (for example by EnterAdress).
            wallet = sp.getString("wallet", "");
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MainFragment()).commit();
            choose_main_fragment = sp.getString("select_main_fragment", "notSelect");
        };
        // After the checks above, so that the spinner selects the wallet stored now.
        onUpdate();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {//выпадающее меню для переключении между экранами
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MainFragment()).commit();
        } else if (id == R.id.nav_payouts) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new PayoutsFragment()).commit();
        } else if (id == R.id.nav_manage) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_test) {
            Intent intent = new Intent(this, EnterAdress.class);
            startActivity(intent);
        } else if (id == R.id.nav_walletManage) {
            // Only this screen goes on the back stack, so Back returns to the previous fragment
            // instead of leaving the activity. The title is set here because otherwise the pool
            // title would stay.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new ManagerWalletsFragment()).addToBackStack(null).commit();
            getSupportActionBar().setTitle(getString(R.string.manage_wallets));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Uses switchEtcPool as last read, without rereading the preferences.
     */
    public void onNameTitle() { //функция для изменения заголовка в зависимоти о выбранного порла или кошелька
        if (switchEtcPool) {
            getSupportActionBar().setTitle("ETC Pool");
        } else {
            getSupportActionBar().setTitle("ETH Pool");
        }
    }

    /**
     * From Android O on, a service started this way must use startForegroundService and then call
     * startForeground promptly. Without an address the user is sent to QuickStart instead.
     */
    void startService() { //метод запуска службы уведомлений
        if (wallet != "") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, NotificationService.class));
            } else {
                startService(new Intent(this, NotificationService.class));
            }
        } else {
            Intent intent = new Intent(this, QuickStart.class);
            startActivity(intent);
        }
    }//конец метода запуска службы
}
