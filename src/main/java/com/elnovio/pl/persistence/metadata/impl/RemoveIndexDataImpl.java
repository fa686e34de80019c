/*
 * Records one index to remove, identified only by its name, which stays null until it is set.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class RemoveIndexDataImpl extends WritableMetadataObject {
  public String getIndexName() {
    return _indexName;
  }

  public void setIndexName(String indexName) {
    _indexName = indexName;
  }

  private String _indexName;
}
