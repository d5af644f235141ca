/*
 * Stand-in for the TV server that the app names (http://www.imbplus.tv/g2/), which cannot be had
 * here: a small HTTP server on this machine that answers the app's three pages from the schedule
 * file beside it (schedule.txt), computed from each request and the clock.
 *
 *   java stubs/server/tvserver/TvServer.java [port [schedule file]]
 *
 * prints the base address to give the app's setting "server".
 */
package tvserver;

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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a daily schedule once, then serves three pages under /g2/ on the loopback address until
 * stop is called. Each "channel" line registers a new channel under its second and third words,
 * and each later HH:MM title line adds a programme to that channel, so the same day repeats every
 * day. answer splits the query, picks key, onAir or archive by the path's ending, and turns any
 * runtime error, such as a missing or non-numeric parameter, into a 400 page. showings lays the
 * daily starts over the days around a window, with each showing ending where the next begins, and
 * both listing pages read from it. clock renders a unix time as HH:MM after a fixed offset, so the
 * schedule is taken as UTC+2 all year.
 */
public final class TvServer {

    /** The schedule's times are Kyiv time, this many hours ahead of UTC. */
    static final int KYIV = 2;
    private static final int DAY = 86400;

    /** One channel's day: its programmes' starts in minutes after midnight, in order, and titles. */
    private static final class Channel {
        final List<Integer> starts = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
    }

    /** One showing of a programme: unix seconds. */
    private static final class Showing {
        final long start, end;
        final String title;

        Showing(long start, long end, String title) {
            this.start = start;
            this.end = end;
            this.title = title;
        }
    }

    private final Map<String, Channel> byGuideId = new HashMap<>();
    private final Map<String, Channel> byArchiveId = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;

    private TvServer(Path schedule, int port) throws IOException {
        Channel channel = null;
        for (String line : Files.readAllLines(schedule, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            if (line.startsWith("channel ")) {
                String[] ids = line.split("\\s+");
                channel = new Channel();
                byGuideId.put(ids[1], channel);
                byArchiveId.put(ids[2], channel);
            } else {
                channel.starts.add(Integer.parseInt(line.substring(0, 2)) * 60 + Integer.parseInt(line.substring(3, 5)));
                channel.titles.add(line.substring(6));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/g2/", this::answer);
        http.start();
    }

    public static TvServer start(int port, Path schedule) throws IOException {
        return new TvServer(schedule, port);
    }

    /** The address for the app's setting "server". */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/g2/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path schedule = Path.of(args.length > 1 ? args[1] : "stubs/server/tvserver/schedule.txt");
        System.out.println("TV server stand-in at " + start(port, schedule).base());
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        String page;
        int status = 200;
        try {
            if (path.endsWith("/ajax/getKey.php")) {
                page = key(exchange.getRequestHeaders().getFirst("Host"));
            } else if (path.endsWith("/epg_event.php")) {
                page = onAir(query.get("gid"), Long.parseLong(query.get("r")),
                        Integer.parseInt(query.get("tmz")), Integer.parseInt(query.get("ctz")));
            } else if (path.endsWith("/archive_frame.php")) {
                page = archive(query.get("chid"), Long.parseLong(query.get("mode")));
            } else {
                status = 404;
                page = "Not found";
            }
        } catch (RuntimeException e) {
            status = 400;
            page = "Bad request";
        }
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A fresh token, and this server as the stream server. */
    private String key(String host) {
        byte[] token = new byte[16];
        random.nextBytes(token);
        StringBuilder hex = new StringBuilder();
        for (byte b : token)
            hex.append(String.format("%02x", b));
        return "[\"" + hex + "\",\"1\",\"ok\",\"" + host + "\"]";
    }

    /** The programme on air at time r, its span on the viewer's clock: UTC-tmz, or UTC+ctz for 0. */
    private String onAir(String guideId, long r, int tmz, int ctz) {
        String now = "Program guide unavailable";
        Channel channel = byGuideId.get(guideId);
        if (channel != null) {
            int offset = (tmz == 0 ? ctz : -tmz) * 3600;
            for (Showing showing : showings(channel, r, r + 1)) {
                now = clock(showing.start, offset) + "-" + clock(showing.end, offset) + " " + showing.title;
            }
        }
        return "<html><body><p class=\"now\">On air<br/>" + now + "</p></body></html>";
    }

    /** The programmes that start in the day from dayStart, with a button to watch the chosen one. */
    private String archive(String archiveId, long dayStart) {
        StringBuilder page = new StringBuilder("<html><body>");
        Channel channel = byArchiveId.get(archiveId);
        List<Showing> day = channel == null ? new ArrayList<>() : showings(channel, dayStart, dayStart + DAY);
        boolean any = false;
        for (Showing showing : day) {
            if (showing.start < dayStart)
                continue;
            any = true;
            page.append("<div class=\"prog\" data='{\"ps\":").append(showing.start)
                    .append(",\"dur\":").append(showing.end - showing.start)
                    .append(",\"ch\":\"").append(archiveId).append("\"}'><input type=\"radio\" name=\"p\" value=\"")
                    .append(clock(showing.start, KYIV * 3600)).append(' ').append(showing.title)
                    .append("\" align=left></div>\n");
        }
        if (any) {
            page.append("<input type=\"submit\" value=\"Watch\" align=center>\n");
        } else {
            page.append("<p>No archive for this day</p>");
        }
        return page.append("</body></html>").toString();
    }

    /** The showings of a channel's daily programmes that overlap [from, to). */
    private static List<Showing> showings(Channel channel, long from, long to) {
        long firstDay = Math.floorDiv(from + KYIV * 3600, DAY) - 1;
        long lastDay = Math.floorDiv(to + KYIV * 3600, DAY) + 1;
        List<Long> starts = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (long d = firstDay; d <= lastDay; d++) {
            for (int i = 0; i < channel.starts.size(); i++) {
                starts.add(d * DAY - KYIV * 3600 + channel.starts.get(i) * 60L);
                titles.add(channel.titles.get(i));
            }
        }
        List<Showing> overlapping = new ArrayList<>();
        for (int i = 0; i + 1 < starts.size(); i++) {
            if (starts.get(i + 1) > from && starts.get(i) < to)
                overlapping.add(new Showing(starts.get(i), starts.get(i + 1), titles.get(i)));
        }
        return overlapping;
    }

    private static String clock(long unixSeconds, int offsetSeconds) {
        long minutes = Math.floorMod(unixSeconds + offsetSeconds, DAY) / 60;
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
