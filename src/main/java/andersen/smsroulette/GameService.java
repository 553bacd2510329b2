/*
 * Acts as the client for game-server requests. Each action builds a path with percent-encoded
 * parameters and hands it to send with a one-digit action code, and send queues the pair. When
 * nothing is in flight, clearRequest takes the oldest entry and starts a ResponseFetcher with the
 * full URL and the code. busy stays true until clearRequest runs, so each finished request must
 * call it, or the queue stalls. busy and the queue are changed only under this object's lock. The
 * static accessors let other package code set the parser, game and contestant list that getGame,
 * getContestants and findPlayer return.
 */
package andersen.smsroulette;

import java.util.Vector;

/**
 * The game server's client. One request is in flight at a time; later ones wait in order.
 */
final class GameService
{
    /**
     * The server's base address, ending with '/'.
     */
    static String serverUrl;
    private final SMSRouletteCanvas canvas;
    private GameResponseParser parser;
    private Game game;
    /**
     * Replaced whole through setContestantsOf rather than edited, so a Vector taken earlier from
     * getContestants may be an older list.
     */
    private Vector contestants = new Vector();
    private final Vector queue = new Vector();
    private boolean busy;

    GameService(SMSRouletteCanvas canvas)
    {
        this.canvas = canvas;
    }

    void register(String phone)
    {
        // The digit travels with the request to tell its reply apart; completeLevel and nextLevel
        // both use 7.
        send("register?phone=" + encode(phone), 1);
    }

    void createGame(String userId, String nickname)
    {
        send("create?user=" + encode(userId) + "&nickname=" + encode(nickname), 2);
    }

    void joinGame(String gameId, String userId, String nickname)
    {
        send(gameRequest("join", gameId, userId) + "&nickname=" + encode(nickname), 4);
    }

    void startGame(String gameId, String userId)
    {
        send(gameRequest("start", gameId, userId), 5);
    }

    void nextLevel(String gameId, String userId)
    {
        send(gameRequest("next", gameId, userId), 7);
    }

    void completeLevel(String gameId, String userId)
    {
        send(gameRequest("complete", gameId, userId), 7);
    }

    void retireGame(String gameId, String userId)
    {
        send(gameRequest("retire", gameId, userId), 8);
    }

    void fetchStatus(String gameId, String userId)
    {
        send(gameRequest("status", gameId, userId), 6);
    }

    synchronized boolean hasRequest()
    {
        // True from the moment a request starts until clearRequest finds the queue empty.
        return busy;
    }

    /**
     * Ends the request in flight and starts the next waiting one, if any.
     */
    synchronized void clearRequest()
    {
        busy = queue.size() > 0;
        if (busy)
        {
            String next = (String)queue.elementAt(0);
            queue.removeElementAt(0);
            // Only one char is read back as the code, so codes must stay between 0 and 9: an entry
            // starting with "5" gives code 5, and the rest is the URL.
            new ResponseFetcher(this, this, next.substring(1), next.charAt(0) - '0');
        }
    }

    Game getGame()
    {
        return game;
    }

    Vector getContestants()
    {
        return contestants;
    }

    Contestant findPlayer(String userId)
    {
        for (int i = 0; i < contestants.size(); i++)
        {
            Contestant contestant = (Contestant)contestants.elementAt(i);
            // Called on userId, so userId must not be null; a contestant whose playerId is null
            // never matches.
            if (userId.equals(contestant.playerId))
            {
                return contestant;
            }
        }
        return null;
    }

    static void setParserOf(GameService service, GameResponseParser parser)
    {
        service.parser = parser;
    }

    static GameResponseParser getParserOf(GameService service)
    {
        return service.parser;
    }

    static SMSRouletteCanvas getCanvasOf(GameService service)
    {
        return service.canvas;
    }

    static void setGameOf(GameService service, Game game)
    {
        service.game = game;
    }

    static Game getGameOf(GameService service)
    {
        return service.game;
    }

    static void setContestantsOf(GameService service, Vector contestants)
    {
        service.contestants = contestants;
    }

    static Vector getContestantsOf(GameService service)
    {
        return service.contestants;
    }

    private synchronized void send(String path, int code)
    {
        // The action code (one digit) goes in front of the URL.
        queue.addElement(code + serverUrl + path);
        // When idle the request starts at once; otherwise it waits until clearRequest is called
        // for the one in flight.
        if (!busy)
        {
            clearRequest();
        }
    }

    private static String gameRequest(String action, String gameId, String userId)
    {
        return action + "?game=" + encode(gameId) + "&user=" + encode(userId);
    }

    /**
     * Percent-encodes the UTF-8 bytes of text, leaving letters, digits and -_.~ as they are.
     */
    private static String encode(String text)
    {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            int c = text.charAt(i);
            // Each UTF-16 char is encoded on its own as one to three UTF-8 bytes: 'é' (0xE9) gives
            // 0xC3 0xA9, written "%C3%A9", and a space gives "%20".
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.~".indexOf(c) >= 0)
            {
                out.append((char)c);
            }
            else if (c < 0x80)
            {
                hex(out, c);
            }
            else if (c < 0x800)
            {
                hex(out, 0xC0 | c >> 6);
                hex(out, 0x80 | c & 0x3F);
            }
            else
            {
                hex(out, 0xE0 | c >> 12);
                hex(out, 0x80 | c >> 6 & 0x3F);
                hex(out, 0x80 | c & 0x3F);
            }
        }
        return out.toString();
    }

    private static void hex(StringBuffer out, int b)
    {
        String digits = "0123456789ABCDEF";
        // b never exceeds 0xFF on any branch of encode, so both digit indexes stay within 0 to 15.
        out.append('%').append(digits.charAt(b >> 4)).append(digits.charAt(b & 15));
    }
}
