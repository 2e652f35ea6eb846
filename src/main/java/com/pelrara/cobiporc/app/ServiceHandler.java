package com.pelrara.cobiporc.app;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP calls to the server. Every call returns null when the server can't be reached or
 * answers an error, so callers only have to check for null.
 */
public class ServiceHandler {

    public final static int GET = 1;
    public final static int POST = 2;
    private final static int TIMEOUT = 5000;

    public String makeServiceCall(String url, int method) {
        return makeServiceCall(url, method, null);
    }

    /**
     * With POST, params are sent form-encoded in UTF-8. With GET, params are ignored.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        try {
            HttpURLConnection connection = open(url);
            if (method == POST) {
                StringBuilder body = new StringBuilder();
                if (params != null) {
                    for (NameValuePair param : params) {
                        if (body.length() > 0)
                            body.append('&');
                        body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    }
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            byte[] response = read(connection);
            return response == null ? null : new String(response, "UTF-8");
        } catch (IOException e) {
            Log.v("cobiporc", "Service call failed: " + e);
            return null;
        }
    }

    /**
     * Stores the image at StoreManager.PATH + "logoActu/" + i + ".png" and returns that path, or
     * null when it can't be downloaded or written.
     */
    public static String saveImage(String url, int i) {
        File folder = new File(StoreManager.PATH + "logoActu/");
        folder.mkdirs();
        File image = new File(folder, i + ".png");
        try {
            byte[] data = read(open(url));
            if (data == null)
                return null;
            FileOutputStream out = new FileOutputStream(image);
            out.write(data);
            out.close();
            return image.getPath();
        } catch (IOException e) {
            Log.v("cobiporc", "Image download failed: " + e);
            return null;
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    /**
     * Returns the body, or null when the server answers an error.
     */
    private static byte[] read(HttpURLConnection connection) throws IOException {
        try {
            if (connection.getResponseCode() >= 400)
                return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
