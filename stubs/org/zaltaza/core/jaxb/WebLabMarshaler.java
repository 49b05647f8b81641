/*
 * Stand-in for the core library's XML marshaller, handing the work on to JAXB; the real library is not served by any
 * registry.
 */
package org.zaltaza.core.jaxb;

import java.io.InputStream;
import java.io.OutputStream;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.JAXBIntrospector;

import org.zaltaza.core.exception.WebLabCheckedException;
import org.zaltaza.core.model.Annotation;
import org.zaltaza.core.model.ComposedUnit;
import org.zaltaza.core.model.MediaUnit;
import org.zaltaza.core.model.Resource;
import org.zaltaza.core.model.Segment;

/**
 * Writes resources as UTF-8 XML and reads them back.
 */
public class WebLabMarshaler {

	/**
	 * The JAXB context that knows every concrete resource class.
	 */
	private final JAXBContext context;

	/**
	 * Builds a marshaller.
	 */
	public WebLabMarshaler() {
		try {
			this.context = JAXBContext.newInstance(Annotation.class, ComposedUnit.class, MediaUnit.class,
					Segment.class);
		} catch (final JAXBException jaxbe) {
			throw new IllegalStateException("Unable to build the JAXB context.", jaxbe);
		}
	}

	/**
	 * Writes a resource tree as UTF-8 XML.
	 * 
	 * @param resource
	 *            the resource to write.
	 * @param os
	 *            where to write it.
	 * @throws WebLabCheckedException
	 *             If the resource cannot be written.
	 */
	public void marshalResource(final Resource resource, final OutputStream os) throws WebLabCheckedException {
		try {
			this.context.createMarshaller().marshal(resource, os);
		} catch (final JAXBException jaxbe) {
			throw new WebLabCheckedException("Unable to marshal resource: '" + resource.getUri() + "'.", jaxbe);
		}
	}

	/**
	 * Reads a resource tree from XML.
	 * 
	 * @param <T>
	 *            the class asked for.
	 * @param is
	 *            where to read it.
	 * @param clazz
	 *            the class asked for; the resource read keeps its own concrete class.
	 * @return the resource read.
	 * @throws WebLabCheckedException
	 *             If the XML cannot be read as a resource.
	 */
	public <T> T unmarshal(final InputStream is, final Class<T> clazz) throws WebLabCheckedException {
		try {
			return clazz.cast(JAXBIntrospector.getValue(this.context.createUnmarshaller().unmarshal(is)));
		} catch (final JAXBException jaxbe) {
			throw new WebLabCheckedException("Unable to unmarshal a " + clazz.getSimpleName() + ".", jaxbe);
		}
	}
}
