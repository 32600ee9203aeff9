/*
 * Immutable holder of ad-targeting values given to the constructor; the MediationRequest getters
 * return the stored fields unchanged.
 */
package app.core;

import android.location.Location;

import java.util.Date;
import java.util.Set;

public final class AdRequestConfig implements MediationRequest {
    public final Date birthDate;
    public final int gender;
    /**
     * Raw Set kept by reference; getKeywords returns this same object, so later changes to the set
     * given to the constructor show through.
     */
    public final Set keywords;
    public final Location location;
    public final boolean testMode;
    public final int ageRating;
    public final boolean usesDebugMode;

    public AdRequestConfig(Date birthDate, int gender, Set keywords, Location location, boolean testMode, int rating, boolean debugMode, int requestFlags, String requestTag) {
        this.birthDate = birthDate;
        this.gender = gender;
        this.keywords = keywords;
        this.location = location;
        this.testMode = testMode;
        this.ageRating = rating;
        this.usesDebugMode = debugMode;
    }

    @Override
    public final int getRating() {
        return ageRating;
    }

    @Override
    public final boolean isChildDirected() {
        return usesDebugMode;
    }

    @Override
    public final boolean isTestMode() {
        return testMode;
    }

    @Override
    public final Set getKeywords() {
        return keywords;
    }
}
