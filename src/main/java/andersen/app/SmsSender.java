package andersen.app;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends text messages through the Wireless Messaging API.
 */
public class SmsSender
{
    /**
     * True when the message was sent; false on any failure, also on a phone without the API.
     */
    public static boolean sendSms(String number, String text)
    {
        try
        {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
            try
            {
                // Typed as Message so that verifying this class loads no messaging class.
                Message message = connection.newMessage(MessageConnection.TEXT_MESSAGE);
                ((TextMessage) message).setPayloadText(text);
                connection.send(message);
            }
            finally
            {
                connection.close();
            }
            return true;
        }
        catch (Throwable e)
        {
            return false;
        }
    }
}
