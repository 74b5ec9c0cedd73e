/*
 * Keeps the saved wallets as one JSON array of objects with "name", "wallet" and "pool" in a
 * private file. importFromJSON reads the whole array back into Wallets objects, and exportToJSON
 * replaces the file with the given list, so adding a wallet means import, append, export.
 */
package com.quarivik.CMRigMobileETH;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The wallets' backup: a JSON file in the app's own storage.
 */
class JSONHelper {
    private static final String FILE_NAME = "wallets.json";

    // null when there is no backup or it can't be read
    static List<Wallets> importFromJSON(Context context) {
        try (FileInputStream in = context.openFileInput(FILE_NAME)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4096-byte chunks until read returns -1 at the end of the file; the text is
            // decoded only after all bytes are in, so a multibyte character split across two
            // chunks stays whole.
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(text.toString("UTF-8"));
            List<Wallets> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A single entry lacking one of the keys throws, and the catch then drops the
                // entire list, not just that entry.
                list.add(new Wallets(item.getString("name"), item.getString("wallet"), item.getBoolean("pool")));
            }
            return list;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    static boolean exportToJSON(Context context, List<Wallets> list) {
        // MODE_PRIVATE overwrites any earlier content instead of appending to it.
        try (FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) {
            JSONArray array = new JSONArray();
            for (Wallets item : list) {
                array.put(new JSONObject().put("name", item.getName())
                        .put("wallet", item.getWallet()).put("pool", item.getPool()));
            }
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }
}
