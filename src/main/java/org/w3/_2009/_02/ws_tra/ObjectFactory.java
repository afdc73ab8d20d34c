/*
 * JAXB registry that creates the WS-Transfer Create request and its response.
 */
package org.w3._2009._02.ws_tra;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public Create createCreate() {
		return new Create();
	}

	public CreateResponse createCreateResponse() {
		return new CreateResponse();
	}

}
