/*
 * Stand-in for the core library's resource model; the real library is not served by any registry.
 */
package org.zaltaza.core.model;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * An annotation of a resource.
 */
@XmlRootElement
public class Annotation extends Resource {
	// Nothing more than a resource.
}
