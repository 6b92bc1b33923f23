/*
 * Stand-in for the AIHelp support SDK (a support service that can't be had here). It keeps the
 * language and user info, fires INITIALIZATION to its listeners once initialized, and "shows" a
 * support screen by printing it ("aihelp show ...") and recording it in SHOWN.
 */
package net.aihelp.init;

import android.content.Context;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;

import java.util.ArrayList;
import java.util.List;

public class AIHelpSupport {
    public static final List<String> SHOWN = new ArrayList<>();
    private static String appId;
    private static String language;
    private static UserConfig user;

    public static void initialize(Context context, String domain, String appId, String language) {
        AIHelpSupport.appId = appId;
        AIHelpSupport.language = language;
        user = null;
    }

    public static void registerAsyncEventListener(EventType type, AsyncEventListener listener) {
        if (type == EventType.INITIALIZATION && appId != null) {
            listener.onAsyncEventReceived(type.name(), new Acknowledgment());
        }
    }

    public static void updateSDKLanguage(String language) {
        AIHelpSupport.language = language;
    }

    public static void updateUserInfo(UserConfig userConfig) {
        user = userConfig;
    }

    public static void show(String appId) {
        screen("app " + appId);
    }

    public static void show(ApiConfig config) {
        screen("entrance " + config.getEntranceId());
    }

    private static void screen(String entrance) {
        String line = "aihelp show " + entrance + " language=" + language
                + (user == null ? " user=none" : " user=" + user.getServerId() + " tags=" + user.getUserTags() + " data=" + user.getCustomData());
        SHOWN.add(line);
        System.out.println(line);
    }
}
