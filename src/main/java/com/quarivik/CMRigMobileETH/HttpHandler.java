/*
 * Fetches a URL with a plain HTTP GET and returns the body as text, or null when the request does
 * not succeed. makeServiceCall opens the connection and, only on status 200, hands the buffered
 * input stream to convertStreamToString, which reads it line by line and closes it. Every
 * exception is caught and logged, and the connection is disconnected on all paths.
 */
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

    /**
     * The call blocks while connecting and reading. Android throws NetworkOnMainThreadException if
     * this runs on the main thread, and the generic catch would turn that into a null result.
     */
    public String makeServiceCall(String reqUrl) {
        String response = null;
        HttpURLConnection connection = null;

        try {

            URL url = new URL(reqUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            Log.e(TAG, "Response code: " + connection.getResponseMessage());

            // getResponseCode sends the request if it has not been sent yet. Any status other than
            // 200, including other 2xx codes, leaves response null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(connection.getInputStream());
                response = convertStreamToString(in);
            } else {
                connection.getErrorStream();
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
            if (connection != null) {
                connection.disconnect();   //закрываем http соединение
            }
        }
        return response;
    }

    // функция возвращает строку из inputStream
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so a non-empty body always ends with '\n' and
                // CRLF line endings come back as LF.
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
        // If reading fails midway, the lines read so far are returned rather than null.
        return sb.toString();
    }
}
