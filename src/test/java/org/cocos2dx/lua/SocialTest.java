/*
 * Tests the account, analytics and attribution bridges that Lua calls: Facebook sign-in, sign-out
 * and key hash, and Firebase analytics events. It also covers Adjust install attribution, purchase
 * and common events, and the reward id taken from a deferred deep link. Results are read from
 * Cocos2dxLuaJavaBridge.CALLS, from the recorded event lists FirebaseAnalytics.EVENTS and
 * Adjust.EVENTS, and from Robolectric's log. System properties supply the attribution and the
 * signed-in account. The attribution properties are set once in @BeforeClass, and fb.account is
 * set per test before start().
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import com.adjust.AdjustMgr;
import com.adjust.sdk.Adjust;
import com.evvedor.FbAnalyticsMgr;
import com.facebook.FacebookBridge;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.util.Base64;

/** Facebook sign-in and analytics events, Adjust attribution, deferred deep link and events. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private final Host host = new Host();

    private void start() {
        host.start(null);
        Cocos2dxLuaJavaBridge.CALLS.clear();
    }

    /** Set before the app is created, which Robolectric does before each test. */
    @BeforeClass
    public static void attribution() {
        // The install attribution is expected to carry network "organic". The link's reward
        // parameter R77 is what getAppsFlyerRewardID() returns.
        System.setProperty("adjust.network", "organic");
        System.setProperty("adjust.deeplink", "boom://open?reward=R77");
    }

    @AfterClass
    public static void clearAttribution() {
        System.clearProperty("adjust.network");
        System.clearProperty("adjust.deeplink");
    }

    @After
    public void clearAccount() {
        // Cleared after each test, so a signed-in account does not carry over into the next one.
        System.clearProperty("fb.account");
    }

    @Test
    public void facebookSignInIsCancelledWithoutAnAccount() {
        start();
        // Without fb.account, callback 3 is expected to get -1 as its only call.
        FacebookBridge.loginFacebook(3);
        host.settle();
        assertEquals("[lua 3 -1]", Cocos2dxLuaJavaBridge.CALLS.toString());
        // The login state comes back as the text "true" or "false".
        assertEquals("false", FacebookBridge.isLoggedFB(""));
    }

    @Test
    public void facebookSignInHandsLuaTheAccountUntilLogout() {
        // The value holds an id, a token and a name separated by colons. The answer sent to Lua is
        // expected to contain id 42 and token tok.
        System.setProperty("fb.account", "42:tok:Ann");
        start();
        FacebookBridge.loginFacebook(3);
        host.settle();
        String answer = Cocos2dxLuaJavaBridge.CALLS.get(0);
        assertTrue(answer, answer.startsWith("lua 3 {") && answer.contains("\"id\":\"42\"") && answer.contains("\"token\":\"tok\""));
        assertEquals("true", FacebookBridge.isLoggedFB(""));
        // After logout() the login state is expected to read false.
        FacebookBridge.logout();
        assertEquals("false", FacebookBridge.isLoggedFB(""));
    }

    @Test
    public void theKeyHashIsTheDigestOfTheAppSignature() throws Exception {
        start();
        ShadowLog.clear();
        // The key hash is returned through the log under tag "KeyHash:", not as a return value, so
        // the log is cleared first.
        FacebookBridge.getKeyHash();
        byte[] signature = Host.app().getPackageManager().getPackageInfo(Host.app().getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        // Recomputed here as the SHA-1 digest ("SHA" in Java) of the first signing certificate,
        // encoded as MIME Base64. The certificate is the one Host.sign() gave the app.
        String hash = Base64.getMimeEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(signature));
        // The logged message ends with a line break that the encoder here does not add.
        assertEquals(hash + "\n", ShadowLog.getLogsForTag("KeyHash:").get(0).msg);
    }

    @Test
    public void analyticsEventsAreLoggedWithTheirParameters() {
        start();
        FbAnalyticsMgr.logSignUpEvent("7", "Ann", "1");
        assertEquals("firebase event sign_up isNewer=1 item_id=7 item_name=Ann", FirebaseAnalytics.EVENTS.get(FirebaseAnalytics.EVENTS.size() - 1));
        // A separate empty String object rather than the literal, so emptiness has to be detected
        // by content. Empty parameters are expected to be left out of the logged event.
        String none = new String("");
        // Parameters come as name and value pairs. "uid"/"U1" is the seventh pair, and it is
        // expected both to log uid=U1 and to set the user that appears as user=U1.
        FbAnalyticsMgr.logEventFunc("spin", "bet", "5", none, none, none, none, none, none, none, none, none, none, "uid", "U1", none, none, none, none, none, none, 0, 0, 0, 0, 0, 0);
        assertEquals("firebase event spin bet=5 uid=U1 user=U1", FirebaseAnalytics.EVENTS.get(FirebaseAnalytics.EVENTS.size() - 1));
        // Every pair after the first is empty, and the user set by the previous call is still
        // reported.
        FbAnalyticsMgr.logEventFuncExt("spin", "bet", "6", none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, 0, 0);
        assertEquals("an empty slot seven keeps the user", "firebase event spin bet=6 user=U1", FirebaseAnalytics.EVENTS.get(FirebaseAnalytics.EVENTS.size() - 1));
        FbAnalyticsMgr.logEventFuncExtent("spin", "bet", "7", none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, none, 0, 0, 0, 0, 0, 0);
        assertEquals("firebase event spin bet=7 user=U1", FirebaseAnalytics.EVENTS.get(FirebaseAnalytics.EVENTS.size() - 1));
        // Clears the user id, so it does not carry into events logged by other tests.
        FirebaseAnalytics.getInstance(Host.app()).setUserId(null);
    }

    @Test
    public void attributionReachesLuaAndEventsAreTracked() {
        start();
        // Callbacks 40 and 41 are registered, and the install attribution reaches 40 as the first
        // call after start().
        AdjustMgr.setAppsFlyerHandler(40, 41);
        String install = Cocos2dxLuaJavaBridge.CALLS.get(0);
        assertTrue(install, install.startsWith("lua 40 {\"Install\":[") && install.contains("{\"network\":\"organic\"}"));
        assertTrue(install.contains("{\"adid\":\"" + AdjustMgr.getAppsFlyerUID() + "\"}"));
        // 485 is expected to come out as revenue 4.85 in USD, so the amount is passed in cents.
        AdjustMgr.sendPayRecord(485, "coins", "sku1", "");
        assertEquals("adjust event af_purchase {af_revenue=4.85, af_content_type=coins, af_content_id=sku1, af_customer_user_id=, af_currency=USD}",
                Adjust.EVENTS.get(Adjust.EVENTS.size() - 1));
        // Takes "name|value" text. The name becomes the event token and the value becomes
        // af_param_1.
        AdjustMgr.afCommonEvent("af_level|3");
        assertTrue(Adjust.EVENTS.get(Adjust.EVENTS.size() - 1).startsWith("adjust event af_level {af_param_1=3,"));
        assertEquals("R77", AdjustMgr.getAppsFlyerRewardID());
        // Running init again with a link whose reward is empty is expected to keep the earlier
        // reward id R77.
        System.setProperty("adjust.deeplink", "boom://open?reward=");
        AdjustMgr.getInstance().init(Host.app());
        assertEquals("R77", AdjustMgr.getAppsFlyerRewardID());
    }
}
