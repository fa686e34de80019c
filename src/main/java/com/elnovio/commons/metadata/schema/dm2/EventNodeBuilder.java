/*
 * Builds an EventNode in code. withName and withDescription set its two required attributes and
 * return the builder, so the calls chain.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.xml.XMLNodeBuilderBase;

public class EventNodeBuilder extends XMLNodeBuilderBase<EventNode, EventNodeBuilder> {
  public EventNodeBuilder() {
    super(EventNode.class);
  }

  public EventNodeBuilder withName(String name) {
    return set(EventNode.NAME, name);
  }

  public EventNodeBuilder withDescription(String description) {
    return set(EventNode.DESCRIPTION, description);
  }
}
