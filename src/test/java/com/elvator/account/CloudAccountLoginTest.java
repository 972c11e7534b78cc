/*
 * Calls CloudAccount.loginWithPassword directly against a local HttpServer on the port taken from
 * CloudAccount.getServer. Login requests receive the queued replies in order, and anything else,
 * or an empty queue, gets a 503 with "{}". The four calls cover a refusal passed through, a
 * success without a token that is not stored, a full success stored in CloudAccount, NewDAuth and
 * Config, and a server error turned into code 404 with the login_failed_unabl text.
 */
package com.elvator.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvator.account.bean.AccountResponse;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.auth.NewDAuth;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The background login (used by auto-login) parses the server's JSON answer; only a success that
 * carries both the user and a token is kept as the signed-in account, and a server error is
 * reported as code 404 with the "unable to log in" text (a refused connection is left to the
 * caller, AccountAuthenticator, which catches it).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountLoginTest {

    private HttpServer server;

    @After
    public void stopServerAndSignOut() {
        if (server != null) server.stop(0);
        // The full-success case stores an account, so each run ends by clearing it.
        CloudAccount.saveAccount(null);
    }

    @Test
    public void onlyASuccessWithUserAndTokenIsKept() throws Exception {
        Queue<String> replies = new ConcurrentLinkedQueue<>();
        int port = URI.create(CloudAccount.getServer()).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Only paths ending in /api/auth/login.do take a queued reply; other requests and an
            // empty queue get a 503.
            String reply = exchange.getRequestURI().getPath().endsWith("/api/auth/login.do") ? replies.poll() : null;
            byte[] out = (reply == null ? "{}" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply == null ? 503 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();

        // A refusal's code and result come back unchanged, and nothing is stored.
        replies.add("{\"code\":84243,\"result\":\"locked\"}");
        AccountResponse refused = CloudAccount.loginWithPassword("01012345678", "hash", false);
        assertEquals(84243, refused.getCode());
        assertEquals("locked", refused.getResult());

        // A 200 with a user but no token is returned as is but not kept, so there is no current
        // account and NewDAuth stays logged out.
        replies.add("{\"code\":200,\"result\":\"ok\",\"user\":{\"id\":7,\"loginname\":\"01012345678\"}}");
        AccountResponse noToken = CloudAccount.loginWithPassword("01012345678", "hash", false);
        assertEquals(200, noToken.getCode());
        assertEquals("01012345678", noToken.getUser().getLoginname());
        assertNull(CloudAccount.loadCurrentAccount());
        assertFalse(NewDAuth.isLogin());

        // With both token and user present, the account is saved, the token reaches NewDAuth, and
        // the account data is written under dmaccount_info.
        replies.add("{\"code\":200,\"result\":\"ok\",\"token\":\"tk\","
                + "\"user\":{\"id\":7,\"loginname\":\"01012345678\",\"lastToken\":\"tk\"}}");
        AccountResponse ok = CloudAccount.loginWithPassword("01012345678", "hash", false);
        assertEquals("tk", ok.getToken());
        assertEquals("01012345678", CloudAccount.loadCurrentAccount().getLoginname());
        assertTrue(CloudAccount.isLoggedIn());
        assertEquals("tk", NewDAuth.getInstance().getAuthToken());
        assertTrue(Config.getInstance().GString("dmaccount_info", "").contains("01012345678"));

        // The queue is empty now, so the server answers 503; the call returns code 404 with the
        // login_failed_unabl text instead of throwing.
        AccountResponse none = CloudAccount.loginWithPassword("01012345678", "hash", false);
        assertEquals(404, none.getCode());
        assertEquals(PhoneApp.instance.getString(R.string.login_failed_unabl), none.getResult());
    }
}
