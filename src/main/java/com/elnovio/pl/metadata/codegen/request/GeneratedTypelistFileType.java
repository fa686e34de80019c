/*
 * Kinds of generated file a typelist can need; two in all.
 */
package com.elnovio.pl.metadata.codegen.request;

public enum GeneratedTypelistFileType {
  TYPELIST, TYPELIST_FRIEND
}
