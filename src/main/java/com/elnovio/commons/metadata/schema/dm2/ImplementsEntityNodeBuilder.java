/*
 * Fluent builder that produces ImplementsEntityNode instances; withName stores the delegate name
 * under the node's NAME attribute declaration and returns a builder for chaining.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.xml.XMLNodeBuilderBase;

public class ImplementsEntityNodeBuilder
    extends XMLNodeBuilderBase<ImplementsEntityNode, ImplementsEntityNodeBuilder> {
  public ImplementsEntityNodeBuilder() {
    super(ImplementsEntityNode.class);
  }

  public ImplementsEntityNodeBuilder withName(String name) {
    return set(ImplementsEntityNode.NAME, name);
  }
}
