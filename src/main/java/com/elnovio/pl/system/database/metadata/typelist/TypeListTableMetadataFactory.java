package com.elnovio.pl.system.database.metadata.typelist;

import com.elnovio.pl.system.dependency.Startable;

/**
 * Gives the metadata of the typelist tables, which all share one layout.
 */
public interface TypeListTableMetadataFactory extends Startable
{
  TypeListTableMetadata getTypeListTableMetadata();
}
