package com.elnovio.commons.docmgmt.template;

import com.elnovio.commons.xml.parser.AbstractTextNode;

/**
 * The DefaultObjectValue element of a ContextObject: its text is the expression of the object's
 * default value.
 */
public class DefaultObjectValue extends AbstractTextNode
{
}
