/*
 * Stand-in for the core library's resource model; the real library is not served by any registry.
 */
package org.zaltaza.core.model;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A media unit, that may hold segments.
 */
@XmlRootElement
public class MediaUnit extends Resource {

	/**
	 * The segments of this media unit.
	 */
	@XmlElementRef
	protected List<Segment> segment;

	/**
	 * Get the live list of segments of this media unit.
	 * 
	 * @return the segments.
	 */
	public List<Segment> getSegment() {
		if (this.segment == null) {
			this.segment = new ArrayList<Segment>();
		}
		return this.segment;
	}
}
