/*
 * Identifier of a business process, bound to schema type ProcessIdentifierType.
 */
package org.nordatix.transport.identifiers._1;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ProcessIdentifierType")
public class ProcessIdentifierType extends IdentifierType {

	private static final long serialVersionUID = 1L;

}
