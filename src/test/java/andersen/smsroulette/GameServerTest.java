package andersen.smsroulette;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import gameserver.GameServer;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameServerTest
{
    static HttpServer server;
    static int phones;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = GameServer.start(0);
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop(0);
    }

    static GameResponseParser call(String request) throws Exception
    {
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/" + request);
        try (InputStream in = url.openStream())
        {
            return GameResponseParserTest.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static String register() throws Exception
    {
        return call("register?phone=070" + (++phones)).id;
    }

    static GameResponseParser act(String action, String game, String user) throws Exception
    {
        return call(action + "?game=" + game + "&user=" + user);
    }

    static String status(GameResponseParser reply, int index)
    {
        Contestant c = (Contestant)reply.getResults().elementAt(index);
        return c.getStatus() + "/" + c.getCompleted();
    }

    /** A started game of two players: its code, then the two user ids. */
    static String[] startedGame() throws Exception
    {
        String a = register(), b = register();
        String game = call("create?user=" + a + "&nickname=A").getCurrentGame().id;
        call("join?game=" + game + "&user=" + b + "&nickname=B");
        act("start", game, a);
        return new String[] { game, a, b };
    }

    @Test
    public void registrationJoiningAndStart() throws Exception
    {
        GameResponseParser first = call("register?phone=0701234567");
        assertFalse(first.hasError());
        assertEquals(2, call("register?phone=0701234567").errorCode);

        GameResponseParser created = call("create?user=" + first.id + "&nickname=" + URLEncoder.encode("Åsa", "UTF-8"));
        String game = created.getCurrentGame().id;
        assertEquals(4, game.length());
        assertEquals(0, created.getCurrentGame().getLevel());
        assertEquals("Åsa", ((Contestant)created.getResults().elementAt(0)).nickName);
        assertEquals(8, act("start", game, first.id).errorCode);

        String b = register();
        GameResponseParser unknown = call("join?game=ZZ&user=" + b + "&nickname=B");
        assertTrue(unknown.hasError());
        assertNotEquals(2, unknown.errorCode);
        assertNotEquals(8, unknown.errorCode);
        assertEquals(2, call("join?game=" + game.toLowerCase() + "&user=" + b + "&nickname=B").getResults().size());

        GameResponseParser started = act("start", game, first.id);
        assertEquals(1, started.getCurrentGame().getLevel());
        assertEquals(1, started.getCurrentGame().getStatus());
        assertTrue(started.getCurrentGame().challenge.length() > 0);
        assertTrue(call("join?game=" + game + "&user=" + register() + "&nickname=C").hasError());
    }

    @Test
    public void levelDoneNextLevelAndWinner() throws Exception
    {
        String[] g = startedGame();
        String dare = act("status", g[0], g[1]).getCurrentGame().challenge;
        assertEquals(1, act("complete", g[0], g[1]).getCurrentGame().getStatus());
        assertEquals(3, act("complete", g[0], g[2]).getCurrentGame().getStatus());

        Game next = act("next", g[0], g[2]).getCurrentGame();
        assertEquals(2, next.getLevel());
        assertEquals(1, next.getStatus());
        assertNotEquals(dare, next.challenge);

        // The one left wins only once the level is done.
        GameResponseParser retired = act("retire", g[0], g[2]);
        assertEquals("1/1 2/1", status(retired, 0) + " " + status(retired, 1));
        GameResponseParser won = act("complete", g[0], g[1]);
        assertEquals("3/2 2/1", status(won, 0) + " " + status(won, 1));
    }

    @Test
    public void nobodyWinsWhenAllRetire() throws Exception
    {
        String[] g = startedGame();
        act("retire", g[0], g[1]);
        GameResponseParser reply = act("retire", g[0], g[2]);
        assertEquals("2/0 2/0", status(reply, 0) + " " + status(reply, 1));
    }
}
