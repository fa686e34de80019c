/*
 * Name, deprecation flag and description shared by entity fields.
 */
package com.elnovio.pl.metadata.codegen.metadata;

public interface EntityField {
  String getName();

  boolean isDeprecated();

  String getDesc();
}
