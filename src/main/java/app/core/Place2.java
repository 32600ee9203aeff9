/*
 * Serializable value object for one saved place, so it can be put into a Bundle. The no-argument
 * constructor builds an empty place, and the five-argument one sets the id, name, position and
 * range.
 */
package app.core;

import java.io.Serializable;

/**
 * A saved place ("my area"): its name (stored with each reading taken there), a short code, the
 * position, the radius in metres within which a location counts as being there, and its altitude in
 * metres (the height used for its sea-level pressure). Kept by HistoryDatabase.
 */
public class Place2 implements Serializable {

    /**
     * Boxed so a place can exist without an id; the no-argument constructor leaves it null.
     */
    private Integer id;
    private String name;
    private String code;
    private double latitude;
    private double longitude;
    private int range;
    private double altitude;

    public Place2() {
    }

    /**
     * Code and altitude stay at null and 0 here and must be set through their setters. Position
     * and range have no setters, so they are fixed once the place is built.
     */
    public Place2(int id, String name, double latitude, double longitude, int range) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.range = range;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRange() {
        return range;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
