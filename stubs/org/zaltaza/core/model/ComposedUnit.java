/*
 * Stand-in for the core library's resource model; the real library is not served by any registry.
 */
package org.zaltaza.core.model;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A media unit composed of other media units.
 */
@XmlRootElement
public class ComposedUnit extends MediaUnit {

	/**
	 * The media units of this composed unit.
	 */
	@XmlElementRef
	protected List<MediaUnit> mediaUnit;

	/**
	 * Get the live list of media units of this composed unit.
	 * 
	 * @return the media units.
	 */
	public List<MediaUnit> getMediaUnit() {
		if (this.mediaUnit == null) {
			this.mediaUnit = new ArrayList<MediaUnit>();
		}
		return this.mediaUnit;
	}
}
