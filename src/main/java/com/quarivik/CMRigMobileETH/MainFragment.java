/*
 * Shows a miner's pool statistics for the wallet saved in the default shared preferences:
 * hashrates, share counts, unpaid and wallet balances, coin prices, earnings per day, week and
 * month, a payout countdown, a per-worker list and a hashrate history graph. onCreateView inflates
 * one of three layouts chosen by a preference, binds its views and the balance views in the
 * activity's navigation header, and starts the GetContacts task; swipe-to-refresh and onResume
 * start it again. In the task, onPreExecute clears the worker list and graph, doInBackground makes
 * the HTTP calls, parses the JSON and writes the results into fragment fields, and onPostExecute
 * reads those fields to fill the views. The fragment fields are therefore the hand-off between the
 * background thread and the UI thread. Preferences choose the ETH or ETC pool, the price source
 * and the display currency.
 */
package com.quarivik.CMRigMobileETH;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views and the parsed values as instance fields, because the inner GetContacts task
 * fills them in doInBackground and reads them in onPostExecute.
 */
public class MainFragment extends Fragment {
    private TextView viewBtcUsd;
    private TextView viewEthBtc;
    private TextView viewEthUsd;
    private TextView viewWallet;
    private TextView viewCurrent;
    private TextView viewAverage;
    private TextView viewReported;
    private TextView viewShares;
    private TextView viewBalanceBTC;
    private TextView viewBalanceETH;
    private TextView viewBalanceUSD;
    private TextView viewUnpaid;
    private TextView viewWorkers;
    private TextView viewCoinBtc;
    private TextView viewCoinUsd;
    private TextView viewCoinBtcUsd;
    /**
     * A new dialog is created in each run's onPreExecute and dismissed in the same run's
     * onPostExecute.
     */
    private ProgressDialog pDialog;
    private TextView usd_day;
    private TextView usd_week;
    private TextView usd_month;
    private TextView eth_day;
    private TextView eth_week;
    private TextView eth_month;
    private TextView btc_day;
    private TextView btc_week;
    private TextView btc_month;
    /**
     * This view and the earnings and payout views bound with it are set only for the "Default" and
     * "Alternative variant" layouts. For the old layout they stay null, so every use is guarded by
     * the same layout check.
     */
    ProgressBar myProgressBar;
    private TextView progressText2;
    private TextView view_coin;
    private TextView fiat_currency;
    private ListView lv;
    private GraphView graph;
    private LineGraphSeries<DataPoint> series;
    private LineGraphSeries<DataPoint> series2;
    private LineGraphSeries<DataPoint> series3;
    private SwipeRefreshLayout mSwipeRefresh;
    private DrawerLayout drawer;
    public NavigationView navigationView;

    public SharedPreferences sp;
    private ImageView icon;
    /**
     * Static, so the last built endpoint is shared by every instance of this fragment. Each fetch
     * rebuilds it from the current wallet and pool choice.
     */
    public static String url;
    public static String url2;
    String url3;
    String url4;
    String url5;
    String url6;
    String url7;
    String wallet;
    private View headerView;
    private View view;

    /**
     * Layout choice read from the preferences. "notSelect" means the preference was never set and
     * is treated like "Old variant".
     */
    String selectMainFragment;
    /**
     * One map per worker, with the keys "worker", "reported", "current", "valid", "stale",
     * "invalid" and "lastseen" that the list adapter binds to row views.
     */
    ArrayList<HashMap<String, String>> contactList;
    String reportedHashrate;
    String currentHashrate;
    String averageHashrate;
    String unpaid;
    Double balanceETH;
    Double balanceUSD;
    Double balanceBTC;
    /**
     * Earnings per minute from the pool's current stats. usdMin is multiplied by the exchange
     * ratio, so it is in the chosen currency; a JSON null becomes 0.0.
     */
    Double usdMin, ethMin, btcMin;
    String workers;
    Double ethUsd;
    String btcUsd;
    Double ethBtc;
    String currentlist;
    String reportedlist;
    String lastseenlist;
    String validlist;
    String stalelist;
    String invalidlist;
    String validShares;
    String staleShares;
    String invalidShares;
    String unpaidUSD;
    JSONObject jsonObjPolo;
    String usd;
    String coin;
    long unixTime;
    /**
     * "#" rounds to a whole number, "#.##" keeps at most two decimals and "#.####" at most four,
     * dropping trailing zeros. For example, nf formats 123.456 as "123.46" and 2.5 as "2.5".
     */
    NumberFormat nf3 = new DecimalFormat("#");
    NumberFormat nf = new DecimalFormat("#.##");
    NumberFormat nf2 = new DecimalFormat("#.####");
    NumberFormat nf4 = new DecimalFormat("#.#");
    private String TAG = "CMRig logs main:";
    /**
     * firststart is set in onResume while no wallet is saved, so the next resume that finds a
     * wallet triggers a load.
     */
    Boolean firststart = false, switchEtcPool = false;
    /**
     * Rate from USD to the chosen currency, 1.0 for USD. It is applied to usdMin and to the coin
     * price, and the coin price then carries it into btcUsd, the unpaid value and the balance.
     */
    Double ratio = 1.0;
    /**
     * currency and switchExchange keep the preference values of the last fetch. onResume compares
     * them with the current preferences to detect a change made in the settings.
     */
    String currency;
    String switchExchange = "Ethermine Pool";
    /**
     * Value passed to the progress bar, computed in the payout estimate. It keeps its last value
     * when the estimate is skipped.
     */
    int progress = 24;
    /**
     * Formats the expected payout moment as a short weekday plus hours and minutes.
     */
    SimpleDateFormat df5 = new SimpleDateFormat("EEE HH:mm");
    String remaningdate = "";
    /**
     * Expected payout moment: the current time plus the estimated minutes that remain.
     */
    Calendar time2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater; the container is passed but the view is not
        // attached, because the fragment system adds the returned view.
        LayoutInflater mInflater = getActivity().getLayoutInflater();

        sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // "Default", "Alternative variant", and "Old variant" or an unset preference each select
        // their own layout.
        selectMainFragment = sp.getString("select_main_fragment", "notSelect");
        if (selectMainFragment.equals("Default")) {
            view = mInflater.inflate(R.layout.fragment_main_height, container, false);
        } else if (selectMainFragment.equals("Alternative variant")) {
            view = mInflater.inflate(R.layout.fragment_main_height_pasha, container, false);

        } else if (selectMainFragment.equals("Old variant") || selectMainFragment.equals("notSelect")) {
            view = mInflater.inflate(R.layout.fragment_main, container, false);
        }

        wallet = sp.getString("wallet", "");
        contactList = new ArrayList<>();
        lv = view.findViewById(R.id.listDuration);
        viewReported = view.findViewById(R.id.viewReported);
        viewCurrent = view.findViewById(R.id.viewCurrent);
        viewAverage = view.findViewById(R.id.viewAverage);
        viewUnpaid = view.findViewById(R.id.viewUnpaid);
        viewWorkers = view.findViewById(R.id.viewWorkers);
        viewShares = view.findViewById(R.id.viewShares);
        viewEthBtc = view.findViewById(R.id.viewEthBtc);
        viewEthUsd = view.findViewById(R.id.viewEthUsd);
        viewBtcUsd = view.findViewById(R.id.viewBtcUsd);
        viewCoinBtc = view.findViewById(R.id.coin_btc);
        viewCoinBtcUsd = view.findViewById(R.id.coin_btc_usd);
        viewCoinUsd = view.findViewById(R.id.coin_usd);

        // swipe refresh
        mSwipeRefresh = view.findViewById(R.id.container);
        // The balance views sit in the activity's drawer header, not in this layout, so this
        // fragment writes the wallet balances into the activity's navigation header.
        navigationView = getActivity().findViewById(R.id.nav_view);
        headerView = navigationView.getHeaderView(0);

        wallet = sp.getString("wallet", "");
        switchEtcPool = sp.getBoolean("switch_etc_pool", false);
        currency = sp.getString("select_currency", "USD");
        // These views are bound only for the two newer layouts. onPostExecute and the payout
        // estimate test the same two values before touching them.
        if (selectMainFragment.equals("Default") || selectMainFragment.equals("Alternative variant")) {
            eth_day = view.findViewById(R.id.eth_day);
            eth_week = view.findViewById(R.id.eth_week);
            eth_month = view.findViewById(R.id.eth_mon);
            usd_day = view.findViewById(R.id.usd_day);
            usd_week = view.findViewById(R.id.usd_week);
            usd_month = view.findViewById(R.id.usd_mon);
            btc_day = view.findViewById(R.id.btc_day);
            btc_week = view.findViewById(R.id.btc_week);
            btc_month = view.findViewById(R.id.btc_mon);
            myProgressBar = view.findViewById(R.id.progressBar2);
            progressText2 = view.findViewById(R.id.progressText2);
            view_coin = view.findViewById(R.id.view_coin);
            fiat_currency = view.findViewById(R.id.fiat_currency);
        }
        // Nav Panel drawble LeftBottom...
        viewBalanceETH = headerView.findViewById(R.id.viewBalanceETH);
        viewBalanceUSD = headerView.findViewById(R.id.viewBalanceUSD);
        viewBalanceBTC = headerView.findViewById(R.id.viewBalanceBTC);

        // graph
        graph = view.findViewById(R.id.main_graph);

        // Enables pull-to-refresh only while the list is scrolled to its very top, so that a
        // downward drag elsewhere scrolls the list instead of starting a refresh.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no rows there is no child 0; the refresh layout's enabled state is then
                // left as it was.
                if (lv.getChildAt(0) != null) {
                    mSwipeRefresh.setEnabled(lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() == 0);
                }
            }
        });


        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the swipe spinner at once, because the task shows its own progress dialog
                // while it loads.
                mSwipeRefresh.setRefreshing(false);
                new GetContacts().execute();
            }
        });
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryDark);

        // Loads the data each time the view is created, including when returning to this fragment.
        new GetContacts().execute();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Marks the home item as selected in the drawer while this fragment is visible.
        navigationView.setCheckedItem(R.id.nav_home);
        wallet = sp.getString("wallet", "");
        // An empty wallet marks the first start. A later resume with a wallet set loads the data
        // once and clears the mark; so does a resume after the currency or the price source was
        // changed in the settings.
        if (wallet.isEmpty()) {
            firststart = true;
        } else if (!wallet.isEmpty()) {
            if (firststart || !currency.equals(sp.getString("select_currency", "USD"))
                    || !switchExchange.equals(sp.getString("select_currency_exchange", "Ethermine Pool"))) {
                firststart = false;
                new GetContacts().execute();
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // The wallet field is cleared here and read again from the preferences in onResume, so a
        // wallet changed in the settings is used on return.
        wallet = "";
    }


    // countin time
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        // The difference is truncated by TimeUnit.convert. For example, 150000 ms converts to 2
        // minutes. A date2 earlier than date1 gives a negative result.
        long diffInMillis = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillis, TimeUnit.MILLISECONDS);

    }
    /**
     * Splits a count of minutes into days, hours and minutes, each followed by its resource
     * string. For example, 3000 gives 2 days (3000 / 1440 truncated), 2 hours ((3000 − 2880) / 60)
     * and 0 minutes (3000 % 60).
     */
    private String getTimeOst(Double ost){
        Double dayD = ost / 60 / 24;
        int day = dayD.intValue();
        int hours = Double.valueOf((ost - day*24*60) / 60).intValue();
        int min = Double.valueOf(ost % 60).intValue();
        return day + getString(R.string.Day) + hours + getString(R.string.Hour) + min + getString(R.string.Minutes);
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {

        /**
         * nominleft is the minutes since the payout in the first entry of the payouts list,
         * minpayout is the payout threshold in coins, and nominethpayout is the minutes needed to
         * earn that threshold at the current rate.
         */
        double nominleft = 0, minleft = 0, minpayout = 0, nominethpayout = 0;
        /**
         * Set only by the history loop. The Date variables in the payouts block have the same
         * names but are separate locals.
         */
        Date firstdate;
        Date lastdate;
        JSONObject jsonObj4;
        String jsonStrPolo;
        /**
         * Used only for the graph's x-axis labels, which are times of day.
         */
        private SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainActivity) getActivity()).onUpdate();
            ((MainActivity) getActivity()).onNameTitle();

            // Showing progress dialog
            pDialog = new ProgressDialog(getContext());
            // A cancelable dialog can be closed with back; the task keeps running, and
            // onPostExecute therefore checks isShowing before dismissing.
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(true);
            pDialog.show();
            // Emptied before each fetch, so the list shows only the workers from this run. The
            // shown list keeps its own copy, made in onPostExecute.
            contactList.clear();
            // Clears the series so that the graph stays empty while loading; the new series are
            // added in onPostExecute.
            graph.removeAllSeries();

        }

        /**
         * Calls all endpoints in sequence and stores the results in fragment fields. Any error is
         * reported with a toast posted to the fragment's view. The toast uses the view's context,
         * which stays valid after the fragment has been replaced, and the method then returns
         * normally.
         */
        @Override
        public Void doInBackground(Void... arg0) {
            try {

                // Making a request to url and getting response
                switchEtcPool = sp.getBoolean("switch_etc_pool", false);
                // The ETC choice uses the ETC pool endpoints and a block explorer for the wallet
                // balance, the other choice the ETH pool endpoints and an explorer for ETH. coin
                // labels every amount shown later.
                if (switchEtcPool) {
                    url = "https://api-etc.ethermine.org/miner/" + wallet + "/workers";
                    url2 = "https://api-etc.ethermine.org/miner/" + wallet + "/currentStats";
                    url3 = "https://api-etc.ethermine.org/poolStats";
                    url4 = "https://blockscout.com/etc/mainnet/api?module=account&action=balance&address=" + wallet;
                    url5 = "https://api-etc.ethermine.org/miner/" + wallet + "/history";
                    url6 = "https://api-etc.ethermine.org/miner/" + wallet + "/settings";
                    url7 = "https://api-etc.ethermine.org/miner/" + wallet + "/payouts";
                    coin = "ETC";

                } else {
                    url = "https://api.ethermine.org/miner/" + wallet + "/workers";
                    url2 = "https://api.ethermine.org/miner/" + wallet + "/currentStats";
                    url3 = "https://api.ethermine.org/poolStats";
                    url4 = "https://api.etherscan.io/api?module=account&action=balance&address=" + wallet + "&tag=latest&apikey=YOUR_ETHERSCAN_API_KEY";
                    url5 = "https://api.ethermine.org/miner/" + wallet + "/history";
                    url6 = "https://api.ethermine.org/miner/" + wallet + "/settings";
                    url7 = "https://api.ethermine.org/miner/" + wallet + "/payouts";
                    coin = "ETH";


                }


                // Fresh series on each run, so points from an earlier refresh are not appended
                // again. The graph was cleared in onPreExecute, and the new series are added back
                // in onPostExecute.
                series = new LineGraphSeries<>();
                series2 = new LineGraphSeries<>();
                series3 = new LineGraphSeries<>();

                // The URLs above were built from the field as it was before this line; the value
                // read here is what later checks such as the no-response toast see.
                wallet = sp.getString("wallet", "");
                HttpHandler sh = new HttpHandler();

                // All calls run one after another on this background thread. The history endpoint
                // url5 is requested later, and only when the current stats hold data.
                String jsonStr = sh.makeServiceCall(url);
                String jsonStr2 = sh.makeServiceCall(url2);
                String jsonStr3 = sh.makeServiceCall(url3);
                String jsonStr4 = sh.makeServiceCall(url4);
                String jsonStr6 = sh.makeServiceCall(url6);
                String jsonStr7 = sh.makeServiceCall(url7);

                switchExchange = sp.getString("select_currency_exchange", "Ethermine Pool");
                // The exchange ticker is downloaded only when that price source is selected;
                // otherwise jsonStrPolo keeps its previous value or stays null.
                if (switchExchange.equals("Poloniex")) {
                    jsonStrPolo = sh.makeServiceCall("https://poloniex.com/public?command=returnTicker");
                }

                currency = sp.getString("select_currency", "USD");

                Log.e(TAG, "Response from url: " + jsonStr);
                // Only the workers response is checked for null here. The other responses are
                // parsed directly, and any failure while parsing them falls to one of the catch
                // blocks below.
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        JSONObject jsonObj2 = new JSONObject(jsonStr2);
                        JSONObject jsonObj3 = new JSONObject(jsonStr3);

                        // A balance that can't be parsed is tolerated here and leaves jsonObj4 as
                        // it was. The ETC branch below then shows 0, while the ETH branch reads it
                        // without a guard.
                        try {
                            jsonObj4 = new JSONObject(jsonStr4);
                        } catch (Exception e) {
                        }

                        JSONObject jsonObj6 = new JSONObject(jsonStr6);
                        JSONObject jsonObj6data = jsonObj6.getJSONObject("data");

                        // Any failure in this block, for example an empty payouts list with no
                        // entry 0, sets nominleft to 0, so the countdown starts from zero.
                        if (jsonStr7 != null) {
                            JSONObject jsonObj7 = new JSONObject(jsonStr7);
                            JSONArray arrayJSON = jsonObj7.getJSONArray("data");

                            try {
                                // paidOn is in seconds. The 1000L makes the product a long,
                                // because seconds times 1000 for a current timestamp, around 1.6
                                // billion times 1000, would overflow an int.
                                Date firstdate = new Date(arrayJSON.getJSONObject(0).getInt("paidOn") * 1000L);
                                Date lastdate = new Date();
                                nominleft = (int) getDateDiff(firstdate, lastdate, TimeUnit.MINUTES);
                            } catch (Exception e) {
                                nominleft = 0;

                            }
                        }

                        // Converts wei to coins by dividing by 10^9 twice, that is by 10^18. For
                        // example, 50000000000000000 wei gives 0.05.
                        minpayout = (jsonObj6data.getDouble("minPayout") / 1000000000)/1000000000;


                        // getString returns the text of any value, so this check works both when
                        // "data" is the string "NO DATA" and when it is an object.
                        if (jsonObj2.getString("data").equals("NO DATA")){
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(view.getContext(),
                                            view.getContext().getString(R.string.NoDataError),
                                            Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                        } else {
                            JSONObject data2 = jsonObj2.getJSONObject("data");
                            JSONObject data3 = jsonObj3.getJSONObject("data");
                            JSONObject priceEth = data3.getJSONObject("price");

                            // A JSON null comes back from getString as the text "null". The check
                            // keeps getDouble from failing on it and uses 0.0 instead.
                            if (data2.getString("usdPerMin").equals("null")) {
                                usdMin = 0.0;
                            } else {
                                usdMin = data2.getDouble("usdPerMin");
                            }
                            if (data2.getString("coinsPerMin").equals("null")) {
                                ethMin = 0.0;
                            } else {
                                ethMin = data2.getDouble("coinsPerMin");
                            }
                            if (data2.getString("btcPerMin").equals("null")) {
                                btcMin = 0.0;
                            } else {
                                btcMin = data2.getDouble("btcPerMin");
                            }
                            // For a currency other than USD, the daily rate table is downloaded
                            // and the entry under the lower-case code is used. The rate and the
                            // currency are also stored in the preferences, under the keys as
                            // spelled here. For example, a usdMin of 0.002 at a rate of 0.9
                            // becomes 0.0018.
                            if (!currency.equals("USD")) {
                                String jsonSr = sh.makeServiceCall("https://www.floatrates.com/daily/usd.json");
                                JSONObject jsonObj5 = new JSONObject(jsonSr).getJSONObject(currency.toLowerCase());
                                ratio = jsonObj5.getDouble("rate");
                                SharedPreferences.Editor ed = sp.edit();
                                ed.putString("currnecy_save", ratio.toString());
                                ed.putString("currnecy_old", currency);
                                ed.apply();
                                usdMin = usdMin * ratio;
                            } else {
                                ratio = 1.0;
                            }


                            if (data2.getString("reportedHashrate").equals("null")) {
                                reportedHashrate = "0";
                            } else {
                                // Converts H/s to MH/s with up to two decimals; for example,
                                // 123456789 gives "123.46 MH/s". A null shows as "0" without a
                                // unit.
                                reportedHashrate = nf.format(data2.getDouble("reportedHashrate") / 1000000) + " MH/s";
                            }

                            if (data2.getString("currentHashrate").equals("null")) {
                                currentHashrate = "0";
                            } else {
                                currentHashrate = nf.format(data2.getDouble("currentHashrate") / 1000000) + " MH/s";
                            }

                            if (data2.getString("averageHashrate").equals("null")) {
                                averageHashrate = "0";
                            } else {
                                averageHashrate = nf.format(data2.getDouble("averageHashrate") / 1000000) + " MH/s";
                            }

                            // For ETC a failed balance read gives 0.0. For ETH a failure throws
                            // and ends this whole block in the JSON error handler.
                            if (coin.equals("ETC")) {
                                try {
                                    balanceETH = (jsonObj4.getDouble("result") / 1000000000)/1000000000;
                                } catch (Exception e) {
                                    balanceETH = 0.0;
                                }
                            } else {
                                balanceETH = (jsonObj4.getDouble("result") / 1000000000)/1000000000;
                            }


                            workers = data2.getString("activeWorkers");
                            // The pool's price is in USD and is converted with ratio in both
                            // branches below.
                            ethUsd = priceEth.getDouble("usd");


                            // With the exchange price source, the last trade price of the USDT
                            // pair for the chosen coin replaces the pool price. If that ticker
                            // can't be read, the pool price is used.
                            if (switchExchange.equals("Poloniex")) {
                                try {

                                    jsonObjPolo = new JSONObject(jsonStrPolo);
                                    JSONObject jsonObjPoloETH;
                                    if (switchEtcPool) {
                                        jsonObjPoloETH = jsonObjPolo.getJSONObject("USDT_ETC");
                                    } else {
                                        jsonObjPoloETH = jsonObjPolo.getJSONObject("USDT_ETH");
                                    }

                                    ethUsd = jsonObjPoloETH.getDouble("last") * ratio;
                                } catch (Exception e) {
                                    ethUsd = ethUsd * ratio;
                                }

                            } else {
                                ethUsd = ethUsd * ratio;

                            }

                            // The raw unpaid amount is in wei. For example, "30000000000000000"
                            // gives "0.03 ETH", and at a price of 2000 its value shows as "60
                            // USD".
                            String unpaidWei = data2.getString("unpaid");
                            if (unpaidWei.equals("null")) {
                                unpaid = "0 " + coin;
                                unpaidUSD = "0 " + currency;
                            } else {
                                unpaid = nf2.format(data2.getDouble("unpaid") / 1000000000/1000000000) + " " + coin;
                                unpaidUSD = nf.format((data2.getDouble("unpaid") / 1000000000/1000000000) * ethUsd) + " " + currency;
                            }

                            // Current time in seconds, compared below with each worker's lastSeen
                            // value, which is also in seconds.
                            unixTime = System.currentTimeMillis() / 1000L;

                            double valid = 0;
                            double stale = 0;
                            double invalid = 0;

                            if (data2.getString("validShares").equals("null")) {
                                valid = 0;
                            } else {
                                valid = data2.getInt("validShares");


                            }

                            if (data2.getString("staleShares").equals("null")) {
                                stale = 0;
                            } else {
                                stale = data2.getInt("staleShares");
                            }

                            if (data2.getString("invalidShares").equals("null")) {
                                invalid = 0;
                            } else {
                                invalid = data2.getInt("invalidShares");
                            }

                            // Percentages are relative to valid shares. For example, 100 valid, 3
                            // stale and 1 invalid give "100(96%)", "3(3%)" and "1(1%)". With no
                            // valid shares, each shows 0%.
                            validShares = nf3.format(valid) + "(" + nf3.format(valid == 0 ? 0 : 100 - (((stale + invalid) / valid) * 100)) + "%)";
                            staleShares = nf3.format(stale) + "(" + nf3.format(valid == 0 ? 0 : (stale / valid) * 100) + "%)";
                            invalidShares = nf3.format(invalid) + "(" + nf3.format(valid == 0 ? 0 : (invalid / valid) * 100) + "%)";


                            // Coin price in BTC from the pool. It is not converted with ratio,
                            // since it is not a fiat amount.
                            ethBtc = priceEth.getDouble("btc");



                            if (switchExchange.equals("Poloniex")) {
                                try {

                                    JSONObject jsonObjPoloBTC = new JSONObject(jsonStrPolo).getJSONObject("USDT_BTC");
                                    btcUsd = nf.format(jsonObjPoloBTC.getDouble("last")*ratio);

                                } catch (Exception e) {
                                    btcUsd = nf.format((ethUsd * ratio) / ethBtc);
                                }

                            } else {
                                // The coin price in the chosen currency divided by the coin price
                                // in BTC gives BTC in that currency. For example, 3000 / 0.05
                                // gives "60000".
                                btcUsd = nf.format(ethUsd / ethBtc);
                            }


                            // Wallet balance in coins converted with the coin price into the
                            // chosen currency and into BTC.
                            balanceUSD = balanceETH * ethUsd;
                            balanceBTC = balanceETH * ethBtc;

                            // Workers whose lastSeen is null are skipped. The others get hashrates
                            // in MH/s with one decimal and share counts as the raw strings.
                            JSONArray jsonarray = jsonObj.getJSONArray("data");

                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                String worker = jsonobject.getString("worker");
                                String lastseen = jsonobject.getString("lastSeen");
                                HashMap<String, String> map = new HashMap<>();
                                if (!lastseen.equals("null")) {
                                    currentlist = nf4.format(jsonobject.getDouble("currentHashrate") / 1000000);
                                    reportedlist = nf4.format(jsonobject.getDouble("reportedHashrate") / 1000000);
                                    validlist = jsonobject.getString("validShares");
                                    stalelist = jsonobject.getString("staleShares");
                                    invalidlist = jsonobject.getString("invalidShares");
                                    long lastseen2 = jsonobject.getInt("lastSeen");

                                    // Minutes since the worker was last seen, by integer division.
                                    // For example, a difference of 150 seconds gives "2".
                                    lastseenlist = String.valueOf((unixTime - lastseen2) / 60);
                                    map.put("worker", worker);
                                    map.put("reported", reportedlist);
                                    map.put("current", currentlist);
                                    map.put("valid", validlist);
                                    map.put("stale", stalelist);
                                    map.put("invalid", invalidlist);
                                    map.put("lastseen", lastseenlist);

                                    //adding contact to contact list
                                    contactList.add(map);
                                }
                            }


                            // The history response feeds the graph and the payout estimate. A
                            // failure in this block shows a "GraphView error" toast, while the
                            // values parsed above are kept.
                            String jsonStr5 = sh.makeServiceCall(url5);
                            if (jsonStr5 != null) {
                                try {
                                    JSONObject jsonObj5 = new JSONObject(jsonStr5);

                                    JSONArray jsonarray2 = jsonObj5.getJSONArray("data");

                                    // Each history row adds one point to each series, with the
                                    // time as x and reported, current and average hashrate in MH/s
                                    // as y. The length of the array is passed as the maximum point
                                    // count, so no row is dropped.
                                    for (int i = 0; i < jsonarray2.length(); i++) {
                                        JSONObject jsonobject2 = jsonarray2.getJSONObject(i);


                                        Double reportedH;
                                        if (jsonobject2.getString("reportedHashrate").equals("null")) {
                                            reportedH = 0.0;
                                        } else {
                                            reportedH = (jsonobject2.getDouble("reportedHashrate") / 1000000) ;
                                        }

                                        Double currentH;
                                        if (jsonobject2.getString("currentHashrate").equals("null")) {
                                            currentH = 0.0;
                                        } else {
                                            currentH = jsonobject2.getDouble("currentHashrate") / 1000000;
                                        }

                                        Double averageH;
                                        if (jsonobject2.getString("averageHashrate").equals("null")) {
                                            averageH = 0.0;
                                        } else {
                                            averageH = jsonobject2.getDouble("averageHashrate") / 1000000;
                                        }


                                        // The row time is in seconds and is converted to
                                        // milliseconds, the unit the x axis and the label
                                        // formatter use.
                                        Date date = new Date(jsonobject2.getInt("time") * 1000L);

                                        // The two dates set the viewport bounds in onPostExecute.
                                        // They stay null if the history call fails or returns no
                                        // rows.
                                        if (i == 0) {
                                            firstdate = date;
                                        }

                                        lastdate = date;

                                        series.appendData(new DataPoint(date.getTime(), reportedH), true, jsonarray2.length());
                                        series2.appendData(new DataPoint(date.getTime(), currentH), true, jsonarray2.length());
                                        series3.appendData(new DataPoint(date.getTime(), averageH), true, jsonarray2.length());

                                        Log.i("Data points: ", "" + jsonarray2.length());
                                    }

                                    if (selectMainFragment.equals("Default")|| selectMainFragment.equals("Alternative variant")) {

                                        // Remaining coin to the threshold divided by coins per
                                        // minute gives minutes. For example, (0.05 − 0.02) /
                                        // 0.00001 gives 3000. A null unpaid counts as 0, as above.
                                        minleft = (minpayout-((unpaidWei.equals("null") ? 0 : Double.parseDouble(unpaidWei)) / 1000000000)/1000000000) / ethMin;
                                        // Minutes needed to earn the full threshold: for example,
                                        // 0.05 / 0.00001 gives 5000. With ethMin at 0.0 the result
                                        // is Infinity, which selects the 28-day branch below.
                                        nominethpayout = minpayout / ethMin;
                                        time2 = Calendar.getInstance();
                                        // payout not reachable within a month: count down a fixed 28 days instead
                                        if (nominethpayout > 24 * 60 * 29 && ethMin * 60 * 24 * 30 < minpayout){
                                            // 40320 is 28 × 24 × 60 minutes, and 403 is roughly a
                                            // hundredth of it, so progress is the percentage of 28
                                            // days elapsed since the payout. For example, 20160
                                            // elapsed minutes give 50.
                                            progress = Double.valueOf(nominleft / 403.0).intValue();
                                            remaningdate = getTimeOst(40320.0-nominleft);
                                            time2.add(Calendar.MINUTE, Double.valueOf(40320.0 - nominleft).intValue());
                                        }else {
                                            // Progress is elapsed minutes as a percentage of
                                            // nominethpayout. For example, 2500 of 5000 minutes
                                            // gives 50, leaves 2500 minutes to display and moves
                                            // time2 forward by that amount.
                                            progress = Double.valueOf(nominleft / (nominethpayout / 100)).intValue();
                                            remaningdate = getTimeOst(nominethpayout - nominleft);
                                            time2.add(Calendar.MINUTE, Double.valueOf(nominethpayout - nominleft).intValue());
                                        }


                                    }
                                } catch (final Exception e) {
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(view.getContext(),
                                                    "GraphView error: " + e.getMessage(),
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    });
                                }
                            }
                        }


                    } catch (final JSONException e) {
                        Log.e(TAG, "Json parsing error: " + e.getMessage());
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(view.getContext(),
                                        view.getContext().getString(R.string.ErrorBadWalletOrNoDataFromPool),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        });

                    }


                } else {
                    // With no workers response, the toast appears only when a wallet is set, so a
                    // first start without a wallet stays silent.
                    Log.e(TAG, "Couldn't get json from server.");
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!"".equals(wallet)) {
                                Toast.makeText(view.getContext(),
                                        view.getContext().getString(R.string.ErrorGetJson),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Catches anything outside the inner handlers, such as a failed rate download or
                // an unexpected response, and shows its message.
                Log.e(TAG, "Couldn't get json from server.");
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(view.getContext(),
                                "Json parsing error111: " + e.getMessage(),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Exceptions from dismissing are ignored, so they don't stop the view updates below.
            if (pDialog.isShowing()) {
                try {
                    pDialog.dismiss();
                } catch (Exception e) {
                }

            }
            // All view updates run in one try block. An exception, such as one from a field still
            // null after a failed fetch, stops the remaining updates and is ignored.
            try {
                /**
                 * Updating parsed JSON data into ListView
                 * */
                SimpleAdapter adapter = new SimpleAdapter(getContext(), new ArrayList<>(contactList),
                        R.layout.list_item, new String[]{"worker", "reported", "current", "valid", "stale",
                        "invalid", "lastseen"}, new int[]{R.id.listWorkers,
                        R.id.listReported, R.id.listCurrent, R.id.listValid, R.id.listStale,
                        R.id.listInvalid, R.id.listLastseen});

                // The adapter maps the listed keys to the row view ids in the same order.
                lv.setAdapter(adapter);
                series.setAnimated(true);
                series2.setAnimated(true);
                series3.setAnimated(true);
                // The x values are millisecond timestamps from the history rows, so they are shown
                // as times of day; y values keep the default number format.
                graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
                    @Override
                    public String formatLabel(double value, boolean isValueX) {
                        if (isValueX) {
                            // format as date (grid label x value is given as ms-unix)
                            return mDateFormat.format(new Date((long) value));
                        }
                        // regular formatting for y
                        return super.formatLabel(value, isValueX);
                    }
                });

                // The viewport spans the first to the last history timestamp. Without history rows
                // it is left as it is.
                if (firstdate != null) {
                    graph.getViewport().setMinX(firstdate.getTime());
                    graph.getViewport().setMaxX(lastdate.getTime());
                }
                // Lets the user zoom the x axis; three labels keep the time stamps readable.
                graph.getViewport().setScalable(true);
                graph.getGridLabelRenderer().setNumHorizontalLabels(3);
                series.setThickness(8);
                series.setColor(Color.parseColor("#2ca02c"));
                series2.setColor(Color.parseColor("#1f77b4"));
                series3.setColor(Color.parseColor("#ff7f0e"));
                graph.getGridLabelRenderer().setVerticalLabelsColor(Color.WHITE);
                graph.getGridLabelRenderer().setHorizontalLabelsColor(Color.WHITE);
                graph.getGridLabelRenderer().setGridColor(Color.parseColor("#FFA0A0A0"));


                // Shown as valid/stale/invalid, each with its percentage of valid shares.
                viewShares.setText(validShares + "/" + staleShares + "/" + invalidShares);
                viewEthBtc.setText(nf2.format(ethBtc));
                viewEthUsd.setText(nf.format(ethUsd));

                viewReported.setText(reportedHashrate);
                viewCurrent.setText(currentHashrate);
                viewAverage.setText(averageHashrate);

                viewUnpaid.setText(unpaid + "\n" + unpaidUSD);
                viewWorkers.setText(workers);

                viewBtcUsd.setText(btcUsd);
                wallet = sp.getString("wallet", "");

                // These write into the drawer header views bound in onCreateView.
                viewBalanceUSD.setText(nf.format(balanceUSD) + " " + currency);
                viewBalanceBTC.setText(nf2.format(balanceBTC) + " BTC");
                viewBalanceETH.setText(nf2.format(balanceETH) + " " + coin);

                viewCoinBtcUsd.setText("BTC/" + currency);
                viewCoinBtc.setText(coin + "/BTC");
                viewCoinUsd.setText(coin + "/" + currency);

                // The series are added only after they are styled, and they hold this run's
                // points, because doInBackground replaced them.
                graph.addSeries(series);
                graph.addSeries(series2);
                graph.addSeries(series3);


                // The per-minute rates are scaled by 1440 for a day, 10080 for a week and 43200
                // for a 30-day month. For example, an ethMin of 0.00001 gives 0.0144, 0.1008 and
                // 0.432.
                if ( selectMainFragment.equals("Default") || selectMainFragment.equals("Alternative variant")){
                    myProgressBar.setProgress(progress);
                    usd_day.setText(nf.format(usdMin * 60 * 24));
                    eth_day.setText(nf2.format(ethMin * 60 * 24));
                    btc_day.setText(nf2.format(btcMin * 60 * 24));

                    usd_week.setText(nf.format(usdMin * 60 * 24 * 7));
                    eth_week.setText(nf2.format(ethMin * 60 * 24 * 7));
                    btc_week.setText(nf2.format(btcMin * 60 * 24 * 7));
                    usd_month.setText(nf.format(usdMin * 60 * 24 * 30));
                    eth_month.setText(nf2.format(ethMin * 60 * 24 * 30));
                    btc_month.setText(nf2.format(btcMin * 60 * 24 * 30));

                    view_coin.setText(coin);
                    // Shows the remaining time and the expected payout moment, both from the last
                    // payout estimate.
                    progressText2.setText(getString(R.string.NextPayout) + remaningdate  + " ("+ df5.format(time2.getTime()) + ")");
                    fiat_currency.setText(currency);

                }


            }catch (Exception e){}



        }
    }
}
