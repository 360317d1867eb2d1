/*
 * Stand-in for the auto image slider library (com.smarteist.autoimageslider), which no registry here
 * serves: written for this project from the app's own calls, with only the members the app uses.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the adapter's pages one at a time and, once started, moves to the next page every
 * setScrollTimeInSec seconds: rightwards, leftwards, or back and forth between the ends.
 */
public class SliderView extends FrameLayout {
    public static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;
    public static final int AUTO_CYCLE_DIRECTION_LEFT = 1;
    public static final int AUTO_CYCLE_DIRECTION_BACK_AND_FORTH = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> pages = new ArrayList<>();
    private int current, direction = AUTO_CYCLE_DIRECTION_RIGHT, step = 1;
    private long periodMs = 2000;
    private boolean cycling;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                if (direction == AUTO_CYCLE_DIRECTION_BACK_AND_FORTH
                        && (current + step < 0 || current + step >= pages.size())) {
                    step = -step;
                }
                showPage(Math.floorMod(current + step, pages.size()));
            }
            handler.postDelayed(this, periodMs);
        }
    };

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setSliderAdapter(SliderViewAdapter adapter) {
        removeAllViews();
        pages.clear();
        // Every page is created and bound here at once, with only the first one shown. The
        // library's pager instead creates pages as it needs them and lets the user swipe between
        // them, which this stub does not.
        for (int i = 0; i < adapter.getCount(); i++) {
            SliderViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(this);
            adapter.onBindViewHolder(holder, i);
            holder.itemView.setVisibility(i == 0 ? VISIBLE : GONE);
            addView(holder.itemView);
            pages.add(holder.itemView);
        }
        current = 0;
    }

    /**
     * The type is ignored here, whereas the library applies it to its page indicator.
     */
    public void setIndicatorAnimation(IndicatorAnimationType type) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    public void setAutoCycleDirection(int direction) {
        this.direction = direction;
        step = direction == AUTO_CYCLE_DIRECTION_LEFT ? -1 : 1;
    }

    public void setScrollTimeInSec(int seconds) {
        periodMs = seconds * 1000L;
    }

    public void startAutoCycle() {
        handler.removeCallbacks(next);
        cycling = true;
        handler.postDelayed(next, periodMs);
    }

    private void showPage(int page) {
        pages.get(current).setVisibility(GONE);
        current = page;
        pages.get(current).setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) {
            startAutoCycle();
        }
    }
}
