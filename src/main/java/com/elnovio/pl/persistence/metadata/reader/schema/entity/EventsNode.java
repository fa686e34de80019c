/*
 * Declares the events container element, whose only content is a list of event children declared
 * through the childList helper.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;

@XmlElementName(elementName = "events")
public class EventsNode extends XmlElementSchema {
  public static final XmlChildListDeclaration<EventNode> EVENTS = childList(EventNode.class);
}
