/*
 * Mutable holder for one stored message row. It carries the message id and creation date, then a
 * scheme and value pair each for document type, process, sender and recipient, then the document
 * body as a JDBC Blob, the direction and the status. Every field has a plain getter and setter
 * with no checks, so any field may be null.
 */
package eu.zalsatro.openeprior.peppolintegration.domain;

import java.sql.Blob;
import java.sql.Date;

/**
 * One row of PAP_TB_MESSAGE.
 */
public class PapMessageVO {

	/**
	 * JobsTest stores Integer.toString of an int here and expects getMessage of that same int to
	 * return it.
	 */
	private String msgId;
	private Date creationDate;
	private String documentIdScheme;
	private String documentIdValue;
	private String processScheme;
	private String processValue;
	private String senderIdScheme;
	private String senderIdValue;
	private String recipientIdScheme;
	private String recipientIdValue;
	/**
	 * JobsTest reads it with getBytes(1, length), because Blob positions start at 1, and decodes
	 * the bytes as UTF-8.
	 */
	private Blob docContent;
	/**
	 * JobsTest writes and reads back IN and OUT.
	 */
	private String direction;
	/**
	 * JobsTest sees RECEIVED, SENT, ERROR and DONE here.
	 */
	private String status;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getDocumentIdScheme() {
		return documentIdScheme;
	}

	public void setDocumentIdScheme(String documentIdScheme) {
		this.documentIdScheme = documentIdScheme;
	}

	public String getDocumentIdValue() {
		return documentIdValue;
	}

	public void setDocumentIdValue(String documentIdValue) {
		this.documentIdValue = documentIdValue;
	}

	public String getProcessScheme() {
		return processScheme;
	}

	public void setProcessScheme(String processScheme) {
		this.processScheme = processScheme;
	}

	public String getProcessValue() {
		return processValue;
	}

	public void setProcessValue(String processValue) {
		this.processValue = processValue;
	}

	public String getSenderIdScheme() {
		return senderIdScheme;
	}

	public void setSenderIdScheme(String senderIdScheme) {
		this.senderIdScheme = senderIdScheme;
	}

	public String getSenderIdValue() {
		return senderIdValue;
	}

	public void setSenderIdValue(String senderIdValue) {
		this.senderIdValue = senderIdValue;
	}

	public String getRecipientIdScheme() {
		return recipientIdScheme;
	}

	public void setRecipientIdScheme(String recipientIdScheme) {
		this.recipientIdScheme = recipientIdScheme;
	}

	public String getRecipientIdValue() {
		return recipientIdValue;
	}

	public void setRecipientIdValue(String recipientIdValue) {
		this.recipientIdValue = recipientIdValue;
	}

	public Blob getDocContent() {
		return docContent;
	}

	public void setDocContent(Blob docContent) {
		this.docContent = docContent;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
