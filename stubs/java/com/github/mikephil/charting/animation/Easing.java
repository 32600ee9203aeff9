// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting.animation.Easing), which no
// registry here serves: the easing curve the app passes to LineChart.animateX. Own code, written
// from the app's calls.
package com.github.mikephil.charting.animation;

public final class Easing {

    private Easing() {
    }

    /** Easing curves by name; each maps the elapsed fraction 0..1 to the drawn fraction 0..1. */
    public enum EasingOption {
        /**
         * Only this curve exists here; the library's EasingOption has many more.
         */
        EaseInOutQuart;

        public float getInterpolation(float input) {
            float t = input * 2f;
            if (t < 1f) {
                return 0.5f * t * t * t * t;
            }
            t -= 2f;
            return -0.5f * (t * t * t * t - 2f);
        }
    }
}
