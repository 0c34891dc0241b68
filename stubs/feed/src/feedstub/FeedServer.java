/*
 * Builds one Data set at start-up and answers requests on a pool of daemon threads. handle()
 * serves the placeholder PNG for /feed/img/ paths; otherwise it strips .do from the last path
 * segment and lets answer() pick a builder, which reads its parameters through a Req. Each Req
 * fixes one base moment (the server's start minute while the day is unchanged, else now) and
 * caches each match's State for it, so all figures in one answer agree. handle() writes the result
 * with an ETag built from the body's CRC32 and length: 304 when If-None-Match equals it, 404 when
 * no builder fits, and 500 with the exception text when a builder fails.
 */
package feedstub;

import static feedstub.Json.o;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import feedstub.Data.Event;
import feedstub.Data.League;
import feedstub.Data.Match;
import feedstub.Data.Player;
import feedstub.Data.Season;
import feedstub.Data.State;
import feedstub.Data.Team;

/**
 * Stand-in for the scores.example JSON feed (http://scores.example/feed/*.do, named in
 * api.AppConfig), which can't be had. A JDK-only HTTP server that the app reaches as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port()): it routes each request by its path and computes
 * the answer from the query (ids, season, date window, page, search text) over the data set in
 * stubs/feed/data (Data). Standings, scorers, head to head and the team and player figures are counted
 * from the matches and their events. Match days are relative to the current day of the default time
 * zone, so some matches are always live today. Unknown ids get an empty answer of the right shape.
 * Every answer carries an ETag over its body; a matching If-None-Match gets 304. Images named by the
 * feed (/feed/img/...) are one plain placeholder PNG.
 */
public final class FeedServer {

    private static final int PAGE = 5;
    private static final String IMG = "http://scores.example/feed/img/";
    /** Weather code: type, description, icon. */
    private static final Map<String, String[]> WEATHER = new HashMap<>();

    static {
        String[] w = {"800|Clear|clear sky|01d", "801|Clouds|few clouds|02d", "802|Clouds|scattered clouds|03d",
                "803|Clouds|broken clouds|04d", "521|Rain|shower rain|09d", "500|Rain|rain|10d",
                "211|Thunderstorm|thunderstorm|11d", "601|Snow|snow|13d", "701|Mist|mist|50d"};
        for (String s : w) WEATHER.put(s.substring(0, 3), s.substring(4).split("\\|"));
    }

    private final HttpServer server;
    private final Data data;
    /** Relative kick-off times count from here, so the answers stay the same while the day lasts. */
    private final long started = System.currentTimeMillis();
    private byte[] png;

    private FeedServer(int port, Path dir) throws IOException {
        data = new Data(dir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "feed-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the server on a free port of 127.0.0.1, with the data set of stubs/feed/data. */
    public static FeedServer start() throws IOException {
        return new FeedServer(0, dataDir());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Manual run: java feedstub.FeedServer [port [data folder]]; prints the port. */
    public static void main(String[] args) throws IOException {
        FeedServer f = new FeedServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Paths.get(args[1]) : dataDir());
        System.out.println(f.port());
    }

    /** System property feed.data, else stubs/feed/data above the working folder or the classes. */
    private static Path dataDir() throws IOException {
        if (System.getProperty("feed.data") != null) return Paths.get(System.getProperty("feed.data"));
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(FeedServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
        }
        for (Path start : starts)
            for (Path d = start; d != null; d = d.getParent())
                if (Files.isDirectory(d.resolve("stubs/feed/data"))) return d.resolve("stubs/feed/data");
        throw new IOException("stubs/feed/data not found; set -Dfeed.data");
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            int code = 200;
            byte[] body;
            if (path.startsWith("/feed/img/")) {
                body = png();
                x.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1).replace(".do", "");
                Object answer = path.startsWith("/feed/") ? answer(name, new Req(x.getRequestURI().getRawQuery())) : null;
                if (answer == null) code = 404;
                body = (answer == null ? "not found" : Json.write(answer)).getBytes(StandardCharsets.UTF_8);
                x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            CRC32 crc = new CRC32();
            crc.update(body);
            String etag = "\"" + Long.toHexString(crc.getValue()) + "-" + body.length + "\"";
            x.getResponseHeaders().set("ETag", etag);
            if (code == 200 && etag.equals(x.getRequestHeaders().getFirst("If-None-Match"))) {
                x.sendResponseHeaders(304, -1);
            } else {
                x.sendResponseHeaders(code, body.length);
                try (OutputStream os = x.getResponseBody()) {
                    os.write(body);
                }
            }
        } catch (Exception e) {
            byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(500, b.length);
            x.getResponseBody().write(b);
        } finally {
            x.close();
        }
    }

    private synchronized byte[] png() throws IOException {
        if (png == null) {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 32 * 32; i++) img.setRGB(i % 32, i / 32, 0x9E9E9E);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
        }
        return png;
    }

    /** One request: its query, the moment it is answered at, and the match states at that moment. */
    private final class Req {
        final Map<String, String> q = new HashMap<>();
        final ZonedDateTime now = ZonedDateTime.now(TimeZone.getDefault().toZoneId());
        final ZonedDateTime base;
        final Map<Match, State> states = new HashMap<>();

        Req(String query) {
            ZonedDateTime start = Instant.ofEpochMilli(started).atZone(now.getZone()).truncatedTo(ChronoUnit.MINUTES);
            base = start.toLocalDate().equals(now.toLocalDate()) ? start : now;
            if (query != null)
                for (String kv : query.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) q.put(kv.substring(0, eq), decode(kv.substring(eq + 1)));
                }
        }

        private String decode(String v) {
            try {
                return URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return v;
            }
        }

        String p(String k) {
            return q.getOrDefault(k, "");
        }

        int i(String k) {
            try {
                return Integer.parseInt(p(k).trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        State s(Match m) {
            return states.computeIfAbsent(m, x -> data.state(x, base));
        }

        Match match() {
            return data.matches.get(i("mid"));
        }
    }

    private Object answer(String name, Req r) {
        switch (name) {
            case "leagues": return leagues();
            case "live_daily": return liveDaily(r);
            case "results": return results(r);
            case "match": return match(r);
            case "tvstations": return tvStations(r);
            case "lineups_new": return lineups(r);
            case "comments": return comments(r);
            case "stats": return stats(r);
            case "head2headnew": return headToHead(r);
            case "standings": return standings(r);
            case "topscorers":
            case "assists":
            case "cards": return ranking(r, name);
            case "player": return player(r);
            case "player_stats": return playerStats(r);
            case "player_season_events_new": return playerEvents(r);
            case "team": return team(r);
            case "team_players": return teamPlayers(r);
            case "team_stats": return teamStats(r);
            case "team_transfers": return transfers(r);
            case "odds": return odds(r);
            case "team_results": return teamResults(r);
            case "search": return search(r);
            default: return null;
        }
    }

    // ---- matches in the shapes the list parsers read

    /** nested: "ht"/"at" objects (live list); otherwise "htid"/"atid" ints into a "teams" array. */
    private Map<String, Object> matchJson(Match m, State s, boolean nested) {
        ZonedDateTime utc = s.start.withZoneSameInstant(ZoneOffset.UTC);
        Map<String, Object> j = o("id", "" + m.id, "stdt", utc.toLocalDate().toString(),
                "sttm", String.format("%02d:%02d:00", utc.getHour(), utc.getMinute()),
                "rnd", m.rnd, "stg", m.stg.isEmpty() ? "Regular Season" : m.stg, "sid", m.season.id,
                "lid", m.season.league.id, "sts", s.sts);
        if (nested) {
            j.put("ht", o("id", "" + m.home.id, "name", m.home.name));
            j.put("at", o("id", "" + m.away.id, "name", m.away.name));
        } else {
            j.put("htid", m.home.id);
            j.put("atid", m.away.id);
        }
        String tv = m.opt("tv") == null ? "" : m.opt("tv").toUpperCase(Locale.ROOT);
        j.putAll(o("hsc", s.hsc, "hscp", s.hscp, "asc", s.asc, "ascp", s.ascp, "agg", m.opt("agg"),
                "mnt", s.mnt, "it", s.it, "et", s.et,
                "tvit", tv.startsWith("SKY") ? "SKY" : tv.startsWith("DAZN") ? "DAZN" : null));
        return j;
    }

    /** {"teams":[...],"results":[...]}: teams first, as the parsers need. */
    private Map<String, Object> resultsJson(List<Match> ms, Req r, Integer playerEvents) {
        Set<Team> teams = new LinkedHashSet<>();
        List<Object> results = new ArrayList<>();
        for (Match m : ms) {
            teams.add(m.home);
            teams.add(m.away);
            Map<String, Object> j = matchJson(m, r.s(m), false);
            if (playerEvents != null) j.put("events", events(m, r.s(m), playerEvents));
            results.add(j);
        }
        List<Object> tl = new ArrayList<>();
        for (Team t : teams) tl.add(o("id", t.id, "name", t.name));
        return o("teams", tl, "results", results);
    }

    private List<Match> sortedByStart(List<Match> ms, Req r) {
        ms.sort(Comparator.comparing((Match m) -> r.s(m).start).thenComparingInt(m -> m.id));
        return ms;
    }

    private Season currentSeasonOf(Team t) {
        for (League l : data.leagues)
            for (Match m : l.seasons.get(0).matches)
                if (m.home == t || m.away == t) return l.seasons.get(0);
        return null;
    }

    private Object leagues() {
        List<Object> out = new ArrayList<>();
        for (League l : data.leagues) {
            List<Object> seasons = new ArrayList<>();
            for (Season s : l.seasons) seasons.add(o("id", s.id, "name", s.name));
            Set<Team> teams = new java.util.TreeSet<>(Comparator.comparingInt((Team t) -> t.id));
            for (Match m : l.seasons.get(0).matches) {
                teams.add(m.home);
                teams.add(m.away);
            }
            List<Object> tl = new ArrayList<>();
            for (Team t : teams) tl.add(o("id", "" + t.id, "name", t.name, "twt", t.twitter, "isp", 1, "dnot", 0));
            out.add(o("id", l.id, "name", l.name, "position", 0, "twitter", l.twitter,
                    "currentSeason", l.seasons.get(0).id, "country", o("id", l.country), "seasons", seasons, "teams", tl));
        }
        return out;
    }

    /** Matches starting in [dt tm UTC, +24 h); il=1 also brings in live matches that began before. */
    private Object liveDaily(Req r) {
        ZonedDateTime from;
        try {
            from = LocalDateTime.parse(r.p("dt") + "T" + r.p("tm")).atZone(ZoneOffset.UTC);
        } catch (Exception e) {
            from = r.now.toLocalDate().atStartOfDay(r.now.getZone());
        }
        List<Match> ms = new ArrayList<>();
        for (Match m : data.matches.values()) {
            State s = r.s(m);
            if ((!s.start.isBefore(from) && s.start.isBefore(from.plusHours(24))) || (r.p("il").equals("1") && s.live))
                ms.add(m);
        }
        sortedByStart(ms, r).sort(Comparator.comparingInt(m -> data.leagues.indexOf(m.season.league)));
        List<Object> out = new ArrayList<>();
        for (Match m : ms) out.add(matchJson(m, r.s(m), true));
        return out;
    }

    private Object results(Req r) {
        Season s = data.seasons.get(r.p("sid"));
        return resultsJson(s == null ? new ArrayList<>() : sortedByStart(new ArrayList<>(s.matches), r), r, null);
    }

    private Object teamResults(Req r) {
        Team t = data.teams.get(r.i("tid"));
        List<Match> ms = new ArrayList<>();
        for (Match m : data.matches.values()) {
            State s = r.s(m);
            if ((m.home == t || m.away == t) && m.season.current()
                    && (!r.p("tp").equals("1") || (!s.started && !s.sts.equals("POSTP") && !s.sts.equals("CANCL"))))
                ms.add(m);
        }
        return resultsJson(sortedByStart(ms, r), r, null);
    }

    /** Both teams' meetings, grouped by season (newest season first), newest first. */
    private Object headToHead(Req r) {
        Team a = data.teams.get(r.i("t1id")), b = data.teams.get(r.i("t2id"));
        List<Match> ms = new ArrayList<>();
        Map<Season, ZonedDateTime> newest = new HashMap<>();
        for (Match m : data.matches.values())
            if (a != null && b != null && a != b && (m.home == a || m.home == b) && (m.away == a || m.away == b)) {
                ms.add(m);
                newest.merge(m.season, r.s(m).start, (x, y) -> x.isAfter(y) ? x : y);
            }
        ms.sort(Comparator.comparing((Match m) -> newest.get(m.season)).thenComparing(m -> r.s(m).start).reversed());
        return resultsJson(ms, r, null);
    }

    // ---- one match

    private Object match(Req r) {
        Match m = r.match();
        if (m == null) return o();
        State s = r.s(m);
        Map<String, Object> j = matchJson(m, s, true);
        j.put("ht", o("id", "" + m.home.id, "name", m.home.name, "coach", o("name", m.home.coach)));
        j.put("at", o("id", "" + m.away.id, "name", m.away.name, "coach", o("name", m.away.coach)));
        boolean halfOver = s.mnt > 45 || s.sts.equals("HT"), pens = s.sts.equals("FT_PEN") || s.sts.equals("PEN_LIVE");
        String[] w = m.opt("wth") == null ? null : m.opt("wth").split(",");
        String[] wt = w == null ? null : WEATHER.get(w[0]);
        j.putAll(o("ref", m.opt("ref"), "vnu", o("name", m.home.venue), "spt", m.opt("spt"),
                "hts", halfOver ? score(m, s, 45) : null, "fts", s.et > 0 ? score(m, s, 90) : null,
                "ets", pens ? s.hscp + "-" + s.ascp : null,
                "wth", wt == null ? null : o("code", w[0], "type", wt[0], "icon", IMG + wt[2] + ".png", "cds", wt[1],
                        "hum", w[2] + "%", "temp", o("temp", w[1], "unit", "celsius"), "wind", o("spd", w[3] + " m/s", "deg", w[4])),
                "events", events(m, s, 0)));
        return j;
    }

    /** Goals up to and including minute max (added time of that minute included). */
    private String score(Match m, State s, int max) {
        int h = 0, a = 0;
        for (Event e : m.events)
            if (e.min <= max && e.type >= 10 && e.type <= 12) {
                if ((data.teamOf(e.pid) == m.home) == (e.type != 12)) h++; else a++;
            }
        return h + "-" + a;
    }

    /** The timeline, newest first; player &gt; 0 keeps only that player's events. */
    private List<Object> events(Match m, State s, int player) {
        List<Object> out = new ArrayList<>();
        if (!s.started) return out;
        int h = 0, a = 0, hp = 0, ap = 0;
        for (Event e : m.events) {
            Team t = data.teamOf(e.pid);
            boolean home = t == m.home;
            String psco = null, nr = null;
            if (e.type >= 10 && e.type <= 12) {
                if (home == (e.type != 12)) h++; else a++;
                psco = h + "-" + a;
            } else if (e.type == 16) {
                nr = "" + (home ? ++hp : ++ap);
                psco = hp + "-" + ap;
            }
            if (player > 0 && e.pid != player && e.pid2 != player) continue;
            Map<String, Object> j = o("type", "" + e.type, "min", e.min, "emin", e.emin, "tid", "" + t.id);
            if (e.type == 15)
                j.putAll(o("pinid", "" + e.pid, "pinna", name(e.pid), "pouna", name(e.pid2)));
            else
                j.putAll(o("pid", "" + e.pid, "pna", name(e.pid), "apna", e.pid2 > 0 ? name(e.pid2) : null));
            j.putAll(o("psco", psco, "nrsho", nr));
            out.add(0, j);
        }
        return out;
    }

    private String name(int pid) {
        Player p = data.players.get(pid);
        return p == null ? "" : p.name;
    }

    private Object tvStations(Req r) {
        Match m = r.match();
        List<Object> out = new ArrayList<>();
        if (m != null && m.opt("tv") != null)
            for (String tv : m.opt("tv").split(",")) out.add(o("tvs", tv));
        return out;
    }

    private Object odds(Req r) {
        Match m = r.match();
        List<Object> out = new ArrayList<>();
        if (m != null && m.opt("odds") != null) {
            String[] q = m.opt("odds").split(",");
            out.add(o("bkm", "Quote medie", "h", q[0], "d", q[1], "a", q[2]));
        }
        return out;
    }

    /** One player's figures in one match. */
    private static final class Line {
        int lup, sin, sout, min, g, pg, a, og, y, z, r, sob, from, to = -1;
        String sub;
    }

    private Map<Integer, Line> lines(Match m, State s) {
        Map<Integer, Line> lines = new HashMap<>();
        int end = s.finished ? 90 + s.et : s.mnt + s.et;
        for (Team t : new Team[]{m.home, m.away})
            for (Player p : t.squad) {
                Line l = new Line();
                l.lup = p.starter() ? 1 : 0;
                l.to = p.starter() ? end : -1;
                lines.put(p.id, l);
            }
        Line none = new Line();
        for (Event e : m.events) {
            Line l = lines.getOrDefault(e.pid, none), l2 = lines.getOrDefault(e.pid2, none);
            switch (e.type) {
                case 10: l.g++; l2.a++; break;
                case 11: l.g++; l.pg++; break;
                case 12: l.og++; break;
                case 13: l.y++; break;
                case 14: l.r++; l.to = e.min; break;
                case 17: l.z++; l.to = e.min; break;
                case 15:
                    l.sin = 1; l.from = e.min; l.to = end;
                    l2.sout = 1; l2.to = e.min;
                    l.sub = e.min + "' " + name(e.pid2);
                    l2.sub = e.min + "' " + name(e.pid);
                    break;
                default: break;
            }
        }
        for (Line l : lines.values()) {
            l.min = Math.max(0, l.to - l.from);
            l.sob = l.lup + l.sin == 0 ? 1 : 0;
        }
        return lines;
    }

    private static String formation(Team t) {
        int[] n = new int[5];
        for (Player p : t.squad.subList(0, Math.min(11, t.squad.size()))) n[p.pos()]++;
        return n[2] + "-" + n[3] + "-" + n[4];
    }

    /**
     * The keys of a player's figures (F records), in their order; shontg carries shots on target and
     * shoftg shots off target.
     */
    private static final String[] FIGURE_KEYS = {"shontg", "shoftg", "pas", "pasa", "svs", "fcom", "fdra", "offs",
            "cro", "croa", "thr", "tck", "bck", "cle", "int", "mpen", "spen", "goalsc"};

    private Object lineups(Req r) {
        Match m = r.match();
        if (m == null || !r.s(m).started) return o();
        Map<Integer, Line> lines = lines(m, r.s(m));
        List<Object> lineup = new ArrayList<>();
        for (Team t : new Team[]{m.home, m.away})
            for (Player p : t.squad) {
                Line l = lines.get(p.id);
                Map<String, Object> j = o("tid", t.id, "pid", "" + p.id, "pna", p.name, "shn", "" + p.id % 100,
                        "type", p.starter() ? 20 : 21, "posx", p.pos(), "goals", l.g, "ass", l.a, "ogoal", l.og,
                        "ycd", l.y + l.z, "rcd", l.r + l.z, "sub", l.sub, "mpla", l.min);
                int[] f = m.figures.get(p.id);
                if (f != null) for (int i = 0; i < FIGURE_KEYS.length; i++) j.put(FIGURE_KEYS[i], f[i]);
                lineup.add(j);
            }
        return o("htc", m.home.coach, "atc", m.away.coach,
                "fmt", o("home", formation(m.home), "away", formation(m.away)), "lineup", lineup);
    }

    /** Commentary made from the timeline, newest first. */
    private Object comments(Req r) {
        Match m = r.match();
        List<Map<String, Object>> out = new ArrayList<>();
        if (m == null || !r.s(m).started) return out;
        State s = r.s(m);
        String half = "Fine primo tempo: " + m.home.name + " " + score(m, s, 45) + " " + m.away.name + ".";
        out.add(comment(1, 0, false, false, "Calcio d'inizio: " + m.home.name + " - " + m.away.name + "."));
        boolean ht = false;
        int h = 0, a = 0;
        for (Event e : m.events) {
            if (!ht && e.min > 45) {
                ht = true;
                out.add(0, comment(45, 0, true, false, half));
            }
            String who = name(e.pid) + " (" + data.teamOf(e.pid).name + ")";
            if (e.type >= 10 && e.type <= 12) {
                if ((data.teamOf(e.pid) == m.home) == (e.type != 12)) h++; else a++;
            }
            String text;
            switch (e.type) {
                case 10: text = "Gol! Segna " + who + (e.pid2 > 0 ? ", assist di " + name(e.pid2) : "") + ". " + h + "-" + a; break;
                case 11: text = "Gol su rigore di " + who + ". " + h + "-" + a; break;
                case 12: text = "Autogol di " + who + ". " + h + "-" + a; break;
                case 13: text = "Ammonito " + who + "."; break;
                case 14: text = "Espulso " + who + "."; break;
                case 17: text = "Seconda ammonizione per " + who + ": espulso."; break;
                case 15: text = "Sostituzione nel " + data.teamOf(e.pid).name + ": entra " + name(e.pid) + ", esce " + name(e.pid2) + "."; break;
                default: text = "Rigore trasformato da " + who + "."; break;
            }
            out.add(0, comment(e.min, e.emin, e.type <= 12 || e.type == 14 || e.type == 17, e.type <= 12, text));
        }
        if (!ht && (s.mnt > 45 || s.sts.equals("HT"))) out.add(0, comment(45, 0, true, false, half));
        if (s.finished)
            out.add(0, comment(90 + s.et, 0, true, false, "Fine partita: " + m.home.name + " " + s.hsc + "-" + s.asc + " " + m.away.name
                    + (s.hscp + s.ascp > 0 ? ", rigori " + s.hscp + "-" + s.ascp : "") + "."));
        for (int i = 0; i < out.size(); i++) out.get(i).put("pos", out.size() - i);
        return out;
    }

    private static Map<String, Object> comment(int min, int et, boolean imp, boolean goal, String text) {
        return o("mnt", min, "et", et, "imp", imp, "goal", goal, "cmt", text);
    }

    private Object stats(Req r) {
        Match m = r.match();
        if (m == null || m.stats == null || !r.s(m).started) return o();
        return o("hsts", sideStats(m, 0), "asts", sideStats(m, 1));
    }

    /** shontg carries shots on target and shoftg shots off target. */
    private Map<String, Object> sideStats(Match m, int side) {
        String[] keys = {"shontg", "shoftg", "shobl", "shoib", "shoob", "passt", "passa", "passp", "att", "fou",
                "crn", "off", "poss", "svs", "gck", "fck", "thr"};
        Map<String, Object> j = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) j.put(keys[i], m.stats[side][i]);
        Team t = side == 0 ? m.home : m.away;
        int y = 0, red = 0, sub = 0;
        for (Event e : m.events)
            if (data.teamOf(e.pid) == t) {
                if (e.type == 13 || e.type == 17) y++;
                if (e.type == 14 || e.type == 17) red++;
                if (e.type == 15) sub++;
            }
        j.putAll(o("ycd", y, "rcd", red, "sub", sub));
        return j;
    }

    // ---- season tables

    private Object standings(Req r) {
        Season season = data.seasons.get(r.p("sid"));
        List<Object> rows = new ArrayList<>();
        if (season == null) return o("teams", rows);
        Map<String, List<Match>> groups = new TreeMap<>();
        for (Match m : sortedByStart(new ArrayList<>(season.matches), r))
            if (!m.rnd.equals("Knock Out"))
                groups.computeIfAbsent(m.stg.startsWith("Group") ? m.stg : season.league.name, g -> new ArrayList<>()).add(m);
        for (Map.Entry<String, List<Match>> g : groups.entrySet()) {
            Map<Team, int[]> table = new LinkedHashMap<>();
            Map<Team, StringBuilder> form = new HashMap<>();
            for (Match m : g.getValue()) {
                table.putIfAbsent(m.home, new int[12]);
                table.putIfAbsent(m.away, new int[12]);
                form.putIfAbsent(m.home, new StringBuilder());
                form.putIfAbsent(m.away, new StringBuilder());
                State s = r.s(m);
                if (!s.finished) continue;
                // per team: home p w d l gs ga, away p w d l gs ga
                add(table.get(m.home), 0, s.hsc, s.asc, form.get(m.home));
                add(table.get(m.away), 6, s.asc, s.hsc, form.get(m.away));
            }
            List<Team> order = new ArrayList<>(table.keySet());
            order.sort(Comparator.comparingInt((Team t) -> -points(table.get(t)))
                    .thenComparingInt(t -> -(goals(table.get(t), 4) - goals(table.get(t), 5)))
                    .thenComparingInt(t -> -goals(table.get(t), 4)).thenComparing(t -> t.name));
            int pos = 0;
            for (Team t : order) {
                int[] v = table.get(t);
                String f = form.get(t).toString();
                pos++;
                rows.add(o("pos", "" + pos, "grp", g.getKey(), "pts", "" + points(v), "ovrp", "" + (v[0] + v[6]),
                        "ovrw", "" + (v[1] + v[7]), "ovrd", "" + (v[2] + v[8]), "ovrl", "" + (v[3] + v[9]),
                        "ovrgs", "" + goals(v, 4), "ovrga", "" + goals(v, 5), "gd", "" + (goals(v, 4) - goals(v, 5)),
                        "rfrm", f.substring(Math.max(0, f.length() - 5)), "res", zone(season.league, pos),
                        "homw", "" + v[1], "homd", "" + v[2], "homl", "" + v[3], "homp", "" + v[0], "homgs", "" + v[4], "homga", "" + v[5],
                        "awaw", "" + v[7], "awad", "" + v[8], "awal", "" + v[9], "awap", "" + v[6], "awags", "" + v[10], "awaga", "" + v[11],
                        "team", o("id", "" + t.id, "name", t.name)));
            }
        }
        return o("teams", rows);
    }

    private static void add(int[] v, int at, int gf, int ga, StringBuilder form) {
        v[at]++;
        v[at + (gf > ga ? 1 : gf == ga ? 2 : 3)]++;
        v[at + 4] += gf;
        v[at + 5] += ga;
        form.append(gf > ga ? 'W' : gf == ga ? 'D' : 'L');
    }

    private static int points(int[] v) {
        return 3 * (v[1] + v[7]) + v[2] + v[8];
    }

    private static int goals(int[] v, int i) {
        return v[i] + v[i + 6];
    }

    /** The league's zone text for a table position ("1-2=text;3=text"), or null. */
    private static String zone(League l, int pos) {
        for (String z : l.zones.split(";")) {
            String[] range = z.substring(0, z.indexOf('=')).split("-");
            if (pos >= Integer.parseInt(range[0]) && pos <= Integer.parseInt(range[range.length - 1]))
                return z.substring(z.indexOf('=') + 1);
        }
        return null;
    }

    /** topscorers / assists / cards of a season, counted from the events of its matches. */
    private Object ranking(Req r, String kind) {
        Season season = data.seasons.get(r.p("sid"));
        List<Object> out = new ArrayList<>();
        if (season == null) return out;
        Map<Integer, int[]> count = new LinkedHashMap<>();
        for (Match m : season.matches)
            if (r.s(m).started)
                for (Event e : m.events) {
                    if (kind.equals("topscorers") && (e.type == 10 || e.type == 11)) {
                        count.computeIfAbsent(e.pid, k -> new int[2])[0]++;
                        if (e.type == 11) count.get(e.pid)[1]++;
                    } else if (kind.equals("assists") && e.type == 10 && e.pid2 > 0) {
                        count.computeIfAbsent(e.pid2, k -> new int[2])[0]++;
                    } else if (kind.equals("cards") && (e.type == 13 || e.type == 14 || e.type == 17)) {
                        count.computeIfAbsent(e.pid, k -> new int[2])[e.type == 13 ? 0 : 1]++;
                    }
                }
        List<Integer> ids = new ArrayList<>(count.keySet());
        ids.sort(Comparator.comparingInt((Integer id) -> -count.get(id)[0]).thenComparingInt(id -> -count.get(id)[1])
                .thenComparing(this::name));
        int rank = 0;
        int[] last = null;
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.get(i);
            int[] c = count.get(id);
            boolean tie = last != null && last[0] == c[0] && (kind.equals("topscorers") || last[1] == c[1]);
            if (!tie) rank = i + 1;
            last = c;
            Team t = data.teamOf(id);
            Map<String, Object> j = o("rkg", "" + rank, "pid", "" + id, "pna", name(id), "tid", "" + t.id, "tna", t.name);
            if (kind.equals("topscorers")) j.putAll(o("goals", "" + c[0], "pgoals", "" + c[1]));
            else if (kind.equals("assists")) j.put("ass", "" + c[0]);
            else j.putAll(o("ycd", "" + c[0], "rcd", "" + c[1]));
            out.add(j);
        }
        return out;
    }

    // ---- players

    private Object player(Req r) {
        int id = r.i("pid");
        Player p = data.players.get(id);
        Team coached = id % 100 == 0 ? data.teams.get(id / 100) : null;
        if (coached != null) return o("fnm", coached.coach, "shn", coached.coach, "team", o("name", coached.name), "pos", 5);
        if (p == null) return o();
        return o("fnm", p.name, "shn", p.shortName(), "nat", p.nat, "bdte", p.birth, "bplc", p.place,
                "bcty", p.place == null ? null : p.nat, "hgt", p.height == null ? null : p.height + " cm",
                "wgt", p.weight == null ? null : p.weight + " kg", "team", o("name", p.team.name), "pos", p.pos());
    }

    /** One row per season the player's team has played in: appearances, minutes, goals, cards. */
    private Object playerStats(Req r) {
        Player p = data.players.get(r.i("pid"));
        List<Object> out = new ArrayList<>();
        if (p == null) return out;
        for (League l : data.leagues)
            for (Season season : l.seasons) {
                Line sum = new Line();
                int played = 0;
                for (Match m : season.matches)
                    if ((m.home == p.team || m.away == p.team) && r.s(m).started) {
                        Line x = lines(m, r.s(m)).get(p.id);
                        played++;
                        sum.lup += x.lup; sum.sin += x.sin; sum.sout += x.sout; sum.sob += x.sob; sum.min += x.min;
                        sum.g += x.g; sum.a += x.a; sum.y += x.y; sum.z += x.z; sum.r += x.r;
                    }
                if (played > 0)
                    out.add(o("tid", p.team.id, "tname", p.team.name, "lname", l.name + " " + season.name, "posx", p.pos(),
                            "num", p.id % 100, "inj", false, "min", sum.min, "app", sum.lup + sum.sin, "lup", sum.lup,
                            "sin", sum.sin, "sout", sum.sout, "sob", sum.sob, "g", sum.g, "a", sum.a, "ycd", sum.y,
                            "yred", sum.z, "rcd", sum.r));
            }
        return out;
    }

    /** The current seasons' matches the player took part in, newest first, PAGE per page (pag from 0). */
    private Object playerEvents(Req r) {
        Player p = data.players.get(r.i("pid"));
        List<Match> ms = new ArrayList<>();
        if (p != null)
            for (Match m : data.matches.values())
                if ((m.home == p.team || m.away == p.team) && m.season.current() && r.s(m).started) {
                    Line l = lines(m, r.s(m)).get(p.id);
                    if (l.lup + l.sin > 0) ms.add(m);
                }
        sortedByStart(ms, r);
        java.util.Collections.reverse(ms);
        int from = Math.max(0, r.i("pag")) * PAGE;
        return resultsJson(new ArrayList<>(ms.subList(Math.min(from, ms.size()), Math.min(from + PAGE, ms.size()))), r,
                p == null ? 0 : p.id);
    }

    // ---- teams

    private Object team(Req r) {
        Team t = data.teams.get(r.i("tid"));
        if (t == null) return o();
        return o("id", "" + t.id, "name", t.name, "coach", t.coach, "twt", t.twitter, "fou", t.founded,
                "vnu", o("id", "" + t.id, "name", t.venue, "city", t.city, "addr", t.address, "sts", t.capacity, "fty", t.surface),
                "country", o("id", t.countryId, "name", t.countryName));
    }

    /** The squad by role (then shirt number), and the coach last with pos 5. */
    private Object teamPlayers(Req r) {
        Team t = data.teams.get(r.i("tid"));
        List<Object> out = new ArrayList<>();
        if (t != null) {
            List<Player> squad = new ArrayList<>(t.squad);
            squad.sort(Comparator.comparingInt(Player::pos).thenComparingInt(p -> p.id));
            for (Player p : squad) out.add(o("id", "" + p.id, "fnm", p.name, "shn", p.shortName(), "nat", p.nat, "pos", p.pos()));
            out.add(o("id", "" + t.id * 100, "fnm", t.coach, "shn", t.coach, "nat", "", "pos", 5));
        }
        return o("players", out);
    }

    /** Per current season: results, goals, clean sheets, first goals, goals by quarter of an hour. */
    private Object teamStats(Req r) {
        Team t = data.teams.get(r.i("tid"));
        List<Object> out = new ArrayList<>();
        if (t != null)
            for (League l : data.leagues) {
                Season season = l.seasons.get(0);
                // rows: w d l gf ga cs fgs fgc fts played; columns: total, home, away
                int[][] v = new int[10][3];
                int[] slots = new int[6];
                boolean plays = false;
                for (Match m : sortedByStart(new ArrayList<>(season.matches), r)) {
                    if (m.home != t && m.away != t) continue;
                    plays = true;
                    State s = r.s(m);
                    if (!s.finished) continue;
                    int side = m.home == t ? 1 : 2, gf = side == 1 ? s.hsc : s.asc, ga = side == 1 ? s.asc : s.hsc;
                    Boolean first = null;
                    for (Event e : m.events)
                        if (e.type >= 10 && e.type <= 12) {
                            boolean ours = (data.teamOf(e.pid) == t) == (e.type != 12);
                            if (first == null) first = ours;
                            if (ours) slots[Math.min(5, Math.max(0, (e.min - 1) / 15))]++;
                        }
                    int[] hit = {gf > ga ? 0 : gf == ga ? 1 : 2, 3, 4, ga == 0 ? 5 : -1,
                            Boolean.TRUE.equals(first) ? 6 : Boolean.FALSE.equals(first) ? 7 : -1, gf == 0 ? 8 : -1, 9};
                    for (int row : hit)
                        if (row >= 0) for (int c : new int[]{0, side}) v[row][c] += row == 3 ? gf : row == 4 ? ga : 1;
                }
                if (!plays) continue;
                String[] keys = {"w", "d", "l", "gf", "ga", "cs", "fgs", "fgc", "fts"};
                Map<String, Object> j = o("tid", "" + t.id, "sid", season.id);
                for (int k = 0; k < keys.length; k++) {
                    j.put(keys[k], tha(v[k]));
                    if (k == 4) {
                        j.put("gpgs", avg(v[3], v[9]));
                        j.put("gpgc", avg(v[4], v[9]));
                    }
                }
                List<Object> sm = new ArrayList<>();
                String[] labels = {"0-15", "16-30", "31-45", "46-60", "61-75", "76-90"};
                for (int k = 0; k < 6; k++)
                    sm.add(o("m", labels[k], "c", "" + slots[k], "p", "" + (v[3][0] == 0 ? 0 : Math.round(100f * slots[k] / v[3][0]))));
                j.put("sm", sm);
                out.add(j);
            }
        return o("stats", out);
    }

    private static Map<String, Object> tha(int[] v) {
        return o("t", "" + v[0], "h", "" + v[1], "a", "" + v[2]);
    }

    private static Map<String, Object> avg(int[] goals, int[] played) {
        String[] s = new String[3];
        for (int i = 0; i < 3; i++) s[i] = String.format(Locale.US, "%.2f", played[i] == 0 ? 0f : (float) goals[i] / played[i]);
        return o("t", s[0], "h", s[1], "a", s[2]);
    }

    private Object transfers(Req r) {
        List<Object> in = new ArrayList<>(), out = new ArrayList<>();
        for (String[] f : data.transfers) {
            // R|team|in/out|player|name|role|other team id|other team|season|type|date|fee
            if (!f[1].equals(r.p("tid")) || (!r.p("sid").isEmpty() && !f[8].equals(r.p("sid")))) continue;
            Player p = data.players.get(Integer.parseInt(f[3]));
            String name = f[4].isEmpty() && p != null ? p.name : f[4];
            String role = f[5].isEmpty() && p != null
                    ? new String[]{"Portiere", "Difensore", "Centrocampista", "Attaccante"}[p.pos() - 1] : f[5];
            boolean isIn = f[2].equals("in");
            String other = f[6].equals("0") ? null : f[6];
            (isIn ? in : out).add(o("pid", f[3], "pcn", name, "ppos", role, "tid", f[1],
                    isIn ? "ftid" : "ttid", other, isIn ? "ftname" : "ttname", f[7], "sid", f[8], "trs", f[9], "dt", f[10], "am", f[11]));
        }
        return o("tin", in, "tout", out);
    }

    /** t=P players, t=T teams whose name holds q (any case). */
    private Object search(Req r) {
        String q = r.p("q").trim().toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        if (q.isEmpty()) return out;
        if (r.p("t").equals("P")) {
            for (Player p : data.players.values())
                if (p.name.toLowerCase(Locale.ROOT).contains(q))
                    out.add(o("id", "" + p.id, "name", p.name, "team", p.team.name));
        } else if (r.p("t").equals("T")) {
            for (Team t : data.teams.values())
                if (t.name.toLowerCase(Locale.ROOT).contains(q)) {
                    Season s = currentSeasonOf(t);
                    out.add(o("id", "" + t.id, "name", t.name, "twt", t.twitter,
                            "lid", s == null ? null : s.league.id, "sid", s == null ? null : s.id));
                }
        }
        return out;
    }
}
