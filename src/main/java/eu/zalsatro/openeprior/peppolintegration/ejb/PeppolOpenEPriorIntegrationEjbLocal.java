/*
 * Local view of the integration bean, which the client and the outbound listener look up in JNDI.
 * Callers store a message first, then send it or set its status, using the values RECEIVED, SENT
 * and ERROR.
 */
package eu.zalsatro.openeprior.peppolintegration.ejb;

import eu.zalsatro.openeprior.peppolintegration.exception.MessageStoringException;
import eu.zalsatro.openeprior.peppolintegration.exception.SendToOpenEPriorException;

import java.sql.SQLException;

import javax.ejb.Local;

import org.nordatix.transport.soapheader.MessageMetaData;
import org.w3c.dom.Node;

@Local
public interface PeppolOpenEPriorIntegrationEjbLocal {
	
	/**
	 * The callers pass "IN" for received messages and "OUT" for outbound ones.
	 */
	public void storeMessage(MessageMetaData mmd, Node xmlTree, String direction) throws MessageStoringException;
	
	public void sendToOpenEPrior(MessageMetaData mmd, Node xmlTree) throws SendToOpenEPriorException;

	public void setMessageStatus(String messageId, String status) throws SQLException;
	
}
