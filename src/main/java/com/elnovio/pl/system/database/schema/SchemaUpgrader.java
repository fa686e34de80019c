package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.metadata.internal.properties2.MetadataVersions;

/**
 * The versions a schema upgrade goes from and to.
 */
public interface SchemaUpgrader
{
  /**
   * The metadata versions of the database before the upgrade.
   */
  MetadataVersions getSourceMetadataVersions();

  /**
   * The metadata versions the upgrade brings the database to.
   */
  MetadataVersions getTargetMetadataVersions();
}
