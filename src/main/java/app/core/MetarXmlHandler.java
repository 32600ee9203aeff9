/*
 * SAX handler that turns a METAR XML response into a list of Metar objects. startElement clears
 * the text buffer and opens a new Metar.Builder at each METAR element, and characters appends text
 * to the buffer. endElement copies the finished text of each known child into the builder. When
 * METAR closes, it adds the built Metar only if isValid holds.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MetarXmlHandler extends DefaultHandler {
    public List<Metar> metars;
    public Metar.Builder currentMetar;
    /**
     * Text of the current element, joined across characters calls because SAX may deliver it in
     * pieces.
     */
    public String text;
    /**
     * Holds the sky_cover attribute of the latest sky_condition element; an empty attribute leaves
     * it as the empty string.
     */
    public String skyCover;

    public MetarXmlHandler() {
        this.metars = new ArrayList<>();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        this.text += new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equalsIgnoreCase("METAR")) {
            // Builders that fail isValid are dropped without notice, so the list may be shorter
            // than the number of METAR elements.
            if (currentMetar.isValid()) {
                Metar metar = currentMetar.build();
                metars.add(metar);
            }
        } else if (qName.equalsIgnoreCase("station_id")) {
            currentMetar.setStationId(text.trim());
        } else if (qName.equalsIgnoreCase("latitude")) {
            // parseDouble and parseFloat ignore surrounding whitespace but throw on malformed
            // text. That exception leaves parse, and MetarService turns it into an error Result.
            currentMetar.setLatitude(Double.parseDouble(text));
        } else if (qName.equalsIgnoreCase("longitude")) {
            currentMetar.setLongitude(Double.parseDouble(text));
        } else if (qName.equalsIgnoreCase("altim_in_hg")) {
            // Converts inches of mercury to hectopascals; for example, 29.92 inHg gives about
            // 1013.2.
            currentMetar.setQnh(Float.parseFloat(text) * 33.86388f);
        } else if (qName.equalsIgnoreCase("elevation_m")) {
            currentMetar.setElevation(Float.parseFloat(text));
        } else if (qName.equalsIgnoreCase("temp_c")) {
            currentMetar.setTemperature(Float.parseFloat(text));
        } else if (qName.equalsIgnoreCase("wx_string")) {
            currentMetar.setWeather(text.trim());
        } else if (qName.equalsIgnoreCase("dewpoint_c")) {
            currentMetar.setDewpoint(Float.parseFloat(text));
        } else if (qName.equalsIgnoreCase("wind_dir_degrees")) {
            // Text that PlaceNameUtils.isNumber rejects is stored as direction 0.
            boolean ok = PlaceNameUtils.isNumber(text.trim());
            if(ok) {
                try {
                    float value = Float.parseFloat(text.trim());
                    currentMetar.setWindDirection(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                currentMetar.setWindDirection(0);
            }
        } else if (qName.equalsIgnoreCase("sky_condition")) {
            // The value of sky_condition comes from the attribute captured in startElement, not
            // from element text.
            currentMetar.setSkyCondition(skyCover.trim());
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing the buffer here means text holds only the content that follows the most recent
        // start tag.
        text = "";
        if (qName.equalsIgnoreCase("METAR")) {
            currentMetar = new Metar.Builder();
        }

        if (qName.equalsIgnoreCase("sky_condition")) {
            skyCover = "";
            String cloudCover = attributes.getValue("sky_cover");
            if (cloudCover.length() > 0) {
                skyCover = cloudCover;
            }
        }
    }

    public List<Metar> getMetars() {
        return metars;
    }
}
