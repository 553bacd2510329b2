// Stands in for the phone's SMS API (JSR-120 Wireless Messaging): a message to send.
package javax.wireless.messaging;

public interface Message
{
}
