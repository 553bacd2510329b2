/*
 * Performs one server request on its own thread, started from the constructor. The thread fetches
 * the URL and parses the JSON into a new GameResponseParser stored on the owner. It then
 * dispatches on the action code to the canvas callbacks. The owner's parser, game and contestants
 * are shared state, reached through GameService's static accessors. Action 6 compares the polled
 * state with the stored state to choose between startRound and checkRoundResult.
 * callback.clearRequest runs at the end whether the request succeeded or failed.
 */
package andersen.smsroulette;

import andersen.json.JsonParser;
import andersen.app.HttpFetcher;
import andersen.app.TextUtils;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

final class ResponseFetcher implements Runnable
{
    private String url;
    private int contentLength;
    private byte[] buffer;
    private GameService callback;
    private int actionCode;
    private final GameService owner;

    public ResponseFetcher(GameService owner, GameService callback, String url, int actionCode)
    {
        this.owner = owner;
        // A 1 KB buffer is reused for every read of the body.
        this.buffer = new byte[1024];
        this.callback = callback;
        this.actionCode = actionCode;
        this.url = url;
        // All fields are assigned before the thread starts, so run sees them set.
        new Thread(this).start();
    }

    public final void run()
    {
        try
        {
            String jsonResponse = fetchContent(url);

            // A fresh parser for each reply replaces the owner's parser, so data from earlier
            // requests is not mixed in.
            GameService.setParserOf(owner, new GameResponseParser());
            new JsonParser().parse(jsonResponse, GameService.getParserOf(owner));

            // Codes not listed here do nothing after parsing.
            switch (actionCode)
            {
                case 1:
                    if (GameService.getParserOf(owner).hasError())
                    {
                        GameService.getCanvasOf(owner).showError(
                            GameService.getParserOf(owner).errorCode, 
                            GameService.getParserOf(owner).errorMessage);
                    }
                    else
                    {
                        GameService.getCanvasOf(owner).onRegistered(
                            GameService.getParserOf(owner).id);
                    }
                    break;
                case 2:
                    // The game and contestants are stored before the error check, so an error
                    // reply replaces them too.
                    GameService.setGameOf(owner, 
                        GameService.getParserOf(owner).getCurrentGame());
                    GameService.setContestantsOf(owner, 
                        GameService.getParserOf(owner).getResults());
                    if (GameService.getParserOf(owner).hasError())
                    {
                        GameService.getCanvasOf(owner).showError(
                            GameService.getParserOf(owner).errorCode, 
                            GameService.getParserOf(owner).errorMessage);
                    }
                    else
                    {
                        GameService.getCanvasOf(owner).onGameCreated(
                            GameService.getParserOf(owner).getCurrentGame().id);
                    }
                    break;
                case 4:
                    GameService.setGameOf(owner, 
                        GameService.getParserOf(owner).getCurrentGame());
                    GameService.setContestantsOf(owner, 
                        GameService.getParserOf(owner).getResults());
                    if (GameService.getParserOf(owner).hasError())
                    {
                        GameService.getCanvasOf(owner).showError(
                            GameService.getParserOf(owner).errorCode, 
                            GameService.getParserOf(owner).errorMessage);
                    }
                    else
                    {
                        GameService.getCanvasOf(owner).onGameJoined(
                            GameService.getParserOf(owner).getCurrentGame().id);
                    }
                    break;
                case 5:
                    if (GameService.getParserOf(owner).hasError())
                    {
                        GameService.getCanvasOf(owner).showError(
                            GameService.getParserOf(owner).errorCode, 
                            GameService.getParserOf(owner).errorMessage);
                    }
                    break;
                case 6:
                    boolean levelChanged = false;
                    boolean statusChanged = false;

                    // An error is shown, but the comparison still runs on whatever the parser
                    // produced.
                    if (GameService.getParserOf(owner).hasError())
                    {
                        GameService.getCanvasOf(owner).showError(
                            GameService.getParserOf(owner).errorCode, 
                            GameService.getParserOf(owner).errorMessage);
                    }

                    Vector newResults = GameService.getParserOf(owner).getResults();
                    Game newGameState = GameService.getParserOf(owner).getCurrentGame();

                    if (newGameState.getLevel() != GameService.getGameOf(owner).getLevel())
                    {
                        levelChanged = true;
                    }

                    // Compare each contestant with the previously known state
                    if (GameService.getContestantsOf(owner).size() != newResults.size())
                    {
                        statusChanged = true;
                    }
                    else
                    {
                        for (int i = 0; i < GameService.getContestantsOf(owner).size(); i++)
                        {
                            Contestant newContestant = (Contestant)newResults.elementAt(i);
                            Contestant oldContestant = (Contestant)GameService.getContestantsOf(owner).elementAt(i);

                            if (newContestant.getStatus() != oldContestant.getStatus())
                            {
                                statusChanged = true;
                            }
                            if (newContestant.getCompleted() != oldContestant.getCompleted())
                            {
                                statusChanged = true;
                            }
                        }
                    }

                    // The new state is stored before the callbacks run, so the canvas reads the
                    // updated game.
                    GameService.setContestantsOf(owner, newResults);
                    GameService.setGameOf(owner, newGameState);

                    // A level change takes precedence over contestant changes
                    if (levelChanged)
                    {
                        GameService.getCanvasOf(owner).startRound();
                    }
                    else if (statusChanged)
                    {
                        GameService.getCanvasOf(owner).checkRoundResult();
                    }
                    break;
                case 7:
                    if (GameService.getParserOf(owner).hasError())
                    {
                        GameService.getCanvasOf(owner).showError(
                            GameService.getParserOf(owner).errorCode, 
                            GameService.getParserOf(owner).errorMessage);
                    }
                    break;
                case 8:
                    if (GameService.getParserOf(owner).hasError())
                    {
                    }
                    break;
            }
        }
        catch (Exception ex)
        {
            // Any exception from the fetch, the parsing or a callback is reported to the canvas as
            // text.
            System.out.println("Error in handle result: " + ex);
            GameService.getCanvasOf(owner).reportFailure("" + ex);
        }

        // This runs after success or a caught exception and releases the owner's pending request.
        callback.clearRequest();
    }

    private String fetchContent(String requestUrl) throws Exception
    {
        HttpFetcher connection = null;
        String headerContent = null;
        DataInputStream dataStream = null;

        try
        {
            connection = new HttpFetcher();
            dataStream = connection.open(requestUrl);

            // When the server sends the content in a header, the body is not read at all.
            headerContent = connection.getHeaderData();
            System.out.println("XCONTENT: " + headerContent);

            String response = "";

            // Content delivered in a header is decoded directly, otherwise the body is read
            if (headerContent != null)
            {
                response = TextUtils.urlDecode(headerContent);
            }
            else
            {
                contentLength = connection.getContentLength();
                byte[] responseBytes = readStream(dataStream);

                for (int i = 0; i < responseBytes.length; i++)
                {
                    // Each signed byte maps to 0..255, so -61 becomes 256 - 61 = 195. The
                    // resulting one-char-per-byte string lets utf8Decode rebuild multibyte
                    // characters.
                    response += (char)((0x100 + responseBytes[i]) % 0x100);
                }
                System.out.println("REGULAR: " + response);
            }

            // Both paths end in UTF-8 decoding.
            response = TextUtils.utf8Decode(response);
            return response;
        }
        finally
        {
            // Errors from closing are ignored, so they cannot replace the response or the original
            // exception.
            try
            {
                if (dataStream != null)
                {
                    dataStream.close();
                }
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Reads until read() returns 0 or -1. contentLength does not limit the read. An exception ends
     * the loop and is thrown on, so a reply cut short is never parsed.
     */
    private byte[] readStream(DataInputStream stream) throws Exception
    {
        int bytesRead = 0;
        ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();

        try
        {
            while (true)
            {
                // Each read fills at most the 1024-byte shared buffer.
                bytesRead = stream.read(buffer, 0, 1024);

                if (bytesRead <= 0)
                {
                    break;
                }
                outputBuffer.write(buffer, 0, bytesRead);
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }

        return outputBuffer.toByteArray();
    }
}
