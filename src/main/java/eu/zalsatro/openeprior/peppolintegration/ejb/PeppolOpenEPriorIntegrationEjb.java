package eu.zalsatro.openeprior.peppolintegration.ejb;

import eu.zalsatro.openeprior.peppolintegration.dao.PapMessageDAOImpl;
import eu.zalsatro.openeprior.peppolintegration.domain.PapMessageVO;
import eu.zalsatro.openeprior.peppolintegration.exception.MessageStoringException;
import eu.zalsatro.openeprior.peppolintegration.exception.SendToOpenEPriorException;
import eu.zalsatro.openeprior.peppolintegration.mappings.PeppolToOpenEPriorHeaderMapper;
import eu.zalsatro.openeprior.peppolintegration.mappings.PeppolToVOMapper;

import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Map;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.jms.JMSException;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.nordatix.transport.soapheader.MessageMetaData;
import org.w3c.dom.Node;

/**
 * Session Bean implementation class PeppolOpenEPriorIntegrationEjb
 */
@Stateless
public class PeppolOpenEPriorIntegrationEjb implements PeppolOpenEPriorIntegrationEjbLocal, PeppolOpenEPriorIntegrationEjbRemote {

	/**
	 * The same data source serves message storage, status updates and supplier lookup.
	 */
	@Resource(mappedName = "java:JbpmDS")
	private DataSource peppolDS;
	@Resource
    private SessionContext context;

    public PeppolOpenEPriorIntegrationEjb() {}
    
    /**
     * Stores a Peppol message according to PAP's internal data model
     * @param mmd
     * @param xmlTree
     * @param direction
     * @throws MessageStoringException 
     */
	// Commits on its own, so that the status updates, each in a new transaction, find the row.
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@Override
	public void storeMessage(MessageMetaData mmd, Node xmlTree, String direction) throws MessageStoringException {
		// Every stored message starts with status RECEIVED, whatever its direction. Only
		// SQLException and TransformerException are wrapped.
		try {
			System.out.println("[PeppolOpenEPriorIntegrationEjb] Trying to convert and store the message.");
			PapMessageVO msg = new PeppolToVOMapper()
				.buildVOfromPeppolMsg(mmd, xmlTree, direction, "RECEIVED");
			PapMessageDAOImpl dao = new PapMessageDAOImpl();
			dao.setDataSource(peppolDS);
			dao.insertMessage(msg);
			System.out.println("[PeppolOpenEPriorIntegrationEjb] Message stored.");
		} catch (SQLException e) {
			throw new MessageStoringException(mmd.getMessageID(), e);
		} catch (TransformerException e) {
			throw new MessageStoringException(mmd.getMessageID(), e);
		}
	}
	
	/**
	 * Sends the message to Open e-PRIOR, regardless of the message type.
	 * @param mmd 
	 * @param xmlTree
	 * @throws SendToOpenEPriorException 
	 */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@Override
	public void sendToOpenEPrior(MessageMetaData mmd,
			Node xmlTree) throws SendToOpenEPriorException {
		PapMessageDAOImpl dao = new PapMessageDAOImpl();
		dao.setDataSource(peppolDS);
		try {
			// SENT is written before the payload is built and sent. On failure the callers overwrite
			// it with ERROR.
			dao.setStatus(mmd.getMessageID(), "SENT");
			OpenEPriorJmsClient client = new OpenEPriorJmsClient();
			
			// Converting Node to XML String
			DOMSource domSource = new DOMSource(xmlTree);
	        StringWriter w = new StringWriter();
	        StreamResult result = new StreamResult(w);
	        TransformerFactory tf = TransformerFactory.newInstance();
	        Transformer transformer = tf.newTransformer();
	        // A default Transformer copies the node unchanged, serialising the DOM tree to an XML
	        // string.
	        transformer.transform(domSource, result);
	        String payload = w.getBuffer().toString();
	        
	        PeppolToOpenEPriorHeaderMapper headerMapper = new PeppolToOpenEPriorHeaderMapper();
	        System.out.println("[PeppolOpenEPriorIntegrationEjb] Looking for Open e-PRIOR username.");
	        // The GLN is the text between the first and second colon of the sender value, for
	        // example "0088:1234567890123" gives "1234567890123". A value without a colon throws
	        // an unchecked exception that is not wrapped.
	        String ePriorUser = dao.getEPriorUser(mmd.getSender().getValue().split(":")[1]);
	        if (ePriorUser != null) {
	        	System.out.println("[PeppolOpenEPriorIntegrationEjb] Username found: " + ePriorUser);
	        } else {
	        	System.out.println("[PeppolOpenEPriorIntegrationEjb] Username not found.");
	        	// A sender with no supplier row is treated as a failed send.
	        	throw new SendToOpenEPriorException(mmd.getMessageID(), "Username not found.");
	        }
	        Map<String,String> properties = headerMapper.fromPeppolToOpenEPrior(mmd, ePriorUser);
	        client.send(payload, properties);
		} catch (SQLException e) {
			throw new SendToOpenEPriorException(mmd.getMessageID(), e);
		} catch (JMSException e) {
			throw new SendToOpenEPriorException(mmd.getMessageID(), e);
		} catch (NamingException e) {
			throw new SendToOpenEPriorException(mmd.getMessageID(), e);
		} catch (TransformerException e) {
			throw new SendToOpenEPriorException(mmd.getMessageID(), e);
		} 
	}
	
	/**
	 * Runs in a new transaction, so the status update commits apart from any failure in the
	 * caller.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@Override
	public void setMessageStatus(String messageId, String status) throws SQLException {
		PapMessageDAOImpl dao = new PapMessageDAOImpl();
		dao.setDataSource(peppolDS);
		dao.setStatus(messageId, status);
	}
    
}
