/*
 * A BoxElement with fixed placeholder answers: index 0, no parent box, no results or iterator, and
 * no neighbours. For that reason its inherited writeXML emits no tags.
 */
package com.fr.report.core.box;

import com.fr.report.core.engine.NeighbourElement;

import java.util.Iterator;

public class BoxElementFull extends BoxElement {

	@Override
	public int getBEIndex() {
		return 0;
	}

	@Override
	public BoxElementBox getBEB() {
		return null;
	}

	@Override
	public Iterator getResultBoxIterator() {
		return null;

	}

	@Override
	public int getResultBoxSize() {
		return 0;
	}

	@Override
	public NeighbourElement getLeftNE() {
		return null;
	}

	@Override
	public NeighbourElement getUpNE() {
		return null;
	}

}
