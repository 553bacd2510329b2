// Stands in for the phone's SMS sending (JSR-120 Wireless Messaging): MicroEmulator's Connector opens
// "sms://number" through this class. Each message sent is appended as one line "number<TAB>text"
// (newlines in the text written as \n) to the UTF-8 file named by the system property "outbox".
package org.microemu.cldc.sms;

import java.io.*;
import javax.wireless.messaging.*;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation
{
    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
    {
        number = name.substring(name.indexOf("://") + 3);
        return this;
    }

    public Message newMessage(String type)
    {
        return new Text();
    }

    public void send(Message message) throws IOException
    {
        String outbox = System.getProperty("outbox");
        if (outbox == null)
        {
            throw new IOException("no outbox property");
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8"))
        {
            out.write(number + "\t" + ((Text) message).text.replace("\n", "\\n") + "\n");
        }
    }

    public void close()
    {
    }

    private static class Text implements TextMessage
    {
        String text = "";

        public void setPayloadText(String text)
        {
            this.text = text;
        }
    }
}
