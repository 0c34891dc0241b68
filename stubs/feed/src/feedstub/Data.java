/*
 * Reads every *.txt file in the folder in sorted name order, skips blank lines and lines starting
 * with #, and splits the rest into |-fields. It then builds the records kind by kind (L, S, T, P,
 * M, X, F, then R as transfers), so each record can look up the ones it points to. A player
 * belongs to the team whose id is the player id divided by 100, and a squad's first eleven are its
 * starters. A league's current season is the first one listed for it. state() turns a match's
 * stored time and status into kick-off, minute and score for a given base moment. Goals and type
 * 16 events are counted only once the match has started.
 */
package feedstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the feed stand-in (see FeedServer): the data set read from stubs/feed/data/*.txt, lines of
 * "|"-separated fields whose first field names the record (each file's header gives the fields), and
 * the state of a match at a given moment (its dates are kept relative to the current day).
 */
final class Data {

    static final class League {
        String id, name, country, twitter, zones;
        final List<Season> seasons = new ArrayList<>();
    }

    static final class Season {
        String id, name;
        League league;
        final List<Match> matches = new ArrayList<>();

        boolean current() {
            return league.seasons.get(0) == this;
        }
    }

    static final class Team {
        int id;
        String name, twitter, coach, founded, countryId, countryName, venue, city, address, capacity, surface;
        final List<Player> squad = new ArrayList<>();
    }

    static final class Player {
        int id;
        Team team;
        String name, role, nat, birth, place, height, weight;

        /** 1 goalkeeper, 2 defender, 3 midfielder, 4 forward. */
        int pos() {
            return "PDCA".indexOf(role) + 1;
        }

        String shortName() {
            int sp = name.indexOf(' ');
            return sp < 0 ? name : name.charAt(0) + ". " + name.substring(sp + 1);
        }

        boolean starter() {
            return team.squad.indexOf(this) < 11;
        }
    }

    static final class Event {
        int min, emin, type, pid, pid2;
    }

    static final class Match {
        int id, day;
        Season season;
        String rnd, stg, time, status;
        Team home, away;
        final Map<String, String> opts = new HashMap<>();
        final List<Event> events = new ArrayList<>();
        int[][] stats;
        /** Player id to that player's figures in this match (F records). */
        final Map<Integer, int[]> figures = new HashMap<>();

        String opt(String key) {
            return opts.get(key);
        }
    }

    /** A match as it stands at one moment. */
    static final class State {
        ZonedDateTime start;
        String sts;
        int mnt, it, et, hsc, asc, hscp, ascp;
        boolean started, finished, live;
    }

    final List<League> leagues = new ArrayList<>();
    final Map<String, Season> seasons = new LinkedHashMap<>();
    final Map<Integer, Team> teams = new LinkedHashMap<>();
    final Map<Integer, Player> players = new LinkedHashMap<>();
    final Map<Integer, Match> matches = new LinkedHashMap<>();
    final List<String[]> transfers = new ArrayList<>();

    Data(Path dir) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.txt")) {
            List<Path> sorted = new ArrayList<>();
            files.forEach(sorted::add);
            sorted.sort(null);
            for (Path p : sorted)
                for (String line : Files.readAllLines(p, StandardCharsets.UTF_8))
                    if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
        }
        // records refer to earlier kinds: leagues, seasons, teams, players, matches, the rest
        for (String kind : new String[]{"L", "S", "T", "P", "M", "X", "F", "R"})
            for (String[] f : rows)
                if (f[0].equals(kind)) add(f);
    }

    private void add(String[] f) {
        switch (f[0]) {
            case "L": {
                League l = new League();
                l.id = f[1]; l.name = f[2]; l.country = f[3]; l.twitter = f[4]; l.zones = f[5];
                leagues.add(l);
                break;
            }
            case "S": {
                Season s = new Season();
                s.id = f[1]; s.name = f[3];
                for (League l : leagues) if (l.id.equals(f[2])) s.league = l;
                s.league.seasons.add(s);
                seasons.put(s.id, s);
                break;
            }
            case "T": {
                Team t = new Team();
                t.id = Integer.parseInt(f[1]); t.name = f[2]; t.twitter = f[3]; t.coach = f[4]; t.founded = f[5];
                t.countryId = f[6]; t.countryName = f[7]; t.venue = f[8]; t.city = f[9]; t.address = f[10];
                t.capacity = f[11]; t.surface = f[12];
                teams.put(t.id, t);
                break;
            }
            case "P": {
                Player p = new Player();
                p.id = Integer.parseInt(f[1]); p.name = f[2]; p.role = f[3]; p.nat = f[4]; p.birth = f[5];
                p.place = at(f, 6); p.height = at(f, 7); p.weight = at(f, 8);
                p.team = teams.get(p.id / 100);
                p.team.squad.add(p);
                players.put(p.id, p);
                break;
            }
            case "M": {
                Match m = new Match();
                m.id = Integer.parseInt(f[1]); m.season = seasons.get(f[2]); m.rnd = f[3]; m.stg = f[4];
                m.day = Integer.parseInt(f[5]); m.time = f[6];
                m.home = teams.get(Integer.parseInt(f[7])); m.away = teams.get(Integer.parseInt(f[8]));
                m.status = f[9];
                for (String kv : f[10].split(";"))
                    if (kv.contains("=")) m.opts.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                for (String tok : f[11].trim().split("\\s+"))
                    if (!tok.isEmpty()) m.events.add(event(tok));
                m.season.matches.add(m);
                matches.put(m.id, m);
                break;
            }
            case "X": {
                Match m = matches.get(Integer.parseInt(f[1]));
                m.stats = new int[][]{ints(f[2]), ints(f[3])};
                break;
            }
            case "F":
                matches.get(Integer.parseInt(f[1])).figures.put(Integer.parseInt(f[2]), ints(f[3]));
                break;
            default:
                transfers.add(f);
        }
    }

    private static String at(String[] f, int i) {
        return i < f.length && !f[i].isEmpty() ? f[i] : null;
    }

    private static int[] ints(String s) {
        return Arrays.stream(s.trim().split("\\s+")).mapToInt(Integer::parseInt).toArray();
    }

    /** "45+2y10205" or "60s10214,10209": minute, added minutes, kind letter, player(s). */
    private static Event event(String tok) {
        Event e = new Event();
        int k = 0;
        while (Character.isDigit(tok.charAt(k)) || tok.charAt(k) == '+') k++;
        String[] min = tok.substring(0, k).split("\\+");
        e.min = Integer.parseInt(min[0]);
        e.emin = min.length > 1 ? Integer.parseInt(min[1]) : 0;
        e.type = 10 + "gpoyrsk".indexOf(tok.charAt(k));
        if (tok.charAt(k) == 'z') e.type = 17;
        String[] ids = tok.substring(k + 1).split(",");
        e.pid = Integer.parseInt(ids[0]);
        e.pid2 = ids.length > 1 ? Integer.parseInt(ids[1]) : 0;
        return e;
    }

    Team teamOf(int playerId) {
        return teams.get(playerId / 100);
    }

    /**
     * The match today: kick-off, status, minute and score. Relative times count from base (the start of
     * the server, or now once the day has changed) and stay inside today.
     */
    State state(Match m, ZonedDateTime base) {
        State s = new State();
        ZoneId zone = base.getZone();
        LocalDate today = base.toLocalDate();
        if (m.time.startsWith("+") || m.time.startsWith("-")) {
            ZonedDateTime t = base.plusMinutes(Integer.parseInt(m.time.replace("+", ""))).truncatedTo(ChronoUnit.MINUTES);
            ZonedDateTime first = today.atStartOfDay(zone), last = today.atTime(23, 45).atZone(zone);
            s.start = t.isBefore(first) ? first : t.isAfter(last) ? last : t;
        } else {
            s.start = today.plusDays(m.day).atTime(LocalTime.parse(m.time)).atZone(zone);
        }
        String[] st = (m.status.isEmpty() ? (m.day < 0 ? "FT" : "NS") : m.status).split(" ");
        s.sts = st[0];
        switch (s.sts) {
            case "LIVE":
            case "INT":
            case "ABAN":
            case "SUSP":
                String[] min = st[1].split("\\+");
                s.mnt = Integer.parseInt(min[0]);
                s.it = min.length > 1 ? Integer.parseInt(min[1]) : 0;
                break;
            case "HT":
                s.mnt = 45;
                break;
            case "FT":
            case "AWARDED":
            case "BREAK":
                s.mnt = 90;
                break;
            case "ET":
                s.mnt = 90;
                s.et = Integer.parseInt(st[1]);
                break;
            case "AET":
            case "FT_PEN":
            case "PEN_LIVE":
                s.mnt = 90;
                s.et = 30;
                break;
            default:
                break;
        }
        s.started = s.mnt > 0;
        s.finished = s.sts.equals("FT") || s.sts.equals("AET") || s.sts.equals("FT_PEN") || s.sts.equals("AWARDED");
        s.live = s.started && !s.finished && !s.sts.equals("INT") && !s.sts.equals("ABAN") && !s.sts.equals("SUSP");
        if (s.started)
            for (Event e : m.events) {
                boolean home = teamOf(e.pid) == m.home;
                if (e.type == 10 || e.type == 11 || e.type == 12) {
                    if (home == (e.type != 12)) s.hsc++; else s.asc++;
                } else if (e.type == 16) {
                    if (home) s.hscp++; else s.ascp++;
                }
            }
        return s;
    }
}
