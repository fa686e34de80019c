package com.elnovio.pl.system.metadata.builder;

import com.elnovio.commons.metadata.schema.dm2.IndexNode;

import java.util.List;

/**
 * A class named by a tableAugmenter element of an entity or subtype. It is created through its
 * no-argument constructor when the table metadata is built, and adds indexes to that table.
 */
public interface TableAugmenter {

  /**
   * Name used in error messages; the class name unless overridden.
   */
  default String getName() {
    return getClass().getName();
  }

  /**
   * Indexes to add to the table. Their names must not clash with the table's other indexes.
   */
  List<IndexNode> getIndexes();
}
