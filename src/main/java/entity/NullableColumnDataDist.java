/*
 * Holds row statistics for one nullable column: its name, the total count of values and the count
 * of non-null values. Getters and setters cover these fields, and one extra setter links the
 * record to its TableDataDist.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The NullableColumnDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface NullableColumnDataDist extends Editable {
  EntityTypeReference<NullableColumnDataDist> TYPE = new EntityIntrinsicTypeReference<NullableColumnDataDist>("entity.NullableColumnDataDist");

  String getNullableColName();

  Integer getNumNonnullValues();

  Integer getNumValues();

  void setNullableColName(String value);

  void setNumNonnullValues(Integer value);

  void setNumValues(Integer value);

  /**
   * Links this column's statistics to the table-level record they belong to.
   */
  void setTableDataDist(TableDataDist value);
}
