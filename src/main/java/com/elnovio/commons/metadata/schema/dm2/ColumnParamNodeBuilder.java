/*
 * Builds a ColumnParamNode in code. Each with-method sets one required attribute and returns the
 * builder, so the calls chain.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.xml.XMLNodeBuilderBase;

public class ColumnParamNodeBuilder extends XMLNodeBuilderBase<ColumnParamNode, ColumnParamNodeBuilder> {
  public ColumnParamNodeBuilder() {
    super(ColumnParamNode.class);
  }

  public ColumnParamNodeBuilder withName(String name) {
    return set(ColumnParamNode.NAME, name);
  }

  public ColumnParamNodeBuilder withValue(String value) {
    return set(ColumnParamNode.VALUE, value);
  }
}
