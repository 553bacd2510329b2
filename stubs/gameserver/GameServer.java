// A stand-in for the game's server, not the real one: it keeps users and games in memory and
// answers the requests of andersen.smsroulette.GameService in the JSON that GameResponseParser reads.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServer implements HttpHandler
{
    private static final String[] DARES = {
        "Jag har drömt om dig i natt. Ring mig!",
        "Kan du låna mig 500 kr till på fredag?",
        "Jag har gått med i en kör. Vill du höra mig sjunga?",
        "Jag är kär i din granne. Säg inget!"
    };
    private final Map<String, String> phones = new HashMap<>();
    private final Map<String, Game> games = new HashMap<>();
    private final Random random = new Random();

    static class Player
    {
        String id, nickname, status;
        int completed;
    }

    static class Game
    {
        String id = "", dare = "";
        int level, dareOffset;
        Map<String, Player> players = new LinkedHashMap<>();

        List<Player> active()
        {
            List<Player> active = new ArrayList<>();
            for (Player p : players.values())
            {
                if (p.status.equals("Active"))
                {
                    active.add(p);
                }
            }
            return active;
        }

        // 0 before the first level, 3 when every active player has done the level, else 1.
        int status()
        {
            for (Player p : active())
            {
                if (p.completed < level)
                {
                    return 1;
                }
            }
            return level == 0 ? 0 : 3;
        }
    }

    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new GameServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        start(Integer.parseInt(args[0]));
        System.out.println("Game server on http://localhost:" + args[0] + "/");
    }

    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String reply;
        try
        {
            reply = answer(path.substring(path.lastIndexOf('/') + 1), query(exchange.getRequestURI().getRawQuery()));
        }
        catch (IllegalArgumentException e)
        {
            reply = error(1, e.getMessage());
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String answer(String action, Map<String, String> q)
    {
        if (action.equals("register"))
        {
            String phone = need(q, "phone");
            if (phones.containsKey(phone))
            {
                return error(2, "Already registered");
            }
            phones.put(phone, "u" + (phones.size() + 1));
            return "{\"id\":" + quote(phones.get(phone)) + "}";
        }
        String user = need(q, "user");
        if (!phones.containsValue(user))
        {
            return error(3, "Unknown user");
        }
        Game game;
        if (action.equals("create"))
        {
            game = new Game();
            // Four base-36 digits, such as K7Q2.
            while (game.id.length() < 4 || games.containsKey(game.id))
            {
                game.id = Integer.toString(36 * 36 * 36 + random.nextInt(35 * 36 * 36 * 36), 36).toUpperCase();
            }
            game.dareOffset = random.nextInt(DARES.length);
            games.put(game.id, game);
            action = "join";
        }
        else
        {
            // Codes are typed by hand, often in lower case.
            game = games.get(need(q, "game").toUpperCase());
            if (game == null)
            {
                return error(4, "Unknown game");
            }
        }
        Player player = game.players.get(user);
        if (action.equals("join"))
        {
            if (game.level > 0)
            {
                return error(5, "The game has started");
            }
            if (player == null)
            {
                player = new Player();
                player.id = user;
                game.players.put(user, player);
            }
            player.nickname = need(q, "nickname");
            player.status = "Active";
        }
        else if (player == null)
        {
            return error(6, "Not in this game");
        }
        else if (action.equals("start") && game.level == 0 || action.equals("next") && game.status() == 3)
        {
            if (game.active().size() < 2)
            {
                return error(8, "One more player is needed");
            }
            game.level++;
            game.dare = DARES[(game.dareOffset + game.level) % DARES.length];
        }
        else if (action.equals("complete") && player.status.equals("Active"))
        {
            player.completed = game.level;
        }
        else if (action.equals("retire"))
        {
            player.status = "Retired";
        }
        else if (!action.matches("status|start|next|complete"))
        {
            return error(1, "Unknown request");
        }
        // The last one left wins once this level is done; if that one retires too, nobody wins.
        List<Player> active = game.active();
        if (game.level > 0 && active.size() == 1 && active.get(0).completed == game.level)
        {
            active.get(0).status = "Winner";
        }
        StringBuilder out = new StringBuilder("{\"game\":{\"id\":").append(quote(game.id))
            .append(",\"level\":").append(game.level).append(",\"status\":").append(game.status())
            .append(",\"challenge\":").append(quote(game.dare)).append("},\"results\":[");
        for (Player p : game.players.values())
        {
            out.append(out.charAt(out.length() - 1) == '}' ? "," : "").append("{\"id\":").append(quote(p.id))
                .append(",\"nickname\":").append(quote(p.nickname)).append(",\"status\":").append(quote(p.status))
                .append(",\"completed\":").append(p.completed).append('}');
        }
        return out.append("]}").toString();
    }

    private static String need(Map<String, String> q, String name)
    {
        if (q.get(name) == null)
        {
            throw new IllegalArgumentException("Missing " + name);
        }
        return q.get(name);
    }

    private static String error(int code, String message)
    {
        return "{\"error\":{\"code\":" + code + ",\"message\":" + quote(message) + "}}";
    }

    private static String quote(String text)
    {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(String raw) throws IOException
    {
        Map<String, String> q = new HashMap<>();
        for (String pair : String.valueOf(raw).split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }
}
