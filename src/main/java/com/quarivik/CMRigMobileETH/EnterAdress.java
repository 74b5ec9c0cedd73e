/*
 * Collects a wallet's name, address and pool switch, and on the add button saves the wallet twice.
 * It is appended to the list that JSONHelper reads back, then written as the default preferences'
 * "wallet" and "switch_etc_pool". Only the address is required: the name may be empty, and an
 * address already in the list is added again.
 */
package com.quarivik.CMRigMobileETH;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a wallet: appends it to the JSON backup and makes it the stored wallet. The wallets already
 * saved are listed below the form.
 */
public class EnterAdress extends AppCompatActivity {
    EditText editWalletName;
    EditText editWallet;
    Switch poolSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_adress);
        editWalletName = findViewById(R.id.editTextWalletName);
        editWallet = findViewById(R.id.editTextWallet);
        poolSwitch = findViewById(R.id.poolSwitch);
        Button buttonAddWallet = findViewById(R.id.buttonAddWallet);
        // On a recreation the fragment manager restores ManageWalletsSever on its own, so a new
        // one is placed only on the first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.walletsSever, new ManageWalletsSever()).commit();
        }

        buttonAddWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wallet = editWallet.getText().toString();
                if (TextUtils.isEmpty(wallet)) {
                    editWallet.setError(getString(R.string.FieldWallet));
                    return;
                }
                List<Wallets> listWallets = JSONHelper.importFromJSON(EnterAdress.this);
                // No backup, or one that can't be read, starts a new list; in the latter case the
                // file is rewritten holding only the new wallet.
                if (listWallets == null) {
                    listWallets = new ArrayList<>();
                }
                listWallets.add(new Wallets(editWalletName.getText().toString(), wallet, poolSwitch.isChecked()));
                JSONHelper.exportToJSON(EnterAdress.this, listWallets);

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(EnterAdress.this).edit();
                editor.putString("wallet", wallet);
                editor.putBoolean("switch_etc_pool", poolSwitch.isChecked());
                // commit writes at once rather than in the background, so the new wallet is stored
                // before this screen closes.
                editor.commit();
                finish();
            }
        });
    }
}
