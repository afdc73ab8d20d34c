/**
 * Places every element of this package, qualified, in the WS-Transfer namespace.
 */
@XmlSchema(namespace = "http://www.w3.org/2009/02/ws-tra", elementFormDefault = XmlNsForm.QUALIFIED)
package org.w3._2009._02.ws_tra;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
