/*
 * Service endpoint interface for the WS-Transfer port, with one Create operation. Bare style makes
 * the Create element itself the SOAP body and CreateResponse the answer. AccessPointClient binds a
 * port of it to a remote address.
 */
package org.w3._2009._02.ws_tra;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * The WS-Transfer port of an access point.
 */
@WebService(name = "Resource", targetNamespace = "http://www.w3.org/2009/02/ws-tra")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface Resource {

	@WebMethod(operationName = "Create", action = "http://www.w3.org/2009/02/ws-tra/Create")
	@WebResult(name = "CreateResponse", targetNamespace = "http://www.w3.org/2009/02/ws-tra", partName = "Body")
	public CreateResponse create(
			@WebParam(name = "Create", targetNamespace = "http://www.w3.org/2009/02/ws-tra", partName = "Body") Create body);

}
