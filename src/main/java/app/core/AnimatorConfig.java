/*
 * Collects per-property animation values and timings from an animator resource so animators can be
 * rebuilt for any target object. Loading runs fromTypedArray to fromResource to fromAnimators,
 * which passes each ObjectAnimator to addAnimator; there its holders and its timing are stored
 * under its property name. createAnimator later looks both up by that name, clones the holders and
 * applies the timing to a new animator. equals, hashCode and getTotalDuration read only the
 * timings map.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.Property;

import java.util.ArrayList;
import java.util.List;

public class AnimatorConfig {
    /**
     * AnimationTiming per property name; read by getTiming, getTotalDuration, equals and hashCode.
     */
    public final IndexedMap timings = new IndexedMap();
    /**
     * PropertyValuesHolder arrays per property name, handed out only as clones through
     * getValuesHolders.
     */
    public final IndexedMap propertyValues = new IndexedMap();

    /**
     * Returns null when attribute index is absent or holds no resource id.
     */
    public static AnimatorConfig fromTypedArray(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            // Zero is the default for an attribute with no resource id, and it is also treated as
            // absent.
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                return fromResource(context, resourceId);
            }
            return null;
        }
        return null;
    }

    public static AnimatorConfig fromResource(Context context, int resId) {
        AnimatorConfig animatorConfig;
        try {
            Animator loadAnimator = AnimatorInflater.loadAnimator(context, resId);
            // Only direct children of a set are used; a nested AnimatorSet child is not an
            // ObjectAnimator, so addAnimator throws and the catch below returns null.
            if (loadAnimator instanceof AnimatorSet) {
                animatorConfig = fromAnimators(((AnimatorSet) loadAnimator).getChildAnimations());
            } else if (loadAnimator != null) {
                ArrayList arrayList = new ArrayList();
                arrayList.add(loadAnimator);
                animatorConfig = fromAnimators(arrayList);
            } else {
                animatorConfig = null;
            }
            return animatorConfig;
        } catch (Exception e) {
            return null;
        }
    }

    public static AnimatorConfig fromAnimators(List list) {
        AnimatorConfig animatorConfig = new AnimatorConfig();
        for (int i = 0; i < list.size(); i++) {
            addAnimator(animatorConfig, (Animator) list.get(i));
        }
        return animatorConfig;
    }

    public static void addAnimator(AnimatorConfig animatorConfig, Animator animator) {
        if (!(animator instanceof ObjectAnimator)) {
            throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
        }
        ObjectAnimator objectAnimator = (ObjectAnimator) animator;
        // Values and timing are stored under the same property name, so hasValues and hasTiming
        // agree for animators loaded here.
        animatorConfig.putValues(objectAnimator.getPropertyName(), objectAnimator.getValues());
        animatorConfig.putTiming(objectAnimator.getPropertyName(), AnimationTiming.fromAnimator(objectAnimator));
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnimatorConfig)) {
            return false;
        }
        AnimatorConfig animatorConfig = (AnimatorConfig) obj;
        // Only timings are compared, so two configs with equal timings but different values count
        // as equal; hashCode matches this by hashing timings alone.
        return this.timings.equals(animatorConfig.timings);
    }

    @Override // java.lang.Object
    public int hashCode() {
        return this.timings.hashCode();
    }

    @Override // java.lang.Object
    public String toString() {
        return "\n" + getClass().getName() + "{" + Integer.toHexString(System.identityHashCode(this)) + " timings: " + this.timings + "}\n";
    }

    /**
     * Returns clones so each animator gets its own holders and the stored ones are not shared.
     * Throws if name has no values.
     */
    public PropertyValuesHolder[] getValuesHolders(String name) {
        if (!hasValues(name)) {
            throw new IllegalArgumentException();
        }
        return cloneHolders((PropertyValuesHolder[]) this.propertyValues.get(name));
    }

    public AnimationTiming getTiming(String name) {
        if (!hasTiming(name)) {
            throw new IllegalArgumentException();
        }
        return (AnimationTiming) this.timings.get(name);
    }

    public long getTotalDuration() {
        long total = 0;
        for (int i = 0; i < this.timings.size(); i++) {
            AnimationTiming timing = (AnimationTiming) this.timings.valueAt(i);
            // Gives the end time of the latest-ending property, not a sum: delay 100 with duration
            // 300 and delay 0 with duration 500 give max(400, 500) = 500.
            total = Math.max(total, timing.getDelay() + timing.getDuration());
        }
        return total;
    }

    public final PropertyValuesHolder[] cloneHolders(PropertyValuesHolder[] holders) {
        PropertyValuesHolder[] copies = new PropertyValuesHolder[holders.length];
        for (int i = 0; i < holders.length; i++) {
            copies[i] = holders[i].clone();
        }
        return copies;
    }

    public boolean hasValues(String name) {
        // An absent name gives null from the map, which here means no values.
        return this.propertyValues.get(name) != null;
    }

    public boolean hasTiming(String name) {
        return this.timings.get(name) != null;
    }

    public void putValues(String name, PropertyValuesHolder[] holders) {
        this.propertyValues.put(name, holders);
    }

    public void putTiming(String name, AnimationTiming timing) {
        this.timings.put(name, timing);
    }

    /**
     * The property object comes from the caller, and name only selects values and timing. Throws if
     * either is missing for name.
     */
    public ObjectAnimator createAnimator(String name, Object obj, Property property) {
        // getValuesHolders and getTiming both throw IllegalArgumentException for an unknown name.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(obj, getValuesHolders(name));
        animator.setProperty(property);
        getTiming(name).apply(animator);
        return animator;
    }
}
