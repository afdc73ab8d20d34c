package org.w3._2009._02.ws_tra;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The answer to a Create request; the access point sends it empty.
 */
@XmlType(name = "")
@XmlRootElement(name = "CreateResponse")
public class CreateResponse {

}
