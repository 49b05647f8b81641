/*
 * Stand-in for the core library's resource model; the real library is not served by any registry.
 */
package org.zaltaza.core.model;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A segment of a media unit.
 */
@XmlRootElement
public class Segment extends Resource {
	// Nothing more than a resource.
}
