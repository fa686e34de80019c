/*
 * Fluent builder for IndexNode. Each with-method records one attribute value through its
 * declaration on IndexNode, and withIndexCol adds a column built by another builder to the
 * INDEXCOLS child list. No method here sets verifyInLoader or forceindex.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.xml.XMLNodeBuilderBase;

public class IndexNodeBuilder extends XMLNodeBuilderBase<IndexNode, IndexNodeBuilder> {
  public IndexNodeBuilder() {
    super(IndexNode.class);
  }

  public IndexNodeBuilder withName(String name) {
    return set(IndexNode.NAME, name);
  }

  public IndexNodeBuilder withUnique(boolean unique) {
    return set(IndexNode.UNIQUE, unique);
  }

  public IndexNodeBuilder withDesc(String desc) {
    return set(IndexNode.DESC, desc);
  }

  public IndexNodeBuilder withSupportsValueSwapping(boolean supportsValueSwapping) {
    return set(IndexNode.SUPPORTS_VALUE_SWAPPING, supportsValueSwapping);
  }

  public IndexNodeBuilder withTrackUsage(boolean trackUsage) {
    return set(IndexNode.TRACK_USAGE, trackUsage);
  }

  /**
   * Accepts a builder for any IndexColNode subtype. Call it once per column, since the list
   * declaration requires at least one.
   */
  public IndexNodeBuilder withIndexCol(XMLNodeBuilderBase<? extends IndexColNode, ?> indexColBuilder) {
    return withChildListElement(IndexNode.INDEXCOLS, indexColBuilder);
  }
  
  public IndexNodeBuilder withExpectedToBeCovering(boolean covering) {
    return set(IndexNode.EXPECTED_TO_BE_COVERING, covering);
  }
}
