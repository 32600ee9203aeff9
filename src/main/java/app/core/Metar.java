/*
 * Holds one parsed METAR station report and its distance from a chosen position. A Builder
 * collects the fields as they are parsed; it starts with NaN for the position and -273 for the two
 * temperatures, so missing values stay recognisable. isValid decides whether the report is worth
 * keeping, build copies the fields into the immutable report, and updateDistance later fills the
 * one mutable field.
 */
package app.core;

import android.location.Location;

/**
 * One METAR report of an airport station, as MetarXmlHandler reads it from the data server's XML:
 * station code, position, QNH (hPa), elevation (m), temperature and dew point (°C), weather, wind
 * direction and sky cover. A temperature of -273 means the report had none.
 */
public class Metar {
    public final String stationId;
    public final double latitude;
    public final double longitude;
    public final float qnh;
    public final float elevation;
    public final float temperature;
    public final float dewpoint;
    public final String weather;
    public final float windDirection;
    public final String skyCondition;
    /** Metres from the position given to updateDistance; 0 until then. */
    public float distance;

    /**
     * Copies every field as it stands in the builder. It does not call isValid, so a builder that
     * fails that check still yields a report.
     */
    public Metar(Builder builder) {
        this.stationId = builder.stationId;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.qnh = builder.qnh;
        this.elevation = builder.elevation;
        this.temperature = builder.temperature;
        this.dewpoint = builder.dewpoint;
        this.weather = builder.weather;
        this.windDirection = builder.windDirection;
        this.skyCondition = builder.skyCondition;
    }

    public String getStationId() {
        return stationId;
    }

    public double getLatitude() {
        return latitude;
    }

    public float getQnh() {
        return qnh;
    }

    public float getElevation() {
        return elevation;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getDewpoint() {
        return dewpoint;
    }

    public float getWindDirection() {
        return windDirection;
    }

    public String getSkyCondition() {
        return skyCondition;
    }

    public float getDistance() {
        return distance;
    }

    /** Sets the distance in metres from the given position to the station. */
    public void updateDistance(double latitude, double longitude) {
        float[] results = new float[1];
        // Location.distanceBetween writes the distance in metres into results[0]. One slot is
        // enough because no bearings are asked for.
        Location.distanceBetween(latitude, longitude, this.latitude, this.longitude, results);
        this.distance = results[0];
    }

    public static class Builder {
        String stationId;
        /**
         * NaN marks a coordinate not yet read, since 0 would be a real position; isValid tests for
         * it.
         */
        double latitude = Double.NaN;
        double longitude = Double.NaN;
        /**
         * Left at 0 until set, and isValid rejects 0 through qnh > 0.
         */
        float qnh;
        float elevation;
        /**
         * -273 stands for "no reading", matching the report class.
         */
        float temperature = -273f;
        float dewpoint = -273f;
        String weather;
        float windDirection;
        String skyCondition;

        public Builder setStationId(String stationId) {
            this.stationId = stationId;
            return this;
        }

        public Builder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder setQnh(float qnh) {
            this.qnh = qnh;
            return this;
        }

        public Builder setElevation(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder setTemperature(float temperature) {
            this.temperature = temperature;
            return this;
        }

        public Builder setDewpoint(float dewpoint) {
            this.dewpoint = dewpoint;
            return this;
        }

        public Builder setWeather(String weather) {
            this.weather = weather;
            return this;
        }

        public Builder setWindDirection(float windDirection) {
            this.windDirection = windDirection;
            return this;
        }

        public Builder setSkyCondition(String skyCondition) {
            this.skyCondition = skyCondition;
            return this;
        }

        /** A report is kept only with a station code, a position and a QNH. */
        public boolean isValid() {
            // All four conditions must hold. For example, a report with a code and QNH 1013 but no
            // longitude keeps NaN there and is rejected. Only isEmpty is checked, so a code made
            // of spaces passes.
            return stationId != null && !stationId.isEmpty()
                    && !Double.isNaN(latitude) && !Double.isNaN(longitude) && qnh > 0;
        }

        public Metar build() {
            return new Metar(this);
        }
    }
}
