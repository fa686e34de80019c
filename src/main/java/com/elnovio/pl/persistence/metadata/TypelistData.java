/*
 * A typelist: name, description, final flag, its typecodes as a list, and lookup by code.
 */
package com.elnovio.pl.persistence.metadata;

import java.util.List;

public interface TypelistData extends MetadataObject {
  String getName();
  String getDescription();
  boolean isFinal();
  List<TypecodeData> getTypecodes();
  TypecodeData getTypecode(String code);
}
