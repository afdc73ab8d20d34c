package org.nordatix.transport.start.server.exception;

/**
 * Thrown for a message that carries some of the ping headers but not all of them.
 */
public class PingMessageException extends Exception {

	private static final long serialVersionUID = 1L;

	public PingMessageException(String message) {
		super(message);
	}

}
