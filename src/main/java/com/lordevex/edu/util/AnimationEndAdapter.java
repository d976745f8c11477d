package com.lordevex.edu.util;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callers override only onAnimationEnd.
 */
public class AnimationEndAdapter extends AnimatorListenerAdapter {
}
