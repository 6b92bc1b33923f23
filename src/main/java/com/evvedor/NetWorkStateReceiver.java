package com.evvedor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utils.CommonFunction;

/**
 * Registered by MainActivity while it is resumed: on each connectivity change it hands the network
 * state text of CommonFunction.getNetworkInfo to Lua through FcmPush.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FcmPush.pushNetWorkStrToLua(CommonFunction.getNetworkInfo());
    }
}
