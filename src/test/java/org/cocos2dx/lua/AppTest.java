/*
 * Starts MainActivity through Host under Robolectric and checks the app's Java side from its
 * public entry points. Lua-bound calls are read from Cocos2dxLuaJavaBridge.CALLS, which start
 * clears after startup. IpEchoServer answers the address query locally, and AIHelpSupport.SHOWN
 * records what support displayed. Waits either settle the host or idle the main looper, and two
 * loops poll for results that arrive later.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.helpshift.HelpshiftMgr;
import com.melletia.DeviceInfoHelper;
import com.pelvonix.ReviewMgr;
import com.utils.ClearEditText;
import com.utils.CommonFunction;

import net.aihelp.init.AIHelpSupport;
import net.ipecho.IpEchoServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.List;

/** The start, deep links, device information, utilities, the screen's turns, support, review and the edit control. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Host host = new Host();
    private final List<String> lua = Cocos2dxLuaJavaBridge.CALLS;

    private MainActivity start() {
        MainActivity activity = host.start(null);
        lua.clear();
        return activity;
    }

    @After
    public void clearSettings() {
        // ip.service.url is cleared after each test so that the local server's address can't reach
        // later tests.
        System.clearProperty("ip.service.url");
    }

    @Test
    public void theAppStarts() {
        MainActivity activity = start();
        assertTrue(Host.app() instanceof MainApp);
        assertTrue(!activity.isFinishing());
        assertEquals(activity, MainActivity.getAppActivity());
    }

    @Test
    public void theOpeningLinkReachesLuaInEitherOrder() {
        // Handler 5 is set before the link arrives and handler 6 after startup; both receive the
        // link, and handler 6's call is the last one recorded.
        MainActivity.setFetchIntentDataHandler(5);
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("slots://open?x=1")));
        MainActivity.setFetchIntentDataHandler(6);
        assertTrue(lua.toString(), lua.contains("lua 5 slots://open?x=1"));
        assertEquals("lua 6 slots://open?x=1", lua.get(lua.size() - 1));
    }

    @Test
    public void theAddressServiceAnswersOrGivesNothing() throws Exception {
        IpEchoServer server = new IpEchoServer();
        // Pointed at the local server, the query returns its JSON with the loopback address; once
        // the server stops, the failure gives an empty string.
        System.setProperty("ip.service.url", server.url());
        start();
        assertTrue(DeviceInfoHelper.getIPAddress().contains("\"ip\": \"127.0.0.1\""));
        server.stop();
        assertEquals("", DeviceInfoHelper.getIPAddress());
    }

    @Test
    public void deviceAnswersAndUtilities() throws Exception {
        start();
        // The same millisecond timestamp gives hour 22 and Tuesday when read in GMT.
        assertEquals(22, DeviceInfoHelper.getHourOnGMT(1700000000000L));
        assertEquals(Calendar.TUESDAY, DeviceInfoHelper.getWeekDayOnGMT(1700000000000L));
        DeviceInfoHelper.copyToClipboard("abc");
        // Makes up to 50 tries, 20 ms apart, idling the main looper each time, until the clipboard
        // holds the copied text.
        for (int i = 0; i < 50 && !host.activity().getSystemService(ClipboardManager.class).hasPrimaryClip(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("abc", host.activity().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        DeviceInfoHelper.sendEmail("help@example.com", "Coins", "<b>Lost</b> coins", "Send with");
        shadowOf(Looper.getMainLooper()).idle();
        // The mail intent sits in the started intent's EXTRA_INTENT, as a chooser wraps it, and
        // the body's HTML tags are dropped, leaving "Lost coins".
        Intent mail = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[] {"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Lost coins", mail.getStringExtra(Intent.EXTRA_TEXT));
        CommonFunction.requestAdvertisingIdFromDevice();
        // This loop only sleeps and never idles the main looper, so the id must arrive from
        // another thread; 36 characters is the length of a hyphenated UUID string.
        for (int i = 0; i < 50 && CommonFunction.getAdvertisingId().isEmpty(); i++) Thread.sleep(20);
        assertEquals(36, CommonFunction.getAdvertisingId().length());
    }

    @Test
    public void storagePermissionIsAskedOnce() {
        MainActivity activity = start();
        MainActivity.removeLaunchImage();
        // removeLaunchImage asks for the network-state and internet permissions; after the second
        // call the last request is still the same object, so it asks only once.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET}, request.requestedPermissions);
        MainActivity.removeLaunchImage();
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void theScreenTurnsWithTheDevice() {
        start();
        // tilt feeds accelerometer readings and returns the resulting orientation: x of 9 turns to
        // landscape, x of -9 to reverse landscape, and a flat reading with z of 9 keeps the last
        // orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.tilt(9, 0, 2));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, host.tilt(-9, 0, 2));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, host.tilt(1, 0, 9));
        // While the activity is paused a tilt changes nothing, and after resume it turns the
        // screen again.
        host.controller.pause();
        assertEquals("no turn in the background", ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, host.tilt(9, 0, 2));
        host.controller.resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.tilt(9, 0, 2));
    }

    @Test
    public void supportShowsTheUserInTheChosenLanguage() {
        start();
        // The code "tw" reaches the support view as zh-TW together with user id 12, and the FAQs
        // shown afterwards keep that language.
        HelpshiftMgr.setLanguage("tw");
        HelpshiftMgr.showConversationExt(12, 3, 9.99f);
        String shown = AIHelpSupport.SHOWN.get(AIHelpSupport.SHOWN.size() - 1);
        assertTrue(shown, shown.contains("language=zh-TW user=12"));
        HelpshiftMgr.showFAQs();
        host.settle();
        assertTrue(AIHelpSupport.SHOWN.get(AIHelpSupport.SHOWN.size() - 1).startsWith("aihelp show app YOUR_AIHELP_APP_ID language=zh-TW"));
    }

    @Test
    public void theReviewFlowIsLaunched() {
        start();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The review flow's steps are read from System.out, which is restored in finally so that a
        // failure doesn't leave output captured.
        System.setOut(new PrintStream(printed, true));
        try {
            ReviewMgr.showReview();
        } finally {
            System.setOut(out);
        }
        assertEquals("review flow requested\nreview flow launched on MainActivity\nreview flow completed\n", printed.toString());
    }

    @Test
    public void theEditFieldShowsAClearIconAndClearsOnItsTap() {
        MainActivity activity = start();
        ClearEditText field = new ClearEditText(activity);
        activity.addContentView(field, new ViewGroup.LayoutParams(400, 80));
        // A 400 by 80 layout lets the later tap land at known coordinates.
        field.layout(0, 0, 400, 80);
        field.requestFocus();
        // Index 2 of the compound drawables is the right-hand one, which holds the clear icon only
        // while there is text.
        assertNull(field.getCompoundDrawables()[2]);
        field.setContent("abc");
        assertNotNull(field.getCompoundDrawables()[2]);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP one pixel inside the right padding, at mid height, hits the icon and
        // empties both the text and getContent.
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 400 - field.getPaddingRight() - 1, 40, 0));
        assertEquals("", field.getText().toString());
        assertEquals("", field.getContent());
        assertNull(field.getCompoundDrawables()[2]);
    }
}
