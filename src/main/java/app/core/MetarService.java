/*
 * Fetches the closest recent METAR report for a location from an aviation weather data server.
 * fetchMetars chooses between a radius search and a single-station query and sends the request
 * through Volley. It parses the XML reply with MetarXmlHandler, orders the reports by distance and
 * takes the first one. The outcome is wrapped in a Result and goes to the given MetarCallback;
 * when no callback is given, it goes to resultLiveData, with loadingLiveData marking the request
 * as running. The static host is refreshed from preferences on each fetch and is read by both URL
 * builders.
 */
package app.core;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.garteno.barometerplus.R;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MetarService {
    /**
     * Receives Result values only for fetches made without a callback.
     */
    public MutableLiveData resultLiveData;
    /**
     * Set to TRUE when a fetch without a callback starts, and to FALSE once that fetch delivers
     * its result or fails.
     */
    public MutableLiveData loadingLiveData;
    public Context context;
    public static MetarService instance;
    /** Scheme and host of the METAR data server, from the setting settings_key_metar_host. */
    public static final String DEFAULT_HOST = "https://aviationweather.gov";
    /**
     * Static and shared: fetchMetars rewrites it on every call, so URLs built later use the host
     * read by the most recent fetch.
     */
    public static String host = DEFAULT_HOST;

    public MetarService(Context context) {
        this.context = context;
        this.resultLiveData = new MutableLiveData();
        this.loadingLiveData = new MutableLiveData();
    }

    /**
     * Returns null for a negative distance. Example: distance 100, longitude 8.5 and latitude 47.4
     * append radialDistance=100.0;8.5,47.4, with longitude first. The query then asks for the last
     * three hours and only the newest report per station.
     */
    public static String buildRadiusUrl(float distanceMiles, double longitude, double latitude) {
        String baseUrl = host + "/cgi-bin/data/dataserver.php?requestType=retrieve&dataSource=metars&format=xml";
        if (distanceMiles >= 0.0f) {
            return baseUrl + "&radialDistance=" + distanceMiles + ";" + longitude + "," + latitude + "&hoursBeforeNow=3&mostRecentForEachStation=true";
        }
        return null;
    }

    public static MetarService getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to an Activity.
            instance = new MetarService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Trims the code but otherwise uses it as given; for example, " ABCD " yields
     * stationString=ABCD and asks for the newest report in the last three hours.
     */
    public static String buildStationUrl(String icaoCode) {
        String baseUrl = host + "/cgi-bin/data/dataserver.php?requestType=retrieve&dataSource=metars";
        String validCode = icaoCode.trim();
        return baseUrl + "&stationString=" + validCode + "&hoursBeforeNow=3&mostRecent=true";
    }

    public final void sortByDistance(List<Metar> data) {
        // Entries without a positive distance are placed first
        Comparator<Metar> distanceComparator = (first, second) -> {
            boolean validFirst = first.getDistance() > 0;
            boolean validSecond = second.getDistance() > 0;
            return !validFirst && !validSecond ? 0 : (validFirst ?
                    (validSecond ? Float.compare(first.getDistance(), second.getDistance()) : 1) : -1);
        };
        Collections.sort(data, distanceComparator);
    }

    public void fetchMetars(Location location, String lastStation, AppSettings appSettings,
                            MetarCallback callback) {
        String savedHost = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.settings_key_metar_host), "");
        // An empty saved value means the setting is unset, so DEFAULT_HOST is used.
        host = savedHost.isEmpty() ? DEFAULT_HOST : savedHost;
        if (callback == null) {
            loadingLiveData.postValue(Boolean.TRUE);
        }
        if (location == null) {
            return;
        }
        // A coordinate of exactly 360.0 lies outside any valid latitude or longitude and is
        // treated as no position. In that case only a saved four-character station code can be
        // queried.
        boolean noPosition = location.getLatitude() == 360.0 || location.getLongitude() == 360.0;
        String url;
        if (noPosition) {
            if (PlaceNameUtils.isNotEmpty(lastStation) && lastStation.length() == 4) {
                url = buildStationUrl(lastStation);
            } else {
                url = "";
            }
        } else {
            Location lastSavedQnhLocation = BarometerUtils.parseLocation(appSettings.getQnhLastLocation());
            // Great-circle distance in meters from the last location where QNH was saved, or -1
            // when no such location is stored.
            double meter = lastSavedQnhLocation != null ? SphericalUtil.computeDistanceBetween(new LatLng(lastSavedQnhLocation.getLatitude(), lastSavedQnhLocation.getLongitude()),
                    new LatLng(location.getLatitude(), location.getLongitude())) : -1;

            // Searches by radius when nothing is saved or the device has moved more than 5 km. For
            // example, at 3,000 m away with the saved code ABCD, that station is queried; at 7,000
            // m away, the search covers 100 miles.
            boolean fetchByRadius = lastSavedQnhLocation == null ||
                    meter > 5_000;
            if (fetchByRadius) {
                url = buildRadiusUrl(100, location.getLongitude(), location.getLatitude());
            } else {
                String savedQnhAirportCode = appSettings.getLastSaveQnhAirportCode();
                // A saved code is used only if it has exactly four characters; otherwise the
                // radius search is the fallback.
                if (PlaceNameUtils.isNotEmpty(savedQnhAirportCode) &&
                        savedQnhAirportCode.length() == 4) {
                    url = buildStationUrl(savedQnhAirportCode);
                } else {
                    url = buildRadiusUrl(100,
                            location.getLongitude(), location.getLatitude());
                }
            }
        }
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    InputStream inputStream = new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8));
                    try {
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser parser = factory.newSAXParser();
                        MetarXmlHandler handler = new MetarXmlHandler();

                        XMLReader xmlReader = parser.getXMLReader();
                        try {
                            // External entities are switched off, so the server's XML cannot make
                            // the parser load other resources. A parser that rejects these
                            // features is used with its default settings.
                            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (SAXException ignored) {
                            // The parser does not support switching these features
                        }
                        xmlReader.setContentHandler(handler);
                        // Number format errors thrown by MetarXmlHandler surface here and land in
                        // the catch below as an error Result.
                        xmlReader.parse(new InputSource(inputStream));
                        List<Metar> metars = handler.getMetars();
                        Result result = null;
                        if (metars != null) {
                            if (metars.size() > 0) {
                                for (Metar m : metars) {
                                    // Distances are measured from the requested location, which
                                    // this lambda captures; they must be set before the sort reads
                                    // them.
                                    m.updateDistance(location.getLatitude(), location.getLongitude());
                                }

                                sortByDistance(metars);
                                // After sorting, index 0 holds the nearest report with a positive
                                // distance, unless some entry has no positive distance, in which
                                // case that entry comes first.
                                Metar findMetar = metars.get(0);
                                if (findMetar != null) {
                                    result = new Result.Success(findMetar);
                                }
                            }
                            else {
                                Exception exception = new Exception("No airport found in radius miles");
                                result = new Result.Error(exception);
                            }
                        } else {
                            Exception exception = new Exception("Error get the respond");
                            result = new Result.Error(exception);
                        }
                        // Each outcome goes to exactly one receiver: the callback if one was
                        // given, otherwise resultLiveData.
                        if (result != null) {
                            if (callback != null) {
                                callback.onResult(result);
                            } else {
                                resultLiveData.setValue(result);
                            }
                        }

                        if (callback == null) {
                            loadingLiveData.setValue(Boolean.FALSE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The cause is wrapped, so callers can reach the original parse exception
                        // through getCause.
                        Exception exception = new Exception("Error handle xml data", e);
                        Result result = new Result.Error(exception);
                        if (callback != null) {
                            callback.onResult(result);
                        } else {
                            resultLiveData.setValue(result);
                            loadingLiveData.setValue(Boolean.FALSE);
                        }
                    }
                },
                error -> {
                    // Network and HTTP failures from Volley are wrapped in an error Result, the
                    // same way as parse failures.
                    Exception exception = new Exception("Invalid response from server", error);
                    Result result = new Result.Error(exception);
                    if (callback != null) {
                        callback.onResult(result);
                    } else {
                        resultLiveData.setValue(result);
                        loadingLiveData.setValue(Boolean.FALSE);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Every request carries this fixed browser User-Agent, and the header map is
                // rebuilt on each call.
                String userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11";
                Map<String, String> header = new HashMap<>();
                header.put("User-Agent", userAgent);
                return header;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1,
                1f));
        RequestQueueManager.getInstance(context).add(stringRequest);
    }
}
