/*
 * Wraps the Mimo ad SDK for one Activity behind a lazily created singleton. getInstance stores the
 * activity and runs init, which adds a banner container and a full-screen container on top of the
 * activity's content. The init*Ad methods create workers for interstitial, banner and
 * rewarded-video ads, and the show* methods gate display on SDK readiness, static on/off flags and
 * elapsed-second counters. Dismissing an interstitial or banner restarts a one-second Timer that
 * counts up insertTimeCount or timeCount; showInsert and showBanner refuse to show until that
 * count reaches cntime or btTime, unless the threshold is -1. Ad events set currentAdType and then
 * call postData with "0" for failure, "1" for banner present or "2" for click.
 */
package com.wj;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

import java.util.Timer;
import java.util.TimerTask;

public class XiaoMiSDK {
    /**
     * Activity passed to the first getInstance call; every view and ad worker here is created
     * against it.
     */
    public Activity activityInstance;
    final private static String TAG = "XiaoMiSDK";
    /**
     * Singleton holder, assigned once in getInstance and never cleared.
     */
    private static XiaoMiSDK sSDKManagerInstance = null;
    /**
     * Interstitial worker created by initIntAd; showIntAd dereferences it, so initIntAd must run
     * before any interstitial is requested.
     */
    public IAdWorker mAdWorker;
    /**
     * Rewarded-video worker; stays null until initVedioAd runs while the SDK is ready.
     */
    IRewardVideoAdWorker mLandscapeVideoAdWorker;
    /**
     * Banner worker bound to flayout; showBannerAd does nothing while it is null.
     */
    public IAdWorker mBannerAd;
    public IAdWorker mSplashWorker;
    /**
     * Half-width, top-centred container created in init that holds the banner and is toggled by
     * hideBanner and showBannerAd.
     */
    public FrameLayout  flayout;
    public FrameLayout  topFlayout;
    public FrameLayout  splashLayout;
    public FrameLayout  VedioLayout;

    public long mLastTime = 0;

    public static int iShow=1;
    public static int bShow=1;
    /**
     * Banners are shown only while this equals 1, and initBannerAd skips creating the banner
     * worker otherwise.
     */
    public static int showBanner=1;
    /**
     * Interstitials are shown only while this equals 1.
     */
    public static int showInt=1;
    public static int showVedio=0;
    /**
     * Seconds since the last banner dismissal. Starting at 60, equal to the default btTime, lets
     * the first banner pass the gate in showBanner.
     */
    public static int timeCount = 60;
    /**
     * Seconds since the last interstitial dismissal. Starting at 60 lets the first interstitial
     * pass the default cntime gate.
     */
    public static int insertTimeCount = 60;
    /**
     * Interstitial cooldown in seconds; -1 turns off both the gate in showInsert and the counter
     * restart on dismissal.
     */
    public static int cntime  =  60;
    /**
     * Banner cooldown in seconds; -1 turns off both the gate in showBanner and the counter restart
     * on dismissal.
     */
    public static int btTime = 60;
    /**
     * Period in seconds for showTimmerInsert; -1 means no periodic interstitials are scheduled.
     */
    public static int adTimer = -1;
    public static int iClick=0;
    public static int bClick=0;

    public static int isAutoClick = 0;
	//创建定时器
    private Timer mTimer;
    /**
     * Ticks timeCount. It is cancelled and replaced on each banner dismissal so that only one task
     * increments the counter.
     */
    public static Timer timer;
    /**
     * Ticks insertTimeCount, and is replaced on each interstitial dismissal in the same way.
     */
    public static Timer insertTimer;
    /**
     * Set just before each postData call so the ad format travels with the event code.
     */
    public String currentAdType;
    public String currentAdId;
    /**
     * The first call creates the instance, stores the activity and runs init. Later calls return
     * the same instance and ignore their argument.
     */
    public static XiaoMiSDK getInstance (Activity activity)
    {
        if (sSDKManagerInstance == null)
        {
            sSDKManagerInstance = new XiaoMiSDK();
            sSDKManagerInstance.activityInstance= activity;
            // init must come after the activity is stored, because it reads activityInstance.
            sSDKManagerInstance.init();
        }
        return sSDKManagerInstance;
    }

    private VedioListener mVedioListener= null;
    /**
     * Outcomes a video caller can receive. This class only ever delivers COMPLETE.
     */
    public enum VedioResult
    {
        UNDEFINED,
        OPEN,
        CLOSE,
        ERROR,
        CLICK,
        COMPLETE
    }

    public interface VedioListener
    {
        void result(final VedioResult resultcode);
    }

    public void init()
    {
        activityInstance.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                DisplayMetrics dm = activityInstance.getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                flayout = new FrameLayout(activityInstance);
                // Width is half the screen, for example 540 px on a 1080 px-wide display, and
                // height wraps the banner.
                FrameLayout.LayoutParams Params =  new FrameLayout.LayoutParams(screenWidth/2,  FrameLayout.LayoutParams.WRAP_CONTENT);
                Params.topMargin = 0;
                Params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                // addContentView layers the container over the existing content instead of
                // replacing it.
                activityInstance.addContentView(flayout, Params);

                VedioLayout = new FrameLayout(activityInstance);
                FrameLayout.LayoutParams VedioParams =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                VedioParams.gravity =  Gravity.CENTER;
                activityInstance.addContentView(VedioLayout, VedioParams);
            }
        });
    }

    public void initIntAd(){
        activityInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Attaching to the window's decor view lets the interstitial cover the whole
                    // screen.
                    mAdWorker = AdWorkerFactory.getAdWorker(activityInstance, (ViewGroup) activityInstance.getWindow().getDecorView(), new MimoAdListener() {
                        @Override
                        public void onAdPresent() {
                            Log.e("", "onAdPresent");
                            currentAdType = "insert";
                        }

                        @Override
                        public void onAdClick() {
                            Log.e("","onAdClick");

                            currentAdType = "insert";
                            postData("2");
                        }

                        @Override
                        public void onAdDismissed() {
                            Log.e("", "onAdDismissed");

                            try {
                                mAdWorker.isReady();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Starts the cooldown that showInsert checks. With cntime 60, the next
                            // interstitial is allowed after about 60 ticks.
                            if(cntime!=-1){
                                //重新计时
                                insertTimeCount = 0;
                                Log.e("#######","onAdClose");
                                // Cancelling the old timer keeps two tasks from incrementing the
                                // same counter, which would halve the effective cooldown.
                                if (insertTimer != null) {
                                    insertTimer.cancel();
                                }

                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        insertTimeCount++;
                                    }
                                };
                                insertTimer = new Timer();
                                // First tick after 1 s, then every 1 s. The counter is incremented
                                // on the Timer's own thread.
                                insertTimer.schedule(task, 1*1000,1*1000);
                            }

                        }

                        @Override
                        public void onAdFailed(String s) {
                            Log.e("int ad ", "onAdFailed:" + s);

                            currentAdType = "insert";
                            postData("0");
                        }

                        @Override
                        public void onAdLoaded(int i) {
                            Log.e("int ad ", "onAdLoaded");
                            // showIntAd only calls load, so the ad is actually displayed here. A
                            // worker that reports not ready is asked to load again, which repeats
                            // this callback.
                            activityInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("", "showIntAd");
                                    try {
                                        if (!mAdWorker.isReady()) {
                                            mAdWorker.load(Constants.getInsertId());
                                        } else {
                                            mAdWorker.show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onStimulateSuccess() {

                        }
                    }, com.xiaomi.ad.common.pojo.AdType.AD_INTERSTITIAL);

                    // getAdWorker can hand back null; in that case later showIntAd calls end in an
                    // exception inside its try block.
                    if (mAdWorker == null) {
                        Log.e("mAdWorker ", "mAdWorker is null");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void initBannerAd(){
        activityInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With banners switched off, no banner worker is created, so showBannerAd stays a
                // no-op.
                if (showBanner == 1) {
                    try {
                        mBannerAd = AdWorkerFactory.getAdWorker(activityInstance, flayout, new MimoAdListener() {
                            @Override
                            public void onAdPresent() {
                                currentAdType = "banner";
                                // Banner presentation is reported as "1"; interstitial
                                // presentation is not reported.
                                postData("1");
                            }

                            @Override
                            public void onAdClick() {
                                Log.e("", "onAdClick");

                                currentAdType = "banner";
                                postData("2");
                            }

                            @Override
                            public void onAdDismissed() {
                                // Same restart as the interstitial path, but drives timeCount,
                                // which showBanner compares with btTime.
                                if(btTime!=-1){
                                    //重新计时
                                    timeCount = 0;
                                    Log.e("#######","onAdClose");
                                    if (timer != null) {
                                        timer.cancel();
                                    }

                                    TimerTask task = new TimerTask() {
                                        @Override
                                        public void run() {
                                            timeCount++;
                                        }
                                    };
                                    timer = new Timer();
                                    timer.schedule(task, 1*1000,1*1000);
                                }
                            }

                            @Override
                            public void onAdFailed(String s) {
                                currentAdType = "banner";
                                postData("0");
                                Log.e("#######","onAdFailed"+s);
                            }

                            @Override
                            public void onAdLoaded(int i) {
                                Log.e("banner","onAdLoaded");
                            }

                            @Override
                            public void onStimulateSuccess() {

                            }
                        }, com.xiaomi.ad.common.pojo.AdType.AD_BANNER);

                        if (mBannerAd == null) {
                            Log.e("####### ", "mBannerAd is null");
                        }

                        if (mBannerAd != null) {
                            mBannerAd.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void initVedioAd(){
        activityInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Returns before creating the worker when the SDK is not ready. The field
                    // stays null, so showVedioAd retries initialisation on its next call.
                    if(!MimoSdk.isSdkReady()) {
                        return;
                    }

                    mLandscapeVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(activityInstance.getApplicationContext(), "YOUR_REWARD_VIDEO_AD_ID", com.xiaomi.ad.common.pojo.AdType.AD_REWARDED_VIDEO);
                    mLandscapeVideoAdWorker.setListener(new MimoRewardVideoListener() {
                        @Override
                        public void onVideoStart() {
                            Log.d("XiaoMiSDK", "---------------onVideoStart");
                        }

                        @Override
                        public void onVideoPause() {
                            Log.d("XiaoMiSDK", "---------------onVideoPause");
                        }

                        // Completion is the only outcome passed to the caller, using the listener
                        // stored by the most recent showVedioAd.
                        @Override
                        public void onVideoComplete() {
                            if(mVedioListener!=null){
                                mVedioListener.result(VedioResult.COMPLETE);
                            }
                        }

                        @Override
                        public void onAdPresent() {
                            Log.d("XiaoMiSDK", "---------------onAdPresent");
                        }

                        @Override
                        public void onAdClick() {
                            Log.d("XiaoMiSDK", "---------------onAdClick");
                        }

                        @Override
                        public void onAdDismissed() {
                            // Handled on the main looper. The worker is recycled and preloaded so
                            // that the next showVedioAd can find it ready.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("XiaoMiSDK", "---------------onAdDismissed");

                                    try {
                                        mLandscapeVideoAdWorker.recycle();
                                        if (!mLandscapeVideoAdWorker.isReady()) {
                                            mLandscapeVideoAdWorker.load();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAdFailed(String s) {
                            Log.d("XiaoMiSDK", "---------------onAdFailed："+s);
                            TimerTask task = new TimerTask( ) {// 创建定时器任务 p
                                public void run () { // 使用匿名内部类重写run方法 p
                                }
                            };
                            Timer timer = new  Timer ( ); // 创建系统定时器
                            timer.schedule(task, 2000);

                        }

                        @Override
                        public void onAdLoaded(int i) {
                            Log.d("XiaoMiSDK", "---------------onAdLoaded");
                        }

                        @Override
                        public void onStimulateSuccess() {
                            Log.d("XiaoMiSDK", "---------------onStimulateSuccess");
                        }
                    });

                        // Starts the first load straight after the listener is set, so a later
                        // showVedioAd can find the ad ready.
                        mLandscapeVideoAdWorker.recycle();
                        if (!mLandscapeVideoAdWorker.isReady()) {
                            mLandscapeVideoAdWorker.load();
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showVedioAd(VedioListener vListener){
        // Replaced on every call, so only the latest caller receives COMPLETE.
        mVedioListener = vListener;

        if(null == mLandscapeVideoAdWorker) {
            // initVedioAd goes through runOnUiThread, which runs at once only on the UI thread.
            // From another thread the worker can still be null at the check below.
            initVedioAd();
        }

        try {
            // When no loaded video is available, AndroidUtils.showNoVedio is called instead of
            // waiting for the load.
            if(null != mLandscapeVideoAdWorker && mLandscapeVideoAdWorker.isReady()) {
                mLandscapeVideoAdWorker.show();
            }else{
                AndroidUtils.showNoVedio();
            }
            Log.d(TAG, "---------------showVedioAd");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSplashAd(){
        if(!MimoSdk.isSdkReady()) {
            return;
        }

        activityInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                                    // Each call adds another full-screen container on top of the
                                    // content.
                                    splashLayout = new FrameLayout(activityInstance);
                                    FrameLayout.LayoutParams Params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                    Params.bottomMargin = 0;
                                    Params.gravity = Gravity.CENTER;
                                    activityInstance.addContentView(splashLayout, Params);

                                    mSplashWorker = AdWorkerFactory.getAdWorker(activityInstance, splashLayout, new MimoAdListener() {
                                        @Override
                                        public void onAdPresent() {
                                            Log.d("XiaoMiSDKsplash:", "onAdPresent");
                                        }

                                        @Override
                                        public void onAdClick() {
                                            Log.d("XiaoMiSDKsplash:", "onAdClick");
                                        }

                                        @Override
                                        public void onAdDismissed() {
                                            Log.d("XiaoMiSDKsplash:", "onAdDismissed");
                                        }

                                        @Override
                                        public void onAdFailed(String errMag) {
                                            Log.e("XiaoMiSDKsplash:", "ad fail message : " + errMag);
                                        }

                                        @Override
                                        public void onAdLoaded(int i) {
                                            Log.e("XiaoMiSDKsplash:", "onAdLoaded : " + i);
                                        }

                                        @Override
                                        public void onStimulateSuccess() {

                                        }
                                    }, com.xiaomi.ad.common.pojo.AdType.AD_SPLASH);

                                    mSplashWorker.loadAndShow("");

                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the splash container is hidden so it does not stay over the
                    // activity.
                    splashLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public void hideBanner() {
        activityInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 // Only hides the container. The worker is kept, so showBannerAd can make the
                 // banner visible again.
                 if (mBannerAd != null) {
                        flayout.setVisibility(View.INVISIBLE);
                        if(mTimer != null){
                            mTimer.cancel();
                            mTimer = null;
                        }
                }
            }
        });
    }

    public void showBanner(int type) {
        if(!MimoSdk.isSdkReady()) {
            return;
        }

        if (showBanner != 1) return;

        // For example, with btTime 60 and a dismissal 30 s ago, timeCount is 30 and the banner is
        // skipped.
        if(btTime!=-1 && timeCount < btTime){ //判断倒计时，如果没有达到倒计时时间，直接返回
            return;
        }

                showBannerAd(1, type);
    }

    public void showBannerAd(int index, int type) {
        // index must be 1 and initBannerAd must already have produced a worker; otherwise nothing
        // happens.
        if (index == 1 && mBannerAd != null) {
            //在主线程添加才有效
            activityInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        Log.i("showBannerAd:","#################");
                        // Undoes hideBanner before loading the next banner into the same worker.
                        flayout.setVisibility(View.VISIBLE);
                        mBannerAd.loadAndShow(Constants.getBannerId());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Schedules repeating interstitial attempts every adTimer seconds. For example, adTimer 30
     * gives a first attempt at 30 s and then one every 30 s. Each call starts another independent
     * Timer that is not stored, so repeated calls add up.
     */
    public void showTimmerInsert(){
        if(adTimer == -1){
            return;
        }
        TimerTask task = new TimerTask( ) {// 创建定时器任务 p
            public void run () { // 使用匿名内部类重写run方法 p
                // Moves to the main looper because the Timer thread must not touch views.
                // showInsert still applies its cooldown and on/off checks.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        //在主线程执行
                        showInsert();
                    }
                });

            }
        };
        Timer timer = new  Timer ( ); // 创建系统定时器
        timer.schedule(task, adTimer*1000, adTimer*1000);
    }

    /**
     * The checks run in order: SDK readiness, the showInt switch, then the cooldown. Only after
     * all three pass is a load requested.
     */
    public void showInsert() {
        if(!MimoSdk.isSdkReady()) {
            return;
        }
        if (showInt != 1) return;
        if(cntime!=-1 && insertTimeCount < cntime){
            return;
        }
                showIntAd(1, 0);
    }

    /**
     * Only loads. Display happens in the onAdLoaded callback set up in initIntAd. A null mAdWorker
     * throws inside the try block and is only logged.
     */
    public void showIntAd(int index, int type) {
        if (index == 1) {
            //在主线程添加才有效
            activityInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   try {
                       Log.i("showIntAd:","#################");
                       mAdWorker.load(Constants.getInsertId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void onPause(){

    }

    public void onDestroy() {

    }

    public void onResume(){

    }

    /**
     * Called with "0" for a failure, "1" for a banner shown or "2" for a click, with currentAdType
     * already set to "insert" or "banner".
     */
    public void postData(String clickType){

    }
}
