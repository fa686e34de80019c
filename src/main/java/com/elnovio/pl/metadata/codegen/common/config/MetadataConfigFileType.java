/*
 * Kinds of config file that MetadataConfigFile assigns by file name.
 */
package com.elnovio.pl.metadata.codegen.common.config;

public enum MetadataConfigFileType {
  ENTITY_BASE, ENTITY_EXTENSION,
  TYPELIST_BASE, TYPELIST_EXTENSION,
  INTERFACE_SOURCE,
  DATATYPE,
  TAGS_LIST,
  UNKNOWN
}
