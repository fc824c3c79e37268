// Stand-in for the MiMo ad SDK: it shows no real ads, it only lets XiaoMiSDK run.
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    boolean isReady();

    void load(String adId);

    void show();

    void loadAndShow(String adId);

    void recycle();
}
