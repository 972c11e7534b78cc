/*
 * Draws a set of filled, centred circles that repeatedly grow and fade in staggered waves.
 * Construction reads any XML attributes, then prepares the paint and a square centred size.
 * createRipples then adds rippleCount hidden RippleCircle views and puts three animators for each
 * of them into one AnimatorSet. start makes the circles visible and plays the set, and stop ends
 * it. In the layout editor none of this setup runs.
 */
package com.elvator.dmvoice.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.elvator.dmvoice.ResourceIds;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class RippleLayout extends RelativeLayout {
    /**
     * The field defaults match the fallbacks in readAttributes, so the same values apply whether
     * or not attributes are given.
     */
    private static final int defaultColor = Color.rgb(0, 205, 153);
    private int color = defaultColor;
    private float strokeWidth = 0.0F;
    private float radius = 60.0F;
    private int duration = 3000;
    private int rippleCount = 6;
    private float scale = 4.0F;
    private Paint paint = new Paint();
    private AnimatorSet animatorSet = new AnimatorSet();
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Gap in milliseconds between the starts of neighbouring circles. It is set from duration and
     * rippleCount before any animator is built.
     */
    private int startDelayStep;
    /**
     * Holds the animators of every circle; playTogether hands them all to animatorSet at once.
     */
    private ArrayList<Animator> animators = new ArrayList();

    public RippleLayout(Context context) {
        super(context);
        this.init(context, (AttributeSet)null);
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public RippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (!this.isInEditMode()) {
            if (attrs != null) {
                this.readAttributes(context, attrs);
            }

            this.initPaint();
            this.initLayoutParams();
            this.createRipples();
        }
    }

    /**
     * The circle at position index starts its scaleX, scaleY and alpha animators after
     * index*startDelayStep ms, growing from 1 to scale while fading from 1 to 0. With the defaults
     * (3000 ms, 6 circles, scale 4) the circles start 500 ms apart, at 0, 500, ..., 2500 ms, and
     * each reaches four times its size as it fades out.
     */
    private void addRippleAnimators(RippleCircle rippleCircle, int index) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleCircle, "scaleX", 1.0F, this.scale);
        scaleXAnimator.setRepeatCount(-1);
        scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
        scaleXAnimator.setStartDelay((long)(this.startDelayStep * index));
        scaleXAnimator.setDuration((long)this.duration);
        this.animators.add(scaleXAnimator);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleCircle, "scaleY", 1.0F, this.scale);
        scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
        scaleYAnimator.setRepeatCount(-1);
        scaleYAnimator.setStartDelay((long)(this.startDelayStep * index));
        scaleYAnimator.setDuration((long)this.duration);
        this.animators.add(scaleYAnimator);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleCircle, "alpha", 1.0F, 0.0F);
        alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
        alphaAnimator.setRepeatCount(-1);
        alphaAnimator.setDuration((long)this.duration);
        alphaAnimator.setStartDelay((long)(index * this.startDelayStep));
        this.animators.add(alphaAnimator);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.RippleLayout);
        this.color = typedArray.getColor(ResourceIds.RippleLayout_color, defaultColor);
        this.strokeWidth = typedArray.getDimension(ResourceIds.RippleLayout_strokeWidth, 0.0F);
        this.radius = typedArray.getDimension(ResourceIds.RippleLayout_radius, 60.0F);
        this.duration = typedArray.getInt(ResourceIds.RippleLayout_duration, 3000);
        this.rippleCount = typedArray.getInt(ResourceIds.RippleLayout_rippleNums, 6);
        this.scale = typedArray.getFloat(ResourceIds.RippleLayout_scale, 4.0F);
        typedArray.recycle();
    }

    private void computeStartDelay() {
        // This is integer division: 3000 / 6 gives 500, and 3000 / 7 gives 428 with the remainder
        // dropped. A rippleCount of 0 throws ArithmeticException.
        this.startDelayStep = this.duration / this.rippleCount;
    }

    private void createRipples() {
        // startDelayStep has to be computed before the loop, because addRippleAnimators reads it
        // for every start delay.
        this.computeStartDelay();
        this.setupAnimatorSet();

        for(int i = 0; i < this.rippleCount; ++i) {
            RippleCircle rippleCircle = new RippleCircle(this.getContext());
            this.addView(rippleCircle, this.layoutParams);
            this.addRippleAnimators(rippleCircle, i);
        }

        this.animatorSet.playTogether(this.animators);
    }

    private void setupAnimatorSet() {
        this.animatorSet.setDuration((long)this.duration);
        this.animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        // strokeWidth is set to zero here, after readAttributes has run, so a strokeWidth
        // attribute reaches neither the size in initLayoutParams nor the inset in onDraw.
        this.strokeWidth = 0.0F;
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.color);
    }

    private void initLayoutParams() {
        // The side of the square is twice the radius plus the stroke. With the default radius 60
        // and zero stroke each circle is 120 px, which scale 4 grows to 480 px on screen.
        int size = (int)((this.radius + this.strokeWidth) * 2.0F);
        this.layoutParams = new RelativeLayout.LayoutParams(size, size);
        this.layoutParams.addRule(13, -1);
    }

    private void showRipples() {
        int childCount = this.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            if (child instanceof RippleCircle) {
                child.setVisibility(VISIBLE);
            }
        }

    }

    public boolean isRunning() {
        return this.animatorSet.isRunning();
    }

    public void start() {
        // Calling start while the set is running does nothing. The circles are shown first because
        // each RippleCircle is created INVISIBLE.
        if (!this.isRunning()) {
            this.showRipples();
            this.animatorSet.start();
        }
    }

    public void stop() {
        // end() finishes the set, but the circles are not hidden again.
        if (this.isRunning()) {
            this.animatorSet.end();
        }
    }

    /**
     * Draws one filled circle. Its size comes from layoutParams, and its growth and fading come
     * from animations on the view itself, so onDraw only draws the base circle.
     */
    private class RippleCircle extends View {
        public RippleCircle(Context context) {
            super(context);
            this.setVisibility(INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = this.getWidth();
            int height = this.getHeight();
            // min(width, height) / 2 is integer division done before the float conversion, so a
            // 121 by 121 view gives 60.0 rather than 60.5, centred at (60, 60).
            float radius = Math.min(width, height) / 2;
            canvas.drawCircle(radius, radius, radius - RippleLayout.this.strokeWidth, RippleLayout.this.paint);
        }
    }
}
