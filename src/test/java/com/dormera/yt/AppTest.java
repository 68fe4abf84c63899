/*
 * Shared base of the app's Robolectric tests. Before each test it resets the app's static
 * singletons by reflection and starts a new StubServer. After the test it cancels and stops
 * Volley's queue and stops the server. Subclasses drive screens through start, next, type and
 * click, and they wait for network answers with waitFor or waitAnswered, which keep running the
 * main looper. The helpers post, register and signIn create accounts directly on the server.
 */
package com.dormera.yt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dormera.stub.StubServer;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.base.view.ToastUtil;

import cn.smssdk.SMSSDK;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Base of the job tests: each test runs the app under Robolectric against a fresh replacement
 * server, with the app's singletons and the SMS handlers of the previous test cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Replaced in every test by startServer and stopped by stopServer. Subclasses read its store
     * to check what the app sent.
     */
    protected StubServer server;

    /**
     * Clears the singletons first, so that the test's getInstance calls build new ones on the
     * fresh application. Clearing the EventBus default instance keeps subscribers registered by
     * the previous test's activities from receiving this test's events.
     */
    @Before
    public void startServer() throws Exception {
        clear(VolleyManager.class, "instance");
        clear(SharedPrefsManager.class, "instance");
        clear(ToastUtil.class, "instance");
        clear(EventBus.class, "defaultInstance");
        // Removes the SMS event handlers that earlier screens registered, so they are not called
        // back in this test.
        SMSSDK.unregisterAllEventHandler();
        server = StubServer.startDefault();
    }

    /** Drops the requests still on their way, so that no late answer reaches the next test. */
    @After
    public void stopServer() {
        // Uses the same queue instance as the app. The filter returns true, so every request still
        // queued or in flight is cancelled.
        RequestQueue queue = VolleyManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        // Stops the queue's dispatcher threads before the server they talk to goes away.
        queue.stop();
        server.stop();
    }

    /**
     * Sets a static field to null through reflection. The field must be static, because the set
     * call passes no object.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, while the app waits for the server. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives the app 15 seconds of real time. Each round runs whatever is posted to the main
        // looper, where Volley delivers its answers, and then tests the condition. The 20 ms sleep
        // lets the network threads progress between rounds. On timeout the test fails rather than
        // returning.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the app");
    }

    /**
     * Waits until the app got the answers to all the requests that it sent through Volley, so that
     * no late answer shows its toast or rows after the action under test.
     */
    protected static void waitAnswered() throws Exception {
        // Reads Volley's private set of requests that are not yet finished. A request leaves that
        // set only when it finishes, so an empty set means every answer has been delivered. The
        // check locks on the set, because the queue changes it from other threads.
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> pending = (Set<?>) current.get(VolleyManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue());
        waitFor(() -> {
            synchronized (pending) {
                return pending.isEmpty();
            }
        });
    }

    /**
     * A list's own rows, without its headers and footers. The foot row wraps the adapter only once
     * the first answer came, so this holds before that too.
     */
    protected static ListAdapter rows(ListView list) {
        // The header and footer wrapper is unwrapped when present. Otherwise the adapter is
        // returned unchanged.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Posts a form to the replacement server, as a second user would through the app. */
    protected JSONObject post(String path, String... namesAndValues) throws Exception {
        // Expects name and value pairs in turn, so an odd count throws on the missing value. Only
        // values are URL-encoded. For example ("a", "1", "b", "x y") gives "a=1&b=x+y".
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        // The path is appended to the base URL as it stands, with no separator added.
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // An HTTP error status makes getInputStream throw, so a refused request fails the calling
        // test.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            answer.write(buffer, 0, read);
        }
        in.close();
        // The answer must be a single JSON object, or the constructor throws.
        return new JSONObject(answer.toString("UTF-8"));
    }

    /** Registers an account on the server ("001010" teacher, "001011" student) with the password "secret". */
    protected JSONObject register(String phone, String type) throws Exception {
        // Sends the password hashed by md5, so the server holds the same value that a login
        // through the app produces.
        return post("user/register", "type", type, "account", phone, "password", md5("secret"));
    }

    /** Registers an account as register does, and stores its login as LoginActivity does. */
    protected JSONObject signIn(String phone, String type) throws Exception {
        JSONObject user = register(phone, type);
        // Copies the server's answer into the keys that the app reads for the current user. The
        // role key gets user_type as well, so the tabs follow the account's type.
        SharedPrefsManager prefs = SharedPrefsManager.getInstance();
        prefs.putString("xml_usr_id", user.getString("user_Id"));
        prefs.putString("xml_account", user.getString("account"));
        prefs.putString("xml_phone", user.getString("phone"));
        prefs.putString("sessionId", user.getString("sessionId"));
        prefs.putString("xml_user_type", user.getString("user_type"));
        prefs.putString("xml_reg_Tpye", user.getString("reg_Tpye"));
        prefs.putString("xml_usr_role", user.getString("user_type"));
        // Set last. With this flag true the app treats the user as logged in.
        prefs.putBoolean("xml_login_had", true);
        return user;
    }

    /** The password as the app sends it: upper-case hex MD5. */
    protected static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Masks each of the 16 digest bytes to 0 to 255 and prints it as two upper-case hex
        // digits. For example -1 becomes "FF" and 10 becomes "0A", which gives a 32-character
        // string.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    /** Starts an activity as the host does and brings it to the resumed state. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, resume and makes the activity visible, the order the system
        // would use.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that the given one started last, started in its turn. */
    protected static Activity next(Activity from) throws Exception {
        // Robolectric removes the intent as it returns it, so calling this again yields the next
        // started activity, or fails if none is left.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity was started from " + from.getClass().getSimpleName());
        }
        // The class comes from the intent's component name. asSubclass throws if that class is not
        // an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return start(type, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles the main looper after the click, so work the click posts has run before the test looks
     * at the result.
     */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the last toast, or of the custom toast's text view. */
    protected static String lastToast() {
        // Null when no toast has been shown in this test.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // Prefers the tvToastText view of a custom toast layout. It falls back to the toast's own
        // text when there is no such view.
        if (toast.getView() != null) {
            TextView text = (TextView) toast.getView().findViewById(R.id.tvToastText);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
