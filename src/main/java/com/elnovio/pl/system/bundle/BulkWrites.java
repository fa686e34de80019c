/*
 * Ordered, mutable collection of bulk writes. The copy constructor and addBulkWrites share the
 * same BulkWrite instances rather than copying them. getBulkWrites returns an immutable snapshot,
 * so later additions do not affect a list already handed out.
 */
package com.elnovio.pl.system.bundle;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class BulkWrites {
  private final List<BulkWrite> _bulkWrites = new ArrayList<>();

  public BulkWrites() {
  }

  public BulkWrites(BulkWrites bulkWrites) {
    addBulkWrites(bulkWrites);
  }

  public void clear() {
    _bulkWrites.clear();
  }

  public void addBulkWrite(BulkWrite bulkWrite) {
    _bulkWrites.add(bulkWrite);
  }

  public void addBulkWrites(BulkWrites bulkWrites) {
    _bulkWrites.addAll(bulkWrites._bulkWrites);
  }

  public boolean isEmpty() {
    return _bulkWrites.isEmpty();
  }

  public List<BulkWrite> getBulkWrites() {
    return ImmutableList.copyOf(_bulkWrites);
  }

}
