package com.obvelin.tv.widgets;

import android.view.animation.Interpolator;

/**
 * Damped bounce: overshoots 1 and settles on it. A smaller amplitude damps faster; a higher
 * frequency gives more oscillations.
 */
public class MyBounceInterpolator implements Interpolator {
    private double amplitude;
    private double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
