package com.elnovio.commons.docmgmt.template;

import com.elnovio.commons.xml.parser.AbstractTextNode;

/**
 * The PossibleObjectValues element of a ContextObject: its text is the expression of the values
 * the object may take.
 */
public class PossibleObjectValues extends AbstractTextNode
{
}
