// Stand-in for the Google Places SDK's PlacesClient (com.google.android.libraries.places.api.net):
// finds the places of its own table (real airports and towns, with rounded coordinates) near a
// location, nearest first. The lookup method is the stand-in's own; the picker stand-in
// (app.core.PlacePicker) calls it.
package com.google.android.libraries.places.api.net;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PlacesClient {

    // id, name, address, latitude, longitude
    private static final Object[][] PLACES = {
            {"P001", "Munich Airport", "85356 München, Germany", 48.3538, 11.7861},
            {"P002", "Munich", "München, Germany", 48.1374, 11.5755},
            {"P003", "Augsburg Airport", "86169 Augsburg, Germany", 48.4253, 10.9317},
            {"P004", "Oberpfaffenhofen Airport", "82234 Weßling, Germany", 48.0814, 11.2831},
            {"P005", "Freising", "Freising, Germany", 48.4029, 11.7488},
            {"P006", "Erding", "Erding, Germany", 48.3064, 11.9071},
            {"P007", "Dachau", "Dachau, Germany", 48.2600, 11.4342},
            {"P008", "Ingolstadt", "Ingolstadt, Germany", 48.7665, 11.4258},
            {"P009", "Ulm", "Ulm, Germany", 48.4011, 9.9876},
            {"P010", "Heathrow Airport", "Longford TW6, United Kingdom", 51.4700, -0.4543},
            {"P011", "Gatwick Airport", "Horley RH6 0NP, United Kingdom", 51.1537, -0.1821},
            {"P012", "London City Airport", "London E16 2PX, United Kingdom", 51.5048, 0.0495},
            {"P013", "London", "London, United Kingdom", 51.5072, -0.1276},
            {"P014", "Stansted Airport", "Stansted CM24 1QW, United Kingdom", 51.8860, 0.2389},
            {"P015", "Luton Airport", "Luton LU2 9LY, United Kingdom", 51.8763, -0.3717},
            {"P016", "John F. Kennedy International Airport", "Queens, NY 11430, USA", 40.6413, -73.7781},
            {"P017", "LaGuardia Airport", "Queens, NY 11371, USA", 40.7769, -73.8740},
            {"P018", "Newark Liberty International Airport", "Newark, NJ 07114, USA", 40.6895, -74.1745},
            {"P019", "New York", "New York, NY, USA", 40.7128, -74.0060},
            {"P020", "Teterboro Airport", "Teterboro, NJ 07608, USA", 40.8501, -74.0608},
            {"P021", "Denver International Airport", "Denver, CO 80249, USA", 39.8561, -104.6737},
            {"P022", "Denver", "Denver, CO, USA", 39.7392, -104.9903},
            {"P023", "Boulder", "Boulder, CO, USA", 40.0150, -105.2705},
            {"P024", "Centennial Airport", "Englewood, CO 80112, USA", 39.5701, -104.8493},
            {"P025", "Sân bay Quốc tế Nội Bài", "Phú Minh, Sóc Sơn, Hà Nội, Việt Nam", 21.2187, 105.8042},
            {"P026", "Hà Nội", "Hà Nội, Việt Nam", 21.0278, 105.8342},
            {"P027", "Hải Phòng", "Hải Phòng, Việt Nam", 20.8449, 106.6881},
            {"P028", "Cat Bi International Airport", "Hải An, Hải Phòng, Việt Nam", 20.8194, 106.7247},
            {"P029", "Huế", "Huế, Thừa Thiên Huế, Việt Nam", 16.4637, 107.5909},
            {"P030", "Phu Bai International Airport", "Hương Thủy, Thừa Thiên Huế, Việt Nam", 16.4015, 107.7026},
            {"P031", "Đà Nẵng", "Đà Nẵng, Việt Nam", 16.0544, 108.2022},
            {"P032", "Da Nang International Airport", "Hải Châu, Đà Nẵng, Việt Nam", 16.0439, 108.1993},
            {"P033", "Tan Son Nhat International Airport", "Tân Bình, Hồ Chí Minh, Việt Nam", 10.8185, 106.6588},
            {"P034", "Hồ Chí Minh", "Hồ Chí Minh, Việt Nam", 10.8231, 106.6297},
            {"P035", "Rome", "Roma, Italy", 41.9028, 12.4964},
    };

    /** Up to maxResults places of the table within radiusMeters of center, nearest first. */
    public List<Place> findNearby(LatLng center, double radiusMeters, int maxResults) {
        List<Place> found = new ArrayList<>();
        for (Object[] row : PLACES) {
            LatLng at = new LatLng((Double) row[3], (Double) row[4]);
            if (distance(center, at) <= radiusMeters) {
                found.add(new Place((String) row[0], (String) row[1], (String) row[2], at));
            }
        }
        found.sort(Comparator.comparingDouble(p -> distance(center, p.getLatLng())));
        return found.size() > maxResults ? new ArrayList<>(found.subList(0, maxResults)) : found;
    }

    public static float distance(LatLng a, LatLng b) {
        float[] result = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
        return result[0];
    }
}
