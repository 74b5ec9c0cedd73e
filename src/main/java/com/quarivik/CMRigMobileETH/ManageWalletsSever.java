/*
 * Lists every wallet from the JSON backup in a RecyclerView through PurseAdapter and shows a toast
 * telling whether the backup could be read. onCreateView builds copies of the imported entries
 * with name and address kept and the pool flag set to true. The displayed list is therefore
 * separate from listWallets, and when the import returns null it is empty.
 */
package com.quarivik.CMRigMobileETH;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ManageWalletsSever extends Fragment {
    private View rootView;
    private View itemView;
    Button buttonQRscanner;
    EditText wallet, name;
    RecyclerView recyclerView;

    List<Wallets> listWallets;
    ArrayAdapter<Wallets> adapter2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflaterMain = getActivity().getLayoutInflater();
        rootView = inflaterMain.inflate(R.layout.fragment_manage_wallets_sever, container, false);
        itemView = inflaterMain.inflate(R.layout.full_item_list, container, false);
        name = itemView.findViewById(R.id.full_item_name);
        wallet = itemView.findViewById(R.id.full_item_key);

        // importFromJSON yields null when there is no usable backup; the else branch then
        // substitutes an empty list, so the copy loop runs zero times.
        listWallets = JSONHelper.importFromJSON(rootView.getContext());
        if (listWallets != null) { //если внешний бэкап есть, то используем его
            adapter2 = new ArrayAdapter<Wallets>(rootView.getContext(), android.R.layout.simple_list_item_1, listWallets);
            Toast.makeText(rootView.getContext(), "Данные восстановлены", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(rootView.getContext(), "Не удалось открыть данные", Toast.LENGTH_LONG).show();
            listWallets = new ArrayList<Wallets>();
        }

        ArrayList<Wallets> ar = new ArrayList<Wallets>();

        itemView = inflaterMain.inflate(R.layout.full_item_list, container, false);
        for (int i = 0; i < listWallets.size(); i++) {
            // Each copy gets pool flag true whatever the stored flag was, and later changes to
            // listWallets do not reach the adapter's list.
            ar.add(new Wallets(listWallets.get(i).getName(), listWallets.get(i).getWallet(), true));
        }
        recyclerView = rootView.findViewById(R.id.listSever);
        // A RecyclerView lays out no rows until it has a layout manager; LinearLayoutManager
        // defaults to a vertical list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        PurseAdapter purseAdapter = new PurseAdapter(ar);
        recyclerView.setAdapter(purseAdapter);

        return rootView;
    }
}
