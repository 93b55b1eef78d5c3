/*
 * Base of every UI test here. Before each test it prepares a data file once per JVM, publishes its
 * path as the apiData system property, and begins a Host on a port the OS had free. After each
 * test it ends that Host. Subclasses drive the app only through the helpers, which all go through
 * host: login and open start screens by Intent, and steps passes each string to Host.step in
 * order. top checks and returns the front activity, while toast and text read the visible results.
 */
package com.cyvano.zhs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvano.zhs.activity.LogInActivity;
import com.cyvano.zhs.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;

/**
 * Runs the app as the start does (Host), against its own API stand-in with the shipped data, where the
 * tests alone mark customers 13800000001 and 13800000002 as having paid the deposit.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Mobiles of customers in the shipped data. paidData makes the first two paid; the others keep
     * their shipped state.
     */
    public static final String PAID = "13800000001";
    public static final String PAID_OVERDUE = "13800000002";
    public static final String UNPAID_BOOK_MODE = "13800000003";
    public static final String NO_SCHOOL = "13800000004";
    /**
     * The password the login helper types for every customer.
     */
    public static final String PASSWORD = "123456";

    /**
     * Path of the prepared data file. It is built once per JVM and shared by all test classes,
     * with the synchronized paidData guarding the lazy build.
     */
    private static String paidData;
    protected Host host;

    @Before
    public void startApp() throws IOException {
        // Set before Host begins, so the property is in place for the whole test.
        System.setProperty("apiData", paidData());
        host = new Host(freePort()).begin();
    }

    @After
    public void stopApp() {
        host.end();
    }

    /** Logs in through the login screen and returns the screen that follows it. */
    protected Activity login(String mobile) {
        host.start(new Intent(host.app, LogInActivity.class));
        steps("type et_phone_login " + mobile, "type et_pwd_login " + PASSWORD, "tap bt_log_in");
        // The activity in front after the login tap. It differs by customer, so callers branch or
        // assert on it.
        return host.top();
    }

    protected Activity open(Class<? extends Activity> screen) {
        return host.start(new Intent(host.app, screen));
    }

    protected void steps(String... lines) {
        for (String line : lines) {
            host.step(line);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T top(Class<T> screen) {
        Activity top = host.top();
        // Comparing classes, with null when nothing is in front, makes a failure name both screens
        // instead of raising a ClassCastException.
        assertEquals(screen, top == null ? null : top.getClass());
        return (T) top;
    }

    protected String toast() {
        // The latest toast since the last ShadowToast reset. It is null when none was shown, which
        // tests use to prove that no toast appeared.
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(String idName) {
        View v = host.find(idName);
        return ((TextView) v).getText().toString();
    }

    private static synchronized String paidData() throws IOException {
        if (paidData == null) {
            // The path is relative, so stubs/api-server/data.json must lie under the working
            // directory.
            JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/api-server/data.json")), StandardCharsets.UTF_8));
            JSONArray customers = data.getJSONArray("customers");
            for (int i = 0; i < customers.size(); i++) {
                JSONObject c = customers.getJSONObject(i);
                // Both paid mobiles get payment_status paid and one 300.00 payment record.
                // AccountMoneyTest reads that record back as the account log's row.
                if (PAID.equals(c.getString("mobile")) || PAID_OVERDUE.equals(c.getString("mobile"))) {
                    c.put("payment_status", "paid");
                    c.put("payments", JSON.parseArray("[{\"description\":\"支付押金\",\"money\":\"300.00\",\"date\":\"2024-09-01 10:00:00\"}]"));
                }
            }
            // The temp file is deleted at JVM exit, and the shipped data file is only read.
            File file = File.createTempFile("api-data", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
            paidData = file.getPath();
        }
        return paidData;
    }

    private static int freePort() throws IOException {
        // Port 0 lets the OS choose a free port; closing the socket releases it for Host.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
