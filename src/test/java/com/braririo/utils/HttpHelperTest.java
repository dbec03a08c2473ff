/*
 * Robolectric tests of HttpHelper against a LocalServer that answers 404 "gone" for DELETE
 * /missing and otherwise 200 with "ok:" plus the first line of the request. A response body
 * therefore shows the method, path and query that the helper sent. The server also keeps each raw
 * request for checks on headers and body. Calls made with a Callback complete asynchronously into
 * Result, which turns a failure into a "failure:" string, while calls without one return the
 * Response. tearDown deinitializes the helper and closes the server between tests.
 */
package com.braririo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braririo.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    LocalServer server;
    HttpHelper http;
    final Map<String, String> header = Collections.singletonMap("X-App", "robot");

    @Before
    public void setUp() throws Exception {
        // The handler maps a raw request to {status, body}; for example, a POST to /post?q=a+b
        // gives 200 with "ok:POST /post?q=a+b".
        server = new LocalServer(request -> request.startsWith("DELETE /missing")
                ? new Object[]{404, "gone"} : new Object[]{200, "ok:" + request.split("\n")[0]});
        http = HttpHelper.getInst(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        HttpHelper.deinit();
        server.close();
    }

    /**
     * Turns the helper's asynchronous callback into a future holding either the response body or
     * "failure:" plus the exception message.
     */
    static class Result implements Callback {
        final CompletableFuture<String> body = new CompletableFuture<>();

        public void onFailure(Call call, IOException e) {
            body.complete("failure:" + e.getMessage());
        }

        public void onResponse(Call call, Response response) throws IOException {
            body.complete(response.body().string());
        }

        String get() throws Exception {
            // Waits at most five seconds, so a callback that never fires fails the test with a
            // TimeoutException instead of hanging it.
            return body.get(5, TimeUnit.SECONDS);
        }
    }

    @Test
    public void jsonPostSendsTheBodyAndEncodedQuery() throws Exception {
        Map<String, String> params = new TreeMap<>();
        params.put("q", "a b");
        // With a null callback the call is synchronous and returns the Response, which
        // try-with-resources closes. The space in "a b" must arrive encoded as +.
        try (Response response = http.http_post(server.url("/post"), header, params, "{\"a\":1}", null)) {
            assertEquals("ok:POST /post?q=a+b", response.body().string());
        }
        String request = server.requests.get(0);
        // The JSON body must be the last thing in the raw request, which must also carry a JSON
        // content type and the X-App header value.
        assertTrue(request.contains("application/json") && request.contains("robot") && request.endsWith("{\"a\":1}"));

        Result async = new Result();
        // With a callback the method returns null, and the result comes only through Result.
        assertEquals(null, http.http_post(server.url("/async"), header, null, "{}", async));
        assertEquals("ok:POST /async", async.get());
    }

    @Test
    public void multipartUploadCarriesFieldsAndFile() throws Exception {
        File file = File.createTempFile("upload", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("PIXELS".getBytes());
        }
        Result result = new Result();
        // The null argument sends no query; the title field and the temp file's bytes, PIXELS,
        // must both appear in the multipart body.
        http.http_PostMultipartBody(server.url("/upload"), header, null,
                Collections.singletonMap("title", "cat"), Collections.singletonMap("image", file.getPath()), result);
        assertEquals("ok:POST /upload", result.get());
        String body = server.requests.get(0);
        assertTrue(body.contains("name=\"title\"") && body.contains("cat") && body.contains("PIXELS"));
    }

    @Test
    public void deleteReportsAFailedStatusAsFailure() throws Exception {
        Result ok = new Result();
        http.http_Delete2(server.url("/item"), header, Collections.singletonMap("id", "7"), null, ok);
        assertEquals("ok:DELETE /item?id=7", ok.get());
        Result missing = new Result();
        http.http_Delete2(server.url("/missing"), header, null, "{}", missing);
        // A 404 must arrive through onFailure rather than onResponse, with a message starting
        // "Unexpected code".
        assertTrue(missing.get().startsWith("failure:Unexpected code"));
    }

    @Test
    public void queryParamsAreSortedEncodedAndSkipNulls() {
        Map<String, String> map = new TreeMap<>();
        map.put("b", "x y&z");
        map.put("a", "1");
        map.put("c", null);
        // The null value drops c, and the pairs come out in TreeMap order. x y&z becomes x+y%26z,
        // so its & cannot split the pair.
        assertEquals("a=1&b=x+y%26z", HttpHelper.ConvertMap2HttpParams(map));
    }

    @Test
    public void hmacSha1MatchesTheKnownVector() {
        byte[] mac = HttpHelper.HmacSHA1Encrypt("The quick brown fox jumps over the lazy dog", "key");
        StringBuilder hex = new StringBuilder();
        // Each byte is formatted as two lowercase hex digits, giving 40 characters for the 20-byte
        // SHA-1 digest.
        for (byte b : mac) hex.append(String.format("%02x", b));
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9", hex.toString());
    }
}
