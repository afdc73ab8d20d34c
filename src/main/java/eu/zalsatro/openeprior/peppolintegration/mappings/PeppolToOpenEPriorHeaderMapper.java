package eu.zalsatro.openeprior.peppolintegration.mappings;

import java.util.HashMap;
import java.util.Map;

import org.nordatix.transport.identifiers._1.DocumentIdentifierType;
import org.nordatix.transport.identifiers._1.ParticipantIdentifierType;
import org.nordatix.transport.identifiers._1.ProcessIdentifierType;
import org.nordatix.transport.soapheader.MessageMetaData;

public class PeppolToOpenEPriorHeaderMapper {
	
	
	
	
	/**
	 * Copies each header field to a flat map. Every sub-object of mmd must be non-null or a
	 * NullPointerException is thrown.
	 */
	public Map<String, String> fromPeppolToOpenEPrior (MessageMetaData mmd, String oepUserName) {

		
		Map <String, String> headerList = new HashMap<String, String>();
		headerList.put("MessageID", mmd.getMessageID());
		headerList.put("DocumentTypeScheme", mmd.getDocumentInfoType().getScheme());
		headerList.put("DocumentType", mmd.getDocumentInfoType().getValue());
		headerList.put("ProcessTypeScheme", mmd.getProcessType().getScheme());
		headerList.put("ProcessType", mmd.getProcessType().getValue());
		headerList.put("SenderIDScheme", mmd.getSender().getScheme());
		headerList.put("SenderID", mmd.getSender().getValue());
		headerList.put("RecipientIDScheme", mmd.getRecipient().getScheme());
		headerList.put("RecipientID", mmd.getRecipient().getValue());
		// Username is extra: fromOpenEPriorToPeppol does not read it back.
		headerList.put("Username", oepUserName);
		return headerList;
	}
	
	
	/**
	 * Keys must match those written by fromPeppolToOpenEPrior; a missing key leaves that field
	 * null rather than failing.
	 */
	public MessageMetaData fromOpenEPriorToPeppol(Map<String, String> headers){
		
		
		ParticipantIdentifierType sender = new ParticipantIdentifierType();
		sender.setScheme(headers.get("SenderIDScheme"));
		sender.setValue(headers.get("SenderID"));
		
		ParticipantIdentifierType receiver = new ParticipantIdentifierType();
		receiver.setScheme(headers.get("RecipientIDScheme"));
		receiver.setValue(headers.get("RecipientID"));
		
		ProcessIdentifierType procesIdentifier = new ProcessIdentifierType();
		procesIdentifier.setScheme(headers.get("ProcessTypeScheme"));
		procesIdentifier.setValue(headers.get("ProcessType"));
		
		DocumentIdentifierType documentIdentifier = new DocumentIdentifierType();
		documentIdentifier.setScheme(headers.get("DocumentTypeScheme"));
		documentIdentifier.setValue(headers.get("DocumentType"));
						
		String messageId = headers.get("MessageID");
	

		MessageMetaData mmd = new MessageMetaData(sender, receiver, documentIdentifier, procesIdentifier, messageId, "");
		return mmd;
		
		
	}

}
