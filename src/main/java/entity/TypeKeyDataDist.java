/*
 * Declares an editable entity for one type key: its name, an Integer NumNonNull, the TableDataDist
 * it points to, and an array of TypeCodeCountDataDist entries that addToTypeCodeCountDataDists
 * appends to and getTypeCodeCountDataDists returns.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The TypeKeyDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface TypeKeyDataDist extends Editable {
  EntityTypeReference<TypeKeyDataDist> TYPE = new EntityIntrinsicTypeReference<TypeKeyDataDist>("entity.TypeKeyDataDist");

  String getTypeKeyName();

  /**
   * Takes one element at a time; the whole array can only be read back, as this interface has no
   * setter for it.
   */
  void addToTypeCodeCountDataDists(TypeCodeCountDataDist element);

  Integer getNumNonNull();

  TableDataDist getTableDataDist();

  TypeCodeCountDataDist[] getTypeCodeCountDataDists();

  void setNumNonNull(Integer value);

  void setTableDataDist(TableDataDist value);

  void setTypeKeyName(String value);
}
