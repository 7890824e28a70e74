/*
 * Shows and hides a reader's title bar, slider bar and page-info overlay together, then hides them
 * again after a delay. attach stores the activity and handler, finds the views and loads the
 * animations, and it must run before setControlsShown. detach cancels pending hide tasks and drops
 * the activity and handler. The bars slide, and a shared listener sets controlsShown when their
 * animations end, while page info fades and its flag changes at once. Each show posts two hide
 * tasks on the handler, one at 5000 ms and one at 10000 ms.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;

public class ReadControlBar {
    private Activity activity;
    private Handler handler;

    Animation titleEnterAnim;
    Animation titleExitAnim;
    RelativeLayout sliderBar;
    Animation sliderExitAnim;
    Animation sliderEnterAnim;

    boolean animationsEnabled = true;
    boolean controlsShown = false;
    private Runnable hideControlsTask = null;

    ViewGroup titleBar = null;
    private RelativeLayout pageInfoLayout = null;
    private AlphaAnimation pageInfoFadeIn = null;
    private AlphaAnimation pageInfoFadeOut = null;
    boolean pageInfoShown = false;
    private Runnable hidePageInfoTask = null;
    private TextView trackingText = null;

    private final Animation.AnimationListener animationListener = new ControlBarAnimationListener(this);

    /**
     * Removing any pending copy first makes each call restart the timer instead of queueing a
     * second run. A negative delay posts the task to run as soon as possible.
     */
    private void postDelayedTask(Runnable task, long delay) {
        if (handler == null || task == null) {
            return;
        }
        handler.removeCallbacks(task);
        if (0L <= delay) {
            handler.postDelayed(task, delay);
        } else {
            handler.post(task);
        }
    }

    private void bindViews() {
        // Views are looked up only while their fields are null, so a later attach keeps views
        // found before. The tracking text is cleared on every attach.
        if (titleBar == null) {
            titleBar = (ViewGroup) activity.findViewById(R.id.title_4);
        }
        if (sliderBar == null) {
            sliderBar = (RelativeLayout) activity.findViewById(R.id.sliderBar);
        }
        if (pageInfoLayout == null) {
            pageInfoLayout = (RelativeLayout) activity.findViewById(R.id.pageinfo_layout);
        }
        if (pageInfoLayout != null && trackingText == null) {
            trackingText = (TextView) pageInfoLayout.findViewById(R.id.tracking);
        }
        if (trackingText != null) {
            trackingText.setText("");
        }
    }

    private void loadAnimations() {
        // Animations are reloaded on each attach, and every slide animation gets the same
        // listener.
        titleEnterAnim = AnimationUtils.loadAnimation(activity, R.anim.title_bar_enter6);
        titleExitAnim = AnimationUtils.loadAnimation(activity, R.anim.title_bar_exit6);
        titleEnterAnim.setAnimationListener(animationListener);
        titleExitAnim.setAnimationListener(animationListener);

        sliderExitAnim = AnimationUtils.loadAnimation(activity, R.anim.slider_bar_exit);
        sliderEnterAnim = AnimationUtils.loadAnimation(activity, R.anim.slider_bar_enter);
        sliderExitAnim.setAnimationListener(animationListener);
        sliderEnterAnim.setAnimationListener(animationListener);

        pageInfoFadeIn = new AlphaAnimation(0.0f, 1.0f);
        if (pageInfoFadeIn != null) {
            // Fill-after keeps the overlay at its final alpha once the fade ends. Both fades last
            // the platform's medium animation time.
            pageInfoFadeIn.setFillAfter(true);
            long duration = activity.getResources().getInteger(android.R.integer.config_mediumAnimTime);
            pageInfoFadeIn.setDuration(duration);
        }

        pageInfoFadeOut = new AlphaAnimation(1.0f, 0.0f);
        if (pageInfoFadeOut != null) {
            pageInfoFadeOut.setFillAfter(true);
            long duration = activity.getResources().getInteger(android.R.integer.config_mediumAnimTime);
            pageInfoFadeOut.setDuration(duration);
        }
    }

    private void scheduleHidePageInfo() {
        if (hidePageInfoTask == null) {
            hidePageInfoTask = new ControlBarAutoHideTask(this);
        }
        if (hidePageInfoTask != null) {
            // The page-info task hides everything at 5000 ms, so it acts before the 10000 ms
            // controls task unless page info was already hidden.
            postDelayedTask(hidePageInfoTask, 5000L);
        }
    }

    private void scheduleHideControls() {
        if (hideControlsTask == null) {
            hideControlsTask = new ControlBarHideTask(this);
        }
        if (hideControlsTask != null) {
            postDelayedTask(hideControlsTask, 10000L);
        }
    }

    public void detach() {
        if (handler != null) {
            if (hideControlsTask != null) {
                handler.removeCallbacks(hideControlsTask);
            }
            if (hidePageInfoTask != null) {
                handler.removeCallbacks(hidePageInfoTask);
            }
        }
        controlsShown = false;
        pageInfoShown = false;
        // Views and animations stay referenced; only the activity and handler are dropped, and a
        // later attach sets them again.
        activity = null;
        handler = null;
    }

    public void attach(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        bindViews();
        loadAnimations();
    }

    public void setControlsShown(boolean shown) {
        if (!animationsEnabled) {
            return;
        }
        // The method returns early only when both flags already match. Otherwise each part changes
        // on its own: showing while the bars are up but page info is hidden only fades page info
        // in and restarts both timers.
        if (controlsShown == shown && pageInfoShown == shown) {
            return;
        }
        if (shown) {
            // controlsShown stays false until the enter animation ends and the listener sets it.
            if (!controlsShown) {
                sliderBar.startAnimation(sliderEnterAnim);
                titleBar.startAnimation(titleEnterAnim);
            }
            if (!pageInfoShown) {
                if (pageInfoFadeIn != null) {
                    pageInfoLayout.setVisibility(View.VISIBLE);
                    pageInfoLayout.startAnimation(pageInfoFadeIn);
                }
                pageInfoShown = true;
            }
            scheduleHidePageInfo();
            scheduleHideControls();
        } else {
            if (controlsShown) {
                sliderBar.startAnimation(sliderExitAnim);
                titleBar.startAnimation(titleExitAnim);
            }
            if (pageInfoShown) {
                if (pageInfoFadeOut != null) {
                    pageInfoLayout.startAnimation(pageInfoFadeOut);
                    pageInfoLayout.setVisibility(View.INVISIBLE);
                }
                // Unlike controlsShown, this flag changes at once rather than when an animation
                // ends.
                pageInfoShown = false;
            }
        }
    }

    public boolean isControlsShown() {
        return controlsShown;
    }
}
