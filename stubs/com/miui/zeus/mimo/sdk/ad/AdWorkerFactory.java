// Stand-in for the MiMo ad SDK: it shows no real ads, it only lets XiaoMiSDK run.
// A loaded ad is one plain coloured view with the word "Ad"; a tap on it is a click, then it closes.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {
    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType adType) {
        return new AdWorker(context, container, listener, adType);
    }

    /**
     * This stub ignores adId and adType and always returns a video worker that loads without fail.
     * The MiMo SDK loads the video for the id it is given.
     */
    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String adId, AdType adType) {
        return new RewardVideoAdWorker();
    }

    private static class AdWorker implements IAdWorker {
        private static final int BANNER_HEIGHT_DP = 50;
        private final Context context;
        private final ViewGroup container;
        private final MimoAdListener listener;
        private final AdType adType;
        private boolean loaded;
        private View adView;

        AdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType adType) {
            this.context = context;
            this.container = container;
            this.listener = listener;
            this.adType = adType;
        }

        @Override
        public boolean isReady() {
            return loaded;
        }

        @Override
        public void load(String adId) {
            // The ad id is ignored and the load always succeeds, so this stub never calls
            // onAdFailed. A real MiMo load can fail and report onAdFailed.
            load(false);
        }

        @Override
        public void loadAndShow(String adId) {
            load(true);
        }

        // A load finishes later on the main thread, as a network load would.
        private void load(final boolean andShow) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loaded = true;
                    listener.onAdLoaded(1);
                    if (andShow) {
                        show();
                    }
                }
            });
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            removeAdView();
            TextView view = new TextView(context);
            view.setText("Ad");
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(adType == AdType.AD_BANNER ? Color.BLUE : adType == AdType.AD_SPLASH ? Color.rgb(0, 128, 0) : Color.RED);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (adType == AdType.AD_BANNER) {
                height = (int) (BANNER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClick();
                    removeAdView();
                    listener.onAdDismissed();
                }
            });
            adView = view;
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            listener.onAdPresent();
        }

        @Override
        public void recycle() {
            loaded = false;
            removeAdView();
        }

        private void removeAdView() {
            if (adView != null) {
                container.removeView(adView);
                adView = null;
            }
        }
    }

    private static class RewardVideoAdWorker implements IRewardVideoAdWorker {
        private MimoRewardVideoListener listener;
        private boolean loaded;

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isReady() {
            return loaded;
        }

        @Override
        public void load() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loaded = true;
                    listener.onAdLoaded(1);
                }
            });
        }

        // The stand-in's video plays through at once.
        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            listener.onAdPresent();
            listener.onVideoStart();
            listener.onVideoComplete();
            listener.onAdDismissed();
        }

        @Override
        public void recycle() {
            loaded = false;
        }
    }
}
