package com.elnovio.commons.metadata.internal.loader2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

/**
 * One piece of metadata XML for the loader to parse: a file, or XML a generator made in memory.
 */
public interface XMLSource {

	/**
	 * Parses the XML with the given parser and returns its root node.
	 */
	public PLXMLNode parse(PLXMLParser<? extends PLXMLNode> parser);

	/**
	 * The node the parsed XML hangs under, or null for a top-level source such as a file.
	 */
	public PLXMLNode getParent();

	public String getName();

	/**
	 * Whether the XML is data model or typelist metadata.
	 */
	public XMLSourceType getType();

	public boolean isCustomerExtension();

	/**
	 * The module the source belongs to, or null if none.
	 */
	public String getModule();
}
