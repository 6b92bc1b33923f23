/*
 * Drives MopubAdMgr through fetch, show and reward under Robolectric and checks what reached Lua
 * through Cocos2dxLuaJavaBridge.CALLS, where each entry reads "lua", a handler number and its
 * argument. start assigns the nine handler numbers and clears the list, so only calls made after
 * startup are checked.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mopub.MopubAdMgr;
import com.mopub.common.MoPub;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Interstitial and rewarded video ads, their failures and the GDPR consent. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Host host = new Host();
    private final List<String> lua = Cocos2dxLuaJavaBridge.CALLS;

    private void start() {
        host.start(null);
        MopubAdMgr.setAdsHandler(1, 2, 3, 4, 5, 6, 7, 8, 9);
        lua.clear();
    }

    /**
     * mopub.units is cleared after each test so that one test's setting can't reach the next
     * start.
     */
    @After
    public void clearSettings() {
        System.clearProperty("mopub.units");
    }

    @Test
    public void aLoadedInterstitialShowsWithSoundAndRevenueCallbacks() {
        start();
        // The answer is "0" before the fetch and again after the show, so a shown interstitial
        // must be fetched again.
        assertEquals("0", MopubAdMgr.isAdsLoaded("lobby"));
        MopubAdMgr.fetchAds("lobby");
        host.settle();
        assertTrue(lua.contains("lua 3 {\"adType\":\"0\"}"));
        assertEquals("1", MopubAdMgr.isAdsLoaded("lobby"));
        lua.clear();
        MopubAdMgr.showAd("lobby");
        host.settle();
        assertEquals("lua 2 ", lua.get(0));
        // Handler 2 is called first on showing, and the third recorded call is handler 8 with
        // interstitial impression JSON.
        assertTrue(lua.get(2), lua.get(2).startsWith("lua 8 {") && lua.get(2).contains("\"adunit_format\": \"interstitial\""));
        assertTrue(lua.contains("lua 1 {\"ptype\":\"0\"}"));
        assertEquals("0", MopubAdMgr.isAdsLoaded("lobby"));
    }

    @Test
    public void aRewardedVideoGivesItsReward() {
        start();
        MopubAdMgr.fetchVideo("bonus");
        host.settle();
        assertEquals("1", MopubAdMgr.isVideoLoaded("bonus"));
        MopubAdMgr.showVideo("bonus");
        host.settle();
        assertTrue(lua.contains("lua 4 {\"adTag\":\"bonus\",\"state\":\"1\",\"amount\":\"50\",\"currencyType\":\"coins\"}"));
        assertTrue(lua.contains("lua 1 {\"ptype\":\"1\"}"));
    }

    @Test
    public void showingBeforeALoadIsSilentAndAFailedLoadTellsLua() {
        // The property is set before start so that it is in place when the ad units are set up;
        // the interstitial fetch then ends in a handler 6 call.
        System.setProperty("mopub.units", "rewarded-unit");
        start();
        MopubAdMgr.showAd("lobby");
        host.settle();
        // Showing with nothing loaded calls no handler at all.
        assertEquals("[]", lua.toString());
        MopubAdMgr.fetchAds("lobby");
        host.settle();
        assertTrue(lua.toString(), lua.get(0).startsWith("lua 6 "));
        assertEquals("0", MopubAdMgr.isAdsLoaded("lobby"));
    }

    @Test
    public void consentIsGranted() {
        start();
        assertEquals("1", MopubAdMgr.getGDPRCheckInfo());
        MopubAdMgr.setGrant(1);
        host.settle();
        assertFalse(MoPub.getPersonalInformationManager().shouldShowConsentDialog());
    }
}
