/*
 * Stand-in for the Cocos2d-x Lua bridge: there is no Lua here, so each call that Java makes into
 * Lua is printed ("lua <id or global name> <text>", "lua release <id>") and kept in CALLS for whoever reads it.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> CALLS = new ArrayList<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record("lua " + luaFunctionId + " " + value);
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return record("lua " + luaFunctionName + " " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return record("lua release " + luaFunctionId);
    }

    private static int record(String line) {
        synchronized (CALLS) {
            CALLS.add(line);
        }
        System.out.println(line);
        return 0;
    }
}
