/*
 * Stand-in for the JSR-120 Wireless Messaging API, which MicroEmulator does not have: the
 * connection that Connector.open("sms://...") returns.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Lacks JSR-120's receive and message listeners.
 */
public interface MessageConnection extends Connection
{
	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
