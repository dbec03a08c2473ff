/*
 * Checks that ContentSyncManager fetches, pages, caches and parses content. It runs against a
 * LocalServer whose handler picks a reply from the request path, and an in-memory ContentSaver
 * whose map and expired flag each test sets up beforehand. The request helper builds a
 * ContentParam, hands it to the singleton manager and blocks until contentSyncCallback has stored
 * an [empty, pages] pair in synced, so assertions run only after the sync has ended. Tests then
 * check the recorded requests, the cache map, or the items that parseList and parseMap build from
 * the pages.
 */
package com.braririo.lib.action.util.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braririo.LocalServer;
import com.braririo.Robot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContentSyncManagerTest {
    /**
     * Target type for parseList and parseMap; its one field matches the "name" key under each
     * record's fields.
     */
    public static class Item {
        public String name;
    }

    /**
     * First of two pages: its offset value p2 reappears as ?offset=p2 in the second request, as
     * the first test checks.
     */
    static final String PAGE1 = "{\"records\":[{\"id\":\"r1\",\"fields\":{\"name\":\"apple\"}}],\"offset\":\"p2\"}";
    /**
     * With no offset key this page ends the paging, which is why the first test gets exactly two
     * pages.
     */
    static final String PAGE2 = "{\"records\":[{\"id\":\"r2\",\"fields\":{\"name\":\"pear\"}}]}";

    final Map<String, String> cache = new HashMap<>();
    /**
     * Returned by isExpired for every name; true unless a test clears it, so requests normally go
     * to the network.
     */
    boolean expired = true;
    /**
     * One entry per callback: the empty flag at index 0 and the pages argument at index 1.
     */
    final List<Object[]> synced = new ArrayList<>();
    LocalServer server;

    final ContentSaver saver = new ContentSaver() {
        public boolean save(String name, String content) {
            cache.put(name, content);
            return true;
        }

        public String load(String name) {
            return cache.get(name);
        }

        public boolean isExpired(String name) {
            return expired;
        }

        public int deleteAll() {
            int n = cache.size();
            cache.clear();
            return n;
        }
    };

    @Before
    public void setUp() throws Exception {
        System.setProperty(ContentSyncManager.TEST_HOST_PROPERTY, "127.0.0.1");
        // Order of the checks matters: the /paged?offset=p2 case throws before the last line could
        // answer it with PAGE2, so a paged sync fails on its second page, while "GET
        // /v0/base/Fruit?offset=p2" falls through to PAGE2.
        server = new LocalServer(request -> {
            // A 200 status with an error object; the tests expect this to count as failure, not as
            // a page.
            if (request.contains("/error")) return new Object[]{200, "{\"error\":\"NOT_FOUND\"}"};
            if (request.contains("/paged?offset=p2")) throw new IllegalStateException("connection dropped");
            if (request.contains("/html")) return new Object[]{502, "<html>Bad gateway</html>"};
            return new Object[]{200, request.contains("offset=p2") ? PAGE2 : PAGE1};
        });
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * The callback must be set before request is called, since the await below watches synced and
     * only the callback fills it.
     */
    private ContentParam request(String path) throws Exception {
        ContentParam param = new ContentParam(ContentParam.ContentSource.AIRTABLE, "fruit", server.url(path), "KEY");
        param.contentSyncCallback = (empty, p, pages) -> synced.add(new Object[]{empty, pages});
        ContentSyncManager.getInstance().init(RuntimeEnvironment.getApplication(), saver).request(param);
        // Tests that sync a second time clear synced first, or this wait would pass at once.
        Robot.await("sync", () -> !synced.isEmpty());
        return param;
    }

    @Test
    public void fetchesEveryPageWithTheKeyAndParsesThemIntoTheCache() throws Exception {
        ContentParam param = request("/v0/base/Fruit");
        assertEquals(false, synced.get(0)[0]);
        assertEquals(2, param.jsonList.size());
        // The first request carries the param's key as a Bearer token.
        assertTrue(server.requests.get(0).contains("Bearer KEY"));
        assertTrue(server.requests.get(1).startsWith("GET /v0/base/Fruit?offset=p2"));

        // Records from both pages are joined in page order, so apple from PAGE1 comes before pear
        // from PAGE2.
        List<Item> items = ContentSyncManager.getInstance().parseList(param, param.jsonList, Item.class);
        assertEquals("apple", items.get(0).name);
        assertEquals("pear", items.get(1).name);
        // parseMap keys each item by its record id, so r2 gives the pear item.
        assertEquals("pear", ContentSyncManager.getInstance().parseMap(param, param.jsonList, Item.class).get("r2").name);
        assertTrue(cache.get("fruit").contains("apple"));
    }

    @Test
    public void anErrorPageFallsBackToTheCache() throws Exception {
        // Seeds the cache with a JSON array holding PAGE2 as one escaped string; the test expects
        // it back unchanged as the first page.
        cache.put("fruit", "[\"" + PAGE2.replace("\"", "\\\"") + "\"]");
        ContentParam param = request("/error");
        assertEquals(false, synced.get(0)[0]);
        assertEquals(PAGE2, param.jsonList.get(0));
    }

    @Test
    public void anErrorWithNoCacheSyncsEmpty() throws Exception {
        request("/error");
        // true at index 0: the fetch failed and nothing was cached.
        assertEquals(true, synced.get(0)[0]);
    }

    @Test
    public void aBodyThatIsNoJsonObjectSyncsEmpty() throws Exception {
        request("/html");
        assertEquals(true, synced.get(0)[0]);
    }

    @Test
    public void aFailedLaterPageLetsTheNextRequestStartAtTheFirstPage() throws Exception {
        ContentParam param = request("/paged");
        // Count of requests so far, which is also the index of the first request the retry sends.
        int sent = server.requests.size();
        synced.clear();
        ContentSyncManager.getInstance().request(param);
        Robot.await("sync again", () -> !synced.isEmpty());
        // The trailing newline rules out any query, so the retry starts without the failed offset
        // p2.
        assertTrue(server.requests.get(sent).startsWith("GET /paged\n"));
    }

    @Test
    public void anUnexpiredCacheAnswersWithoutTheNetwork() throws Exception {
        // isExpired now answers false, so the cached single empty JSON object is served and the
        // server sees no request.
        expired = false;
        cache.put("fruit", "[\"{}\"]");
        request("/v0/base/Fruit");
        assertTrue(server.requests.isEmpty());
        assertFalse((Boolean) synced.get(0)[0]);
    }

    @Test
    public void aBadRecordParsesToNullAndLeavesTheCache() {
        // No url or key, since this test only calls parseList and never syncs.
        ContentParam param = new ContentParam(ContentParam.ContentSource.AIRTABLE, "fruit", null, null);
        ContentSyncManager.getInstance().init(RuntimeEnvironment.getApplication(), saver);
        List<String> pages = new ArrayList<>();
        pages.add("{\"records\":[{\"id\":\"r1\",\"fields\":{\"name\":[1,2]}}]}");
        // One record whose name is an array makes the whole result null rather than a partial
        // list.
        assertNull(ContentSyncManager.getInstance().parseList(param, pages, Item.class));
        // The failed parse writes nothing to the saver.
        assertTrue(cache.isEmpty());
    }
}
