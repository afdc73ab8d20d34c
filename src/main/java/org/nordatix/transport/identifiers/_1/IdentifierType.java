/*
 * Shared base of the three identifier types: one scheme and one value, bound by JAXB through the
 * fields. @XmlTransient keeps the base out of the schema, so each subclass carries both properties
 * itself.
 */
package org.nordatix.transport.identifiers._1;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

/**
 * An identifier: its value as the element text, in the scheme named by the attribute "scheme".
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class IdentifierType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * MetadataPublisherClient compares this value with trimmed element text.
	 */
	@XmlValue
	protected String value;
	@XmlAttribute(name = "scheme")
	protected String scheme;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

}
