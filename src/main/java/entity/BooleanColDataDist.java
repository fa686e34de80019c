/*
 * Declares the BooleanColDataDist entity: a column name, true and false counts and a non-null
 * count, plus a setter linking the row to a TableDataDist.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The BooleanColDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface BooleanColDataDist extends Editable {
  EntityTypeReference<BooleanColDataDist> TYPE = new EntityIntrinsicTypeReference<BooleanColDataDist>("entity.BooleanColDataDist");

  String getBooleanColumnName();

  Integer getNumFalse();

  Integer getNumTrue();

  void setBooleanColumnName(String value);

  void setNumFalse(Integer value);

  /**
   * Write-only here: NumNonNull and the TableDataDist link have setters but no getters in this
   * interface.
   */
  void setNumNonNull(Integer value);

  void setNumTrue(Integer value);

  void setTableDataDist(TableDataDist value);
}
