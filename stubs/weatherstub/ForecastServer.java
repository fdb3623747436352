// Stand-in for the outside weather-forecast service that ActivityWeatherDetail asked at a fixed
// outside address (a server that no run here may contact): a small HTTP server on this machine
// (127.0.0.1, the host of the string resource local_services_host) for the same endpoint,
// POST /ads_ci/getweatherforecast with the form fields lat and lng. It answers in the form the
// screen parses, {"status":"1","weather_forecast":[today, then four days]}, each entry with date,
// day, max_temp, min_temp, icon and icon_phrase; an answer without a valid position has status
// "0" and an error. The temperatures are worked out from the position and the date (a mean that
// falls towards the poles, a seasonal swing that grows with latitude and is mirrored south of
// the equator, a passing day-to-day wave, a daily range widest in the subtropics); the dates
// are those of the position's solar time zone. It serves no icons, so icon is empty.
// For a run: java stubs/weatherstub/ForecastServer.java [port]   (port 80 by default, the port
// of the forecast's address).
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ForecastServer {

    /** Path of the forecast endpoint. */
    public static final String PATH = "/ads_ci/getweatherforecast";

    /** Today and the four days that follow. */
    private static final int DAYS = 5;

    private final HttpServer server;

    /**
     * A server on 127.0.0.1 at port, not yet started; port 0 takes a free port.
     */
    public ForecastServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
    }

    /**
     * Starts answering and returns the port it listens on.
     */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new ForecastServer(args.length > 0 ? Integer.parseInt(args[0]) : 80).start();
        System.out.println("Forecast at http://127.0.0.1:" + port + PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Volley posts the fields as a form; a query string is read as well.
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);

        String body;
        try {
            double lat = Double.parseDouble(params.get("lat"));
            double lng = Double.parseDouble(params.get("lng"));
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                throw new NumberFormatException("position out of range");
            }
            body = forecast(lat, lng, LocalDate.now(solarZone(lng)));
        } catch (NullPointerException | NumberFormatException e) {
            body = "{\"status\":\"0\",\"error\":\"lat and lng are required\"}";
        }

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * The time zone of the sun at a longitude: one hour for each 15 degrees.
     */
    public static ZoneOffset solarZone(double lng) {
        return ZoneOffset.ofHours((int) Math.round(lng / 15));
    }

    /**
     * The answer for lat, lng: today and the next four days from today, in the service's form.
     */
    public static String forecast(double lat, double lng, LocalDate today) {
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < DAYS; i++) {
            LocalDate date = today.plusDays(i);
            // Warmest in mid-July north of the equator and in mid-January south of it.
            double season = Math.signum(lat) * Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.25);
            double mean = 28 - 0.004 * lat * lat + 0.2 * Math.abs(lat) * season
                    + 2 * Math.sin(date.toEpochDay() / 3.0 + Math.toRadians(lng));
            double range = 8 + 6 * Math.exp(-Math.pow((Math.abs(lat) - 25) / 12, 2));
            double max = mean + range / 2;
            double min = mean - range / 2;

            if (i > 0) {
                days.append(',');
            }
            days.append(String.format(Locale.ROOT,
                    "{\"date\":\"%s\",\"day\":\"%s\",\"max_temp\":\"%.1f\",\"min_temp\":\"%.1f\",\"icon\":\"\",\"icon_phrase\":\"%s\"}",
                    date, date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH), max, min, phrase(max, min)));
        }
        return "{\"status\":\"1\",\"weather_forecast\":[" + days + "]}";
    }

    private static String phrase(double max, double min) {
        if (max <= 0) {
            return "Snow";
        } else if (min <= 0) {
            return "Cold";
        } else if (max >= 35) {
            return "Hot";
        } else if (max >= 25) {
            return "Sunny";
        }
        return "Mostly cloudy";
    }
}
