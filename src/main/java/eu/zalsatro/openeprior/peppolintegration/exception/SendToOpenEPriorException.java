/*
 * Exception for failures while passing a message onward; all three constructors build the same
 * fixed prefix around the given text, and the third adds exceptionDescription after ". ".
 */
package eu.zalsatro.openeprior.peppolintegration.exception;

import javax.ejb.ApplicationException;

/**
 * With rollback=true, when an EJB method throws this the container rolls back the current
 * transaction and passes the exception to the caller unwrapped.
 */
@ApplicationException(rollback=true)
public class SendToOpenEPriorException extends Exception {

	private static final long serialVersionUID = -3018491083693112467L;

	public SendToOpenEPriorException (String message, Throwable cause){

		super("Exception thrown during send of message "+message+ "to Open E-Prior" , cause);

	}
	
	public SendToOpenEPriorException (String message){

		super("Exception thrown during send of message "+message+ "to Open E-Prior" );

	}
	
	public SendToOpenEPriorException (String message, String exceptionDescription){

		super("Exception thrown during send of message "+message+ "to Open E-Prior. "+exceptionDescription );

	}


}
