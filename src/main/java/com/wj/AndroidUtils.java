package com.wj;

import android.app.Activity;
import android.widget.Toast;

public class AndroidUtils {
    /**
     * Tells the player that no video is ready now. XiaoMiSDK calls it only once getInstance has
     * bound the game's Activity, so the argument of getInstance is ignored here.
     */
    public static void showNoVedio() {
        final Activity activity = XiaoMiSDK.getInstance(null).activityInstance;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "No video is ready now, please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
