/*
 * Declares an editable entity that pairs a type code string with an Integer count and can be
 * attached to a TypeKeyDataDist.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The TypeCodeCountDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface TypeCodeCountDataDist extends Editable {
  EntityTypeReference<TypeCodeCountDataDist> TYPE = new EntityIntrinsicTypeReference<TypeCodeCountDataDist>("entity.TypeCodeCountDataDist");

  String getTypeCode();

  Integer getTypeCodeCount();

  void setTypeCode(final String value);

  void setTypeCodeCount(final Integer value);

  /**
   * Attaches this count to a TypeKeyDataDist, the type that exposes these entries through
   * getTypeCodeCountDataDists.
   */
  void setTypeKeyDataDist(final TypeKeyDataDist value);
}
