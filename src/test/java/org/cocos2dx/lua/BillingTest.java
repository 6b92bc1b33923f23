/*
 * Exercises in-app purchases under Robolectric, end to end. Each test starts MainActivity through
 * Host and calls PlayStore's static entry points as Lua would. After each step it runs
 * host.settle(), so billing answers and activity results are delivered before anything is checked.
 * It then reads what reached Lua from Cocos2dxLuaJavaBridge.CALLS, or reads what was printed.
 * start() must come before any PlayStore call, because it clears CALLS and sets purchase callback
 * id 22, which every expected failure carries.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayBillingService;
import com.prisavia.PlayStore;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** In-app purchases through PlayStore and its IAB helper, against Play's billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * A new Host per test. Its billing field can be replaced before start(), because Host installs
     * that service only when no activity has been started yet.
     */
    private final Host host = new Host();

    private void start() {
        host.start(null);
        // Cleared after launch, so calls made during startup cannot shift get(0) in the
        // assertions.
        Cocos2dxLuaJavaBridge.CALLS.clear();
        // Purchase results go to Lua callback 22, hence the expected "lua 22 ..." lines.
        PlayStore.setPurchaseSuccCallbackId(22);
    }

    @After
    public void stop() {
        // Runs after each test. Every test calls start() first, so controller is set here.
        host.controller.pause().stop().destroy();
    }

    @Test
    public void pricesReachLuaAndAnUnpaidBuyFails() throws Exception {
        start();
        // Lua callback 21 receives the price list, and it is expected to be the first call after
        // start().
        PlayStore.fetchGooglePlayCurrencyLocalConfigs(21);
        // The SKU list also holds an empty id and an unknown id. The expected price list has only
        // coins_099, so both are left out.
        PlayStore.createIAB("{\"SKU\":[\"coins_099\",\"\",\"nope\"]}");
        host.settle();
        // The two buys are expected to fail, once with code 1 and once with code 5. contains()
        // leaves open which buy gave which.
        PlayStore.purchaseProduct("coins_099", "order-1");
        host.settle();
        PlayStore.purchaseProduct("nope", "order-2");
        host.settle();
        assertEquals("lua 21 {\"SKU\":[{\"productId\":\"coins_099\",\"type\":\"inapp\",\"price\":\"$0.99\",\"title\":\"Pile of coins\"}]}",
                Cocos2dxLuaJavaBridge.CALLS.get(0));
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.contains("lua 22 fail@1@Unable to buy item"));
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.contains("lua 22 fail@5@Unable to buy item"));
    }

    @Test
    public void aPurchaseWithABadSignatureIsRefused() throws Exception {
        // This service answers every buy with OK and a buy intent, so the purchase gets as far as
        // the result check.
        host.billing = new PlayBillingService() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle answer = response(OK);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(Host.app(), 1, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }
        };
        start();
        PlayStore.createIAB("{\"SKU\":[\"coins_099\"]}");
        host.settle();
        PlayStore.purchaseProduct("coins_099", "order-1");
        host.settle();
        // Purchase data and signature are put in the result intent under the keys the helper
        // reads. This signature is expected not to verify, so the purchase is refused.
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins_099\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // Request code 1 is not the purchase request, so the result is not handled. 10002 is.
        assertFalse(PlayStore.handleIABActivityResult(1, Activity.RESULT_OK, data));
        assertTrue(PlayStore.handleIABActivityResult(10002, Activity.RESULT_OK, data));
        host.settle();
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.contains("lua 22 fail@-1003@Signature verification failed for sku coins_099"));
        // verifyReceipt applies the same check directly and refuses the same signature.
        assertFalse(PlayStore.verifyReceipt("{\"productId\":\"coins_099\"}", "c2lnbmF0dXJl"));
    }

    @Test
    public void consumingWhatIsNotOwnedFailsToTheEngine() throws Exception {
        start();
        PlayStore.createIAB("{\"SKU\":[\"coins_099\"]}");
        host.settle();
        // The consume failure goes to the native side, which prints it instead of recording it in
        // CALLS, so System.out is captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            PlayStore.checkFinishAndConsume("order-1", "coins_099", "token-1");
            host.settle();
        } finally {
            // Restored in finally, so a thrown exception cannot leave later output going into the
            // buffer.
            System.setOut(out);
        }
        // trim() drops println's line end. The order id, code 8 and message are passed through in
        // that order.
        assertEquals("native onConsumeFailed order-1 8 Error consuming sku coins_099", printed.toString().trim());
    }
}
