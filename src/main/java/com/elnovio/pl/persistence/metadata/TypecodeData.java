/*
 * One typecode: owning typelist, code, name, description and integer priority.
 */
package com.elnovio.pl.persistence.metadata;

public interface TypecodeData extends MetadataObject {
  TypelistData getOwner();
  String getCode();
  String getName();
  String getDescription();
  int getPriority();
}
