package com.elnovio.commons.metadata.internal.loader2;

import gw.xml.parser2.PLXMLNode;

/**
 * Told of every node the metadata node factory builds, right after it is built and before the
 * parser fills it in.
 */
public interface NodeConstructionListener {

	public void nodeCreated(PLXMLNode node);
}
