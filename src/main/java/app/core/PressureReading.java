/*
 * Holds one stored pressure reading plus a value derived for display. The public fields carry the
 * stored columns, while location, type and note are reached only through accessors. Both
 * constructors leave id null, so a reading has no stored identity until that public field is
 * assigned.
 */
package app.core;

/**
 * One row of the history table: a pressure reading in hPa (user offset included), when it was
 * taken, and where (loc_id holds the matching saved place, lat/lng the position). The public fields
 * are the ones HistoryDao reads and binds.
 */
public class PressureReading {

    public Long id;
    /**
     * Boxed, so a row without a value can stay null; getPressure returns it as it is, and
     * setDisplayPressure overwrites it in place.
     */
    public Float pressureValue;
    public Long timeCreated;
    public Long timeTested;
    public String locId;
    private Double latitude;
    private Double longitude;
    private String type;
    private String note;

    /**
     * Not stored: the reading corrected for altitude and temperature (BarometerUtils.correctReadings).
     */
    public float correctedPressure;

    public PressureReading() {
    }

    /**
     * Leaves id, locId and the coordinates null, so a reading built here is not tied to a stored
     * row or a place.
     */
    public PressureReading(float pressure, long timeCreated, long timeTested) {
        this.pressureValue = pressure;
        this.timeCreated = timeCreated;
        this.timeTested = timeTested;
    }

    public Long getId() {
        return id;
    }

    public Float getPressure() {
        return pressureValue;
    }

    /**
     * Replaces the pressure this reading shows (e.g. its sea-level value); the row on disk keeps
     * what was stored.
     */
    public void setDisplayPressure(float pressure) {
        this.pressureValue = pressure;
    }

    /**
     * Unboxes timeCreated, so timeCreated must be set before this is called, or a
     * NullPointerException is thrown.
     */
    public long getTimestamp() {
        return timeCreated;
    }

    /**
     * Place name and locId are the same field, so setting a place name replaces the stored
     * location id.
     */
    public String getPlaceName() {
        return locId;
    }

    public void setPlaceName(String placeName) {
        this.locId = placeName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCorrectedPressure(float correctedPressure) {
        this.correctedPressure = correctedPressure;
    }
}
