// Stands in for the phone's SMS API (JSR-120 Wireless Messaging): a text message.
package javax.wireless.messaging;

public interface TextMessage extends Message
{
    void setPayloadText(String text);
}
