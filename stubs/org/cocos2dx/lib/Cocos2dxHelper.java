/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper. The engine itself is not part of
 * this SDK: this keeps only what the SDK calls, init(Activity), which the engine's
 * activity calls when it starts, and the writable folder that it then answers.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static String sFileDirectory = "";

    public static void init(final Activity activity) {
        sFileDirectory = activity.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return sFileDirectory;
    }
}
