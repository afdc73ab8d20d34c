/*
 * Stateless EJB that receives a transport create request and routes the message. Ping messages are
 * screened out first; they get an empty response and go nowhere. Other messages are delivered
 * locally, either directly when the enableLookup setting is not "true", or after a metadata
 * publisher lookup when the endpoint found contains the caller's own URL. Any other looked-up
 * endpoint gets the message forwarded through an access point client.
 */
package org.nordatix.transport.start.ejb;

import com.phloc.commons.equals.EqualsUtils;

import eu.zalsatro.openeprior.peppolintegration.client.PeppolOpenEPriorIntegrationEjbClient;
import eu.peppol.common.ConfigFile;

import java.net.MalformedURLException;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.nordatix.transport.smp.MetadataLookupException;
import org.nordatix.transport.smp.MetadataPublisherClient;
import org.nordatix.transport.soapheader.MessageMetaData;
import org.nordatix.transport.start.client.AccessPointClient;
import org.nordatix.transport.start.server.exception.PingMessageException;
import org.nordatix.transport.start.server.exception.RecipientUnreachableException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3._2009._02.ws_tra.Create;
import org.w3._2009._02.ws_tra.CreateResponse;
import org.w3._2009._02.ws_tra.Resource;
import org.w3c.dom.Node;

@Stateless
public class PeppolAccessPointBean implements PeppolAccessPointBeanLocal {

	private static final Logger log = LoggerFactory.getLogger(PeppolAccessPointBean.class);

  /**
   * Stateless session beans need a public no-argument constructor so the container can create
   * instances.
   */
  public PeppolAccessPointBean() {}

  /**
   * REQUIRES_NEW runs each call in a fresh transaction and suspends any transaction the caller
   * had, so a rollback here does not undo the caller's work.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public CreateResponse create(MessageMetaData mmd, Create body, String soapAction) throws PingMessageException, RecipientUnreachableException, MetadataLookupException, Exception {
	  
	  System.out.println("Access Point request recieved");

    if(!this.isPingMessage(mmd)) {
    	
    	String enableLookup = ConfigFile.getInstance().getString("org.nordatix.transport.metadatapublisher.enableLookup");
    	System.out.println("Enable lookup: " + enableLookup);
    	// The comparison is exact and case-sensitive, so any other value, such as "TRUE", takes
    	// the branch that delivers locally without a lookup.
    	if (enableLookup.equals("true")) {
	    	String accessPointUrl = this.getRecipientAccessPointUrl(mmd);
	
	
	    	if (this.containsOwnUrl(accessPointUrl, soapAction)) {
	    		this.logRequest("This is a local request - sending directly to LIME AP", soapAction, mmd, "LIME INBOX: " + mmd.getRecipient().getValue()); 
	    		this.deliverLocally(mmd, body);
	
	    	} else {			
	    		this.logRequest("This is a request for a remote access point", soapAction, mmd, accessPointUrl); 
	    		this.sendToAccessPoint(accessPointUrl, mmd, soapAction, body);
	    	}
	
    	} else {
    		this.logRequest("This is a local request - sending directly to LIME AP", soapAction, mmd, "LIME INBOX: " + mmd.getRecipient().getValue()); 
    		this.deliverLocally(mmd, body);		
    	}
    } 

    // Every path that does not throw, ping or not, returns the same empty response; failures reach
    // the caller only as exceptions.
    return new CreateResponse();
  }

	/**
	 * Builds a metadata publisher client from the configured publisher URL, the recipient and the
	 * document type. It then asks for the endpoint that matches the process type; lookup errors
	 * propagate out of create.
	 */
	private String getRecipientAccessPointUrl(MessageMetaData mmd) throws Exception {
       
		String smpUrl = ConfigFile.getInstance().getString("org.nordatix.transport.metadatapublisher.url");		
    
		MetadataPublisherClient mc = new MetadataPublisherClient(smpUrl, mmd.getRecipient(), mmd.getDocumentInfoType());
		return mc.getEndpointAddress(mmd.getProcessType());
	}


	/**
	 * This is a substring test. soapAction carries this access point's own URL, so an endpoint
	 * such as "abc/service" with a soapAction of "abc" counts as local.
	 */
	private boolean containsOwnUrl(String accessPointUrl, String soapAction) {

		return accessPointUrl.indexOf(soapAction) >=0 ;
	}


	/**
	 * The sender, recipient, document and process parts of mmd are dereferenced here, so all four
	 * must be non-null when this runs.
	 */
	private void logRequest(String action, String soapAction, MessageMetaData mmd, String destination) {
		
		StringBuilder logRequest = new StringBuilder();
		
		logRequest.append( "REQUEST start--------------------------------------------------");
		logRequest.append("\nAction: " + action);
		logRequest.append("\nOwn URL: " + soapAction);
		logRequest.append("\nSending to : " + destination);
		logRequest.append("\nMesssage ID: " + mmd.getMessageID());
		logRequest.append("\nSender ID: " + mmd.getSender().getValue());
		logRequest.append("\nSender type: " + mmd.getSender().getScheme());
		logRequest.append("\nRecipient ID: " + mmd.getRecipient().getValue());
		logRequest.append("\nRecipient type: " + mmd.getRecipient().getScheme());
		logRequest.append("\nDocument ID: " + mmd.getDocumentInfoType().getValue());
		logRequest.append("\nDocument type: " + mmd.getDocumentInfoType().getScheme());
		logRequest.append("\nProcess ID: " + mmd.getProcessType().getValue());
		logRequest.append("\nProcess type: " + mmd.getProcessType().getScheme());
		logRequest.append( "\nREQUEST end----------------------------------------------------\n");
	
		log.info(logRequest.toString());
	}

	/**
	 * This method will be called to send a message to a remote access point
	 * 
	 * @param accessPointUrl The endpoint of the remote access point
	 * @param mmd The message metadata
	 * @param soapAction The own URL passed on to the remote access point
	 * @param body The message body
	 * @throws Exception If sending fails
	 * @throws MalformedURLException If the endpoint address is invalid
	 */
	private void sendToAccessPoint(String accessPointUrl, MessageMetaData mmd, String soapAction, Create body) throws Exception, MalformedURLException {
				
		
		AccessPointClient apc = new AccessPointClient();
		Resource port = apc.getPort(accessPointUrl);
		
		// The finally block closes the port whether or not send throws, and any send failure still
		// propagates to create.
		try {
			apc.send(port, mmd, soapAction, body);
		} finally {
			apc.close(port);
		}
	}

	
	private void deliverLocally(MessageMetaData mmd, Create body) throws Exception {
		
		System.out.println("[PeppolAccessPoint] Calling PeppolToOpenEPrior Ejb"); 
		
		PeppolOpenEPriorIntegrationEjbClient sclient = new PeppolOpenEPriorIntegrationEjbClient();
		// Only the first element of the body is delivered, and it must be a DOM Node. An empty
		// list throws IndexOutOfBoundsException, and any other element type throws
		// ClassCastException.
		Node payloadFragment = (Node) body.getAny().get(0);
		sclient.invoke(mmd, payloadFragment);
		System.out.println("[PeppolAccessPoint] PeppolToOpenEPrior Ejb called");
	}

	/**
	 * Checks eight header fields against fixed ping values, counting a null part as a mismatch. A
	 * match on any of seven fields sets isPing, but the document scheme check can only clear
	 * headersOK, so that field alone never marks a ping. Returns true when all eight match, and
	 * false when none of the seven match.
	 */
	private boolean isPingMessage(MessageMetaData mmd) throws PingMessageException {

		boolean isPing = false;
		boolean headersOK = true;
		StringBuilder errorMessage = new StringBuilder();
    
		if(mmd.getSender() != null && EqualsUtils.equals(mmd.getSender().getScheme(),"nordatix-actorid-transport")) {
			isPing = true;
		} else {
			headersOK = false;
			errorMessage.append(" Sender scheme invalid.");
		}

		if(mmd.getSender() != null && EqualsUtils.equals(mmd.getSender().getValue(),"nordatix:sender")) {
			isPing = true;
		} else {
			headersOK = false;
			errorMessage.append(" Sender id invalid.");
		}

		if(mmd.getRecipient() != null && EqualsUtils.equals(mmd.getRecipient().getScheme(),"nordatix-actorid-transport")) {
			isPing = true;
		} else {
			headersOK = false;
			errorMessage.append(" Recipient scheme invalid.");
		}

		if(mmd.getRecipient() != null && EqualsUtils.equals(mmd.getRecipient().getValue(),"nordatix:recipient")) {
			isPing = true;
		} else {
			headersOK = false;
			errorMessage.append(" Recipient id invalid.");
		}

		if(mmd.getDocumentInfoType() == null || !EqualsUtils.equals(mmd.getDocumentInfoType().getScheme(),"nordatix-docid-qns")) {
			headersOK = false;
			errorMessage.append(" Document scheme invalid.");
		}

		if(mmd.getDocumentInfoType() != null && EqualsUtils.equals(mmd.getDocumentInfoType().getValue(),"nordatix:ping")) {
			isPing = true;
		} else {
			headersOK = false;
			errorMessage.append(" Document value invalid");
		}

		if(mmd.getProcessType() != null && EqualsUtils.equals(mmd.getProcessType().getScheme(),"nordatix-procid-transport")) {
			isPing = true;
		} else {
			headersOK = false;
			errorMessage.append(" Process scheme invalid.");
		}

		if(mmd.getProcessType() != null && EqualsUtils.equals(mmd.getProcessType().getValue(),"nordatix:noprocess")) {
			isPing = true;
		} else {
			headersOK = false;
			errorMessage.append(" Process value invalid.");
		}

		// A partial match throws. For example, a sender scheme of "nordatix-actorid-transport"
		// with ordinary values elsewhere sets isPing but clears headersOK, and the message lists
		// every field that failed.
		if(isPing && !headersOK) {
			throw new PingMessageException("Looks like Ping message, but headers are not correct." + errorMessage.toString());
		}

		return isPing;
	}


}
