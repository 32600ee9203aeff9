/*
 * Reply holder with no setters: the fields are filled only by deserialization and stay null when
 * the reply lacks them.
 */
package app.core;

import java.util.List;

/** The reply of the Maps Elevation web API, read by Gson: its status and one result per location. */
public class ElevationResponse {

    private String status;
    private List<ElevationResult> results;

    public String getStatus() {
        return status;
    }

    public List<ElevationResult> getResults() {
        return results;
    }
}
