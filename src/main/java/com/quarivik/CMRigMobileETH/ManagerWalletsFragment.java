/*
 * Lists the saved wallets, each with an icon generated from its address, and lets the user edit or
 * delete one through a reused dialog. onCreateView loads the list from JSON through JSONHelper,
 * builds the dialog and wires the listeners. Tapping a row stores its index in pos and fills the
 * dialog. Save and delete then act on that index, write the whole list back to JSON and rebuild
 * the rows. Both buttons also keep the "wallet" and "switch_etc_pool" preferences in step with the
 * list.
 */
package com.quarivik.CMRigMobileETH;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagerWalletsFragment extends Fragment {

    private ListView lv;
    TextView editWalletName;
    TextView editWallet;
    Button buttonSaveWallet;
    Button buttonDelWallet;
    Dialog dialog;
    List<Wallets> listWallets;
    private View view;
    ArrayAdapter<Wallets> adapter2;
    public Switch poolSwitchEdit;
    public NavigationView navigationView;
    /**
     * Index of the row last tapped; the save and delete handlers act on this entry, so they rely
     * on a row click having set it first.
     */
    int pos;
    /**
     * Last value reported by the pool switch listener; save copies it into the rebuilt Wallets and
     * into the preferences.
     */
    boolean pool = false;
    public SharedPreferences sp;
    public ManagerWalletsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_manager_wallets, container, false);
        lv = view.findViewById(R.id.listWallets);
        // One dialog is built per view and reused for every row, so its fields keep whatever text
        // the last row click put there.
        dialog = new Dialog(view.getContext());

        dialog.setTitle("Заголовок диалога");
        dialog.setContentView(R.layout.dialog_edit_wallet);

        editWalletName = dialog.findViewById(R.id.editTextEditWalletName);
        editWallet = dialog.findViewById(R.id.editTextEditWallet);
        buttonSaveWallet = dialog.findViewById(R.id.buttonSaveWallet);
        buttonDelWallet = dialog.findViewById(R.id.buttonDellWallet);
        sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        navigationView = getActivity().findViewById(R.id.nav_view);
        listWallets = new ArrayList<>();
        adapter2 = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, listWallets);
        poolSwitchEdit = dialog.findViewById(R.id.poolSwitchEdit);

        // importFromJSON may return null; the else branch swaps that for an empty list so size(),
        // set() and remove() below never see null.
        listWallets=JSONHelper.importFromJSON(view.getContext());

        if (listWallets!=null){

            adapter2 = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, listWallets);

        } else {
            listWallets = new ArrayList<>();
        }



        // The rows on screen come from the adapter set here, not from adapter2.
        UpdateWallets();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = listWallets.get(position).getName();
                String wallet= listWallets.get(position).getWallet();
                Boolean pool = listWallets.get(position).getPool();
                pos=position;
                editWalletName.setText(name);
                editWallet.setText(wallet);
                // Changing the switch state here also fires its listener, which updates the pool
                // field to match the tapped wallet.
                if (pool){
                    poolSwitchEdit.setChecked(true);
                } else {
                    poolSwitchEdit.setChecked(false);
                }

                dialog.show();

            }
        });

        poolSwitchEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) pool=true;
                else pool=false;
            }
        });

        buttonSaveWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sp.edit();

                // Replaces the entry at pos in place, so the list order and every other index stay
                // the same.
                Wallets wallets = new Wallets(editWalletName.getText().toString(),editWallet.getText().toString(),pool);
                listWallets.set(pos,wallets);
                adapter2.notifyDataSetChanged();
                if(JSONHelper.exportToJSON(view.getContext(), listWallets)){

                    Toast.makeText(view.getContext(), getString(R.string.data_save), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(view.getContext(), getString(R.string.data_fail), Toast.LENGTH_LONG).show();
                }
                // The preferences are rewritten only when the edited address equals the stored
                // "wallet" value. This way editing the selected wallet's name or pool flag updates
                // switch_etc_pool, while edits to other wallets leave the preferences alone.
                String UserWallet = sp.getString("wallet", "");
                if (editWallet.getText().toString().equals(UserWallet)) {


                    editor.putString("wallet", editWallet.getText().toString());
                    editor.putBoolean("switch_etc_pool", pool);
                    editor.commit();

                }

                UpdateWallets();

                dialog.cancel();

            }
        });


        buttonDelWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sp.edit();
                // Removing shifts every later entry down by one, so pos now names a different
                // wallet or none.
                listWallets.remove(pos);
                adapter2.notifyDataSetChanged();
                if(JSONHelper.exportToJSON(view.getContext(), listWallets)){

                    Toast.makeText(view.getContext(), getString(R.string.data_delete), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(view.getContext(), getString(R.string.data_delete_fail), Toast.LENGTH_LONG).show();
                }

                // After a delete the first remaining wallet becomes the stored one. For example,
                // deleting A from [A, B] stores B's address and pool flag. An empty list stores an
                // empty address and false.
                if (listWallets.size()==0){
                    editor.putString("wallet", "");
                    editor.putBoolean("switch_etc_pool", false);
                    editor.commit();

                } else {
                    editor.putString("wallet", listWallets.get(0).getWallet());
                    editor.putBoolean("switch_etc_pool", listWallets.get(0).getPool());
                    editor.commit();
                }

                UpdateWallets();

                dialog.cancel();


            }
        });


        editWallet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The first branch that matches sets the message: an empty field gives
                // FieldWallet, fewer than 42 characters gives TooShortWallet, and anything else
                // gets GoodWallet in green through HTML, with no icon.
                if (TextUtils.isEmpty(s.toString())) {
                    editWallet.setError(getString(R.string.FieldWallet));
                } else if (s.length() < 42) {
                    editWallet.setError(getString(R.string.TooShortWallet));
                } else {
                    editWallet.setError(Html.fromHtml("<font color=green>" + getString(
                            R.string.GoodWallet) + "</font>"), null);
                }

                // The prefix check runs after the length check and overrides its message. For
                // example, "1234" first gets TooShortWallet, which is then replaced by StartWallet
                // because it does not begin with 0x or 0X.
                if (s.length() > 2) {
                    // Safe to take two characters because the length was just checked to be above
                    // 2; this reads the same text as s.
                    String editStart = editWallet.getText().toString().substring(0, 2);
                    if (!(editStart.equals("0x") || editStart.equals("0X"))) {
                        editWallet.setError(getString(R.string.StartWallet));

                    }
                }
            }


        });


        return view;
    }

    /**
     * Builds one map per wallet with keys name, text and image, where the image is a Blockies icon
     * made from the address. A new ImageTextAdapter is set each time, so the list view always
     * shows the current listWallets after an edit or delete.
     */
    public void UpdateWallets(){

        ArrayList<Map<String, Object>> dataArrayListEditWallet = new ArrayList<Map<String, Object>>();
        for (int i=0; i<listWallets.size();i++) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("name", listWallets.get(i).getName());
            m.put("text", listWallets.get(i).getWallet());
            m.put("image",Blockies.createIcon(listWallets.get(i).getWallet()));
            dataArrayListEditWallet.add(m);
        }
        ImageTextAdapter simpleAdapter = new ImageTextAdapter(view.getContext(), dataArrayListEditWallet);
        lv.setAdapter(simpleAdapter);
    }

    /**
     * Does nothing beyond the base class; the list is loaded only when the view is created.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

}
