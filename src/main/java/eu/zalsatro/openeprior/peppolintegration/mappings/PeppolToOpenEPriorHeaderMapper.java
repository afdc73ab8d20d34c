/*
 * Converts transport message metadata to a flat map of string headers and back again. The two
 * methods must use the same key names, because the map one produces is what the other reads.
 * fromPeppolToOpenEPrior also stores the given oepUserName under "Username", which
 * fromOpenEPriorToPeppol never reads back.
 */
package eu.zalsatro.openeprior.peppolintegration.mappings;

import java.util.HashMap;
import java.util.Map;

import org.nordatix.transport.identifiers._1.DocumentIdentifierType;
import org.nordatix.transport.identifiers._1.ParticipantIdentifierType;
import org.nordatix.transport.identifiers._1.ProcessIdentifierType;
import org.nordatix.transport.soapheader.MessageMetaData;

public class PeppolToOpenEPriorHeaderMapper {
	
	
	
	
	/**
	 * Each identifier part of mmd is dereferenced, so a null document type, process type, sender
	 * or recipient throws NullPointerException. A null scheme or value inside one of them is
	 * simply stored as a null map value.
	 */
	public Map<String, String> fromPeppolToOpenEPrior (MessageMetaData mmd, String oepUserName) {

		
		Map <String, String> headers = new HashMap<String, String>();
		headers.put("MessageID", mmd.getMessageID());
		headers.put("DocumentTypeScheme", mmd.getDocumentInfoType().getScheme());
		headers.put("DocumentType", mmd.getDocumentInfoType().getValue());
		headers.put("ProcessTypeScheme", mmd.getProcessType().getScheme());
		headers.put("ProcessType", mmd.getProcessType().getValue());
		headers.put("SenderIDScheme", mmd.getSender().getScheme());
		headers.put("SenderID", mmd.getSender().getValue());
		headers.put("RecipientIDScheme", mmd.getRecipient().getScheme());
		headers.put("RecipientID", mmd.getRecipient().getValue());
		headers.put("Username", oepUserName);
		return headers;
	}
	
	
	public MessageMetaData fromOpenEPriorToPeppol(Map<String, String> headers){
		
		
		// A key missing from headers makes get return null, so the matching field is set to null
		// rather than causing a failure.
		ParticipantIdentifierType sender = new ParticipantIdentifierType();
		sender.setScheme(headers.get("SenderIDScheme"));
		sender.setValue(headers.get("SenderID"));
		
		ParticipantIdentifierType receiver = new ParticipantIdentifierType();
		receiver.setScheme(headers.get("RecipientIDScheme"));
		receiver.setValue(headers.get("RecipientID"));
		
		ProcessIdentifierType processIdentifier = new ProcessIdentifierType();
		processIdentifier.setScheme(headers.get("ProcessTypeScheme"));
		processIdentifier.setValue(headers.get("ProcessType"));
		
		DocumentIdentifierType documentIdentifier = new DocumentIdentifierType();
		documentIdentifier.setScheme(headers.get("DocumentTypeScheme"));
		documentIdentifier.setValue(headers.get("DocumentType"));
						
		String messageId = headers.get("MessageID");
	

		return new MessageMetaData(sender, receiver, documentIdentifier, processIdentifier, messageId, "");
		
		
	}

}
