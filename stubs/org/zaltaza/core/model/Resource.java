/*
 * Stand-in for the core library's resource model; the real library is not served by any registry.
 */
package org.zaltaza.core.model;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElementRef;

/**
 * A resource, named by its URI, that may hold annotations.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Resource {

	/**
	 * The URI of this resource.
	 */
	@XmlAttribute
	protected String uri;

	/**
	 * The annotations of this resource.
	 */
	@XmlElementRef
	protected List<Annotation> annotation;

	/**
	 * Get the URI of this resource.
	 * 
	 * @return the URI.
	 */
	public String getUri() {
		return this.uri;
	}

	/**
	 * Set the URI of this resource.
	 * 
	 * @param uri
	 *            the URI to set.
	 */
	public void setUri(final String uri) {
		this.uri = uri;
	}

	/**
	 * Get the live list of annotations of this resource.
	 * 
	 * @return the annotations.
	 */
	public List<Annotation> getAnnotation() {
		if (this.annotation == null) {
			this.annotation = new ArrayList<Annotation>();
		}
		return this.annotation;
	}
}
