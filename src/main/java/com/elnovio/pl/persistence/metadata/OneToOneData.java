/*
 * A one-to-one field backed by a foreign key column, with an owned flag and link and event traits.
 */
package com.elnovio.pl.persistence.metadata;

import com.elnovio.pl.persistence.metadata.impl.EffDateableLinkColumnData;

public interface OneToOneData extends FieldData, EffDateableLinkColumnData, EventGenerating {
  ForeignKeyColumnData getFkColumn();
  boolean isOwned();
}
