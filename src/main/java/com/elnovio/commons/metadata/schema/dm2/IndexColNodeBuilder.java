/*
 * Builds an IndexColNode in code with one with-method per attribute, each returning the builder so
 * the calls chain.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.xml.XMLNodeBuilderBase;

public class IndexColNodeBuilder extends XMLNodeBuilderBase<IndexColNode, IndexColNodeBuilder> {
  public IndexColNodeBuilder() {
    super(IndexColNode.class);
  }

  public IndexColNodeBuilder withName(String name) {
    return set(IndexColNode.NAME, name);
  }

  /**
   * 1-based position of the column within the key.
   */
  public IndexColNodeBuilder withKeyPosition(int keyPosition) {
    // For a two-column key, the first column gets 1 and the second gets 2.
    return set(IndexColNode.KEYPOSITION, keyPosition);
  }

  public IndexColNodeBuilder withSortAscending(boolean sortAscending) {
    return set(IndexColNode.SORTASCENDING, sortAscending);
  }
}
