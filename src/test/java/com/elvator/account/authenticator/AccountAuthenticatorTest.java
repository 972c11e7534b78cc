/*
 * Tests AccountAuthenticator.getAuthToken against a loopback HttpServer listening on the port of
 * CloudAccount.getServer(). The handler records each request body in forms and answers with the
 * next JSON string from replies, so a reply must be queued before every call that reaches the
 * server. One test runs through a wrong token type, an account without a password, a 201 reply,
 * another error code and a stopped server. The account is added again before each later step,
 * because the failing calls remove it.
 */
package com.elvator.account.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.elvator.account.CloudAccount;
import com.elvator.phoneapp.kc.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * When the system asks for a token, the authenticator signs in again with the stored password
 * hash; without a password, or when the server asks for it (201), it sends the user to the login
 * screen; any other refusal gives the server's text, and the system account is dropped. No token
 * is ever given without the server's success.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {

    /**
     * The account type, which is also the only token type accepted, as the call made with "other"
     * shows.
     */
    private static final String TYPE = "com.elvator.dmaccount";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Held in a field so that stopServer can stop it even when an assertion fails partway through.
     */
    private HttpServer server;

    @Before
    public void signedOut() {
        CloudAccount.saveAccount(null);
    }

    @After
    public void stopServer() {
        // stop(0) ends the server at once, without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    @Test
    public void withoutTheServersSuccessNoTokenIsGiven() throws Exception {
        Queue<String> replies = new ConcurrentLinkedQueue<>();
        List<String> forms = new CopyOnWriteArrayList<>();
        // Only the port is taken from the configured server URL; the host is fixed to loopback, so
        // the authenticator's requests land on this handler.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(CloudAccount.getServer()).getPort()), 0);
        server.createContext("/", exchange -> {
            // The body is stored before the reply is sent, so forms holds the sent forms in call
            // order.
            forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // remove() throws on an empty queue, so a call with no queued reply fails inside the
            // handler.
            byte[] out = replies.remove().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        AccountAuthenticator authenticator = new AccountAuthenticator(app);
        AccountManager manager = AccountManager.get(app);

        // A wrong token type is turned down with an error message, before any account lookup or
        // request.
        Bundle wrongType = authenticator.getAuthToken(null, new Account("01011112222", TYPE), "other", null);
        assertEquals("invalid authTokenType", wrongType.getString(AccountManager.KEY_ERROR_MESSAGE));

        Account noPassword = new Account("01011112222", TYPE);
        // Stored with a null password: the authenticator answers with the login intent and sends
        // nothing, which is why forms stays empty.
        manager.addAccountExplicitly(noPassword, null, null);
        Intent login = authenticator.getAuthToken(null, noPassword, TYPE, null).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("01011112222", login.getStringExtra("username"));
        assertEquals(0, forms.size());
        manager.removeAccountExplicitly(noPassword);

        Account account = new Account("01012345678", TYPE);
        // The hash is stored as the account password, and it must reach the form unchanged.
        manager.addAccountExplicitly(account, "5f933566e6a228758725650790720349", null);
        replies.add("{\"code\":201,\"result\":\"sign in again\"}");
        // A 201 reply gives the login intent, with the server's result text as its reason, gives
        // no token and removes the account from the manager.
        Bundle again = authenticator.getAuthToken(null, account, TYPE, null);
        login = again.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("sign in again", login.getStringExtra("reason"));
        assertNull(again.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(0, manager.getAccountsByType(TYPE).length);
        // The first form belongs to this call, because the call without a password sent none.
        String form = forms.get(0);
        assertFalse(form.isEmpty());
        assertEquals(true, form.contains("loginname=01012345678"));
        assertEquals(true, form.contains("password=5f933566e6a228758725650790720349"));

        // Added again because the 201 branch removed it.
        manager.addAccountExplicitly(account, "5f933566e6a228758725650790720349", null);
        replies.add("{\"code\":9001,\"result\":\"wrong password\"}");
        // A code other than success or 201 returns the server's text under "result", with neither
        // a token nor an intent, and the account is dropped again.
        Bundle refused = authenticator.getAuthToken(null, account, TYPE, null);
        assertEquals("wrong password", refused.getString("result"));
        assertNull(refused.getString(AccountManager.KEY_AUTHTOKEN));
        assertNull(refused.getParcelable(AccountManager.KEY_INTENT));
        assertEquals(0, manager.getAccountsByType(TYPE).length);

        // Nulled after stopping so stopServer does not stop it twice; the next call then cannot
        // connect.
        server.stop(0);
        server = null;
        manager.addAccountExplicitly(account, "5f933566e6a228758725650790720349", null);
        Bundle offline = authenticator.getAuthToken(null, account, TYPE, null);
        // A failed connection is reported with the app's own "unable to connect" string instead of
        // a server reply.
        assertEquals(app.getString(R.string.unable_to_connect_t_1), offline.getString("result"));
        assertNull(offline.getString(AccountManager.KEY_AUTHTOKEN));
    }
}
