/*
 * Takes each text message from the outbound JMS queue and forwards it toward the access point. It
 * copies every JMS property into a header map and maps the headers to message metadata. It then
 * wraps the message text in a ws-tra Create element and unmarshals it with JAXB. The first element
 * inside Create is stored with direction OUT. Only when the lookup setting reads "true" is the
 * Create object passed to the access point client and the status set to SENT; otherwise the status
 * becomes ERROR. Exceptions thrown inside the try block are caught and logged rather than
 * rethrown.
 */
package eu.zalsatro.openeprior.peppolintegration.ejb;

import eu.zalsatro.openeprior.peppolintegration.exception.AccessPointException;
import eu.zalsatro.openeprior.peppolintegration.mappings.PeppolToOpenEPriorHeaderMapper;
import eu.peppol.common.ConfigFile;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.nordatix.transport.soapheader.MessageMetaData;
import org.nordatix.transport.start.ejbclient.PeppolAccessPointBeanClient;
import org.w3._2009._02.ws_tra.Create;
import org.w3c.dom.Node;

/**
 * Message-Driven Bean implementation class for: 
 * OpenEPriorOutboundMessageListener
 */
@MessageDriven(
		activationConfig = { 
				@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
				@ActivationConfigProperty(propertyName = "destination", propertyValue = "queue/jmsInterfaceOutQueue")
		}, 
		name="OpenEPriorOutboundMessageListenerEjb")
public class OpenEPriorOutboundMessageListenerEjb implements MessageListener {

	/**
     * Default constructor. 
     */
    public OpenEPriorOutboundMessageListenerEjb() {
    }
	
    /**
     * @see MessageListener#onMessage(Message)
     */
    public void onMessage(Message message) {
    	System.out.println("[OpenEPriorOutboundMessageListenerEjb] JMS message received.");
        // A message that is not a TextMessage throws ClassCastException here, before the try
        // block.
        TextMessage textMsg = (TextMessage) message;
		Map<String, String> headers = new HashMap<String, String>();
		
        // Declared outside the try so the AccessPointException handler can pass them to
        // setMessageError.
        MessageMetaData mmd = null;
		PeppolOpenEPriorIntegrationEjbLocal local = null;
		
        try {
        	// Collecting openEPrior JMS properties as headers
			Enumeration en = textMsg.getPropertyNames();
			String header;
			while(en.hasMoreElements()){
				header = (String) en.nextElement();
				headers.put(header, textMsg.getStringProperty(header));
			}
			System.out.println("[OpenEPriorOutboundMessageListenerEjb] Mapping headers.");
			PeppolToOpenEPriorHeaderMapper mapper = new PeppolToOpenEPriorHeaderMapper();
			mmd = mapper.fromOpenEPriorToPeppol(headers);
			
	        // The message text is taken as the inner content of a Create element, so the XML
	        // declaration and the root element with its namespaces are added around it.
	        StringBuffer buffer = new StringBuffer("");
	        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
	        buffer.append("<ns2:Create xmlns=\"http://www.w3.org/2005/08/addressing\" " +
	        		"xmlns:ns2=\"http://www.w3.org/2009/02/ws-tra\">");
	        buffer.append(textMsg.getText());
	        buffer.append("</ns2:Create>");
	        
			String xmlPayload = buffer.toString();
			JAXBContext jaxbContext = JAXBContext.newInstance("org.w3._2009._02.ws_tra");
			Unmarshaller u = jaxbContext.createUnmarshaller();
		    // The cast holds only if the root element unmarshals to the generated Create class.
		    Create createObj = (Create) u.unmarshal(new StringReader(xmlPayload));
			
			// Storing the message
			InitialContext context = new InitialContext();
			local = (PeppolOpenEPriorIntegrationEjbLocal) 
					context.lookup("PeppolAccessPoint/PeppolOpenEPriorIntegrationEjb/local");
			// get(0) takes the first wildcard element of Create as the stored document. An empty
			// Create throws IndexOutOfBoundsException, which the generic catch handles.
			local.storeMessage(mmd, (Node)createObj.getAny().get(0), "OUT");
			
			// Dispatching the message to the Access Point for further forwarding
			if(ConfigFile.getInstance().getString("org.nordatix.transport.metadatapublisher.enableLookup").equals("true")) {
				new PeppolAccessPointBeanClient().create(mmd, createObj, "Local_Request");
				// SENT is written only after create returns without throwing.
				local.setMessageStatus(mmd.getMessageID(), "SENT");
				System.out.println("[OpenEPriorOutboundMessageListenerEjb] Message dispatched to Access Point.");
			} else {
				System.out.println("[OpenEPriorOutboundMessageListenerEjb] Unable to use access Point for sending a message. SMP is not used.");
				setMessageError(local, mmd);
			}
		
        } catch(AccessPointException e) {
        	// Only this handler marks the stored row ERROR; the generic handler below just logs.
        	System.out.println("[OpenEPriorOutboundMessageListenerEjb] Caught exception while sending to the Access Point: ");
        	setMessageError(local, mmd);
        	e.printStackTrace();
        } catch(Exception e) {
        	System.out.println("[OpenEPriorOutboundMessageListenerEjb] Caught exception: ");
        	e.printStackTrace();
        }
    }

    // A failed status update is logged and swallowed, so the exception from the caller's handler
    // is not replaced.
    private void setMessageError(PeppolOpenEPriorIntegrationEjbLocal local, MessageMetaData mmd) {
		try {
			local.setMessageStatus(mmd.getMessageID(), "ERROR");
		} catch(SQLException e) {
			System.out.println("[OpenEPriorOutboundMessageListenerEjb] Setting error status on message failed.");
		}
    }
    
}
