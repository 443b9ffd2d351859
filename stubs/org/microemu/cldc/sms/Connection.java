/*
 * Stand-in for the operator's SMS billing. MicroEmulator loads this class for
 * Connector.open("sms://..."). It makes text messages and answers every send as unpaid, with an
 * IOException, unless a test's own call to setPaid(true) has made sends succeed.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Sends never reach a network; each throws IOException unless setPaid(true) was called.
 */
public class Connection implements ClosedConnection, MessageConnection
{
	private static boolean paid = false;

	/**
	 * For tests only.
	 */
	public static void setPaid(boolean paidByTest)
	{
		paid = paidByTest;
	}

	public javax.microedition.io.Connection open(String name) throws IOException
	{
		return this;
	}

	public Message newMessage(String type)
	{
		// Ignores type, whereas JSR-120 rejects unknown types.
		return new TextMessage()
		{
			public void setPayloadText(String data)
			{
			}
		};
	}

	public void send(Message msg) throws IOException
	{
		if (!paid)
		{
			throw new IOException("SMS not paid");
		}
	}

	public void close()
	{
	}
}
