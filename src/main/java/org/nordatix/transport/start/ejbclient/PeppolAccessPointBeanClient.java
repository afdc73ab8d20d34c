package org.nordatix.transport.start.ejbclient;

import eu.zalsatro.openeprior.peppolintegration.exception.AccessPointException;

import javax.naming.InitialContext;

import org.nordatix.transport.soapheader.MessageMetaData;
import org.nordatix.transport.start.ejb.PeppolAccessPointBeanLocal;
import org.w3._2009._02.ws_tra.Create;
import org.w3._2009._02.ws_tra.CreateResponse;

public class PeppolAccessPointBeanClient {

	/**
	 * Hands the message to the access point bean through its local view. Any failure, of the
	 * lookup or of the bean, comes back as an AccessPointException.
	 */
	public CreateResponse create(MessageMetaData mmd, Create body, String soapAction) throws AccessPointException {
		try {
			PeppolAccessPointBeanLocal accessPoint = (PeppolAccessPointBeanLocal) new InitialContext().lookup("PeppolAccessPoint/PeppolAccessPointBean/local");
			return accessPoint.create(mmd, body, soapAction);
		} catch (Exception e) {
			throw new AccessPointException(mmd.getMessageID(), e);
		}
	}

}
