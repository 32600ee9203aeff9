/*
 * Holds one user alert as a Serializable record whose Gson names match the field names, and sorts
 * alerts by ascending id.
 */
package com.garteno.barometerplus.data.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class AlertInfo implements Serializable, Comparable {
    @SerializedName(value = "alertTitle")
    public String alertTitle;
    @SerializedName(value = "alertDesc")
    public String alertDesc;
    @SerializedName(value = "id")
    public int id;
    @SerializedName(value = "conditionContent")
    public String conditionContent;
    @SerializedName(value = "alertIcon")
    public String alertIcon;
    @SerializedName(value = "isCheck")
    public boolean isCheck;
    @SerializedName(value = "ringstonePath")
    public String ringstonePath;
    @SerializedName(value = "vibrate")
    public boolean vibrate;
    /**
     * lastShowTime and lastShowType are not set by the constructor, so they start at 0 until set
     * elsewhere or filled by Gson.
     */
    @SerializedName(value = "lastShowTime")
    public long lastShowTime;
    @SerializedName(value = "lastShowType")
    public int lastShowType;
    @SerializedName(value = "viewType")
    public int viewType;

    /**
     * Fills every field except lastShowTime and lastShowType.
     */
    public AlertInfo(int id, String alertTitle, String alertDesc,
                     String conditionContent, String alertIcon,
                     boolean isCheck, String ringstonePath,
                     boolean vibrate, int viewType) {
        this.id = id;
        this.alertTitle = alertTitle;
        this.alertDesc = alertDesc;
        this.conditionContent = conditionContent;
        this.alertIcon = alertIcon;
        this.isCheck = isCheck;
        this.ringstonePath = ringstonePath;
        this.vibrate = vibrate;
        this.viewType = viewType;
    }

    @Override
    public int compareTo(Object another) {
        // Passing any object other than an AlertInfo throws ClassCastException here.
        AlertInfo anotherAlertInfo = (AlertInfo) another;
        // Subtracting the ids gives the order, so id 3 compared with id 7 returns -4 and sorts
        // first.
        return id - anotherAlertInfo.id;
    }
}
