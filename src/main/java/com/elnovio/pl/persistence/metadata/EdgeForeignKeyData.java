/*
 * An edge foreign key field with link, event and loadable traits whose edge entity may be null.
 */
package com.elnovio.pl.persistence.metadata;

import com.elnovio.pl.persistence.metadata.impl.EffDateableLinkColumnData;

import org.jetbrains.annotations.Nullable;

public interface EdgeForeignKeyData extends FieldData, EffDateableLinkColumnData, EventGenerating, Loadable {
  @Nullable EntityData getEdgeForeignKeyEntity();
}
