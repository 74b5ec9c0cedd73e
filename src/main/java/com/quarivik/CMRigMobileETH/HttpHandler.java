package com.quarivik.CMRigMobileETH;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();
    private final int SUCCESSFUL_RESPONSE;

    public HttpHandler() {
        SUCCESSFUL_RESPONSE = 200;
    }

    /**
     * Blocking GET that returns the body only for status 200. Any other status or any exception
     * yields null, so callers must handle null.
     */
    public String makeServiceCall(String supplyApi) {
        String response = null;
        HttpURLConnection supplyApiConnection = null;

        try {

            URL url = new URL(supplyApi);
            supplyApiConnection = (HttpURLConnection) url.openConnection();
            supplyApiConnection.setRequestMethod("GET");
            Log.e(TAG, "Response code: " + supplyApiConnection.getResponseMessage());

            // Only exactly 200 counts as success. Other 2xx codes such as 204 also return null.
            if (supplyApiConnection.getResponseCode() == SUCCESSFUL_RESPONSE) {
                InputStream in = new BufferedInputStream(supplyApiConnection.getInputStream());
                response = convertStreamToString(in);
            } else {
                supplyApiConnection.getErrorStream();
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        } finally {
            // Runs on every path, including after exceptions, because the connection object exists
            // before the request is sent.
            if (supplyApiConnection != null) {
                supplyApiConnection.disconnect();   //закрываем http соединение
            }
        }
        return response;
    }

    // функция возвращает строку из inputStream
    private String convertStreamToString(InputStream is) {
        // Every line, including the last, gets a trailing '\n', so "a\r\nb" comes back as
        // "a\nb\n". If a read fails, the text read so far is returned.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
