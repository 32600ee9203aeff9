// Stand-in for the aviation weather METAR data server (GET /cgi-bin/data/dataserver.php, XML reply),
// which app.core.MetarService calls. Answers from the stations in metar-stations.csv beside this file.
// Run: java stubs/servers/MetarServer.java PORT   (listens on 127.0.0.1 only)
// Queries understood (as MetarService builds them):
//   ?requestType=retrieve&dataSource=metars&format=xml&radialDistance=<miles>;<lon>,<lat>&hoursBeforeNow=3&mostRecentForEachStation=true
//   ?requestType=retrieve&dataSource=metars&stationString=<ICAO>[,<ICAO>...]&hoursBeforeNow=3&mostRecent=true
// Each station holds one observation, so the time parameters change nothing.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class MetarServer {

    static final String PATH = "/cgi-bin/data/dataserver.php";
    static final double EARTH_RADIUS_MILES = 3958.8;

    /** One row of metar-stations.csv; the text fields are sent as they stand in the file. */
    static final class Station {
        String id, lat, lon, elevation, altim, temp, dewpoint, windDir, skyCover, wx;
        double latitude, longitude;
    }

    private final List<Station> stations;

    MetarServer(List<Station> stations) {
        this.stations = stations;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        HttpServer server = start(port);
        System.out.println("METAR stand-in on http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) and returns it; stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        MetarServer metar = new MetarServer(load(dataFile("metar-stations.csv")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, metar::handle);
        server.start();
        return server;
    }

    /** The data file sits beside this source file: found from the source file when run with
     *  `java X.java`, else (compiled into the tests) under stubs/servers of the working folder. */
    static Path dataFile(String name) {
        try {
            Path source = Paths.get(MetarServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (source.toString().endsWith(".java")) return source.resolveSibling(name);
        } catch (Exception ignored) {
            // no code source: fall back to the project folder
        }
        return Paths.get("stubs", "servers", name);
    }

    static List<Station> load(Path file) throws IOException {
        List<Station> list = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split(",", -1);
            Station s = new Station();
            s.id = f[0]; s.lat = f[1]; s.lon = f[2]; s.elevation = f[3]; s.altim = f[4];
            s.temp = f[5]; s.dewpoint = f[6]; s.windDir = f[7]; s.skyCover = f[8]; s.wx = f[9];
            s.latitude = Double.parseDouble(s.lat);
            s.longitude = Double.parseDouble(s.lon);
            list.add(s);
        }
        return list;
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().equals(PATH) || !"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 404, errorXml("Not found: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()));
                return;
            }
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String error = checkRequest(q);
            if (error != null) {
                send(exchange, 400, errorXml(error));
                return;
            }
            send(exchange, 200, xml(select(q)));
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(key.toLowerCase(Locale.ROOT), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    static String checkRequest(Map<String, String> q) {
        if (!"retrieve".equalsIgnoreCase(q.get("requesttype"))) return "requestType must be retrieve";
        if (!"metars".equalsIgnoreCase(q.get("datasource"))) return "dataSource must be metars";
        String format = q.get("format");
        // The real server also answers format=csv; here any format but xml gets a 400 error.
        if (format != null && !format.equalsIgnoreCase("xml")) return "Only format=xml is served here";
        // The real server's other ways of choosing stations, such as a minLat/minLon/maxLat/maxLon
        // box, are refused here with a 400 error.
        if (!q.containsKey("radialdistance") && !q.containsKey("stationstring")) {
            return "Either radialDistance or stationString is required";
        }
        if (q.containsKey("radialdistance") && radial(q.get("radialdistance")) == null) {
            return "radialDistance must be <miles>;<longitude>,<latitude>";
        }
        return null;
    }

    /** "100.0;11.5,48.1" -> {miles, longitude, latitude}, or null when malformed. */
    static double[] radial(String value) {
        String[] parts = value.split("[;,]");
        if (parts.length != 3) return null;
        try {
            double miles = Double.parseDouble(parts[0].trim());
            double lon = Double.parseDouble(parts[1].trim());
            double lat = Double.parseDouble(parts[2].trim());
            if (miles < 0 || Math.abs(lat) > 90 || Math.abs(lon) > 180) return null;
            return new double[]{miles, lon, lat};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The stations matching every given filter; nearest first for a radius query. */
    List<Station> select(Map<String, String> q) {
        List<Station> result = new ArrayList<>(stations);
        String codes = q.get("stationstring");
        if (codes != null) {
            Set<String> wanted = new HashSet<>(Arrays.asList(codes.trim().toUpperCase(Locale.ROOT).split("[,\\s]+")));
            result.removeIf(s -> !wanted.contains(s.id));
        }
        String radius = q.get("radialdistance");
        if (radius != null) {
            double[] r = radial(radius);
            result.removeIf(s -> miles(r[2], r[1], s.latitude, s.longitude) > r[0]);
            result.sort(Comparator.comparingDouble(s -> miles(r[2], r[1], s.latitude, s.longitude)));
        }
        return result;
    }

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static String xml(List<Station> list) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response version=\"1.3\">\n");
        // The real response also has request_index, data_source, request, warnings and
        // time_taken_ms elements, which this one leaves out.
        b.append("<data num_results=\"").append(list.size()).append("\">\n");
        for (Station s : list) {
            // Each METAR here has only these fields and one sky_condition without a cloud base.
            // The real reply also carries raw_text, observation_time, wind_speed_kt and
            // visibility.
            b.append("<METAR>");
            b.append("<station_id>").append(s.id).append("</station_id>");
            b.append("<latitude>").append(s.lat).append("</latitude>");
            b.append("<longitude>").append(s.lon).append("</longitude>");
            b.append("<temp_c>").append(s.temp).append("</temp_c>");
            b.append("<dewpoint_c>").append(s.dewpoint).append("</dewpoint_c>");
            b.append("<wind_dir_degrees>").append(s.windDir).append("</wind_dir_degrees>");
            b.append("<altim_in_hg>").append(s.altim).append("</altim_in_hg>");
            if (!s.wx.isEmpty()) b.append("<wx_string>").append(s.wx).append("</wx_string>");
            b.append("<sky_condition sky_cover=\"").append(s.skyCover).append("\"/>");
            b.append("<elevation_m>").append(s.elevation).append("</elevation_m>");
            b.append("</METAR>\n");
        }
        return b.append("</data>\n</response>\n").toString();
    }

    static String errorXml(String message) {
        String text = message.replace("&", "&amp;").replace("<", "&lt;");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response version=\"1.3\">\n<errors><error>" + text
                + "</error></errors>\n<data num_results=\"0\"/>\n</response>\n";
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
