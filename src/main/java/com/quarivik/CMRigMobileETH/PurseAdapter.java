/*
 * Binds the given wallet list to RecyclerView rows, showing each wallet's name and address in two
 * EditTexts. The adapter keeps the caller's list itself, so the row count follows that list.
 */
package com.quarivik.CMRigMobileETH;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One full_item_list row per wallet: its name and its address.
 */
public class PurseAdapter extends RecyclerView.Adapter<PurseAdapter.ViewHolder> {
    private final ArrayList<Wallets> listWallets;

    public PurseAdapter(ArrayList<Wallets> listWallets) {
        this.listWallets = listWallets;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout parameters are resolved.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.full_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(listWallets.get(position).getName());
        holder.wallet.setText(listWallets.get(position).getWallet());
    }

    @Override
    public int getItemCount() {
        return listWallets.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final EditText name;
        final EditText wallet;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.full_item_name);
            wallet = itemView.findViewById(R.id.full_item_key);
        }
    }
}
