/*
 * Mutable side of Indexable, accepting index additions and index removals.
 */
package com.elnovio.pl.persistence.metadata.impl;

public interface WritableIndexable extends Indexable {

  void addIndex(IndexDataImpl indexDataObj);

  void addRemoveIndex(RemoveIndexDataImpl indexDataObj);
}
