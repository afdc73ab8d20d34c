/*
 * Builds a persistence value object for one transport message. It copies the identifiers from the
 * metadata header, together with the caller's direction and status. It then serializes the DOM
 * payload to XML text and stores that text as a blob.
 */
package eu.zalsatro.openeprior.peppolintegration.mappings;

import eu.zalsatro.openeprior.peppolintegration.domain.PapMessageVO;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.nordatix.transport.soapheader.MessageMetaData;
import org.w3c.dom.Node;

public class PeppolToVOMapper {
	
	
	/**
	 * Fills the value object from the header and the serialized payload; mmd and its create date
	 * must be non-null. A payload that cannot be serialized throws, and no value object is returned.
	 */
	public PapMessageVO buildVOfromPeppolMsg (MessageMetaData mmd, Node messageNode, String direction, String status) throws TransformerException, SQLException {

		PapMessageVO msgVO = new PapMessageVO();
		
		msgVO.setMsgId(mmd.getMessageID());
		// The header's create date is carried over through its millisecond value into a
		// java.sql.Date.
		msgVO.setCreationDate(new Date(mmd.getCreateDate().getTime()));
		msgVO.setDocumentIdScheme(mmd.getDocumentInfoType().getScheme());
		msgVO.setDocumentIdValue(mmd.getDocumentInfoType().getValue());
		msgVO.setProcessScheme(mmd.getProcessType().getScheme());
		msgVO.setProcessValue(mmd.getProcessType().getValue());
		msgVO.setSenderIdScheme(mmd.getSender().getScheme());
		msgVO.setSenderIdValue(mmd.getSender().getValue());
		msgVO.setRecipientIdScheme(mmd.getRecipient().getScheme());
		msgVO.setRecipientIdValue(mmd.getRecipient().getValue());
		msgVO.setDirection(direction);
		msgVO.setStatus(status);
		
		try {
			
			DOMSource dom = new DOMSource(messageNode);
			StringWriter sw = new StringWriter();
			StreamResult out = new StreamResult(sw);
			
			// newTransformer() with no stylesheet gives an identity transform, so the node is
			// written out unchanged as XML text into the StringWriter.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(dom,out);
			
			String documentInStringFormat = sw.getBuffer().toString();
			
			

			// UTF-8, as the XML declaration that the transformer writes says.
			SerialBlob aBlob = new SerialBlob(documentInStringFormat.getBytes(StandardCharsets.UTF_8));
			msgVO.setDocContent(aBlob);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			throw e;
		} catch (TransformerException e) {
			e.printStackTrace();
			throw e;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		
		
		return msgVO;
		
	}

}
