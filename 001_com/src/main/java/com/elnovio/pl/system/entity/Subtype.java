/*
 * Contract for keyable objects that carry a SubtypeKey, with constants naming the "subtype"
 * dynamic property and giving the display name and description of that field.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo;
import com.elnovio.commons.typelist.SubtypeKey;

public interface Subtype
    extends Keyable {
  TypekeyDynPropertyInfo SUBTYPE_DYNPROP = new TypekeyDynPropertyInfo("subtype");
  String DISPLAYFIELD_SUBTYPE = "Subtype";
  String DISPLAYFIELD_DESC_SUBTYPE = "Identifies a particular subtype within a supertype table; each subtype of a supertype has its own unique subtype value";

  SubtypeKey getSubtype();

  void setSubtype(SubtypeKey subtype);

}
