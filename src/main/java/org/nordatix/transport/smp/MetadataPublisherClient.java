/*
 * Finds the address to send a message to. The constructor fixes one service metadata URL from the
 * publisher base URL, the recipient and the document type. getEndpointAddress then fetches that
 * URL with an HTTP GET, parses the XML namespace-aware, and scans the Process elements for one
 * whose identifier matches the process scheme and value. It returns the text of that Process
 * element's first Address. Any failure to reach the host, a non-200 answer, an unparsable body or
 * no matching process surfaces as MetadataLookupException with the URL in its message.
 */
package org.nordatix.transport.smp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.nordatix.transport.identifiers._1.DocumentIdentifierType;
import org.nordatix.transport.identifiers._1.IdentifierType;
import org.nordatix.transport.identifiers._1.ParticipantIdentifierType;
import org.nordatix.transport.identifiers._1.ProcessIdentifierType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the service metadata of one recipient and document type from a metadata publisher (SMP),
 * at {url}/{participant scheme}::{participant value}/services/{document scheme}::{document value}.
 */
public class MetadataPublisherClient {

	private final String serviceUrl;

	public MetadataPublisherClient(String smpUrl, ParticipantIdentifierType recipient, DocumentIdentifierType documentType) {
		this.serviceUrl = smpUrl.replaceAll("/+$", "") + "/" + encode(recipient) + "/services/" + encode(documentType);
	}

	private static String encode(IdentifierType id) {
		// Scheme and value are joined with :: and form-encoded as one path segment, so a colon
		// becomes %3A and a space becomes +.
		return URLEncoder.encode(id.getScheme() + "::" + id.getValue(), StandardCharsets.UTF_8);
	}

	/**
	 * The address of the first endpoint registered for the process.
	 */
	public String getEndpointAddress(ProcessIdentifierType process) throws MetadataLookupException {
		Document metadata = fetch();
		// The wildcard namespace matches Process in any namespace. It relies on the
		// namespace-aware parse in fetch, since local names exist only there.
		NodeList processes = metadata.getElementsByTagNameNS("*", "Process");
		for (int i = 0; i < processes.getLength(); i++) {
			Element p = (Element) processes.item(i);
			// This searches all descendants of p, not only its children.
			Element id = first(p, "ProcessIdentifier");
			// The value is compared after trimming the element text. The scheme is compared
			// exactly with the attribute, which DOM returns as an empty string when it is absent.
			if (id != null && process.getValue().equals(id.getTextContent().trim())
					&& process.getScheme().equals(id.getAttribute("scheme"))) {
				Element address = first(p, "Address");
				// A matching Process without an Address is passed over, and the scan goes on to
				// later Process elements.
				if (address != null) {
					return address.getTextContent().trim();
				}
			}
		}
		// Reached when no Process matched, or when no matching one had an Address.
		throw new MetadataLookupException("No endpoint for process " + process.getScheme() + "::" + process.getValue() + " at " + serviceUrl);
	}

	private static Element first(Element parent, String localName) {
		return (Element) parent.getElementsByTagNameNS("*", localName).item(0);
	}

	private Document fetch() throws MetadataLookupException {
		HttpURLConnection connection;
		int code;
		try {
			connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
			// Reading the response code sends the GET, so an unreachable host fails here as an
			// IOException.
			code = connection.getResponseCode();
		} catch (IOException e) {
			throw new MetadataLookupException("The metadata publisher could not be reached at " + serviceUrl, e);
		}
		// A 404 is reported on its own; JobsTest expects an unknown recipient to give a message
		// starting with No registration.
		if (code == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new MetadataLookupException("No registration for the recipient and document type at " + serviceUrl);
		}
		if (code != HttpURLConnection.HTTP_OK) {
			throw new MetadataLookupException("The metadata publisher answered HTTP " + code + " for " + serviceUrl);
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// The stream is closed even when parsing fails. Any parser, configuration or read error
		// becomes the one lookup exception.
		try (InputStream in = connection.getInputStream()) {
			return factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new MetadataLookupException("Unreadable answer from the metadata publisher at " + serviceUrl, e);
		}
	}

}
