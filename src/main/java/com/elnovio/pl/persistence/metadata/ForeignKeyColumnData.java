/*
 * A foreign key column with link, event, delegate and loadable traits, plus a non-effective-dated
 * flag.
 */
package com.elnovio.pl.persistence.metadata;

import com.elnovio.pl.persistence.metadata.impl.EffDateableLinkColumnData;

public interface ForeignKeyColumnData extends EntityColumnData, EffDateableLinkColumnData, EventGenerating, DelegateField, Loadable {
  boolean isNonEffDated();
}
