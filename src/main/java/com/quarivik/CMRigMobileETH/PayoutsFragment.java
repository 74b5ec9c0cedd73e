/*
 * On each view creation builds a fresh row list and starts GetPayouts. Its background step reads
 * the stored wallet and pool, builds url7 and sets coin. Its main-thread step parses the answer
 * into rows of date, amount and coin above the transaction hash.
 */
package com.quarivik.CMRigMobileETH;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Lists the pool's payouts to the stored wallet, newest first: when, how much and the
 * transaction.
 */
public class PayoutsFragment extends Fragment {
    private ListView lv;
    private View view;
    public SharedPreferences sp;
    ArrayList<HashMap<String, String>> payoutList;
    String url7;
    String wallet;
    String coin;
    NumberFormat nf2 = new DecimalFormat("#.####");
    SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_payouts, container, false);
        lv = view.findViewById(R.id.listPayouts);
        sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A new list per view, so coming back to the screen does not append the payouts again to
        // the rows of an earlier visit.
        payoutList = new ArrayList<>();
        new GetPayouts().execute();
        return view;
    }

    private class GetPayouts extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            // Written here and read in onPostExecute, which runs only after this step has
            // returned.
            wallet = sp.getString("wallet", "");
            if (sp.getBoolean("switch_etc_pool", false)) {
                url7 = "https://api-etc.ethermine.org/miner/" + wallet + "/payouts";
                coin = "ETC";
            } else {
                url7 = "https://api.ethermine.org/miner/" + wallet + "/payouts";
                coin = "ETH";
            }
            // null when no answer was received, which onPostExecute checks first.
            return new HttpHandler().makeServiceCall(url7);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            if (jsonStr == null) {
                Toast.makeText(getContext(), getString(R.string.ErrorGetJson), Toast.LENGTH_LONG).show();
                // Returning before setAdapter leaves the list without an adapter, so it shows
                // nothing.
                return;
            }
            try {
                JSONArray payouts = new JSONObject(jsonStr).getJSONArray("data");
                for (int i = 0; i < payouts.length(); i++) {
                    JSONObject payout = payouts.getJSONObject(i);
                    // getLong keeps paidOn × 1000 in long arithmetic. The amount is divided twice
                    // by 10^9 because 10^18 fits in no int literal: 1500000000000000000 wei
                    // becomes "1.5", with at most four decimals.
                    HashMap<String, String> map = new HashMap<>();
                    // paidOn is in epoch seconds, amount in wei
                    map.put("paid", df.format(new Date(payout.getLong("paidOn") * 1000)) + "   "
                            + nf2.format(payout.getDouble("amount") / 1000000000 / 1000000000) + " " + coin);
                    map.put("txHash", payout.getString("txHash"));
                    payoutList.add(map);
                }
            } catch (JSONException e) {
                // A malformed entry stops the loop, but the rows parsed before it are still shown,
                // because the adapter is set after the catch.
                Toast.makeText(getContext(), getString(R.string.ErrorBadWalletOrNoDataFromPool), Toast.LENGTH_LONG).show();
            }
            // SimpleAdapter puts each row's "paid" text in text1 and its hash in text2 of the
            // two-line platform layout.
            lv.setAdapter(new SimpleAdapter(getContext(), payoutList, android.R.layout.simple_list_item_2,
                    new String[]{"paid", "txHash"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    }
}
