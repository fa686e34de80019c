/*
 * Describes the length distribution of one CLOB column: its name, average, maximum and minimum
 * length as BigDecimal, and its count of non-null values. A setter links it to a TableDataDist.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ClobColDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ClobColDataDist extends Editable, com.elnovio.pl.domain.database.ClobColDataDistPublicMethods {
  EntityTypeReference<ClobColDataDist> TYPE = new EntityIntrinsicTypeReference<ClobColDataDist>("entity.ClobColDataDist");
  /**
   * AverageLength is the only property with a constant, and the only length with a getter but no
   * setter on this interface.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AVERAGELENGTH_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AverageLength");

  String getClobColName();

  java.math.BigDecimal getAverageLength();

  java.math.BigDecimal getMaximumLength();

  java.math.BigDecimal getMinumumLength();

  Integer getNumNonNull();

  void setClobColName(String value);

  void setMaximumLength(java.math.BigDecimal value);

  void setMinumumLength(java.math.BigDecimal value);

  void setNumNonNull(Integer value);

  void setTableDataDist(TableDataDist value);
}
