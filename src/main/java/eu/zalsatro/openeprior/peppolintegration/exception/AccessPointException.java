package eu.zalsatro.openeprior.peppolintegration.exception;

/**
 * Exception thrown when anything goes wrong in the access point
 *
 */
public class AccessPointException extends Exception {
	
	private static final long serialVersionUID = 1315744535660263951L;

	public AccessPointException (String message, Throwable cause){

		// The given message text is wrapped in a fixed sentence, so getMessage returns the whole
		// sentence, not the raw text.
		super("Exception thrown during sending of message "+message+ " through the Access Point." , cause);

	}


}
