/*
 * Exposes two lists from one type: the index definitions as IndexDataImpl and the remove-index
 * entries as RemoveIndexDataImpl.
 */
package com.elnovio.pl.persistence.metadata.impl;

import java.util.List;

public interface Indexable {

  List<IndexDataImpl> getIndexes();

  List<RemoveIndexDataImpl> getRemoveIndexes();
}
