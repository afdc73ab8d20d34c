package org.nordatix.transport.start.client;

import java.io.IOException;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;

import org.nordatix.transport.identifiers._1.DocumentIdentifierType;
import org.nordatix.transport.identifiers._1.IdentifierType;
import org.nordatix.transport.identifiers._1.ParticipantIdentifierType;
import org.nordatix.transport.identifiers._1.ProcessIdentifierType;
import org.nordatix.transport.soapheader.MessageMetaData;
import org.w3._2009._02.ws_tra.Create;
import org.w3._2009._02.ws_tra.Resource;

import com.sun.xml.ws.api.message.Header;
import com.sun.xml.ws.api.message.Headers;
import com.sun.xml.ws.developer.WSBindingProvider;

/**
 * Sends a message to a remote access point as a WS-Transfer Create request, with its metadata as
 * SOAP headers.
 */
public class AccessPointClient {

	/** The namespace of the SOAP headers that carry the message metadata. */
	public static final String HEADER_NAMESPACE = "http://www.nordatix.org/transport/identifiers/1.0/";
	private static final String TRA_NAMESPACE = "http://www.w3.org/2009/02/ws-tra";

	/**
	 * A port of the service described by ws-tra.wsdl, bound to the given endpoint address.
	 */
	public Resource getPort(String accessPointUrl) {
		Service service = Service.create(AccessPointClient.class.getResource("/ws-tra.wsdl"), new QName(TRA_NAMESPACE, "ResourceService"));
		Resource port = service.getPort(new QName(TRA_NAMESPACE, "ResourcePort"), Resource.class);
		((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, accessPointUrl);
		return port;
	}

	/**
	 * Calls Create on the port, with soapAction as the SOAP action. A SOAP fault or an endpoint
	 * that cannot be reached throws a WebServiceException.
	 */
	public void send(Resource port, MessageMetaData mmd, String soapAction, Create body) throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(ParticipantIdentifierType.class, DocumentIdentifierType.class, ProcessIdentifierType.class);
		((WSBindingProvider) port).setOutboundHeaders(
				Headers.create(new QName(HEADER_NAMESPACE, "MessageIdentifier"), mmd.getMessageID()),
				header(context, "SenderIdentifier", mmd.getSender()),
				header(context, "RecipientIdentifier", mmd.getRecipient()),
				header(context, "DocumentIdentifier", mmd.getDocumentInfoType()),
				header(context, "ProcessIdentifier", mmd.getProcessType()));
		Map<String, Object> request = ((BindingProvider) port).getRequestContext();
		request.put(BindingProvider.SOAPACTION_USE_PROPERTY, Boolean.TRUE);
		request.put(BindingProvider.SOAPACTION_URI_PROPERTY, soapAction);
		port.create(body);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Header header(JAXBContext context, String name, IdentifierType id) {
		return Headers.create(context, new JAXBElement(new QName(HEADER_NAMESPACE, name), id.getClass(), id));
	}

	public void close(Resource port) throws IOException {
		((WSBindingProvider) port).close();
	}

}
