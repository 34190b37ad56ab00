/*
 * Shows a splash screen, starts a cover fetch, and after splashDelayMillis either fades in the
 * loaded ad image with a countdown or goes straight to MainActivity. The fetch callback loads the
 * cover photo through Glide and only records adReady and adDrawable; the delayed runnable reads
 * them, so an image that has not arrived by then is skipped. CountdownTask reposts itself each
 * second on the shared handler until secondsLeft reaches zero. Tapping the ad opens MainActivity
 * and, for a "webView" cover, a web detail on top of it, while tapping the time text skips to
 * MainActivity.
 */
package cn.garromex.www0315cn.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.helper.AppCoverHelper;
import cn.garromex.www0315cn.model.AppCover;
import cn.garromex.www0315cn.model.Item;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {
    /**
     * Time the default background stays up before the ad decision; the image must finish loading
     * within this window to be shown.
     */
    private static int splashDelayMillis = 3000;
    /**
     * Only used divided by 1000 to give the starting secondsLeft, so 2000 gives 2.
     */
    private static int countdownMillis = 2000;

    private ImageView defaultBgImage;
    private ImageView adImage;
    private TextView timeText;

    private RelativeLayout adLayout;

    /**
     * Trace with 2: the text first reads 3, the ad fades in at 3000 ms, ticks at 4000 and 5000 ms
     * show 2 and 1, and the tick at 6000 ms opens MainActivity.
     */
    private int secondsLeft;

    private CountdownTask countdownTask;

    private Handler handler;

    /**
     * Written by the Glide callbacks and the fetch error path, read once by the delayed runnable.
     */
    private boolean adReady = false;

    /**
     * Kept so openAdOrMain can read the open type and data when the ad is tapped.
     */
    private AppCover cover;

    private Drawable adDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Must be set before showInitialState, which displays secondsLeft + 1.
        this.secondsLeft = countdownMillis / 1000;

        initViews();
        showInitialState();
        bindListeners();

        // Created in onCreate, so every runnable posted to it runs on the main thread and can
        // touch views.
        this.handler = new Handler();
        this.countdownTask = new CountdownTask();

        new AppCoverHelper().fetchCover(new AppCoverHelper.CoverCallback() {
            @Override
            public void onCover(final AppCover cover) {
                WelcomeActivity.this.cover = cover;

                // Glide loading is started on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isDestroyed exists only from API 17; below it the image is never loaded,
                        // adReady stays false and the splash always goes to MainActivity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed()) {
                            // A SimpleTarget keeps the drawable off screen; it is only stored
                            // until the delayed runnable decides whether to show it.
                            Glide.with(WelcomeActivity.this.context).load(WelcomeActivity.this.cover == null ? "" : WelcomeActivity.this.cover.getCoverPhoto()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    WelcomeActivity.this.adReady = false;
                                }

                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    applyDrawable(resource, glideAnimation);
                                }

                                public void applyDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    WelcomeActivity.this.adReady = true;
                                    WelcomeActivity.this.adDrawable = resource;
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                adReady = false;
            }
        });

        // Single decision point: whatever adReady holds after splashDelayMillis picks the path,
        // and later load results are ignored.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adReady) {
                    adLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_alpha_in));
                    adLayout.setVisibility(View.VISIBLE);
                    defaultBgImage.setVisibility(View.GONE);
                    adImage.setImageDrawable(adDrawable);

                    // First tick comes one second after the ad appears, matching the secondsLeft +
                    // 1 shown until then.
                    handler.postDelayed(countdownTask, 1000);
                } else {
                    goToMain();
                }
            }
        }, splashDelayMillis);
    }

    /**
     * Shows the seconds left, then decrements and reposts itself; at zero it opens MainActivity
     * instead of reposting.
     */
    class CountdownTask implements Runnable {
        @Override
        public void run() {
            if (secondsLeft <= 0) {
                goToMain();
            } else {
                timeText.setText("剩余时间" + secondsLeft);
                secondsLeft--;
                handler.postDelayed(countdownTask, 1000);
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_splash);

        this.defaultBgImage = ((ImageView) findViewById(R.id.image_bg_default));
        this.adImage = ((ImageView) findViewById(R.id.image_ad));
        this.timeText = ((TextView) findViewById(R.id.text_time));

        this.adLayout = ((RelativeLayout) findViewById(R.id.layout_ad));
    }

    private void showInitialState() {
        // One more than secondsLeft, because the first tick shows secondsLeft only a second after
        // the ad appears.
        timeText.setText("剩余时间" + (secondsLeft + 1));
        adLayout.setVisibility(View.GONE);
        defaultBgImage.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        this.adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdOrMain();
            }
        });

        this.timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });
    }

    private void openAdOrMain() {
        ArrayList<Intent> intents = new ArrayList<>();
        Intent mainActivityIntent = new Intent(context, MainActivity.class);

        intents.add(mainActivityIntent);

        // Main is added first so the web detail opens on top of it and going back leads to
        // MainActivity.
        if (TextUtils.equals(cover.getOpenType(), "webView")) {
            Item item = new Item();
            item.setRedirectUrl(cover.getOpenData());

            Intent adIntent = new Intent(context, DetailActivityForWebView.class);
            adIntent.putExtra("item", item);

            intents.add(adIntent);
        }

        startActivities(intents.toArray(new Intent[]{}));

        // Finishing keeps the splash out of the back stack.
        finish();
    }

    private void goToMain() {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delay runnable and countdown ticks so they cannot open MainActivity
        // after the splash is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
