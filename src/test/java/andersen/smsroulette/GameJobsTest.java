/*
 * Drives one emulated phone through registration, a game with invites and levels, winning, losing
 * and leaving, while a second player acts only through HTTP calls to an in-process game server.
 * The tests share state in static fields and must run in name order, each starting where the last
 * stopped. bb_ sorts between b_ and c_, and i_, which stops the server, sorts last.
 */
package andersen.smsroulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import andersen.ui.Widget;
import andersen.ui.Window;
import gameserver.GameServer;

/**
 * The multiplayer jobs on one phone, in order; the other player acts through the server's API.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest
{
    /**
     * These are static because JUnit builds a new instance for each test method, yet the values
     * must carry from one test to the next.
     */
    static Phone phone;
    static File outbox;
    static String code;
    static String other;
    static HttpServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        File phonebook = File.createTempFile("phonebook", ".txt");
        // Four contacts written as name;number lines, some with a second number. They mix spaces,
        // dashes, +46 and 0046 prefixes, a lowercase name, non-ASCII letters and a +44 number.
        Files.writeString(phonebook.toPath(), "Örjan Ek;070-123 45 67\nanna Berg;+46 73 111 22 33;08-555 123 45\n"
            + "Bertil Åkesson;0046 76 222 33 44\nCarl Foreign;+44 7700 900123\n");
        outbox = File.createTempFile("outbox", ".txt");
        System.setProperty("phonebook", phonebook.getPath());
        System.setProperty("outbox", outbox.getPath());
        // The server is started on port 0, and the port it actually bound is read from its address
        // for both the phone and call.
        server = GameServer.start(0);
        phone = Phone.start("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // The second player is registered once, here; its id is the user that act sends.
        other = call("register?phone=0708888888").id;
    }

    static GameResponseParser call(String request) throws Exception
    {
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/" + request);
        try (InputStream in = url.openStream())
        {
            return GameResponseParserTest.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static GameResponseParser act(String action, String game, String user) throws Exception
    {
        return call(action + "?game=" + game + "&user=" + user);
    }

    private static Contestant me() throws Exception
    {
        // The phone's own entry is the first result of a status request made with its user id.
        return (Contestant)act("status", code, (String)phone.field("userId")).getResults().elementAt(0);
    }

    @Test
    public void a_registrationRefusesAKnownNumberThenCreatesTheUser() throws Exception
    {
        // Registering 0709999999 through the API first makes the phone's attempt with that number
        // fail with the error asserted below, before it retries with 0701234567.
        call("register?phone=0709999999");
        phone.await(103).press(Phone.FIRE).await(115);
        phone.press(Phone.FIRE).type("Åsa").press(Phone.DOWN, Phone.FIRE).type("0709999999").press(Phone.LEFT_SOFT).await(117);
        assertEquals("Användaren är redan registrerad", phone.field("errorText"));
        phone.press(Phone.RIGHT_SOFT).await(115).press(Phone.DOWN, Phone.FIRE).type("0701234567").press(Phone.LEFT_SOFT).await(104);
        assertTrue(((String)phone.field("userId")).startsWith("u"));
    }

    @Test
    public void b_newGameShowsItsCodeOnceTheMobileNumbersAreRead() throws Exception
    {
        phone.press(Phone.LEFT_SOFT).await(109);
        // The +44 number and the 08 number are absent. The expected order matches plain character
        // codes: B before a before Ö. Numbers lose their spaces and dashes, so 070-123 45 67
        // becomes 0701234567.
        assertEquals(Arrays.asList("Bertil Åkesson", "anna Berg", "Örjan Ek"), phone.field("contactNames"));
        assertEquals(Arrays.asList("0046762223344", "+46731112233", "0701234567"), phone.field("contactNumbers"));
        code = (String)phone.field("gameId");
        assertEquals("Åsa", me().nickName);
    }

    @Test
    public void bb_invitesCarryTheGamesCode() throws Exception
    {
        phone.press(Phone.FIRE).await(105).press(Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT).await(122);
        assertEquals("Bertil Åkesson", phone.field("invitedNames"));
        // Each outbox entry starts with the number, a tab and the message text.
        assertTrue(Files.readString(outbox.toPath()).startsWith("0046762223344\tSpela \"Våga messa\" mot mig! Använd koden " + code + " "));
        phone.press(Phone.RIGHT_SOFT).await(109);
    }

    @Test
    public void c_startNeedsASecondPlayerAndTheLobbyListsWhoJoins() throws Exception
    {
        phone.press(Phone.DOWN, Phone.FIRE).await(111).press(Phone.LEFT_SOFT).await(125).press(Phone.RIGHT_SOFT).await(111);
        call("join?game=" + code + "&user=" + other + "&nickname=Bo");
        GameService service = (GameService)phone.field("gameController");
        // Polls for up to 150 × 100 ms, which is 15 seconds, until the phone has learnt of the
        // second contestant.
        for (int i = 0; i < 150 && service.getContestants().size() < 2; i++)
        {
            Thread.sleep(100);
        }
        assertEquals("Bo", ((Contestant)service.getContestants().elementAt(1)).nickName);
        // A status reply that leaves this player out keeps the lobby.
        GameService.setContestantsOf(service, new Vector<Object>(service.getContestants().subList(1, 2)));
        // subList(1, 2) keeps only Bo, and the await below expects the same number, 111, as before
        // the check.
        phone.canvas.checkRoundResult();
        phone.await(111);
    }

    @Test
    public void d_theHostStartsTheRoundWithTheServersDareAndAFriend() throws Exception
    {
        phone.press(Phone.LEFT_SOFT).await(108);
        // The dare shown as roundCode must be the challenge the server reports for the game.
        assertEquals(act("status", code, other).getCurrentGame().challenge, phone.field("roundCode"));
        assertTrue(((Vector<?>)phone.field("contactNames")).contains(phone.field("targetName")));
    }

    @Test
    public void e_whenAllDareTheNextLevelStarts() throws Exception
    {
        act("complete", code, other);
        phone.press(Phone.LEFT_SOFT).await(111);
        assertTrue(Files.readString(outbox.toPath()).contains(phone.field("targetNumber") + "\t" + phone.field("roundCode")));
        for (int i = 0; i < 150 && !(Boolean)phone.field("canGoNextLevel"); i++)
        {
            Thread.sleep(100);
        }
        phone.await(111).press(Phone.LEFT_SOFT).await(108);
        assertEquals(2, act("status", code, other).getCurrentGame().getLevel());
    }

    @Test
    public void f_whoDaresWinsWhenTheOtherRetires() throws Exception
    {
        act("retire", code, other);
        phone.press(Phone.LEFT_SOFT).await(118);
        assertEquals(3, me().getStatus());
    }

    @Test
    public void g_joinByCodeAfterAWrongOneAndLoseByNotDaring() throws Exception
    {
        code = call("create?user=" + other + "&nickname=Bo").getCurrentGame().id;
        phone.press(Phone.RIGHT_SOFT).await(103).press(Phone.DOWN, Phone.FIRE).await(112);
        phone.press(Phone.FIRE).type("ZZZZ").press(Phone.LEFT_SOFT).await(114).press(Phone.RIGHT_SOFT).await(112);
        phone.press(Phone.FIRE).type(code).press(Phone.LEFT_SOFT).await(111);
        act("start", code, other);
        // The minute runs out: the round's timer is the table's plain widget.
        Field children = Window.class.getDeclaredField("children");
        children.setAccessible(true);
        // Window.children is package-private, so reflection reads the shown screen's first child
        // and then that child's own children.
        Object table = ((Vector<?>)children.get(phone.await(108).screen())).elementAt(0);
        for (Object child : (Vector<?>)children.get(table))
        {
            // The exact class test skips subclasses such as TextItem and ImageBar. A time of 0
            // makes the next tick activate the widget, since the current time is always at least
            // 0.
            if (child.getClass() == Widget.class)
            {
                ((Widget)child).setTimed(true, 0);
            }
        }
        phone.await(119);
        assertEquals(2, ((Contestant)act("status", code, other).getResults().elementAt(1)).getStatus());
    }

    @Test
    public void h_leavingARunningGameRetiresThePlayer() throws Exception
    {
        phone.press(Phone.RIGHT_SOFT).await(103).press(Phone.FIRE).await(109);
        code = (String)phone.field("gameId");
        phone.press(Phone.DOWN, Phone.FIRE).await(111).press(Phone.RIGHT_SOFT).await(103);
        // The half-second pause gives the request made on leaving time to reach the server before
        // its status is read.
        Thread.sleep(500);
        assertEquals(2, me().getStatus());
    }

    @Test
    public void i_aServerThatCannotBeReachedShowsTheConnectionMessage() throws Exception
    {
        server.stop(0);
        phone.press(Phone.FIRE).await(162);
    }
}
