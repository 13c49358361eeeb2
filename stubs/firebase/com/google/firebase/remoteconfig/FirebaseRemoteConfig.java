/*
 * Stand-in for Firebase Remote Config, which no registry here serves. It is not Google's code:
 * defaults come from an XML resource, fetch() GETs a JSON object of string values from the URL in
 * the system property remoteconfig.url (unset, a fetch fails as it would offline), and fetched
 * values take effect after activateFetched().
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FirebaseRemoteConfig {

    private static final Executor FETCH_EXECUTOR = Executors.newCachedThreadPool();
    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private long lastFetchMillis = -1;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /**
     * One instance for each FirebaseApp, so a new app process starts with no fetched values.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /**
     * Reads a defaults file of the form defaultsMap/entry/(key, value).
     */
    public void setDefaults(int resourceId) {
        XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    synchronized (this) {
                        defaults.put(key, value);
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /**
     * Answers from the last fetch while it is younger than cacheExpirationSeconds, else asks the
     * server off the main thread.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        if (lastFetchMillis >= 0 && SystemClock.elapsedRealtime() - lastFetchMillis < cacheExpirationSeconds * 1000) {
            return Tasks.forResult(null);
        }
        return Tasks.call(FETCH_EXECUTOR, () -> {
            Map<String, String> values = download(System.getProperty("remoteconfig.url"));
            synchronized (FirebaseRemoteConfig.this) {
                fetched = values;
                lastFetchMillis = SystemClock.elapsedRealtime();
            }
            return null;
        });
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }

    private static Map<String, String> download(String url) throws IOException, JSONException {
        if (url == null) {
            throw new IOException("No remote config server: remoteconfig.url is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }
}
