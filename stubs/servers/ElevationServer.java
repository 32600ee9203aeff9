// Stand-in for the Google Maps Elevation web API (GET .../elevation/json?locations=<lat>%2C<lng>&key=...,
// JSON reply {"results":[{"elevation":..,"location":{..},"resolution":..}],"status":"OK"}), which
// AreaActivity.fetchElevation calls. Answers from the tiles of elevation-grid.txt beside this file,
// interpolated between the four grid points around each location; keys are not checked.
// Run: java stubs/servers/ElevationServer.java PORT   (listens on 127.0.0.1 only)
// Statuses: OK; INVALID_REQUEST (no or malformed locations); DATA_NOT_AVAILABLE (a location in no tile).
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
import java.util.List;
import java.util.Locale;

public final class ElevationServer {

    static final double METRES_PER_DEGREE = 111_320.0;

    /** A tile of the grid: values[row][col], row 0 at the north edge, col 0 at the west edge. */
    static final class Tile {
        double north, west, step;
        double[][] values;

        boolean contains(double lat, double lng) {
            double south = north - step * (values.length - 1), east = west + step * (values[0].length - 1);
            return lat <= north && lat >= south && lng >= west && lng <= east;
        }

        /** Bilinear interpolation between the four grid points around (lat, lng). */
        double elevation(double lat, double lng) {
            double r = (north - lat) / step, c = (lng - west) / step;
            int r0 = Math.min((int) Math.floor(r), values.length - 2), c0 = Math.min((int) Math.floor(c), values[0].length - 2);
            double fr = r - r0, fc = c - c0;
            double top = values[r0][c0] * (1 - fc) + values[r0][c0 + 1] * fc;
            double bottom = values[r0 + 1][c0] * (1 - fc) + values[r0 + 1][c0 + 1] * fc;
            return top * (1 - fr) + bottom * fr;
        }
    }

    private final List<Tile> tiles;

    ElevationServer(List<Tile> tiles) {
        this.tiles = tiles;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        HttpServer server = start(port);
        System.out.println("Elevation stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + "/maps/api/elevation/json?locations=");
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) and returns it; stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        ElevationServer elevation = new ElevationServer(load(dataFile("elevation-grid.txt")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", elevation::handle);
        server.start();
        return server;
    }

    /** The data file sits beside this source file: found from the source file when run with
     *  `java X.java`, else (compiled into the tests) under stubs/servers of the working folder. */
    static Path dataFile(String name) {
        try {
            Path source = Paths.get(ElevationServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (source.toString().endsWith(".java")) return source.resolveSibling(name);
        } catch (Exception ignored) {
            // no code source: fall back to the project folder
        }
        return Paths.get("stubs", "servers", name);
    }

    static List<Tile> load(Path file) throws IOException {
        List<Tile> list = new ArrayList<>();
        Tile tile = null;
        int row = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\s+");
            if (f[0].equals("tile")) {
                tile = new Tile();
                tile.north = Double.parseDouble(f[2]);
                tile.west = Double.parseDouble(f[3]);
                tile.step = Double.parseDouble(f[4]);
                tile.values = new double[Integer.parseInt(f[5])][Integer.parseInt(f[6])];
                list.add(tile);
                row = 0;
            } else {
                for (int c = 0; c < f.length; c++) tile.values[row][c] = Double.parseDouble(f[c]);
                row++;
            }
        }
        return list;
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.endsWith("/elevation/json") || !"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 404, status("NOT_FOUND", "No such path: " + path));
                return;
            }
            send(exchange, 200, answer(locations(exchange.getRequestURI().getRawQuery())));
        } finally {
            exchange.close();
        }
    }

    /** The locations parameter ("lat,lng" or several joined by '|'), or null when absent. */
    static String locations(String rawQuery) {
        // Only locations is read. A request in the real API's path-and-samples form finds no
        // locations here and gets INVALID_REQUEST.
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("locations=")) {
                return URLDecoder.decode(pair.substring("locations=".length()), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    String answer(String locations) {
        if (locations == null || locations.isBlank()) return status("INVALID_REQUEST", "Missing the 'locations' parameter.");
        StringBuilder results = new StringBuilder();
        for (String point : locations.split("\\|")) {
            // The real API decodes an encoded polyline given with an "enc:" prefix. Here such a
            // value has no comma pair, so it is refused as INVALID_REQUEST.
            String[] ll = point.split(",");
            double lat, lng;
            try {
                if (ll.length != 2) throw new NumberFormatException(point);
                lat = Double.parseDouble(ll[0].trim());
                lng = Double.parseDouble(ll[1].trim());
            } catch (NumberFormatException e) {
                return status("INVALID_REQUEST", "Invalid 'locations' parameter: '" + point + "'.");
            }
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return status("INVALID_REQUEST", "Invalid 'locations' parameter: '" + point + "'.");
            }
            Tile tile = tiles.stream().filter(t -> t.contains(lat, lng)).findFirst().orElse(null);
            if (tile == null) return status("DATA_NOT_AVAILABLE", "No elevation data for " + point + ".");
            if (results.length() > 0) results.append(',');
            // Resolution is the grid step times 111,320 m per degree, whatever the latitude. For
            // example, a step of 0.001 gives 111.3. The real API reports the spacing of its own
            // source data.
            results.append(String.format(Locale.ROOT,
                    "{\"elevation\":%.4f,\"location\":{\"lat\":%s,\"lng\":%s},\"resolution\":%.1f}",
                    tile.elevation(lat, lng), lat, lng, tile.step * METRES_PER_DEGREE));
        }
        return "{\"results\":[" + results + "],\"status\":\"OK\"}";
    }

    static String status(String status, String message) {
        return "{\"error_message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"results\":[],\"status\":\"" + status + "\"}";
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
