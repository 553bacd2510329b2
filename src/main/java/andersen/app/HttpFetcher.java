package andersen.app;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP GET. A reply other than 200 is thrown as an IOException.
 */
public final class HttpFetcher
{
    private HttpConnection connection;

    public DataInputStream open(String url) throws IOException
    {
        connection = (HttpConnection)Connector.open(url);
        int code = connection.getResponseCode();
        if (code != HttpConnection.HTTP_OK)
        {
            throw new IOException("HTTP " + code);
        }
        return connection.openDataInputStream();
    }

    /**
     * The reply's content when the server sends it in a header, else null.
     */
    public String getHeaderData() throws IOException
    {
        return connection.getHeaderField("X-Content");
    }

    public int getContentLength()
    {
        return (int)connection.getLength();
    }

    public void close() throws IOException
    {
        connection.close();
    }
}
