/*
 * Drives ExampleActivity under Robolectric against the stub ad workers: it clicks the activity's
 * buttons and the stub's "Ad" views, then checks the wrapper's static flags, cooldown counters and
 * timers. setUp clears the singleton by reflection and resets every static field the tests change,
 * so each test starts from the same values. Stub loads are posted to the main looper, so tests
 * call idle before they look for an ad view. Helpers find buttons by label, the counter as the
 * column's last child and an ad as a container's last child.
 */
package com.wj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * Plays the example as a player would: its buttons, then taps on the stand-in's ad views.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
    private ExampleActivity activity;
    private XiaoMiSDK sdk;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        // Without this, getInstance would keep the previous test's Activity, because it returns
        // the first instance whatever Activity it is given (bindsToTheGame checks this).
        forgetInstance();
        // 1 turns banners and interstitials on; adsStayOff shows that 0 keeps them off.
        XiaoMiSDK.showBanner = 1;
        XiaoMiSDK.showInt = 1;
        // The counters start equal to the 60-second cooldowns, which the tests show is enough to
        // allow an ad. A dismissal resets a counter to 0, and that blocks the next ad.
        XiaoMiSDK.timeCount = 60;
        XiaoMiSDK.insertTimeCount = 60;
        XiaoMiSDK.cntime = 60;
        XiaoMiSDK.btTime = 60;
        XiaoMiSDK.adTimer = -1;
        // Timers left from an earlier test are cancelled so that their ticks cannot change this
        // test's counters or show ads.
        if (XiaoMiSDK.timer != null) {
            XiaoMiSDK.timer.cancel();
            XiaoMiSDK.timer = null;
        }
        if (XiaoMiSDK.insertTimer != null) {
            XiaoMiSDK.insertTimer.cancel();
            XiaoMiSDK.insertTimer = null;
        }
        // setup() runs onCreate, which binds the fresh singleton and sets adTimer to 30, so every
        // test has a 30-second interstitial timer armed. The idle below runs the loads that
        // onCreate posted.
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        sdk = XiaoMiSDK.getInstance(activity);
        idle();
    }

    @Test
    public void bindsToTheGame() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams banner = (FrameLayout.LayoutParams) sdk.flayout.getLayoutParams();
        assertSame(content, sdk.flayout.getParent());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, banner.width);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, banner.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, sdk.VedioLayout.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, sdk.VedioLayout.getLayoutParams().height);
        // A later child is drawn on top, so the video layer covers the banner container.
        assertTrue(content.indexOfChild(sdk.VedioLayout) > content.indexOfChild(sdk.flayout));
        // A second Activity does not rebind the wrapper; the first instance is kept.
        assertSame(sdk, XiaoMiSDK.getInstance(Robolectric.buildActivity(ExampleActivity.class).get()));
    }

    @Test
    public void interstitialShowsAndItsDismissalRestartsTheCooldown() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        click("Interstitial");
        idle();
        View ad = ad(decor);
        assertNotNull(ad);
        assertEquals("insert", sdk.currentAdType);
        assertTrue(logged("showIntAd:"));

        // A tap on the stub ad fires a click and then a dismissal; the wrapper's dismissal handler
        // zeroes insertTimeCount and starts the cooldown timer.
        ad.performClick();
        assertNull(ad(decor));
        assertEquals(0, XiaoMiSDK.insertTimeCount);
        assertNotNull(XiaoMiSDK.insertTimer);
    }

    @Test
    public void timedInterstitialRunsEveryAdTimerSeconds() throws Exception {
        XiaoMiSDK.adTimer = -1;
        // java.util.Timer names its threads Timer-N, so counting those threads shows whether
        // showTimmerInsert started a timer.
        long timers = timers();
        sdk.showTimmerInsert();
        assertEquals(timers, timers());

        XiaoMiSDK.adTimer = 1;
        sdk.showTimmerInsert();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The timer has fired by now, but the ad appears only once the main looper runs; the two
        // idles also cover work that the first pass queues.
        Thread.sleep(1500);
        assertNull(ad(decor));
        idle();
        idle();
        assertNotNull(ad(decor));
    }

    @Test
    public void bannerShowsInTheTopContainerAndItsDismissalRestartsTheCooldown() {
        click("Banner");
        idle();
        View ad = ad(sdk.flayout);
        assertNotNull(ad);
        // The stub banner spans the container and has a fixed positive height of 50 dp scaled by
        // density.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ad.getLayoutParams().width);
        assertTrue(ad.getLayoutParams().height > 0);
        assertEquals("banner", sdk.currentAdType);

        ad.performClick();
        assertNull(ad(sdk.flayout));
        assertEquals(0, XiaoMiSDK.timeCount);
        assertNotNull(XiaoMiSDK.timer);
    }

    @Test
    public void hiddenBannerShowsAgainOnTheNextShowBanner() {
        click("Banner");
        idle();
        click("Hide banner");
        // hideBanner hides the container and leaves the ad in place. The next showBanner makes the
        // container visible again without an idle.
        assertEquals(View.INVISIBLE, sdk.flayout.getVisibility());
        click("Banner");
        assertEquals(View.VISIBLE, sdk.flayout.getVisibility());
    }

    @Test
    public void finishedVideoEarnsACoinAndTheNextOneIsPreloaded() {
        // The video was loaded during setUp and the stub plays it through at once, so the coin is
        // counted without an idle and no notice toast appears.
        click("Video");
        assertEquals("Coins: 1", coins());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Right after a video the worker is not yet loaded again, so this click brings the
        // no-video toast and no coin. The idle lets the queued reload finish before the third
        // click.
        click("Video");
        idle();
        assertEquals("Coins: 1", coins());
        assertNotNull(ShadowToast.getTextOfLatestToast());

        click("Video");
        assertEquals("Coins: 2", coins());
    }

    @Test
    public void splashCoversTheScreen() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content, sdk.splashLayout.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, sdk.splashLayout.getLayoutParams().height);
        // The splash layer fills the content and holds the stub's ad, and the wrapper logs it
        // under its splash tag.
        assertNotNull(ad(sdk.splashLayout));
        assertTrue(logged("XiaoMiSDKsplash:"));
    }

    @Test
    public void dismissedBannerWaitsForBtTimeUnlessItIsOff() {
        click("Banner");
        idle();
        // This dismissal starts the btTime cooldown, so the next Banner click shows nothing.
        ad(sdk.flayout).performClick();
        click("Banner");
        idle();
        assertNull(ad(sdk.flayout));

        // Moving the counter up to btTime lets the banner show again. With btTime at -1 the
        // dismissal starts no new timer, so the running one stays in place.
        XiaoMiSDK.timeCount = XiaoMiSDK.btTime;
        XiaoMiSDK.btTime = -1;
        Timer running = XiaoMiSDK.timer;
        click("Banner");
        idle();
        ad(sdk.flayout).performClick();
        assertSame(running, XiaoMiSDK.timer);
    }

    @Test
    public void dismissedInterstitialWaitsForCntimeUnlessItIsOff() throws Exception {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        click("Interstitial");
        idle();
        ad(decor).performClick();
        click("Interstitial");
        idle();
        assertNull(ad(decor));

        // Putting the counter at cntime allows the interstitial again even though a cooldown timer
        // is still running.
        XiaoMiSDK.insertTimeCount = XiaoMiSDK.cntime;
        click("Interstitial");
        idle();
        ad(decor).performClick();
        // The second dismissal replaces the first timer rather than adding one.
        Thread.sleep(1500);
        // The counter was reset to 0 and shows one tick after 1.5 s. If the first timer were still
        // running, its own ticks would push the count past 1.
        assertEquals(1, XiaoMiSDK.insertTimeCount);
        XiaoMiSDK.cntime = -1;
        Timer running = XiaoMiSDK.insertTimer;
        click("Interstitial");
        idle();
        ad(decor).performClick();
        assertSame(running, XiaoMiSDK.insertTimer);
    }

    @Test
    public void adsStayOffWhileTheirFlagIsOffOrTheBannerIndexIsNotOne() {
        XiaoMiSDK.showBanner = 0;
        XiaoMiSDK.showInt = 0;
        click("Banner");
        click("Interstitial");
        idle();
        assertNull(ad(sdk.flayout));
        assertNull(ad((ViewGroup) activity.getWindow().getDecorView()));

        XiaoMiSDK.showBanner = 1;
        // A first argument other than 1 shows no banner, even with showBanner on.
        sdk.showBannerAd(2, 0);
        idle();
        assertNull(ad(sdk.flayout));
    }

    @Test
    public void videoAskedForBeforeAnyWasLoadedGivesTheNoticeAndNoResult() throws Exception {
        // Asked before any load has run, the request gives the notice and never calls the
        // listener. After idle runs the queued load, the next request completes.
        forgetInstance();
        XiaoMiSDK fresh = XiaoMiSDK.getInstance(activity);
        List<XiaoMiSDK.VedioResult> results = new ArrayList<>();
        fresh.showVedioAd(results::add);
        assertTrue(results.isEmpty());
        assertNotNull(ShadowToast.getTextOfLatestToast());

        idle();
        fresh.showVedioAd(results::add);
        assertEquals(Collections.singletonList(XiaoMiSDK.VedioResult.COMPLETE), results);

        // A game thread asks before the worker exists: the notice still comes, the result does not.
        forgetInstance();
        XiaoMiSDK offUiThread = XiaoMiSDK.getInstance(activity);
        int shown = ShadowToast.shownToastCount();
        Thread game = new Thread(() -> offUiThread.showVedioAd(results::add));
        game.start();
        // join makes sure the game thread has finished before idle runs what it queued on the main
        // looper.
        game.join();
        idle();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(1, results.size());
    }

    @Test
    public void failedSplashHidesItsLayer() throws Exception {
        forgetInstance();
        // onCreate has already shown the splash once, with addContentView still working. Only the
        // second splash request, made after windowGone is set, fails, and the wrapper answers by
        // setting its layer GONE.
        WindowGoneActivity gone = Robolectric.buildActivity(WindowGoneActivity.class).setup().get();
        gone.windowGone = true;
        XiaoMiSDK.getInstance(gone).showSplashAd();
        assertEquals(View.GONE, XiaoMiSDK.getInstance(gone).splashLayout.getVisibility());
    }

    // Its content can no longer be added to, as when the window is gone.
    public static class WindowGoneActivity extends ExampleActivity {
        /**
         * This is set only after setup, so onCreate can still add its views.
         */
        boolean windowGone;

        @Override
        public void addContentView(View view, ViewGroup.LayoutParams params) {
            if (windowGone) {
                throw new IllegalStateException("window is gone");
            }
            super.addContentView(view, params);
        }
    }

    private static void forgetInstance() throws Exception {
        // Clearing this private static field makes the next getInstance build a new wrapper for
        // the Activity it is given.
        Field instance = XiaoMiSDK.class.getDeclaredField("sSDKManagerInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void click(String text) {
        // The column is the content's first child because setContentView put it there before the
        // wrapper added its containers.
        LinearLayout layout = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Every button with this label is clicked, so duplicate labels would each fire.
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                child.performClick();
            }
        }
    }

    private String coins() {
        LinearLayout layout = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    // The stand-in's ad view is the last child of the container it shows in.
    private static View ad(ViewGroup container) {
        // On an empty container the index is -1, getChildAt gives null and the instanceof check
        // fails, so the helper returns null.
        View last = container.getChildAt(container.getChildCount() - 1);
        if (last instanceof TextView && "Ad".contentEquals(((TextView) last).getText())) {
            return last;
        }
        return null;
    }

    private static boolean logged(String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The tag must match exactly, including the wrapper's trailing colon.
            if (item.tag.equals(tag)) {
                return true;
            }
        }
        return false;
    }

    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private static void idle() {
        // Robolectric's paused main looper runs posted work only when idled; this runs the tasks
        // that are due now, not delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
