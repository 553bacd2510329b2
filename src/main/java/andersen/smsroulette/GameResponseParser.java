/*
 * Receives JsonListener callbacks for one reply and stores what it finds in its fields. startKey
 * counts nesting depth and records the top-level key as the section. The first nested key under
 * "game" creates the Game, and the first nested key under "results" creates a Contestant that is
 * appended to results. value dispatches on "section.key" after stripping escape backslashes, and
 * keys it does not know are ignored. A reply's section must be opened before nested values arrive,
 * since value writes into the object startKey made.
 */
package andersen.smsroulette;

import andersen.json.JsonListener;
import java.util.Vector;

/**
 * Reads one server reply: {"id":..}, {"error":{"code":..,"message":..}} or {"game":{"id":..,
 * "level":..,"status":..,"challenge":..},"results":[{"id":..,"nickname":..,"status":..,
 * "completed":..},..]}.
 */
final class GameResponseParser extends JsonListener
{
    public String id;
    public int errorCode;
    public String errorMessage;
    private Game game;
    private final Vector results = new Vector();
    private Contestant contestant;
    private String section;
    private String key;
    /**
     * 1 while inside a top-level key such as "game", 2 for a key nested in it.
     */
    private int depth;

    public boolean hasError()
    {
        return errorCode != 0;
    }

    public Game getCurrentGame()
    {
        return game;
    }

    public Vector getResults()
    {
        return results;
    }

    public void startKey(String tag)
    {
        key = tag;
        if (++depth == 1)
        {
            // In the {"id":..} reply, section and key are both "id", which value matches as
            // "id.id".
            section = tag;
        }
        else if (section.equals("game") && game == null)
        {
            game = new Game();
        }
        else if (section.equals("results") && contestant == null)
        {
            contestant = new Contestant();
            results.addElement(contestant);
        }
    }

    public void endKey(String tag)
    {
        // Between array elements the parser ends and restarts the array's key.
        if (--depth == 0)
        {
            // With no current contestant, the next element's first key makes startKey create and
            // append a new one.
            contestant = null;
        }
    }

    public void value(String text)
    {
        text = unescape(text);
        String k = section + "." + key;
        if (k.equals("id.id"))
        {
            id = text;
        }
        else if (k.equals("error.code"))
        {
            // A code that is not a decimal integer makes parseInt throw NumberFormatException out
            // of value.
            errorCode = Integer.parseInt(text);
        }
        else if (k.equals("error.message"))
        {
            errorMessage = text;
        }
        else if (k.equals("game.id"))
        {
            // Not null here, because startKey created game on this same nested key.
            game.id = text;
        }
        else if (k.equals("game.level"))
        {
            game.level = Integer.parseInt(text);
        }
        else if (k.equals("game.status"))
        {
            game.status = Integer.parseInt(text);
        }
        else if (k.equals("game.challenge"))
        {
            game.challenge = text;
        }
        else if (k.equals("results.id"))
        {
            contestant.playerId = text;
        }
        else if (k.equals("results.nickname"))
        {
            contestant.nickName = text;
        }
        else if (k.equals("results.status"))
        {
            contestant.setStatus(text);
        }
        else if (k.equals("results.completed"))
        {
            contestant.setCompleted(text);
        }
    }

    /**
     * JsonParser leaves the backslash of an escape in string values.
     */
    private static String unescape(String text)
    {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // A backslash is dropped and the char after it kept as is, so \" becomes " and \\
            // becomes \; a backslash at the very end stays.
            out.append(c == '\\' && i + 1 < text.length() ? text.charAt(++i) : c);
        }
        return out.toString();
    }
}
