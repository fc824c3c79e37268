// Stand-in for the MiMo ad SDK: it shows no real ads, it only lets XiaoMiSDK run.
package com.miui.zeus.mimo.sdk;

public class MimoSdk {
    // The stand-in has no app keys to check, so it is always ready.
    public static boolean isSdkReady() {
        return true;
    }
}
