package org.nordatix.transport.soapheader;

import java.io.Serializable;
import java.util.Date;

import org.nordatix.transport.identifiers._1.DocumentIdentifierType;
import org.nordatix.transport.identifiers._1.ParticipantIdentifierType;
import org.nordatix.transport.identifiers._1.ProcessIdentifierType;

/**
 * The routing headers of one message: who sends it to whom, which document in which process,
 * under which message id, and when this metadata was created.
 */
public class MessageMetaData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ParticipantIdentifierType sender;
	private final ParticipantIdentifierType recipient;
	private final DocumentIdentifierType documentInfoType;
	private final ProcessIdentifierType processType;
	private final String messageID;
	private final Date createDate = new Date();

	/**
	 * The last argument names the channel the message came through; nothing reads it.
	 */
	public MessageMetaData(ParticipantIdentifierType sender, ParticipantIdentifierType recipient,
			DocumentIdentifierType documentInfoType, ProcessIdentifierType processType, String messageID, String channelID) {
		this.sender = sender;
		this.recipient = recipient;
		this.documentInfoType = documentInfoType;
		this.processType = processType;
		this.messageID = messageID;
	}

	public ParticipantIdentifierType getSender() {
		return sender;
	}

	public ParticipantIdentifierType getRecipient() {
		return recipient;
	}

	public DocumentIdentifierType getDocumentInfoType() {
		return documentInfoType;
	}

	public ProcessIdentifierType getProcessType() {
		return processType;
	}

	public String getMessageID() {
		return messageID;
	}

	public Date getCreateDate() {
		return createDate;
	}

}
