/*
 * Stand-in for a remote access point, for trying the forwarding on this machine: a JAX-WS
 * endpoint of the WS-Transfer port that prints the SOAP action, the SOAP headers and the body of
 * each Create request it receives, and answers with an empty CreateResponse.
 * Run: mvn -q exec:java -Dexec.mainClass=standin.RemoteAccessPoint [-Dexec.args=URL]
 */
package standin;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.w3._2009._02.ws_tra.Create;
import org.w3._2009._02.ws_tra.CreateResponse;
import org.w3._2009._02.ws_tra.Resource;
import org.w3c.dom.Node;

import com.sun.xml.ws.api.message.Header;
import com.sun.xml.ws.api.message.MessageHeaders;
import com.sun.xml.ws.developer.JAXWSProperties;

@WebService(endpointInterface = "org.w3._2009._02.ws_tra.Resource", targetNamespace = "http://www.w3.org/2009/02/ws-tra",
		serviceName = "ResourceService", portName = "ResourcePort")
public class RemoteAccessPoint implements Resource {

	public static final String DEFAULT_URL = "http://localhost:8095/accessPointService";

	@javax.annotation.Resource
	private WebServiceContext context;

	@Override
	public CreateResponse create(Create body) {
		MessageContext message = context.getMessageContext();
		StringBuilder out = new StringBuilder("[RemoteAccessPoint] Create received\n");
		@SuppressWarnings("unchecked")
		Map<String, List<String>> http = (Map<String, List<String>>) message.get(MessageContext.HTTP_REQUEST_HEADERS);
		out.append("SOAPAction: ").append(http.get("SOAPAction")).append('\n');
		for (Header header : ((MessageHeaders) message.get(JAXWSProperties.INBOUND_HEADER_LIST_PROPERTY)).asList()) {
			String scheme = header.getAttribute("", "scheme");
			out.append(header.getLocalPart()).append(scheme == null ? "" : " (" + scheme + ")")
					.append(": ").append(header.getStringContent()).append('\n');
		}
		try {
			for (Object element : body.getAny()) {
				StringWriter xml = new StringWriter();
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource((Node) element), new StreamResult(xml));
				out.append(xml).append('\n');
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.out.print(out);
		return new CreateResponse();
	}

	public static void main(String[] args) {
		String url = args.length > 0 ? args[0] : DEFAULT_URL;
		Endpoint.publish(url, new RemoteAccessPoint());
		System.out.println("[RemoteAccessPoint] Listening at " + url);
	}

}
