package com.elnovio.commons.metadata.internal.loader2;

import gw.xml.IXMLNode;

/**
 * Generates the child nodes a delegate adds to each entity that implements it.
 */
public interface IDynamicMetadataGenerator {

	/**
	 * The nodes to add under the given entity node; empty if there are none.
	 */
	public Iterable<? extends IXMLNode> generateChildren(IXMLNode parentNode);
}
