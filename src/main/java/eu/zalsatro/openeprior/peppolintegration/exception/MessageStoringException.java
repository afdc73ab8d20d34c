package eu.zalsatro.openeprior.peppolintegration.exception;

/**
 * Exception thrown when anything goes wrong in storing the message
 *
 */
public class MessageStoringException extends Exception {

	private static final long serialVersionUID = 1315744535660263951L;

	public MessageStoringException (String message, Throwable cause){

		// getMessage returns the text prefixed by the fixed sentence.
		super("Exception thrown during storing of message "+message , cause);

	}


}
