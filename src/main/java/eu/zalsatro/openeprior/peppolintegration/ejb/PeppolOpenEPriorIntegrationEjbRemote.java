/*
 * Remote view declaring the same three operations, with the same checked exceptions, as the local
 * interface. The bean class implements both, so either view reaches the same methods.
 */
package eu.zalsatro.openeprior.peppolintegration.ejb;

import eu.zalsatro.openeprior.peppolintegration.exception.MessageStoringException;
import eu.zalsatro.openeprior.peppolintegration.exception.SendToOpenEPriorException;

import java.sql.SQLException;

import javax.ejb.Remote;

import org.nordatix.transport.soapheader.MessageMetaData;
import org.w3c.dom.Node;

@Remote
public interface PeppolOpenEPriorIntegrationEjbRemote {
	
	public void storeMessage(MessageMetaData mmd, Node xmlTree, String direction) throws MessageStoringException;	
	
	public void sendToOpenEPrior(MessageMetaData mmd, Node xmlTree) throws SendToOpenEPriorException;
	
	public void setMessageStatus(String messageId, String status) throws SQLException;

}
