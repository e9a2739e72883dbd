// Stand-in for the app's rates server (not reachable): current.php and graphrate.php computed from rates.csv.
package rates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * rates.csv holds, for each currency code, how many units of it one US dollar buys. The rate
 * from X to Y is perUsd[Y] / perUsd[X]. History is derived from that rate: each currency's
 * dollar rate drifts along a smooth curve seeded by its code, pinned so that the value now is
 * the file's value. Unknown currencies answer 404.
 */
public final class RatesServer {

    /** graphrate.php's p is the app's period index + 1: Hour, 6 Hours, Day, Week, Month, 3 Months, 6 Months, Year, 2 Years, 4 Years. */
    static final long[] SPANS = {3600000L, 21600000L, 86400000L, 604800000L, 2629746000L,
            7889238000L, 15778476000L, 31556952000L, 63113904000L, 126227808000L};
    private static final long[] WAVE_PERIODS = {21600000L, 302400000L, 2592000000L, 31556952000L, 126227808000L};
    private static final double[] WAVE_AMPLITUDES = {0.001, 0.003, 0.01, 0.03, 0.05};
    private static final int DEFAULT_SIZE = 420;
    private static final int MAX_SIZE = 5000;

    private final Map<String, Double> perUsd;

    RatesServer(Map<String, Double> perUsd) {
        this.perUsd = perUsd;
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static HttpServer start(int port) throws IOException {
        RatesServer rates = new RatesServer(load());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", rates::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** rates.csv from the class path beside this class, else from stubs/rates/ under the working directory. */
    static Map<String, Double> load() throws IOException {
        InputStream in = RatesServer.class.getResourceAsStream("rates.csv");
        if (in == null) in = Files.newInputStream(Paths.get("stubs", "rates", "rates.csv"));
        Map<String, Double> map = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] cells = line.trim().split(",");
                if (cells.length != 2 || cells[0].equals("code")) continue;
                map.put(cells[0].trim().toUpperCase(Locale.ROOT), Double.parseDouble(cells[1].trim()));
            }
        }
        return map;
    }

    /** Units of to that one from buys now, or null when either code is unknown. */
    Double rate(String from, String to) {
        Double f = from == null ? null : perUsd.get(from.toUpperCase(Locale.ROOT));
        Double t = to == null ? null : perUsd.get(to.toUpperCase(Locale.ROOT));
        return f == null || t == null ? null : t / f;
    }

    /** The smooth drift of a currency's dollar rate at time t, as a log factor. */
    static double drift(String code, long t) {
        Random random = new Random(code.toUpperCase(Locale.ROOT).hashCode());
        double sum = 0;
        for (int k = 0; k < WAVE_PERIODS.length; k++) {
            double phase = random.nextDouble() * 2 * Math.PI;
            sum += WAVE_AMPLITUDES[k] * Math.sin(2 * Math.PI * (t % WAVE_PERIODS[k]) / WAVE_PERIODS[k] + phase);
        }
        return sum;
    }

    /** The rate at time t, equal to rate(from, to) at time now. */
    double rateAt(String from, String to, long t, long now) {
        double factor = (drift(to, t) - drift(to, now)) - (drift(from, t) - drift(from, now));
        return rate(from, to) * Math.exp(factor);
    }

    /** "time;rate;..." with size points spread evenly over the period, the last one at now; time in epoch milliseconds. */
    String history(String from, String to, long span, int size, long now) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < size; i++) {
            long t = size == 1 ? now : now - span + Math.round((double) span * i / (size - 1));
            if (i > 0) out.append(';');
            out.append(t).append(';').append(format(rateAt(from, to, t, now)));
        }
        return out.toString();
    }

    static String format(double value) {
        return new BigDecimal(value).round(new MathContext(6)).stripTrailingZeros().toPlainString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String name = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        String body;
        if (name.equals("current.php")) {
            Double rate = rate(query.get("from"), query.get("to"));
            if (rate == null) {
                status = 404;
                body = "unknown currency";
            } else {
                body = format(rate);
            }
        } else if (name.equals("graphrate.php")) {
            int p = parseInt(query.get("p"), -1);
            int size = Math.min(MAX_SIZE, parseInt(query.get("s"), DEFAULT_SIZE));
            if (p < 1 || p > SPANS.length || size < 1) {
                status = 400;
                body = "bad p or s";
            } else if (rate(query.get("f"), query.get("t")) == null) {
                status = 404;
                body = "unknown currency";
            } else {
                body = history(query.get("f"), query.get("t"), SPANS[p - 1], size, System.currentTimeMillis());
            }
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int parseInt(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
