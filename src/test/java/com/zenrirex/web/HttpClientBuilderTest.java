/*
 * Checks the OkHttpClient that HttpClientBuilder builds against a local MockWebServer: one test
 * covers the headers and User-Agent added to each request, the other its answers to HTTP Basic
 * challenges. Each test gets a fresh server, and takeRequest reads back the requests in the order
 * they arrived.
 */
package com.zenrirex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpClientBuilderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; server.url() then builds addresses with
        // whichever port was bound.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void sendsItsHeadersAndUserAgent() throws Exception {
        HttpClientBuilder builder = new HttpClientBuilder("test").addHeader("X-Key", "k").addIntHeader("X-Count", 3);
        builder.setUserAgent("Agent/1");
        // Each of the two calls below takes one of these queued responses.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        OkHttpClient client = builder.build(context);
        call(client, new Request.Builder().url(server.url("/a")).header("User-Agent", "replaced").build());
        RecordedRequest request = server.takeRequest();
        assertEquals("Agent/1", request.getHeader("User-Agent"));
        // A single User-Agent value shows that the builder's agent replaced the request's own
        // "replaced" header rather than being sent beside it.
        assertEquals(1, request.getHeaders().values("User-Agent").size());
        assertEquals("k", request.getHeader("X-Key"));
        assertEquals("3", request.getHeader("X-Count"));

        // Without one of its own the builder sends the app's user agent, with the manifest's version.
        call(new HttpClientBuilder("test").build(context), new Request.Builder().url(server.url("/b")).build());
        assertEquals("com.lorlazo.app1122/1.0 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")",
                server.takeRequest().getHeader("User-Agent"));
    }

    @Test
    public void basicAuthGivesUpAfterThreeChallenges() throws Exception {
        // Four challenges are queued but only three requests are expected: the first goes out
        // without credentials, the client answers the challenge twice, then hands back the last
        // 401. The spare response means an extra retry would be served and counted instead of
        // waiting on an empty queue.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Basic realm=\"r\""));
        }
        OkHttpClient client = new HttpClientBuilder("test").withBasicAuth("user", "pass").build(context);
        Response response = client.newCall(new Request.Builder().url(server.url("/")).build()).execute();
        response.close();
        assertEquals(401, response.code());
        assertEquals(3, server.getRequestCount());
        assertNull(server.takeRequest().getHeader("Authorization"));
        assertEquals(Credentials.basic("user", "pass"), server.takeRequest().getHeader("Authorization"));
        assertEquals(Credentials.basic("user", "pass"), server.takeRequest().getHeader("Authorization"));
    }

    /**
     * Closing the response releases its connection; the tests check only what the server received.
     */
    private static void call(OkHttpClient client, Request request) throws Exception {
        client.newCall(request).execute().close();
    }
}
