/*
 * Hands a received message to the integration bean found in JNDI. It stores the message with
 * direction IN, then forwards it to open e-PRIOR; if forwarding throws SendToOpenEPriorException,
 * the stored row is marked ERROR. A failed status update is only logged, and other exceptions
 * reach the caller.
 */
package eu.zalsatro.openeprior.peppolintegration.client;

import eu.zalsatro.openeprior.peppolintegration.ejb.PeppolOpenEPriorIntegrationEjbLocal;
import eu.zalsatro.openeprior.peppolintegration.exception.SendToOpenEPriorException;

import java.sql.SQLException;

import javax.naming.InitialContext;

import org.nordatix.transport.soapheader.MessageMetaData;
import org.w3c.dom.Node;

public class PeppolOpenEPriorIntegrationEjbClient {
	
	public void invoke(MessageMetaData mmd, Node tree) throws Exception {
		System.out.println("[PeppolOpenEPriorIntegrationEjbClient] Acquiring local interface reference: PeppolAccessPoint/PeppolOpenEPriorIntegrationEjb/local.");
		InitialContext context = new InitialContext();
		PeppolOpenEPriorIntegrationEjbLocal local = (PeppolOpenEPriorIntegrationEjbLocal) context.lookup("PeppolAccessPoint/PeppolOpenEPriorIntegrationEjb/local");
		System.out.println("[PeppolOpenEPriorIntegrationEjbClient] Local interface reference acquired.");
		System.out.println("[PeppolOpenEPriorIntegrationEjbClient] Storing message.");
		// Runs first because the send and the status update address the stored row by message ID.
		// If storing throws, no send is tried.
		local.storeMessage(mmd, tree, "IN");
		try {
			System.out.println("[PeppolOpenEPriorIntegrationEjbClient] Sending to open e-PRIOR.");
			local.sendToOpenEPrior(mmd, tree);
		} catch (SendToOpenEPriorException e) {
			System.out.println("[PeppolOpenEPriorIntegrationEjbClient] Send to openEPrior failed.");
			e.printStackTrace();
			try {
				// Replaces the SENT status that sendToOpenEPrior writes before it builds and sends
				// the payload.
				local.setMessageStatus(mmd.getMessageID(), "ERROR");
			} catch (SQLException f) {
				System.out.println("[PeppolOpenEPriorIntegrationEjbClient] Setting error status on message failed.");
			}
		}
		System.out.println("[PeppolOpenEPriorIntegrationEjbClient] Ejb methods called.");
	}
	
}
