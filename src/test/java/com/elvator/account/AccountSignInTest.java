/*
 * Drives AuthenticatorActivity under Robolectric against a local HttpServer bound to the cloud
 * server's port. The server records each posted form and answers with the next queued reply, in
 * order. The test clicks list items and types into InputDialogs. It then checks the speech
 * intents, the dialogs and the form fields, and confirms that no account was stored after two
 * refusals.
 */
package com.elvator.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.account.authenticator.AuthenticatorActivity;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Md5;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The password login page checks its fields, sends the hashed password, and keeps the user signed
 * out when the server refuses (a frozen account is offered the unfreeze dialog, any other refusal
 * is spoken).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void signedOut() {
        // Every run starts signed out, so the final asserts reflect only this test.
        CloudAccount.saveAccount(null);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void aRefusedPasswordLoginLeavesTheUserSignedOut() throws Exception {
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        List<Map<String, String>> forms = new ArrayList<>();
        // The port must match the address the app posts to, so both come from the same system
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The handler runs on the server's thread while the test reads forms, hence the lock.
            synchronized (forms) {
                forms.add(parseForm(exchange.getRequestURI().getPath(), body));
            }
            // remove throws when no reply is queued, so each click on the login item must be
            // preceded by replies.add.
            byte[] out = replies.remove().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();

        Intent intent = new Intent(app, AuthenticatorActivity.class).putExtra("jumpToMain", true);
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        // In the password page, positions 0, 1 and 2 are used as account, password and the login
        // action.
        click(login, 0);                        // password login
        assertEquals(3, login.getListItems().size());

        // Clears speech queued while the page opened, so the next check sees only the login
        // attempt's prompt.
        drainSpeech();
        click(login, 2);                        // login with nothing entered
        assertTrue(drainSpeech().contains(app.getString(R.string.please_enter_your_a_3)));

        click(login, 0);
        type("01012345678");
        click(login, 1);
        type("secret1");
        // After input, the password item shows the entered_1 text rather than the password itself.
        assertEquals(app.getString(R.string.entered_1), ((CommandItem) login.getListItems().get(1)).cmdDes);

        replies.add("{\"code\":84242,\"result\":\"frozen\"}");
        click(login, 2);
        // The login answer arrives off the main thread, so the test polls until the ConfirmDialog
        // for that reply's code is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Map<String, String> form = forms.get(0);
        assertEquals("/mcloud//api/auth/login.do", form.get("path"));
        assertEquals("01012345678", form.get("loginname"));
        // The server receives the lowercase MD5 hex of the typed password, never the plain text.
        assertEquals(Md5.md5("secret1").toLowerCase(), form.get("password"));
        assertTrue(text(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.your_account_has_be)));
        ShadowDialog.getLatestDialog().dismiss();

        drainSpeech();
        replies.add("{\"code\":9001,\"result\":\"wrong password\"}");
        click(login, 2);
        // The second refusal must bring up no new dialog. The latest dialog stays the dismissed
        // ConfirmDialog, so isShowing stays false once the second form has arrived.
        waitFor(() -> forms.size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(drainSpeech().contains("wrong password"));

        // No current account, no logged-in state, no system account of the app's type, and the
        // login page stays open.
        assertNull(CloudAccount.loadCurrentAccount());
        assertFalse(CloudAccount.isLoggedIn());
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.elvator.dmaccount").length);
        assertFalse(login.isFinishing());
    }

    private static int port() {
        // URI.getPort gives -1 when the address has no explicit port, which InetSocketAddress
        // rejects, so the property needs a port.
        return URI.create(System.getProperty("com.elvator.cloud.server", "http://127.0.0.1:18080/")).getPort();
    }

    private static Map<String, String> parseForm(String path, String body) {
        Map<String, String> form = new HashMap<>();
        form.put("path", path);
        // Pairs without "=" or with an empty name are skipped, a repeated name keeps its last
        // value, and a field called "path" would overwrite the recorded path.
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void click(AuthenticatorActivity activity, int position) {
        // Idling the main looper runs the tasks the click posted, so a dialog it opens is showing
        // before type looks for it.
        activity.mListView.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(String text) {
        // type relies on the previous click having opened an InputDialog; btn_right confirms it.
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.elvator.support.R.id.input)).setText(text);
        dialog.findViewById(com.elvator.support.R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, idling the looper so network
        // callbacks posted to the main thread run. A timeout fails on the final assert.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** What the program asked the speech service to say since the last call. */
    private List<String> drainSpeech() {
        List<String> spoken = new ArrayList<>();
        Intent i;
        // getNextStartedService removes what it returns, so each call sees only intents started
        // since the last one.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (ConfigManager.SPEAK_ACTION.equals(i.getAction()) && i.hasExtra("speakNow")) {
                spoken.add(i.getStringExtra("speakNow"));
            }
        }
        return spoken;
    }

    private static String text(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(android.view.View v, StringBuilder sb) {
        // Visits the view tree depth-first and collects every TextView's text, one line each, so
        // contains checks can match any label in the dialog.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
