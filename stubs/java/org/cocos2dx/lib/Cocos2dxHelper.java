/* Stand-in for the Cocos2d-x engine's helper: only the activity lookup that the project calls. */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    public static Activity getActivity() {
        return (Activity) Cocos2dxActivity.getContext();
    }
}
