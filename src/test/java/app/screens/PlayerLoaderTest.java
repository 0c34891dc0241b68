/*
 * Serves a fixed squad JSON from a local HTTP server and runs PlayerLoader.loadPlayers on its URL,
 * then checks which player records come back and in what order. The server answers every path with
 * the same body, so the path and query in the URL only shape the request.
 */
package app.screens;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The squad parser's rule: a player repeated right after himself is listed once. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLoaderTest {

    @Test
    public void consecutiveDuplicatesAreDroppedAndRolesRead() throws Exception {
        // Four entries: the second repeats the first exactly and is dropped; the last repeats id 7
        // but follows another player and has pos 2, so it is kept; pos is read into positionX.
        byte[] body = ("{\"players\":[{\"id\":\"7\",\"fnm\":\"Anna Bo\",\"pos\":1},{\"id\":\"7\",\"fnm\":\"Anna Bo\",\"pos\":1},"
                + "{\"id\":\"8\",\"fnm\":\"Carlo Dia\",\"pos\":2},{\"id\":\"7\",\"fnm\":\"Anna Bo\",\"pos\":2}]}")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back through getAddress; backlog 0 uses
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // The exact length is sent so the client reads the whole body and then sees the end of
            // the response.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            ArrayList players = new PlayerLoader(null, true, "")
                    .loadPlayers("http://127.0.0.1:" + server.getAddress().getPort() + "/team_players.do?tid=1");
            StringBuilder seen = new StringBuilder();
            for (Object o : players) {
                PlayerRecord p = (PlayerRecord) o;
                seen.append(p.id).append(':').append(p.fullName).append(':').append(p.positionX).append(' ');
            }
            assertEquals("7:Anna Bo:1 8:Carlo Dia:2 7:Anna Bo:2 ", seen.toString());
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            server.stop(0);
        }
    }
}
