package org.nordatix.transport.smp;

/**
 * Thrown when the metadata publisher gives no endpoint for a recipient, document type and process.
 */
public class MetadataLookupException extends Exception {

	private static final long serialVersionUID = 1L;

	public MetadataLookupException(String message) {
		super(message);
	}

	public MetadataLookupException(String message, Throwable cause) {
		super(message, cause);
	}

}
