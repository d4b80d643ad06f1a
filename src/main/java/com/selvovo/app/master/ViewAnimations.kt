/*
 * Wraps ValueAnimator for the screens. Each function starts an animator at once and writes every
 * frame's value into the view, and no handle is returned to stop it.
 */
package com.selvovo.app.master

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.widget.ProgressBar
import android.widget.TextView
import com.github.lzyzsd.circleprogress.ArcProgress

/**
 * The screens' animations: a progress bar, a percent counter, a number count-up and an arc.
 */
object ViewAnimations {
    /**
     * Duration of the number count-up and the arc move; the other two animations take theirs from
     * the caller.
     */
    private const val NUMBER_DURATION = 1000L

    /** Fills the bar from 0 to its max over [duration] ms. */
    fun animateProgress(bar: ProgressBar, duration: Long) {
        // The end value is bar.max as read at this moment; a later change of max is not followed.
        ValueAnimator.ofInt(0, bar.max).setDuration(duration).apply {
            addUpdateListener { bar.progress = it.animatedValue as Int }
        }.start()
    }

    /** Counts 0..100 followed by [suffix] over [duration] ms, then calls [onEnd]. */
    fun animateText(view: TextView, suffix: String, duration: Long, onEnd: () -> Unit) {
        ValueAnimator.ofInt(0, 100).setDuration(duration).apply {
            addUpdateListener { view.text = "${it.animatedValue}$suffix" }
            addListener(object : AnimatorListenerAdapter() {
                // onAnimationEnd also runs after a cancel, so onEnd fires then as well.
                override fun onAnimationEnd(animation: Animator) = onEnd()
            })
        }.start()
    }

    /** Counts up from 0 to [value], shown with [decimals] decimals and [suffix]. */
    fun animateText(view: TextView, value: Float, decimals: Int = 0, suffix: String = "") {
        ValueAnimator.ofFloat(0f, value).setDuration(NUMBER_DURATION).apply {
            // The pattern is built from decimals: with decimals 1 it becomes "%.1f", so 2.345
            // shows as "2.3". String.format uses the default locale, so the separator may be a
            // comma.
            addUpdateListener { view.text = String.format("%.${decimals}f", it.animatedValue as Float) + suffix }
        }.start()
    }

    /** Moves the arc's progress from [from] to [to]. */
    fun animateArc(arc: ArcProgress, from: Int, to: Int) {
        // from may exceed to, in which case the arc counts down.
        ValueAnimator.ofInt(from, to).setDuration(NUMBER_DURATION).apply {
            addUpdateListener { arc.progress = it.animatedValue as Int }
        }.start()
    }
}
