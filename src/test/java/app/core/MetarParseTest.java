/*
 * Feeds hand-written METAR XML through MetarXmlHandler and checks the Metar objects it yields,
 * then checks the nearest-first order produced by MetarService.sortByDistance. parse wraps the
 * given elements in the response and data envelope and runs them through a SAX reader, so each
 * test passes only METAR elements.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** Rules the METAR lookup rests on: the XML read by MetarXmlHandler, the nearest-first order. */
@RunWith(RobolectricTestRunner.class)
public class MetarParseTest {

    static List<Metar> parse(String metars) throws Exception {
        MetarXmlHandler handler = new MetarXmlHandler();
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><data>" + metars + "</data></response>")));
        return handler.getMetars();
    }

    /** Every field read; a report without temp_c keeps -273 (unknown); one without a QNH is dropped. */
    @Test
    public void readsFieldsAndSkipsMissingOnes() throws Exception {
        List<Metar> metars = parse(
                "<METAR><station_id> EDDM </station_id><latitude>48.35</latitude><longitude>11.79</longitude>"
                + "<temp_c>12.0</temp_c><wind_dir_degrees>VRB</wind_dir_degrees><altim_in_hg>30.06</altim_in_hg>"
                + "<sky_condition sky_cover=\"FEW\"/><elevation_m>453.0</elevation_m></METAR>"
                + "<METAR><station_id>EDMO</station_id><latitude>48.08</latitude><longitude>11.28</longitude>"
                + "<altim_in_hg>30.05</altim_in_hg><elevation_m>593.0</elevation_m></METAR>"
                + "<METAR><station_id>EDMA</station_id><latitude>48.42</latitude><longitude>10.93</longitude></METAR>");
        // Three reports in, two out: EDMA has no altim_in_hg and is dropped.
        assertEquals(2, metars.size());
        Metar eddm = metars.get(0);
        // Spaces around the station_id text are trimmed.
        assertEquals("EDDM", eddm.getStationId());
        assertEquals(48.35, eddm.getLatitude(), 1e-9);
        // The QNH is stored in hPa: 30.06 inHg × 33.86388 is about 1017.95.
        assertEquals(30.06f * 33.86388f, eddm.getQnh(), 1e-3);
        assertEquals(453f, eddm.getElevation(), 0f);
        assertEquals(12f, eddm.getTemperature(), 0f);
        // A wind direction of VRB reads as 0.
        assertEquals(0f, eddm.getWindDirection(), 0f);
        assertEquals("FEW", eddm.getSkyCondition());
        assertEquals(-273f, metars.get(1).getTemperature(), 0f);
        // Nothing in the report fills weather, so it stays null.
        assertNull(metars.get(1).weather);
    }

    /** A character reference splits the text into several characters() calls: all parts are kept. */
    @Test
    public void keepsTextDeliveredInParts() throws Exception {
        // The numeric character references resolve to the characters the expected values show, and
        // they split each text into several characters() calls.
        List<Metar> metars = parse("<METAR><station_id>ED&#68;N</station_id><latitude>49.4987</latitude>"
                + "<longitude>11.0669</longitude><altim_in_hg>30&#46;08</altim_in_hg></METAR>");
        assertEquals("EDDN", metars.get(0).getStationId());
        assertEquals(30.08f * 33.86388f, metars.get(0).getQnh(), 1e-3);
    }

    /** Nearest first; a station with no positive distance (at the point itself) goes before all. */
    @Test
    public void sortsNearestFirst() throws Exception {
        List<Metar> metars = new ArrayList<>(parse(
                "<METAR><station_id>EDDN</station_id><latitude>49.4987</latitude><longitude>11.0669</longitude><altim_in_hg>30.08</altim_in_hg></METAR>"
                + "<METAR><station_id>EDMO</station_id><latitude>48.0814</latitude><longitude>11.2831</longitude><altim_in_hg>30.05</altim_in_hg></METAR>"
                + "<METAR><station_id>HERE</station_id><latitude>48.1</latitude><longitude>11.5</longitude><altim_in_hg>30.00</altim_in_hg></METAR>"
                + "<METAR><station_id>EDDM</station_id><latitude>48.3538</latitude><longitude>11.7861</longitude><altim_in_hg>30.06</altim_in_hg></METAR>"));
        for (Metar m : metars) {
            // Distances are measured from 48.1, 11.5, HERE's own position.
            m.updateDistance(48.1, 11.5);
        }
        new MetarService(RuntimeEnvironment.getApplication()).sortByDistance(metars);
        List<String> order = new ArrayList<>();
        for (Metar m : metars) {
            order.add(m.getStationId());
        }
        // Roughly 16 km to EDMO, 35 km to EDDM and 159 km to EDDN; HERE is at distance 0.
        assertEquals(Arrays.asList("HERE", "EDMO", "EDDM", "EDDN"), order);
    }
}
