/*
 * Stand-in for the JSR-120 Wireless Messaging API, which MicroEmulator does not have: a message
 * made by a MessageConnection.
 */
package javax.wireless.messaging;

/**
 * Declares none of JSR-120's Message methods.
 */
public interface Message
{
}
