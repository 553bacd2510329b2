/*
 * Checks that JsonParser, with a GameResponseParser as its listener, turns server-style JSON into
 * the parser's fields and getters. Each test sends a string through parse and then reads what the
 * listener filled in. The cases are an error reply, an id reply, a game with its contestant
 * results, the key events reported for nested arrays and numbers, and non-ASCII text that is
 * passed through TextUtils.utf8Decode before parsing.
 */
package andersen.smsroulette;

import static org.junit.Assert.*;

import andersen.app.TextUtils;
import andersen.json.JsonListener;
import andersen.json.JsonParser;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class GameResponseParserTest
{
    static GameResponseParser parse(String json)
    {
        GameResponseParser parser = new GameResponseParser();
        new JsonParser().parse(json, parser);
        return parser;
    }

    @Test
    public void errorAndIdReplies()
    {
        GameResponseParser error = parse("{\"error\":{\"code\":2,\"message\":\"Already registered\"}}");
        assertTrue(error.hasError());
        assertEquals(2, error.errorCode);
        assertEquals("Already registered", error.errorMessage);
        // An error reply carries no game, so getCurrentGame gives null and the results list is
        // empty rather than null.
        assertNull(error.getCurrentGame());
        assertEquals(0, error.getResults().size());

        GameResponseParser id = parse("{\"id\":\"u7\"}");
        assertFalse(id.hasError());
        assertEquals("u7", id.id);
    }

    @Test
    public void gameAndResults()
    {
        GameResponseParser reply = parse("{\"game\":{\"id\":\"K7Q2\",\"level\":2,\"status\":3,"
            + "\"challenge\":\"Say \\\"hi\\\", now\"},\"results\":[{\"id\":\"u1\",\"nickname\":\"Anna\","
            + "\"status\":\"Winner\",\"completed\":2},{\"id\":\"u2\",\"nickname\":\"Bo\",\"status\":\"Retired\","
            + "\"completed\":1}]}");
        Game game = reply.getCurrentGame();
        assertEquals("K7Q2", game.id);
        assertEquals(2, game.getLevel());
        assertEquals(3, game.getStatus());
        assertEquals("Say \"hi\", now", game.challenge);
        assertEquals(2, reply.getResults().size());
        Contestant anna = (Contestant)reply.getResults().elementAt(0);
        Contestant bo = (Contestant)reply.getResults().elementAt(1);
        // The results' status strings come back as numbers: "Winner" as 3 and "Retired" as 2,
        // while "completed" keeps its value.
        assertEquals("u1 Anna 3 2", anna.playerId + " " + anna.nickName + " " + anna.getStatus() + " " + anna.getCompleted());
        assertEquals("u2 Bo 2 1", bo.playerId + " " + bo.nickName + " " + bo.getStatus() + " " + bo.getCompleted());

        // A game at level 0 with an empty results array gives an empty results list.
        assertEquals(0, parse("{\"game\":{\"id\":\"K7Q2\",\"level\":0},\"results\":[]}").getResults().size());
    }

    @Test
    public void signedAndExponentNumbersAndElementsAfterAnInnerArrayKeepTheirKeys()
    {
        StringBuilder events = new StringBuilder();
        new JsonParser().parse("{\"a\":[{\"b\":[1.5e3]},2],\"c\":-3}", new JsonListener()
        {
            public void startKey(String tag)
            {
                events.append('<').append(tag);
            }

            public void value(String value)
            {
                events.append('=').append(value);
            }

            public void endKey(String tag)
            {
                events.append('>').append(tag);
            }
        });
        // Each element of an array reports the array's key again: "a" is opened for the inner
        // object and again for 2. Numbers arrive as their source text, so "1.5e3" and "-3" are not
        // reformatted.
        assertEquals("<a<b=1.5e3>b>a<a=2>a<c=-3>c", events.toString());
    }

    @Test
    public void nonAsciiTextArrivesAsTheClientDecodesIt()
    {
        byte[] body = "{\"game\":{\"id\":\"A1\",\"challenge\":\"Vågar du säga hej?\"},\"results\":[{\"nickname\":\"Åsa Öst\"}]}"
            .getBytes(StandardCharsets.UTF_8);
        StringBuilder perByte = new StringBuilder();
        for (byte b : body)
        {
            // Builds a string with one char per byte, 0 to 255, from the UTF-8 body; utf8Decode
            // turns each multi-byte sequence, such as the two bytes of å, back into one char.
            perByte.append((char)(b & 0xFF));
        }
        GameResponseParser reply = parse(TextUtils.utf8Decode(perByte.toString()));
        assertEquals("Vågar du säga hej?", reply.getCurrentGame().challenge);
        assertEquals("Åsa Öst", ((Contestant)reply.getResults().elementAt(0)).nickName);
    }
}
