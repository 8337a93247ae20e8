/*
 * Runs short view animations that show, hide or draw attention to views, using
 * ViewPropertyAnimator, ObjectAnimator and XML view animations. Each method starts its animation
 * at once and returns without waiting. rotateAndShrinkView and fadeView schedule a second step on
 * a Handler bound to the calling thread's looper, so they must be called from a thread with a
 * looper, such as the main thread.
 */
package com.obvelin.tv.helpers;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

import com.obvelin.tv.R;
import com.obvelin.tv.widgets.MyBounceInterpolator;

public class AnimationHelper {

    /**
     * Moves the view down by twice its current height with acceleration, e.g. 200px for a 100px
     * view. Visibility is left unchanged; slideUpView undoes the move by returning translation to
     * 0.
     */
    public static void slideDownView(View view) {
        view.animate()
                .translationY(view.getHeight() * 2)
                .setInterpolator(new AccelerateInterpolator(2.f))
                .start();
    }

    /**
     * Returns null for a null view. Otherwise it plays the bounce resource over 500 ms with the
     * custom interpolator and returns the running animation, so the caller can attach listeners or
     * cancel it.
     */
    public static Animation bounceView(Context activity, View view) {
        if (view == null)
            return null;
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bounce);
        animation.setDuration(500);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 5);
        animation.setInterpolator(interpolator);
        view.startAnimation(animation);
        return animation;
    }

    /**
     * Makes the view visible before animating, so the slide back to translation 0 can be seen.
     */
    public static void slideUpView(View view) {
        view.setVisibility(View.VISIBLE);
        view.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2.f))
                .start();
    }

    /**
     * Spins the view endlessly at 200 ms per turn while shrinking it to 20% over 400 ms, then sets
     * it GONE at 500 ms, after the shrink has finished. Scale stays at 0.2 afterwards, and
     * rotateAndExpandView restores it.
     */
    public static void rotateAndShrinkView(final View view){
        RotateAnimation rotateAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(200);
        ObjectAnimator scaleUp_x = ObjectAnimator.ofFloat(view,"scaleX",.2f);
        ObjectAnimator scaleUp_y = ObjectAnimator.ofFloat(view,"scaleY",.2f);
        scaleUp_x.setDuration(400);
        scaleUp_y.setDuration(400);

        view.startAnimation(rotateAnimation);
        scaleUp_x.start();
        scaleUp_y.start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * Reverse of rotateAndShrinkView: shows the view, scales it back to full size over 400 ms and
     * spins it backwards. Repeat count 1 plays the 200 ms rotation twice, so the spin and the
     * scale both last 400 ms.
     */
    public static void rotateAndExpandView(final View view){
        view.setVisibility(View.VISIBLE);
        RotateAnimation rotateAnimation = new RotateAnimation(360,0, Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
        rotateAnimation.setRepeatCount(1);
        rotateAnimation.setDuration(200);
        ObjectAnimator scaleUp_x = ObjectAnimator.ofFloat(view,"scaleX",1F);
        ObjectAnimator scaleUp_y = ObjectAnimator.ofFloat(view,"scaleY",1F);
        scaleUp_x.setDuration(400);
        scaleUp_y.setDuration(400);

        view.startAnimation(rotateAnimation);
        scaleUp_x.start();
        scaleUp_y.start();
    }

    /**
     * Makes one full turn around the Y axis, from 360 to 0 degrees, in 100 ms, played once.
     */
    public static void flipView(View view){
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "rotationY",  360, 0);
        animation.setDuration(100);
        animation.setRepeatCount(0);
        animation.start();
    }

    /**
     * Shakes the view left and right by a few pixels with shrinking amplitude over 150 ms, ending
     * back at translation 0.
     */
    public static void shakeView(View view){
            ObjectAnimator
                    .ofFloat(view, "translationX", 0, 5, -5, 5, -5,3, -3,2, -2, 0)
                    .setDuration(150)
                    .start();
    }

    /**
     * Dims the view to 10% alpha and back. The fade-in is posted at 199 ms, just before the 200 ms
     * fade-out ends, so the view does not pause at the dim level.
     */
    public static void fadeView(View view){
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha",  1f, .1f);
        fadeOut.setDuration(200);
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha",  .1f, 1f);
        fadeIn.setDuration(200);

        fadeOut.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeIn.start();

            }
        },199);
    }

    public static void pulseHeart(View view){
        pulseHeart(view,1.3f, 310,-1);
    }

    /**
     * Scales both axes toward pulseAmount and, with REVERSE, back to the start each cycle.
     * repeatCount -1 is ObjectAnimator.INFINITE, so the one-argument overload pulses at 1.3x every
     * 310 ms until cancelled.
     */
    public static void pulseHeart(View view,float pulseAmount ,int duration, int repeatCount){
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", pulseAmount),
                PropertyValuesHolder.ofFloat("scaleY", pulseAmount));
        scaleDown.setDuration(duration);
        scaleDown.setRepeatCount(repeatCount);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDown.start();
    }

    public static void animateView(Context context,int animationRes,View view){
        Animation anim = AnimationUtils.loadAnimation(context, animationRes);
        view.startAnimation(anim);
    }
}
