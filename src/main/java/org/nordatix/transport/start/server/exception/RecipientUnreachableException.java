package org.nordatix.transport.start.server.exception;

/**
 * Declared by the access point for a recipient that cannot be reached.
 */
public class RecipientUnreachableException extends Exception {

	private static final long serialVersionUID = 1L;

}
