/*
 * Draws a centred row of dots, by default five of radius 10 spaced 4 apart, and lights one at a
 * time, with the lit dot bouncing from end to end. A Handler runnable moves activeIndex every 300
 * ms and invalidates the view. It starts on construction, restarts when the view is attached and
 * stops when it is detached. The height is fixed to one dot diameter plus vertical padding, and
 * the width is whatever size the parent offers.
 */
package com.lordalio.bigzoomcamera.megazoomcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class my_DotsAnimation extends View {
    private float dotRadius;
    private int dotSpacing;
    private int dotsCount;
    /**
     * Index of the lit dot; it is -1 only between restartAnimation and the first tick.
     */
    private int activeIndex;
    private Paint activePaint;
    private Paint inactivePaint;
    /**
     * Step added to activeIndex on each tick, +1 or -1.
     */
    private int direction;
    private Handler handler;
    private Runnable tick;
    private int measuredWidth;
    private int measuredHeight;



    public my_DotsAnimation(Context context) {
        super(context);
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handler = new Handler();
        tick = new AnimationTicker();
        activeIndex = 0;
        dotSpacing = 4;
        dotsCount=5;
        direction=1;
        initPaints(context);
    }

    public my_DotsAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handler = new Handler();
        tick = new AnimationTicker();
        activeIndex = 0;
        dotSpacing = 4;
        dotsCount=5;
        direction=1;
        initPaints(context);
    }

    public my_DotsAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handler = new Handler();
        tick = new AnimationTicker();
        activeIndex = 0;
        dotSpacing = 4;
        dotsCount=5;
        direction=1;
        initPaints(context);
    }

    /**
     * Sets the radius and colours, then starts the animation loop.
     */
    private void initPaints(Context ctx) {

        dotRadius = 10;
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.parseColor("#ffffff"));
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(Color.parseColor("#787777"));

        restartAnimation();
    }

    /**
     * Takes effect at the next draw and tick; nothing is invalidated or restarted here.
     */
    public void setDotsCount(int count) {
        dotsCount = count;
    }

    /**
     * Pending ticks are removed before posting, so only one loop runs. Starting at -1 means the
     * first tick lights dot 0.
     */
    public void restartAnimation() {

        activeIndex = -1;
        direction = 1;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        // The width is the spec's size whatever its mode, and the measurement made by super is
        // overwritten.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = (int) dotRadius * 2
                + getPaddingBottom() + getPaddingTop();

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For a width of 300 with five dots of radius 10 and spacing 4, the row starts at
        // (300 − 100 − 16) / 2 = 92 and the first centre is 92 + 10 = 102.
        float firstdotX = ((measuredWidth
                - dotsCount * dotRadius * 2 - (dotsCount - 1) * (dotSpacing)) / 2) + dotRadius;

        float firstdotY = (measuredHeight / 2);

        float currentCenterX=firstdotX;
        float currentCenterY=firstdotY;

        for (int i = 0; i < dotsCount; i++) {
            if (i == activeIndex) {
                canvas.drawCircle(currentCenterX, currentCenterY, dotRadius, activePaint);
            } else
                canvas.drawCircle(currentCenterX, currentCenterY, dotRadius, inactivePaint);

            // Centres are one diameter plus the spacing apart: 24 with the defaults.
            currentCenterX += dotRadius * 2
                    + (dotSpacing);
        }
    }

    /**
     * With five dots the lit index runs 0, 1, 2, 3, 4, 3, 2, 1, 0, 1 and so on. Stepping past the
     * last dot moves to dotsCount − 2 and reverses; stepping below 0 moves to 1. With a single dot
     * dotsCount − 2 is negative, so the index stays at 0.
     */
    class AnimationTicker implements Runnable {

        @Override
        public void run() {
            activeIndex += direction;



            if (activeIndex < 0) {
                activeIndex = 1;
                direction = 1;
            } else if (activeIndex > (dotsCount - 1)) {
                if ((dotsCount - 2) >= 0) {
                    activeIndex = dotsCount - 2;
                    direction = -1;
                } else {
                    activeIndex = 0;
                    direction = 1;
                }
            }

            invalidate();
            // The tick reposts itself until the view is detached; restartAnimation replaces it.
            handler.postDelayed(tick, 300);
        }
    }


}
