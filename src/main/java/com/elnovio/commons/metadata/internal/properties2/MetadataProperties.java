/*
 * Extends the metadata version accessors with the database table prefix.
 */
package com.elnovio.commons.metadata.internal.properties2;

public interface MetadataProperties extends MetadataVersions {

  String getTablePrefix();

}
