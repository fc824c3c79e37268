/*
 * Builds a column of four buttons and a coin counter, binds the XiaoMiSDK singleton to this
 * Activity and starts its interstitial, banner and video workers. It then shows the splash and
 * arms a 30-second timed interstitial, and gives each button one wrapper call. Only a video result
 * of COMPLETE changes the screen: it raises the coin count and redraws the counter.
 */
package com.wj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The game's part, as an example: it binds XiaoMiSDK to its Activity, starts the ads and calls
 * the wrapper from four buttons. A finished video earns one coin. It is not part of the library.
 */
public class ExampleActivity extends Activity {
    /**
     * Coins live only in this field, so each new instance of the Activity starts again from zero.
     */
    private int coins = 0;
    private TextView coinText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button bannerButton = addButton(layout, "Banner");
        Button hideBannerButton = addButton(layout, "Hide banner");
        Button insertButton = addButton(layout, "Interstitial");
        Button videoButton = addButton(layout, "Video");
        coinText = new TextView(this);
        coinText.setText("Coins: " + coins);
        // The counter is added after the buttons, and the test reads it as the column's last
        // child.
        layout.addView(coinText);
        // XiaoMiSDK.init adds its containers to the content, so the content is set first.
        setContentView(layout);

        final XiaoMiSDK sdk = XiaoMiSDK.getInstance(this);
        sdk.initIntAd();
        sdk.initBannerAd();
        sdk.initVedioAd();
        sdk.showSplashAd();
        // adTimer must be set before showTimmerInsert, which reads it. The test shows that -1 arms
        // no timer and 1 brings an interstitial after about a second.
        XiaoMiSDK.adTimer = 30;
        sdk.showTimmerInsert();

        bannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sdk.showBanner(0);
            }
        });
        hideBannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sdk.hideBanner();
            }
        });
        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sdk.showInsert();
            }
        });
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sdk.showVedioAd(new XiaoMiSDK.VedioListener() {
                    @Override
                    public void result(XiaoMiSDK.VedioResult resultcode) {
                        // Any result other than COMPLETE leaves the coins unchanged.
                        if (resultcode == XiaoMiSDK.VedioResult.COMPLETE) {
                            coins++;
                            coinText.setText("Coins: " + coins);
                        }
                    }
                });
            }
        });
    }

    /**
     * Appends a button to the column and returns it so that a listener can be attached. The test
     * finds buttons by this label, so renaming one breaks it.
     */
    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(this);
        button.setText(text);
        layout.addView(button);
        return button;
    }
}
