// Stand-in for the MiMo ad SDK: it shows no real ads, it only lets XiaoMiSDK run.
package com.miui.zeus.mimo.sdk.listener;

public interface MimoRewardVideoListener extends MimoAdListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();
}
