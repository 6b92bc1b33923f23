package org.cocos2dx.lua;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command (see README.md): runs the app under Robolectric as its Android host (MainApp,
 * then MainActivity, opened with -Dstart.uri when given), then reads Lua's calls from the file
 * -Dcalls, one a line: "<class> <static method> <args...>" (strings in double quotes when they
 * hold spaces, null for null), or a host event: "host pause|resume|destroy|alarm|tap <id>|
 * network wifi|mobile|none|tilt <x> <y> <z>". Unless -Dip.service.url is given, the IP service is the local
 * stand-in. It prints each return value and
 * each error that the app logs; the engine stand-in prints what reaches Lua.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final Pattern TOKEN = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|(\\S+)");

    @Test
    public void run() throws Exception {
        if (System.getProperty("ip.service.url") == null) {
            System.setProperty("ip.service.url", new net.ipecho.IpEchoServer().url());
        }
        Host host = new Host();
        String uri = System.getProperty("start.uri");
        host.start(uri == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        System.out.println("started " + host.activity().getClass().getName());
        printLogs();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            List<String> args = new ArrayList<>();
            Matcher m = TOKEN.matcher(line);
            while (m.find()) args.add(m.group(1) != null ? m.group(1).replace("\\\"", "\"") : m.group(2));
            if (args.isEmpty() || args.get(0).startsWith("#")) continue;
            System.out.println("> " + line);
            if (args.get(0).equals("host")) hostEvent(host, args);
            else call(args);
            host.settle();
            printLogs();
        }
    }

    private int logged;

    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logged < logs.size(); logged++) {
            if (logs.get(logged).type == Log.ERROR) System.out.println("log " + logs.get(logged).tag + " " + logs.get(logged).msg.trim());
        }
    }

    private static void hostEvent(Host host, List<String> args) throws Exception {
        switch (args.get(1)) {
            case "pause": host.controller.pause(); break;
            case "resume": host.controller.resume(); break;
            case "destroy": host.controller.pause().stop().destroy(); break;
            case "alarm": System.out.println(host.fireAlarm() ? "alarm fired" : "no alarm scheduled"); break;
            case "tap": host.tap(Integer.parseInt(args.get(2))); break;
            case "network": host.network(args.get(2)); break;
            case "tilt":
                System.out.println("orientation " + host.tilt(Float.parseFloat(args.get(2)), Float.parseFloat(args.get(3)), Float.parseFloat(args.get(4))));
                break;
            default: throw new IllegalArgumentException("unknown host event " + args.get(1));
        }
    }

    private static void call(List<String> args) throws Exception {
        int n = args.size() - 2;
        for (Method method : Class.forName(args.get(0)).getMethods()) {
            if (!method.getName().equals(args.get(1)) || method.getParameterCount() != n
                    || !Modifier.isStatic(method.getModifiers())) continue;
            Object[] values = new Object[n];
            for (int i = 0; i < n; i++) values[i] = convert(args.get(i + 2), method.getParameterTypes()[i]);
            Object result = method.invoke(null, values);
            if (method.getReturnType() != void.class) System.out.println("= " + result);
            return;
        }
        throw new NoSuchMethodException(args.get(0) + "." + args.get(1) + " with " + n + " arguments");
    }

    private static Object convert(String text, Class<?> type) {
        if (text.equals("null")) return null;
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == float.class || type == Float.class) return Float.parseFloat(text);
        if (type == double.class || type == Double.class) return Double.parseDouble(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        return text;
    }
}
