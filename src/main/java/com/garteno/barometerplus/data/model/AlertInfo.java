package com.garteno.barometerplus.data.model;

import java.io.Serializable;

import lib.JsonName;

/**
 * Serialized under the JSON names shown. Instances order by id.
 */
public class AlertInfo implements Serializable, Comparable {
    @JsonName(value = "alertTitle")
    public String alertTitle;
    @JsonName(value = "alertDesc")
    public String alertDesc;
    @JsonName(value = "id")
    public int id;
    @JsonName(value = "conditionContent")
    public String conditionContent;
    @JsonName(value = "alertIcon")
    public String alertIcon;
    @JsonName(value = "isCheck")
    public boolean isCheck;
    @JsonName(value = "ringstonePath")
    public String ringstonePath;
    @JsonName(value = "vibrate")
    public boolean vibrate;
    @JsonName(value = "lastShowTime")
    public long lastShowTime;
    @JsonName(value = "lastShowType")
    public int lastShowType;
    @JsonName(value = "viewType")
    public int viewType;

    /**
     * lastShowTime and lastShowType are not set here and start at 0.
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
        AlertInfo anotherAlertInfo = (AlertInfo) another;
        return id - anotherAlertInfo.id;
    }
}
