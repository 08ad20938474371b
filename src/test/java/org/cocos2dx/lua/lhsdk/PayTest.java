/*
 * Robolectric tests of LH_Mgr's billing and receipt delivery. setUp fills the test store with two
 * products and sets up billing for "gem" and "sword". It also starts a local ReceiptServer that
 * queues each posted receipt. A paid purchase posts a receipt form to the given URL. A receipt the
 * server does not accept stays in submit_list.dat, which the tests read back through LH_Mgr.unser
 * and which a later init resends. Work done in the background is awaited by blocking on the
 * server's queue or by pumping the main looper.
 */
package org.cocos2dx.lua.lhsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.IABUtil.TestStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Activity activity;
    private LH_Mgr mgr;
    private final Recorder recorder = new Recorder();
    private ReceiptServer server;

    @Before
    public void setUp() throws Exception {
        TestStore.reset();
        // "shield" is sold but never listed, and "sword" is listed but not sold, so each case of
        // the lookups gets covered.
        TestStore.sell("gem", "$0.99", 990000, "USD");
        TestStore.sell("shield", "$4.99", 4990000, "USD");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Cocos2dxHelper.init(activity);
        mgr = new LH_Mgr();
        mgr.init(activity, "client-id");
        mgr.setCallBall(recorder, recorder);
        mgr.setupIAP(Arrays.asList("gem", "sword"));
        server = new ReceiptServer();
    }

    @After
    public void tearDown() {
        server.stop();
        TestStore.reset();
    }

    /** Buys a gem for the order and lets the store's purchase screen answer. */
    private void buy(String orderId, String serverUrl) {
        mgr.pay(orderId, "gem", "Gems", 0.99f, "uid-1", "channel-7", serverUrl, "role", "1", "gem", "", "game");
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // The answer's data is null; the test store alone decides through its paid flag whether
        // the purchase went through.
        mgr.onActivityResult(requestCode, Activity.RESULT_OK, null);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, HashMap<String, String>> saved() {
        Map<String, HashMap<String, String>> list = (Map<String, HashMap<String, String>>) LH_Mgr.unser("submit_list.dat");
        // No saved list yet counts as empty.
        return list == null ? Collections.<String, HashMap<String, String>>emptyMap() : list;
    }

    /** Runs the main thread's posted work until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 30 s. idle runs the tasks posted to the main looper, which
        // would otherwise stay queued while the test thread waits.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
        }
        fail("timed out");
    }

    private static Callable<Boolean> isSaved(final String orderId, final boolean expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the order to be saved when expected is true, and for its removal when
                // expected is false.
                return saved().containsKey(orderId) == expected;
            }
        };
    }

    @Test
    public void queryGivesTheListedProductsDetails() {
        mgr.queryAllInventory("gem");

        assertEquals(Collections.singletonList("query ok"), recorder.events);
        // Traced: gem is listed and sold, giving $0.99 and 990000 micros. sword is listed but
        // unsold, so its price is "". shield is sold but unlisted, so it has no details.
        assertEquals("$0.99", mgr.getProductPrice("gem"));
        assertEquals(990000, mgr.getSkuDetails("gem").getPriceAmountMicros());
        assertEquals("USD", mgr.getSkuDetails("gem").getPriceCurrencyCode());
        assertEquals("", mgr.getProductPrice("sword"));
        assertNull(mgr.getSkuDetails("shield"));
    }

    @Test
    public void queryFailsWithoutAStore() {
        // An empty catalogue means there is no store at all, so the query fails and no price is
        // known.
        TestStore.reset();

        mgr.queryAllInventory("gem");

        assertEquals(Collections.singletonList("query fail"), recorder.events);
        assertEquals("", mgr.getProductPrice("gem"));
    }

    @Test
    public void unpaidPurchaseFailsAndSendsNothing() throws Exception {
        buy("order-1", server.url());

        assertEquals(Collections.singletonList("pay fail"), recorder.events);
        // The 500 ms poll checks that an unpaid purchase posted no receipt.
        assertNull(server.receipts.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void paidPurchasePostsTheReceiptAndReportsThePrice() throws Exception {
        TestStore.setPaid(true);
        // The query runs before buying, and the success event carries product, currency and price:
        // gem, USD, 0.99.
        mgr.queryAllInventory("gem");
        long before = System.currentTimeMillis();

        buy("order-1", server.url());

        assertEquals(Arrays.asList("query ok", "paid gem USD 0.99"), recorder.events);
        // The receipt is posted off the test thread, so the poll blocks for up to 10 s.
        Map<String, String> receipt = server.receipts.poll(10, TimeUnit.SECONDS);
        assertNotNull(receipt);
        assertEquals("uid-1", receipt.get("UID"));
        assertEquals("order-1", receipt.get("OrderID"));
        assertEquals("channel-7", receipt.get("ChannelID"));
        assertEquals(activity.getPackageName(), receipt.get("Param1"));
        assertEquals("gem", receipt.get("Param2"));
        assertFalse(receipt.get("Param3").isEmpty());
        // Param5 is a time in milliseconds, no earlier than the purchase.
        assertTrue(Long.parseLong(receipt.get("Param5")) >= before);
    }

    @Test
    public void receiptIsKeptUntilTheServerAnswersTrue() throws Exception {
        TestStore.setPaid(true);
        ReceiptServer gone = new ReceiptServer();
        // A server stopped right away leaves a URL that nothing answers, so a post to it fails.
        gone.stop();

        // Any answer other than "true" keeps the receipt.
        server.answer = "false";
        buy("order-1", server.url());
        waitFor(isSaved("order-1", true));
        buy("order-2", gone.url());
        waitFor(isSaved("order-2", true));

        // The expiry is in seconds, about one day after saving: now/1000 + 86400, with 60 s
        // allowed for the test's own delay.
        long dayAhead = System.currentTimeMillis() / 1000 + 24 * 3600;
        HashMap<String, String> kept = saved().get("order-1");
        assertTrue(Math.abs(Long.parseLong(kept.get("expired")) - dayAhead) < 60);
        // Each kept receipt stores its own URL, so a resend goes back to the same server.
        assertEquals(server.url(), kept.get("url"));

        server.answer = "true";
        // Buying order-1 again while the server answers "true" removes it, while order-2 stays
        // because its server is gone.
        buy("order-1", server.url());
        waitFor(isSaved("order-1", false));
        assertEquals(Collections.singleton("order-2"), saved().keySet());
    }

    @Test
    public void laterInitResendsSavedReceiptsAndDropsExpiredOnes() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        HashMap<String, HashMap<String, String>> list = new HashMap<String, HashMap<String, String>>();
        // order-3 expires an hour from now, and order-4 expired a second ago.
        for (String[] receipt : new String[][]{{"order-3", "" + (now + 3600)}, {"order-4", "" + (now - 1)}}) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("OrderID", receipt[0]);
            params.put("expired", receipt[1]);
            // With an empty url, the resent receipt still reaches the URL that was given to
            // setCallback.
            params.put("url", "");
            list.put(receipt[0], params);
        }
        mgr.ser(list, "submit_list.dat");

        long start = System.currentTimeMillis();
        LH_Mgr later = new LH_Mgr();
        later.init(activity, "client-id");
        later.setCallback(server.url());

        Map<String, String> resent = server.receipts.poll(20, TimeUnit.SECONDS);
        assertNotNull(resent);
        // The resend comes no sooner than about 9.5 s after init.
        assertTrue(System.currentTimeMillis() - start >= 9500);
        // Only order-3 is resent; the expired order-4 is dropped, and the last 500 ms poll shows
        // it was never posted.
        assertEquals("order-3", resent.get("OrderID"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved().isEmpty();
            }
        });
        assertNull(server.receipts.poll(500, TimeUnit.MILLISECONDS));
    }
}
