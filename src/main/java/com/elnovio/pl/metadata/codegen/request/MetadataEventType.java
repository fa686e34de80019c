/*
 * Kinds of change event that decide which generated files are requested.
 */
package com.elnovio.pl.metadata.codegen.request;

enum MetadataEventType {
  ENTITY_ADDED, ENTITY_UPDATED, TYPELIST_ADDED, TYPELIST_UPDATED, DATATYPES_UPDATED
}
