/*
 * Stand-in for the JSR-120 Wireless Messaging API, which MicroEmulator does not have: a message
 * whose payload is text.
 */
package javax.wireless.messaging;

/**
 * Lacks JSR-120's getPayloadText.
 */
public interface TextMessage extends Message
{
	void setPayloadText(String data);
}
